/*
 * Unchecked business-error exception whose message is plain, paired with a cause, or built from a
 * {} template.
 */
package com.callevex.iframe.web.common.exception;

import cn.hutool.core.util.StrUtil;

/**
 * 业务异常，消息直接返回给前端
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BizException(String message) {
        super(message);
    }

    public BizException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param template 消息模板，{} 依次替换为参数
     * @param args     参数
     */
    public BizException(String template, Object... args) {
        // A (String, Throwable) call binds to the cause constructor, not this one; ("no user {}",
        // 7) yields the message "no user 7".
        super(StrUtil.format(template, args));
    }
}
