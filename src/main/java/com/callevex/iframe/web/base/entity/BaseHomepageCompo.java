package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 首页组件
 */
@Data
@ApiModel(value = "首页组件")
@TableName(value = "base_homepage_compo")
public class BaseHomepageCompo extends BaseEntity {

    /**
     * 组件ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "组件ID", position = 1)
    private Long compoId;

    /**
     * 组件名称
     */
    @ApiModelProperty(value = "组件名称", position = 2)
    private String compoName;

    /**
     * 组件路径
     */
    @ApiModelProperty(value = "组件路径", position = 3)
    private String compoPath;

    /**
     * 是否内置
     */
    @ApiModelProperty(value = "是否内置", position = 4)
    private Integer embed = 0;

    /**
     * 排序
     */
    @ApiModelProperty(value = "排序", position = 5)
    private Integer ordNo;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注", position = 6)
    private String rmk;
}
