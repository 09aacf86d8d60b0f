/*
 * Static helpers that read the request Spring's RequestContextHolder binds to the current thread.
 * The IP, OS and browser helpers all go through getRequest, so they also throw outside a request.
 * OS and browser come from parsing the User-Agent header.
 */
package com.callevex.iframe.web.common.utils;

import cn.hutool.extra.servlet.ServletUtil;
import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求工具：请求对象、客户端IP、操作系统和浏览器
 */
public class ServletUtils {

    /**
     * 获取当前请求；当前线程没有请求时抛出 IllegalStateException
     */
    public static HttpServletRequest getRequest() {
        // The cast assumes a servlet-based request context.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    /**
     * 获取客户端IP，优先取代理头（X-Forwarded-For 等）
     */
    public static String getClientIp() {
        return ServletUtil.getClientIP(getRequest());
    }

    /**
     * 获取客户端操作系统，取自 User-Agent；没有 User-Agent 时为 null
     */
    public static String getClientOS() {
        UserAgent userAgent = getUserAgent();
        return userAgent == null ? null : userAgent.getOs().getName();
    }

    /**
     * 获取客户端浏览器，取自 User-Agent；没有 User-Agent 时为 null
     */
    public static String getClientBrowser() {
        UserAgent userAgent = getUserAgent();
        return userAgent == null ? null : userAgent.getBrowser().getName();
    }

    private static UserAgent getUserAgent() {
        // Hutool returns null for a blank header, which the OS and browser getters pass on as
        // null.
        return UserAgentUtil.parse(getRequest().getHeader("User-Agent"));
    }
}
