/*
 * Lets controller methods declare a LoginUser parameter and receive the user object stored under
 * the LOGIN_USER key of the current Sa-Token token session.
 */
package com.callevex.iframe.web.config.mvc.resolver;

import cn.dev33.satoken.stp.StpUtil;

import com.callevex.iframe.web.common.pojo.LoginUser;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class LoginUserHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        // Matches any parameter whose declared type is LoginUser or a supertype of it, because
        // isAssignableFrom is called on the parameter type.
        return methodParameter.getParameterType().isAssignableFrom(LoginUser.class);
    }

    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) {
        // Nothing is converted or bound; the session value is returned as stored.
        return StpUtil.getTokenSession().get("LOGIN_USER");
    }

}
