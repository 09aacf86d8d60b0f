/*
 * Authenticates a login form and opens a Sa-Token session for the user it finds. login asks each
 * LoginUserService bean in turn for a user and adds the client browser, OS and IP. It then logs
 * the user id in with the user name as token extra data, stores the user through SecurityUtil,
 * publishes a LoginEvent and returns the new token info. Any failure on that path reaches the
 * caller as a single ACCOUNT_ERROR BizException.
 */
package com.callevex.iframe.web.base.service;

import cn.dev33.satoken.stp.SaLoginModel;
import cn.dev33.satoken.stp.SaTokenInfo;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.callevex.iframe.web.common.enums.AuthExceptionEnum;
import com.callevex.iframe.web.common.event.LoginEvent;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.LoginUserService;
import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.ServletUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Service;

/**
 * @description 登入注销相关服务
 */
@Service
public class AuthCoreService {

    private static final Logger log = LoggerFactory.getLogger(AuthCoreService.class);

    /**
     * 登录方法
     *
     * @param loginForm 用户登录信息
     * @return token
     */
    public SaTokenInfo login(LoginForm loginForm) {
        // Every exception raised inside is logged and replaced with the same ACCOUNT_ERROR,
        // including the BizException thrown just below. A wrong password and an internal failure
        // therefore look alike to the caller.
        try {
            //从登录表单获取登录user 规则由LoginUserService产生的bean实现
            LoginUser loginUser = findLoginUser(loginForm);
            //若未取得代表account或pwd错误
            if (loginUser == null) {
                throw new BizException(AuthExceptionEnum.ACCOUNT_ERROR.getValue());
            }
            //补充loginUser其它字段
            fillLoginUserExtendInfo(loginUser);

            // 此方法底层走 StpLogic.login，增加了一些搜集LoginModel逻辑。
            StpUtil.login(
                    loginUser.getUserId(),
                    new SaLoginModel().setExtra("userName", loginUser.getUserName())
            );
            //将完善后的俩set LoginUser<-->Session
            SecurityUtil.setLoginUser(loginUser);
            //自定义事件
            SpringUtil.publishEvent(new LoginEvent(loginUser));
            // getTokenInfo reads the token that StpUtil.login has just created, so it must stay
            // after the login call.
            return StpUtil.getTokenInfo();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new BizException(AuthExceptionEnum.ACCOUNT_ERROR.getValue());
        }
    }

    /**
     * 遍历多种登录方式调用bean
     *
     * @param loginForm 用户登录信息
     * @return LoginUser
     */
    private LoginUser findLoginUser(LoginForm loginForm) {

        // Starts as null, so an empty bean list, or every service returning null or throwing,
        // yields null, which login turns into ACCOUNT_ERROR.
        LoginUser loginUser = null;
        Map<String, LoginUserService> userServiceMap = SpringUtil.getBeansOfType(LoginUserService.class);

        // The map values are copied into a list so they can be sorted in place; the sort follows
        // @Order and Ordered.
        List<LoginUserService> userServices = new ArrayList<>(userServiceMap.values());
        AnnotationAwareOrderComparator.sort(userServices);

        // The first service to return a non-null user wins; declared precedence, such as the
        // highest-precedence embedded root service, decides which one is asked first.
        for (LoginUserService loginUserService : userServices) {
            // A service that throws is logged and skipped, so one failing login source does not
            // stop the others from being asked.
            try {
                loginUser = loginUserService.getLoginUser(loginForm);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            if (loginUser != null) {
                break;
            }
        }

        return loginUser;
    }
    /**
     * 完善LoginUser 一些额外信息
     *
     * @param loginUser 需要填充额外信息的loginUser
     */

    public void fillLoginUserExtendInfo(LoginUser loginUser) {
        // These are filled before SecurityUtil.setLoginUser stores the user, so the stored user
        // already carries the client details.
        loginUser.setBrowser(ServletUtils.getClientBrowser());
        loginUser.setOs(ServletUtils.getClientOS());
        loginUser.setIpAddress(ServletUtils.getClientIp());
    }

}
