/*
 * Recognises the configured root account at login. Its HIGHEST_PRECEDENCE order makes it the first
 * LoginUserService that AuthCoreService.findLoginUser asks. If the form's name and password both
 * equal the configured root name and password, it returns a root LoginUser; otherwise it returns
 * null so the next service is tried.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.interfaces.LoginUserService;
import com.callevex.iframe.web.common.pojo.LoginForm;
import com.callevex.iframe.web.common.pojo.LoginUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * @description 一些内置登录用户的处理
 */
@Service
@Order(Ordered.HIGHEST_PRECEDENCE)
public class EmbedLoginUserService implements LoginUserService {

    @Autowired
    IFrameProperties iFrameProperties;

    @Override
    public LoginUser getLoginUser(LoginForm loginForm) {

        String embedUserName = iFrameProperties.getRootName();
        String embedUserPassword = iFrameProperties.getRootPassword();

        // Both values must match exactly; the comparison is case-sensitive.
        if (StrUtil.equals(embedUserName, loginForm.getLoginName()) && StrUtil.equals(embedUserPassword, loginForm.getLoginPassword())) {
            LoginUser root = LoginUser.buildRoot(embedUserName);
            return root;
        } else {
            return null;
        }

    }
}
