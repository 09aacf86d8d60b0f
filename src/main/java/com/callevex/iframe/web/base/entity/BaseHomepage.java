package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.base.embed.dict.HomePageType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 首页管理
 */
@Data
@ApiModel(value = "首页管理")
@TableName(value = "base_homepage")
public class BaseHomepage extends BaseEntity implements TransPojo, Serializable {

    /**
     * 页面ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "页面ID", position = 1)
    private Long pageId;

    /**
     * 页面编码
     */
    @ApiModelProperty(value = "页面编码", position = 2)
    private String pageCode;

    /**
     * 页面名称
     */
    @ApiModelProperty(value = "页面名称", position = 3)
    private String pageName;

    /**
     * 页面类型
     */
    @ApiModelProperty(value = "页面类型", position = 4)
    @Trans(type = "dictionary", key = "HomePageType")
    private HomePageType pageType;

    /**
     * 用户可编辑
     */
    @ApiModelProperty(value = "用户可编辑", position = 5)
    private Integer canEdit = 0;

    /**
     * 菜单ID
     */
    @ApiModelProperty(value = "菜单ID", position = 5)
    @TableField(updateStrategy = FieldStrategy.IGNORED)
    private Long menuId;

    /**
     * 页面优先级
     */
    @ApiModelProperty(value = "页面优先级", position = 6)
    private Integer pageLevel;

    /**
     * JSON配置
     */
    @ApiModelProperty(value = "JSON配置", position = 7)
    private String pageConfigJson;

    /**
     * 是否内置
     */
    @ApiModelProperty(value = "是否内置", position = 8)
    private Integer embed = 0;

    /**
     * 排序
     */
    @ApiModelProperty(value = "排序", position = 9)
    private Integer ordNo;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注", position = 10)
    private String rmk;
}
