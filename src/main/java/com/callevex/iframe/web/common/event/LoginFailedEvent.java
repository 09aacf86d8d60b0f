/*
 * Spring application event for a failed login; the source is typed as Object, so listeners must
 * cast it to the log entity.
 */
package com.callevex.iframe.web.common.event;

import org.springframework.context.ApplicationEvent;

/**
 * 登录失败事件，事件源为登录日志实体
 */
public class LoginFailedEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public LoginFailedEvent(Object loginLog) {
        super(loginLog);
    }
}
