/*
 * Exposes login and logout under /auth. Login passes the validated form to AuthCoreService and
 * returns the resulting token info. Logout builds a logout record from the current user and client
 * details, publishes it as a LogoutEvent, then ends the Sa-Token session.
 */
package com.callevex.iframe.web.base.controller;

import cn.dev33.satoken.stp.SaTokenInfo;
import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.callevex.iframe.web.base.service.AuthCoreService;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.event.LogoutEvent;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.LogoutLog;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.common.utils.ServletUtils;

import java.util.Date;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
@RequestMapping("/auth")
public class AuthCoreController {

    @Autowired
    AuthCoreService authCoreService;

    @PostMapping("/login")
    public JsonResult<String> login(@RequestBody @Valid LoginForm loginForm) {
        SaTokenInfo tokenInfo = authCoreService.login(loginForm);
        return JsonResult.OK().data(tokenInfo);
    }

    @GetMapping("/logout")
    public JsonResult<SaTokenInfo> logout() {
        LoginUser loginUser = SecurityUtil.getLoginUser();
        // Without a logged-in user nothing is published, no logout is attempted and an error
        // result is returned.
        if (loginUser != null) {
            // 发布登出事件
            LogoutLog loginLog = new LogoutLog();
            loginLog.setLoginName(loginUser.getUserName());
            loginLog.setUserId(loginUser.getUserId());
            loginLog.setLoginType(LoginType.LOGOUT);
            loginLog.setSuccessed(1);
            loginLog.setLogResult("操作成功");
            // Client IP, operating system and browser are all read from the current HTTP request.
            loginLog.setLogIp(ServletUtils.getClientIp());
            loginLog.setLogOs(ServletUtils.getClientOS());
            loginLog.setLogBrowser(ServletUtils.getClientBrowser());
            loginLog.setLogTime(new Date());
            // The event is published before StpUtil.logout ends the session, with user details
            // already copied into the record.
            SpringUtil.publishEvent(new LogoutEvent(loginLog));
            StpUtil.logout();
            return JsonResult.OK();
        }
        return JsonResult.ERROR();
    }
}
