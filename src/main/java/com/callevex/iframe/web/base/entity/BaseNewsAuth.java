package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 新闻管理者权限设置
 */
@ApiModel("新闻权限")
@TableName("base_news_auth")
@Data
public class BaseNewsAuth implements TransPojo , Serializable {
    /** 新闻管理者权限id */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "新闻权限ID",position = 1)
    private Long newsAuthId;

    /** 新闻ID */
    @ApiModelProperty(value = "新闻ID",position = 2)
    private Long newsId;

    /* 浏览范围id
     *
     * System 全体
     * Dept 部门
     * Position 岗位
     * User 人员
     * Area 地区
     * */
    @ApiModelProperty(value = "浏览范围ID",position = 3)
    private Long newsScopeId;

    /** 类型
     *
     * M：浏览管理权
     * V：浏览权
     * */
    @ApiModelProperty(value = "新闻权限类型",position = 4)
    @Trans(type = "dictionary", key = "PurviewType")
    private String newsAuthType;


    //===============下面为了查看更加方便才设置的字段=====================
    /** 名称 (冗余字段,用来查看) */
    @TableField(exist = false)
    private String name;

    /** 类型 (冗余字段,用来查看)
     *
     * System 全体
     * Dept 部门
     * Position 岗位
     * User 人员
     * Area 地区
     * */
    @TableField(exist = false)
    private String topicAdminType;

    /** 对象id, 具体的部门id，岗位id，人员id，地区id (冗余字段,用来查看) */
    @TableField(exist = false)
    private Long topicAdminId;

}
