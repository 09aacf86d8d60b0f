/*
 * Spring controller advice that catches anything thrown by request handlers and hands it to
 * GlobalExceptionAdapter.adapterException.
 */
package com.callevex.iframe.web.base.handler;

import com.callevex.iframe.web.common.pojo.JsonResult;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <b>描述：</b> 全局异常处理器<br>
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    @ResponseBody
    @ExceptionHandler(Throwable.class)
    public JsonResult handleException(Exception e) {
        return GlobalExceptionAdapter.adapterException(e);
    }

}
