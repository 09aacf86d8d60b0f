/*
 * Runtime method annotation naming a business-key field and a data-permission type; bizKeyField
 * defaults to an empty string and permType to DataPermType.NORMAL.
 */
package com.callevex.iframe.web.workflow.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TransWfStat {

    /**
     * 业务主键字段
     *
     * @return 业务主键字段
     */
    String bizKeyField() default "";


    /**
     * 权限类型,默认为普通查询
     *
     * @return 权限类型
     */
    DataPermType permType() default DataPermType.NORMAL;
}
