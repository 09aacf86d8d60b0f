/*
 * Maps one row of the base_notify table to a MyBatis-Plus entity, with notifyId as its key column.
 * Lombok @Data generates the accessors, and @EqualsAndHashCode(callSuper = false) makes equality
 * compare only the fields declared here, not those inherited from BaseEntity. The Swagger
 * annotations document each field, and their positions set the display order. Implementing
 * TransPojo lets the translation library process instances.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 通知管理实体
 **/
@EqualsAndHashCode(callSuper = false)
@Data
@ApiModel(value = "通知管理")
@TableName("base_notify")
public class BaseNotify extends BaseEntity implements TransPojo, Serializable {

    @ApiModelProperty(value = "通知id", position = 1)
    @TableId
    private Long notifyId;

    @ApiModelProperty(value = "模型分组", position = 2)
    private String modelGroup;

    @ApiModelProperty(value = "机构id", position = 3)
    private Long orgId;

    @ApiModelProperty(value = "通知标题", position = 4)
    private String notifyTitle;

    @ApiModelProperty(value = "通知内容", position = 5)
    private String notifyContent;

    @ApiModelProperty(value = "通知策略", position = 6)
    private String notifyPolicy;

    @ApiModelProperty(value = "通知sql", position = 7)
    private String notifySql;

    @ApiModelProperty(value = "系统消息", position = 8)
    private Integer msg;

    @ApiModelProperty(value = "短信", position = 9)
    private Integer sms;

    @ApiModelProperty(value = "邮件", position = 10)
    private Integer mail;

    @ApiModelProperty(value = "事前提醒", position = 11)
    private Integer leadRemind;

    @ApiModelProperty(value = "提前天数", position = 12)
    private Long leadDays;

    @ApiModelProperty(value = "事后提醒", position = 13)
    private Integer lagRemind;

    @ApiModelProperty(value = "滞后天数", position = 14)
    private Long lagDays;

    @ApiModelProperty(value = "已读后不再提醒", position = 15)
    private Integer readNeverRemind;

    /**
     * Defaults to 1 on every new instance, so an object inserted without calling the setter
     * carries 1 in this column.
     */
    @ApiModelProperty(value = "是否启用", position = 16)
    private Integer enabled = 1;

    @ApiModelProperty(value = "跳转链接", position = 17)
    private String hyperlink;

    /**
     * Defaults to 0 on a new instance, in the same way as enabled.
     */
    @ApiModelProperty(value = "是否是自定义通知对象", position = 19)
    private Integer customObj = 0;

    @ApiModelProperty(value = "自定义通知对象类型", position = 20)
    private String customObjType;

    /**
     * Has position 18 although declared last, so the Swagger docs list it before customObj (19)
     * and customObjType (20).
     */
    @ApiModelProperty(value = "备注", position = 18)
    private String rmk;

}
