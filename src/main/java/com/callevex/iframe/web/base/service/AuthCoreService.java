/*
 * Authenticates a login form and opens a Sa-Token session. login looks up the user through the
 * LoginUserService beans in order, stamps the client's browser, OS and IP onto it, and logs in
 * under the user id with the user name as extra token data. It then stores the user through
 * SecurityUtil and publishes a LoginEvent. Any failure on the way is logged, turned into a failed
 * login record sent as a LoginFailedEvent, and rethrown as a BizException with the same message.
 */
package com.callevex.iframe.web.base.service;

import cn.dev33.satoken.stp.SaLoginModel;
import cn.dev33.satoken.stp.SaTokenInfo;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.callevex.iframe.web.base.entity.BaseLogLogin;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.enums.AuthExceptionEnum;
import com.callevex.iframe.web.common.event.LoginEvent;
import com.callevex.iframe.web.common.event.LoginFailedEvent;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.LoginUserService;
import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.ServletUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Service;

/**
 * 认证核心Service
 */
@Slf4j
@Service
public class AuthCoreService {
    /**
     * 根据loginForm 进行用户登录校验
     *
     * @param loginForm 登录表单
     * @return token
     */
    public SaTokenInfo login(LoginForm loginForm) {
        // Every step sits inside the try, so the account-error BizException thrown below also
        // reaches the catch and produces a failure event.
        try {
            LoginUser loginUser = findLoginUser(loginForm);
            // A null result means no LoginUserService recognised the form.
            if (loginUser == null) throw new BizException(AuthExceptionEnum.ACCOUNT_ERROR.getValue());
            // Runs before the user is stored and announced, so the object handed to SecurityUtil
            // and LoginEvent already has client details.
            fillLoginUserExtendInfo(loginUser);
            // 核心登录代码
            StpUtil.login(loginUser.getUserId(), new SaLoginModel()
                    .setExtra("userName", loginUser.getUserName()));
            // 填充用户信息至Session中
            SecurityUtil.setLoginUser(loginUser);
            // 登录事件发布
            SpringUtil.publishEvent(new LoginEvent(loginUser));
            // 返回token信息（便于之后使用token发送请求）
            return StpUtil.getTokenInfo();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            SpringUtil.publishEvent(new LoginFailedEvent(failedLoginLog(loginForm, e.getMessage())));
            // Only the message is carried into the new BizException; the type and cause of the
            // first exception are not passed up.
            throw new BizException(e.getMessage());
        }
    }

    /**
     * Login log of a failed attempt, saved by the LoginFailedEvent listener.
     */
    private BaseLogLogin failedLoginLog(LoginForm loginForm, String message) {
        BaseLogLogin loginLog = new BaseLogLogin();
        loginLog.setLoginName(loginForm.getLoginName());
        loginLog.setLoginType(LoginType.LOGIN);
        loginLog.setLogIp(ServletUtils.getClientIp());
        loginLog.setLogOs(ServletUtils.getClientOS());
        loginLog.setLogBrowser(ServletUtils.getClientBrowser());
        loginLog.setLogTime(new Date());
        // A value of 0 marks the attempt as unsuccessful.
        loginLog.setSuccessed(0);
        loginLog.setLogResult(message);
        return loginLog;
    }

    /**
     * Asks each LoginUserService bean in turn and keeps the first non-null user; declared
     * precedence decides which service is asked first.
     */
    private LoginUser findLoginUser(LoginForm loginForm) {
        LoginUser loginUser = null;
        Map<String, LoginUserService> userServiceMap = SpringUtil.getBeansOfType(LoginUserService.class);
        List<LoginUserService> userServices = new ArrayList<>(userServiceMap.values());
        // Orders by Spring's Ordered, @Order or @Priority, lowest value first; beans with no order
        // go last.
        AnnotationAwareOrderComparator.sort(userServices);
        //遍历所有LoginUserService
        for (LoginUserService loginUserService : userServices) {
            try {
                loginUser = loginUserService.getLoginUser(loginForm);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new BizException(e.getMessage());
            }
            if (loginUser != null) break;
        }
        // Stays null when there are no LoginUserService beans or every one of them returns null.
        return loginUser;
    }

    /**
     * Overwrites browser, OS and IP on the given user with values ServletUtils reads for the
     * current client.
     */
    public void fillLoginUserExtendInfo(LoginUser loginUser) {
        loginUser.setBrowser(ServletUtils.getClientBrowser());
        loginUser.setOs(ServletUtils.getClientOS());
        loginUser.setIpAddress(ServletUtils.getClientIp());
    }
}
