/*
 * Runtime-visible marker for types, carrying an optional name and description that both default to
 * empty strings and can be read from the annotated class by reflection.
 */
package com.callevex.iframe.web.workflow.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FlwListener {

    /**
     * 监听器名称
     *
     * @return 名字
     */
    String name() default "";

    /**
     * 监听器描述
     *
     * @return 描述
     */
    String desc() default "";

}
