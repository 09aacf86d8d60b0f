/*
 * Maps one row of table base_log_opt, each recording one operation: who ran it, which URL, HTTP
 * method and Java method, the outcome, time spent, and the request and response content.
 * MyBatis-Plus assigns logOptId at insert through the ASSIGN_ID strategy. The trans library
 * translates optType through the "OptType" dictionary. optTime uses the pattern yyyy-MM-dd
 * HH:mm:ss both for request binding and for JSON output.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <b>描述：</b>操作记录表<br>
 */
@Data
@TableName("base_log_opt")
public class BaseLogOpt extends BaseEntity implements TransPojo, Serializable {
    /**
     * 操作ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long logOptId;
    /**
     * 用户ID
     */
    private Long userId;
    /**
     * 操作标题
     */
    private String optTitle;
    /**
     * 请求地址
     */
    private String requestUrl;
    /**
     * http请求类型
     */
    private String httpMethod;
    /**
     * java方法
     */
    private String javaMethod;
    /**
     * 方法类型 @OptType
     */
    @Trans(type = "dictionary", key = "OptType")
    private OptType optType;
    /**
     * 访问IP
     */
    private String optIp;
    /**
     * 操作时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date optTime;
    /**
     * 消耗时间
     */
    private Long timeCost;
    /**
     * 成功标志
     */
    private Integer successed;
    /**
     * 返回结果
     */
    private String responseResult;
    /**
     * 请求内容
     */
    private String requestContent;
    /**
     * 描述
     */
    private String optDescription;

    /**
     * Fields marked exist = false are not table columns, so operatorName is never loaded or saved
     * by the mapper and has to be filled in some other way.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
    /**
     * 操作人用户名
     */
    @TableField(exist = false)
    private String operatorName;

}
