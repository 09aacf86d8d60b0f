package com.callevex.iframe.web.common.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 内置参数：标注在实现了IEmbedParam的枚举上，启动时同步到系统参数表
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EmbedParam {

    /**
     * 参数分组，枚举中的全部参数归入该组
     */
    String group();
}
