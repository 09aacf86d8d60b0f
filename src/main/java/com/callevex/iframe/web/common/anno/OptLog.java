package com.callevex.iframe.web.common.anno;

import com.callevex.iframe.web.common.embed.dict.OptType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志：标注在控制器方法上，由切面记录到操作日志表
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptLog {

    /**
     * 操作类型
     */
    OptType type();

    /**
     * 操作标题
     */
    String title();

    /**
     * 操作人(SpEL，可引用方法参数)，为空时取当前登录人
     */
    String operator() default "";

    /**
     * 失败描述(SpEL，#_errorMsg为异常信息)
     */
    String error() default "";

    /**
     * 是否记录请求参数
     */
    boolean logRequest() default true;

    /**
     * 是否记录响应结果
     */
    boolean logResponse() default true;
}
