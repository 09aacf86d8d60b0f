/*
 * Builds a PageRequest controller argument from the request. Page number and size come from a JSON
 * body or from query and form parameters, depending on the content type. A failure or an
 * unsupported content type is logged, and an empty PageRequest is returned instead of an error.
 */
package com.callevex.iframe.web.config.mvc.resolver;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.ContentType;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.pojo.PageRequest;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class PageRequestHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {
    private final static Logger log = LoggerFactory.getLogger(PageRequestHandlerMethodArgumentResolver.class);

    public static final String CURRENT_PAGE = "current";
    public static final String PAGE_SIZE = "size";
    public static final String ORDERS = "orders";

    @Override
    public boolean supportsParameter(MethodParameter methodParameter) {
        // Matches a parameter declared as PageRequest or any supertype of it.
        return methodParameter.getParameterType().isAssignableFrom(PageRequest.class);
    }

    @Override
    public Object resolveArgument(MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer, NativeWebRequest nativeWebRequest, WebDataBinderFactory webDataBinderFactory) {
        HttpServletRequest httpServletRequest = (HttpServletRequest) nativeWebRequest.getNativeRequest();
        try {
            String contentTypeStr = httpServletRequest.getContentType();
            // StrUtil.contains is a substring test, so a header such as
            // application/json;charset=UTF-8 also takes this branch.
            if (StrUtil.contains(contentTypeStr, ContentType.JSON.getValue())) {
                // The whole body is read as UTF-8 and parsed once.
                String bodyJsonStr = IoUtil.readUtf8(httpServletRequest.getInputStream());
                JSONObject jsonObject = JSON.parseObject(bodyJsonStr);
                // A missing current field reads as 0, while a missing size defaults to 20. Orders
                // are not read from JSON bodies.
                long currentPage = jsonObject.getLongValue(CURRENT_PAGE);
                long pageSize = jsonObject.getLongValue(PAGE_SIZE, 20L);
                return PageRequest.of(currentPage, pageSize);
            } else if (StrUtil.isBlank(contentTypeStr) || StrUtil.contains(contentTypeStr, ContentType.FORM_URLENCODED.getValue())) {
                long currentPage = NumberUtil.parseLong(nativeWebRequest.getParameter(CURRENT_PAGE));
                long pageSize = NumberUtil.parseLong(nativeWebRequest.getParameter(PAGE_SIZE));
                String orders = nativeWebRequest.getParameter(ORDERS);
                PageRequest page = PageRequest.of(currentPage, pageSize);
                // Orders are set only when the parameter is present and non-empty; otherwise the
                // PageRequest keeps its default.
                if (StrUtil.isNotEmpty(orders)) {
                    page.setOrders(orders);
                }
                return page;
            } else {
                log.warn("构造PageRequest失败,不支持的请求方式:" + contentTypeStr);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        // Reached after an unsupported content type or a caught exception, such as a malformed
        // JSON body.
        return new PageRequest();
    }

}
