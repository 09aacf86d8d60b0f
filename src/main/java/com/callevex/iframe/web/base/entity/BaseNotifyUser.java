package com.callevex.iframe.web.base.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 通知消息
 * </p>
 *
 */
@Data
@ApiModel("通知消息")
@TableName("base_notify_user")
public class BaseNotifyUser extends BaseEntity implements TransPojo, Serializable {

    /**
     * 通知记录id
     */
    @TableId
    @ApiModelProperty(value = "通知记录id", position = 1)
    private Long notifyUserId;
    /**
     * 通知id
     */
    @ApiModelProperty(value = "通知id", position = 2)
    private Long notifyId;
    /**
     * 机构id
     */
    @ApiModelProperty(value = "机构id", position = 3)
    @Trans(type = "dictionary", key = "GROUP::BaseOrg")
    private Long orgId;
    /**
     * 通知标题
     */
    @ApiModelProperty(value = "通知标题", position = 4)
    private String notifyTitle;
    /**
     * 通知时间
     */
    @ApiModelProperty(value = "通知时间", position = 5)
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    private Date notifyTime;
    /**
     * 通知内容
     */
    @ApiModelProperty(value = "通知内容", position = 6)
    private String notifyContent;
    /**
     * 通知对象
     */
    @ApiModelProperty(value = "通知对象", position = 7)
    @Trans(type = "dictionary", key = "GROUP::BaseUser")
    private Long notifyUser;
    /**
     * 是否已读
     */
    @ApiModelProperty(value = "是否已读", position = 8)
    private Integer readed = 0;
    /**
     * 阅读时间
     */
    @ApiModelProperty(value = "阅读时间", position = 9)
    private Date readTime;
    /**
     * 发送时间
     */
    @ApiModelProperty(value = "发送时间", position = 10)
    private Date sendTime;
    /**
     * 跳转链接
     */
    @ApiModelProperty(value = "跳转链接", position = 11)
    private String hyperlink;
    /**
     * 系统消息
     */
    @ApiModelProperty(value = "系统消息", position = 12)
    private Integer msg;
    /**
     * 短信
     */
    @ApiModelProperty(value = "短信", position = 13)
    private Integer sms;
    /**
     * 邮件
     */
    @ApiModelProperty(value = "邮件", position = 14)
    private Integer mail;
    /**
     * 备注
     */
    @ApiModelProperty(value = "备注", position = 15)
    private String rmk;
}
