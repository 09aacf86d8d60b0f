/*
 * Delegates to ServletUtils.getRequest, so it throws the same IllegalStateException when the
 * current thread has no request.
 */
package com.callevex.iframe.web.common.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * 通用Servlet工具
 */
public class CommonServletUtil {

    /**
     * 获取当前请求，同 {@link ServletUtils#getRequest()}
     */
    public static HttpServletRequest getRequest() {
        return ServletUtils.getRequest();
    }
}
