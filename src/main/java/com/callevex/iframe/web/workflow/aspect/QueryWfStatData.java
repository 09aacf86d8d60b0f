/*
 * Method annotation that triggers QueryWfStatDataAspect; its state list drives the business-key
 * prefill, and an empty list, the default, makes the prefill return without touching any argument.
 */
package com.callevex.iframe.web.workflow.aspect;

import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface QueryWfStatData {

    /**
     * 业务主键字段
     *
     * @return 业务主键字段
     */
    String bizKeyField() default "";

    /**
     * 查询的状态,为空时不做过滤
     *
     * @return 状态集合
     */
    WfProcInstState[] state() default {};

}
