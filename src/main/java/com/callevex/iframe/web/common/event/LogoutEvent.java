/*
 * Spring application event for a logout; it carries a LogoutLog as its source so listeners can
 * record the logout details.
 */
package com.callevex.iframe.web.common.event;

import com.callevex.iframe.web.common.pojo.LogoutLog;

import org.springframework.context.ApplicationEvent;

/**
 * 登出事件，事件源为登出日志
 */
public class LogoutEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public LogoutEvent(LogoutLog logoutLog) {
        super(logoutLog);
    }
}
