/*
 * MyBatis-Plus entity for base_role_user rows, linking a role id to a user id. It does not extend
 * BaseEntity. Only roleUserId, roleId and userId are columns. The role type and the user, employee
 * and department names are exist=false, so saving a record never writes them; they are filled only
 * when a query joins the related tables.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.embed.dict.RoleType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 角色用户
 * </p>
 */
@Data
@ApiModel("角色用户")
@TableName("base_role_user")
public class BaseRoleUser implements Serializable {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long roleUserId;

    /**
     * 角色ID
     */
    @ApiModelProperty(value = "角色ID")
    private Long roleId;

    /**
     * 用户ID
     */
    @ApiModelProperty(value = "用户ID")
    private Long userId;

    /**
     * 角色类型,关联查询填充
     */
    @ApiModelProperty(value = "角色类型")
    @TableField(exist = false)
    private RoleType roleType;

    /**
     * 登录名,关联查询填充
     */
    @ApiModelProperty(value = "登录名")
    @TableField(exist = false)
    private String userName;

    /**
     * 员工姓名,关联查询填充
     */
    @ApiModelProperty(value = "员工姓名")
    @TableField(exist = false)
    private String empName;

    /**
     * 员工编号,关联查询填充
     */
    @ApiModelProperty(value = "员工编号")
    @TableField(exist = false)
    private String empCode;

    /**
     * 部门名称,关联查询填充
     */
    @ApiModelProperty(value = "部门名称")
    @TableField(exist = false)
    private String deptName;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
