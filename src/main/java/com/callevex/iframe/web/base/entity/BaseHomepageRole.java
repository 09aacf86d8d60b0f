package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 页面角色表
 */
@Data
@ApiModel(value = "页面角色表")
@TableName(value = "base_homepage_role")
public class BaseHomepageRole {

    /**
     * 首页角色ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "首页角色ID", position = 1)
    private Long homepageRoleId;

    /**
     * 页面ID
     */
    @ApiModelProperty(value = "页面ID", position = 2)
    private Long pageId;

    /**
     * 角色ID
     */
    @ApiModelProperty(value = "角色ID", position = 3)
    private Long roleId;
}
