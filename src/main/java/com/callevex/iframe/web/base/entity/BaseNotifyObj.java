/*
 * Maps one row of the base_notify_obj table to a MyBatis-Plus entity with notifyObjId as its key,
 * using the same Lombok, Swagger and TransPojo setup as BaseNotify. Its notifyId field has the
 * same name and type as BaseNotify's key. The @Trans annotations mark id fields that the
 * translation library resolves through dictionary groups.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 通知对象实体
 **/
@EqualsAndHashCode(callSuper = false)
@Data
@ApiModel(value = "通知对象")
@TableName("base_notify_obj")
public class BaseNotifyObj extends BaseEntity implements TransPojo, Serializable {

    @ApiModelProperty(value = "通知对象id", position = 1)
    @TableId
    private Long notifyObjId;

    /**
     * Stored as a column and also translated through the GROUP::BaseOrg dictionary group.
     */
    @ApiModelProperty(value = "机构id", position = 2)
    @Trans(type = "dictionary", key = "GROUP::BaseOrg")
    private Long orgId;

    @ApiModelProperty(value = "通知id", position = 3)
    private Long notifyId;

    @ApiModelProperty(value = "通知对象", position = 4)
    private Long notifyObj;

    @ApiModelProperty(value = "通知对象类型", position = 5)
    private String notifyObjType;

    /**
     * With exist = false, MyBatis-Plus leaves this field out of its generated insert, update and
     * select SQL. The same holds for the three fields below, so only notifyObj and notifyObjType
     * are persisted. These four are set in memory, and each is translated through its own
     * dictionary group.
     */
    @ApiModelProperty(value = "通知对象用户", position = 6)
    @Trans(type = "dictionary", key = "GROUP::BaseUser")
    @TableField(exist = false)
    private Long notifyObjUser;

    @ApiModelProperty(value = "通知对象角色", position = 7)
    @Trans(type = "dictionary", key = "GROUP::BaseRole")
    @TableField(exist = false)
    private Long notifyObjRole;

    @ApiModelProperty(value = "通知对象部门", position = 8)
    @Trans(type = "dictionary", key = "GROUP::BaseDept")
    @TableField(exist = false)
    private Long notifyObjDept;

    @ApiModelProperty(value = "通知对象职位", position = 9)
    @Trans(type = "dictionary", key = "GROUP::BasePosition")
    @TableField(exist = false)
    private Long notifyObjPosition;

}
