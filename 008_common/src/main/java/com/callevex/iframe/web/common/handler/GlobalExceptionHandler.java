/*
 * Catches exceptions thrown from any controller and answers with a JsonResult built by
 * GlobalExceptionUtil in place of the default error response.
 */
package com.callevex.iframe.web.common.handler;

import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.utils.GlobalExceptionUtil;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 全局异常处理器
 */
@ControllerAdvice
public class GlobalExceptionHandler {
    @ExceptionHandler(Throwable.class)
    @ResponseBody
    public JsonResult handleException(Exception e) {
        // @ResponseBody writes the returned JsonResult straight into the response body rather than
        // resolving a view.
        return GlobalExceptionUtil.buildJsonResult(e);
    }
}
