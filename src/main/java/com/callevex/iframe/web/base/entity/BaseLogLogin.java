/*
 * Maps one login record to a row of base_log_login through MyBatis-Plus, storing the user, the
 * login method, the time, the client IP, OS and browser, a success flag and a result text. The
 * primary key uses IdType.ASSIGN_ID, so MyBatis-Plus generates the Long id when the row is
 * inserted. loginName is marked exist = false and has no column, and loginType is translated
 * through the LoginType dictionary by the @Trans annotation.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录日志
 *
 */
@Data
@TableName("base_log_login")
public class BaseLogLogin extends BaseEntity implements TransPojo, Serializable {
    /**
     * 登录日志id
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long logLoginId;
    /**
     *  用户id
     */
    private Long userId;
    /**
     * 登录名称
     */
    @TableField(exist = false)
    private String loginName;
    /**
     * 登录方式，见LoginType枚举
     */
    @Trans(type = "dictionary", key = "LoginType")
    private LoginType loginType;
    /**
     * 登录时间
     */
    private Date logTime;
    /**
     * 登录ip地址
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
     * 是否成功
     */
    private Integer successed;
    /**
     * 日志结果
     */
    private String logResult;

    /**
     * Marked as not a column so MyBatis-Plus does not map it, and its only role is to fix the Java
     * serialization version.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

}
