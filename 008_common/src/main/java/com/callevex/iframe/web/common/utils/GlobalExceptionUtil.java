package com.callevex.iframe.web.common.utils;

import com.callevex.iframe.web.base.handler.GlobalExceptionAdapter;
import com.callevex.iframe.web.common.pojo.JsonResult;

/**
 * 全局异常工具
 */
public class GlobalExceptionUtil {

    /**
     * 将异常转换为响应结果，按 {@link GlobalExceptionAdapter#adapterException(Throwable)} 的规则
     */
    public static JsonResult buildJsonResult(Exception e) {
        return GlobalExceptionAdapter.adapterException(e);
    }
}
