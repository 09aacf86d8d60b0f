/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.magicapi.core.interceptor;

import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;
import org.welvenex.magicapi.core.servlet.MagicHttpServletResponse;
import org.welvenex.script.MagicScriptContext;

/**
 * Called around each script API request: a non-null result of {@code preHandle} answers the request
 * instead of the script, a non-null result of {@code postHandle} replaces the script's result.
 */
public interface RequestInterceptor {

    default Object preHandle(ApiInfo info, MagicScriptContext context, MagicHttpServletRequest request,
                             MagicHttpServletResponse response) throws Exception {
        return null;
    }

    default Object postHandle(ApiInfo info, MagicScriptContext context, Object value, MagicHttpServletRequest request,
                              MagicHttpServletResponse response) throws Exception {
        return null;
    }
}
