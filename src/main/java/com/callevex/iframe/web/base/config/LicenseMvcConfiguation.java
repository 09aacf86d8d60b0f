/*
 * Adds the license check interceptor to Spring MVC so it runs before request handlers.
 */
package com.callevex.iframe.web.base.config;

import com.callevex.iframe.web.base.interceptor.LicenseCheckInterceptor;

import lombok.AllArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册拦截器
 */
@AllArgsConstructor
public class LicenseMvcConfiguation implements WebMvcConfigurer {

    private final Environment environment;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new LicenseCheckInterceptor(environment)).addPathPatterns("/**");
    }
}
