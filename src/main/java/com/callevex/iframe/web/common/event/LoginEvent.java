/*
 * Spring application event raised for a successful login; it carries the LoginUser as its source,
 * which listeners read back through getSource.
 */
package com.callevex.iframe.web.common.event;

import com.callevex.iframe.web.common.pojo.LoginUser;

import org.springframework.context.ApplicationEvent;

/**
 * 登录成功事件，事件源为登录用户
 */
public class LoginEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public LoginEvent(LoginUser loginUser) {
        super(loginUser);
    }
}
