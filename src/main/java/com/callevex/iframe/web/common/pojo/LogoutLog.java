/*
 * Serializable logout record whose property names match the login-log entity, so a by-name bean
 * copy can fill it. It holds the user, login type, time, client IP/OS/browser, a 1/0 success flag
 * and a result text, and LogoutEvent takes it as its source.
 */
package com.callevex.iframe.web.common.pojo;

import com.callevex.iframe.web.common.embed.dict.LoginType;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 登出日志，属性名与登录日志实体一致，以便按名称复制
 */
@Data
public class LogoutLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 登录类型
     */
    private LoginType loginType;

    /**
     * 日志时间
     */
    private Date logTime;

    /**
     * IP地址
     */
    private String logIp;

    /**
     * 操作系统
     */
    private String logOs;

    /**
     * 浏览器
     */
    private String logBrowser;

    /**
     * 是否成功，1是 0否
     */
    private Integer successed;

    /**
     * 日志结果
     */
    private String logResult;
}
