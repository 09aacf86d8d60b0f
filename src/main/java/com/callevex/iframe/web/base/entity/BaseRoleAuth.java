/*
 * MyBatis-Plus entity for base_role_auth rows, linking a role id to an authorization code of one
 * AuthType. Unlike most entities here it does not extend BaseEntity, so every field it maps is
 * declared in this class.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.embed.dict.AuthType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 角色权限
 * </p>
 */
@Data
@ApiModel("角色权限")
@TableName("base_role_auth")
public class BaseRoleAuth implements Serializable {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long roleAuthId;

    /**
     * 角色ID
     */
    @ApiModelProperty(value = "角色ID")
    private Long roleId;

    /**
     * 权限类型,宏定义：AuthType
     */
    @ApiModelProperty(value = "权限类型")
    private AuthType authType;

    /**
     * 权限编码,菜单权限为菜单编码,其他为权限编码
     */
    @ApiModelProperty(value = "权限编码")
    private String authCode;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
