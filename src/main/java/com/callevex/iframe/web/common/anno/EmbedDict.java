package com.callevex.iframe.web.common.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 内置字典：标注在实现了IEmbedDic的枚举上，启动时同步到字典表
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EmbedDict {

    /**
     * 字典名称，为空时取枚举类名
     */
    String value() default "";

    /**
     * 字典编码，为空时取枚举类名
     */
    String code() default "";

    /**
     * 字典描述，为空时取枚举全类名
     */
    String description() default "";
}
