package com.callevex.iframe.web.common.consts;

/**
 * 认证常量
 */
public final class AuthConst {

    /**
     * 不需要登录即可访问的路径
     */
    public static final String[] EXCLUDE_PATH = {
            "/auth/login",
            "/error",
            "/favicon.ico",
            // 接口文档
            "/doc.html",
            "/webjars/**",
            "/swagger-resources/**",
            "/v2/api-docs/**",
            // OnlyOffice 文档服务器的保存回调，不携带登录令牌
            "/document/savedoc",
            // 积木报表，由其自身拦截器校验令牌
            "/jmreport/**"
    };

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private AuthConst() {
    }
}
