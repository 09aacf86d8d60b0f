/*
 * Stores the logged-in user in the current Sa-Token token session under the key "LOGIN_USER" and
 * reads it back, either whole or as single fields. setLoginUser must run for the current token
 * before any getter returns a user; otherwise each getter returns null.
 */
package com.callevex.iframe.web.common.utils;

import cn.dev33.satoken.stp.StpUtil;

import com.callevex.iframe.web.common.pojo.LoginUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全工具类
 */
public class SecurityUtil {

    private static final Logger log = LoggerFactory.getLogger(SecurityUtil.class);

    /**
     * 保存登入人信息
     */
    public static void setLoginUser(LoginUser loginUser) {
        // A later call overwrites the earlier user for the same token.
        StpUtil.getTokenSession().set("LOGIN_USER", loginUser);
    }

    /**
     * 获取当前登入人
     */
    public static LoginUser getLoginUser() {
        try {
            Object o = StpUtil.getTokenSession().get("LOGIN_USER");
            // A stored value of another type throws ClassCastException here, which the catch turns
            // into a logged error and null.
            return o == null ? null : (LoginUser) o;
        } catch (Exception e) {
            log.error("获取当前登陆人出错", e);
            return null;
        }
    }


    /**
     * 获取当前登入人ID
     */
    public static Long getLoginUserId() {
        try {
            Object o = StpUtil.getTokenSession().get("LOGIN_USER");
            if (o == null) {
                return null;
            }
            LoginUser loginUser = (LoginUser) o;
            return loginUser.getUserId();
        } catch (Exception e) {
            log.error("获取当前登陆人出错", e);
            return null;
        }
    }

    /**
     * 获取当前登入人ID 字符串格式
     */
    public static String getLoginUserIdStr() {
        try {
            Object o = StpUtil.getTokenSession().get("LOGIN_USER");
            if (o == null) {
                return null;
            }
            LoginUser loginUser = (LoginUser) o;
            // A null user ID makes toString throw, so this also returns null after logging.
            return loginUser.getUserId().toString();
        } catch (Exception e) {
            log.error("获取当前登陆人出错", e);
            return null;
        }
    }


    /**
     * 获取当前登入人单位ID
     */
    public static Long getLoginUserOrgId() {
        // Reuses getLoginUser, so lookup failures and a missing user both yield null.
        LoginUser user = getLoginUser();
        if (user != null) {
            return user.getOrgId();
        }
        return null;
    }

    /**
     * 获取当前登入人部门ID
     */
    public static Long getLoginUserDeptId() {
        LoginUser user = getLoginUser();
        if (user != null) {
            return user.getDeptId();
        }
        return null;
    }
}
