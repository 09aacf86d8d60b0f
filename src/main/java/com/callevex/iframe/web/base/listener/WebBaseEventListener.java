/*
 * Saves login, failed-login, logout and operation-log events as log rows. Each handler runs on the
 * ComAsyncExecutor pool, so the thread that publishes the event does not wait for the database
 * write, and a failed save does not reach the publisher. Each event carries its payload as its
 * source, and the handler casts it to the type it expects.
 */
package com.callevex.iframe.web.base.listener;

import cn.hutool.core.bean.BeanUtil;

import com.callevex.iframe.web.base.entity.BaseLogLogin;
import com.callevex.iframe.web.base.entity.BaseLogOpt;
import com.callevex.iframe.web.base.service.BaseLogLoginService;
import com.callevex.iframe.web.base.service.BaseLogOptService;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.event.LoginEvent;
import com.callevex.iframe.web.common.event.LoginFailedEvent;
import com.callevex.iframe.web.common.event.LogoutEvent;
import com.callevex.iframe.web.common.event.OptLogEvent;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.LogoutLog;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * web base事件监听
 *
 */
@Component
public class WebBaseEventListener {

    private static final Logger log = LoggerFactory.getLogger(WebBaseEventListener.class);

    /**
     * Field injection. Both services are used only for their save calls.
     */
    @Autowired
    BaseLogOptService optLogService;

    @Autowired
    BaseLogLoginService loginLogService;

    /**
     * 登录成功事件监听处理
     */
    @Async("ComAsyncExecutor")
    @EventListener(LoginEvent.class)
    public void loginSuccessEvent(LoginEvent event) {
        // 获取登录信息
        LoginUser loginUser = (LoginUser) event.getSource();

        // 登录日志
        BaseLogLogin loginLog = new BaseLogLogin();
        // User name, id, IP, OS and browser all come from the LoginUser payload of the event.
        loginLog.setLoginName(loginUser.getUserName());
        loginLog.setUserId(loginUser.getUserId());
        loginLog.setLoginType(LoginType.LOGIN);
        loginLog.setLogIp(loginUser.getIpAddress());
        loginLog.setLogOs(loginUser.getOs());
        loginLog.setLogBrowser(loginUser.getBrowser());
        // The time is stamped when the listener runs. Because the handler is asynchronous, this
        // can be slightly later than the login itself.
        loginLog.setLogTime(new Date());
        // 1 marks success. Failed attempts arrive through loginFailedEvent as records that are
        // already built.
        loginLog.setSuccessed(1);
        loginLog.setLogResult("操作成功");

        // 保存登录日志
        loginLogService.save(loginLog);
    }

    /**
     * 登录失败事件监听处理
     */
    @Async("ComAsyncExecutor")
    @EventListener(LoginFailedEvent.class)
    public void loginFailedEvent(LoginFailedEvent event) {
        // The publisher builds the whole failure record, so it is saved as it is, with no type,
        // time or result set here.
        BaseLogLogin loginLog = (BaseLogLogin) event.getSource();

        // 保存登录日志
        loginLogService.save(loginLog);
    }

    /**
     * 注销事件监听处理
     */
    @Async("ComAsyncExecutor")
    @EventListener(LogoutEvent.class)
    public void logoutEvent(LogoutEvent event) {
        LogoutLog logoutLog = (LogoutLog) event.getSource();

        // Hutool copies properties with matching names into a new entity. Any field that LogoutLog
        // lacks stays null.
        BaseLogLogin loginLog = BeanUtil.toBean(logoutLog, BaseLogLogin.class);

        // 保存登录日志
        loginLogService.save(loginLog);
    }

    /**
     * 记录操作日志事件
     */
    @Async("ComAsyncExecutor")
    @EventListener(OptLogEvent.class)
    public void optLogEvent(OptLogEvent optLogEvent) {
        BaseLogOpt optLog = (BaseLogOpt) optLogEvent.getSource();

        // A null source is skipped rather than saved.
        if (optLog != null) {
            optLogService.save(optLog);
        }
    }
}
