/*
 * Entity for the page model table, tying a page to a menu, a data model and a model group, and
 * marking custom and built-in pages. Lombok @Data generates accessors, equality and toString;
 * equality ignores BaseEntity's fields because callSuper is false.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.design.embed.dict.DesPageType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * des_page_model--页面模型表
 * </p>
 */
@Data
@TableName("des_page_model")
@ApiModel("页面模型")
@EqualsAndHashCode(callSuper = false)
public class DesPageModel extends BaseEntity implements TransPojo {

    @ApiModelProperty("主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long pageId;

    @ApiModelProperty("页面编码")
    private String pageCode;

    @ApiModelProperty(value = "页面名称", required = true)
    @NotBlank(message = "页面名称不能为空")
    private String pageName;

    /**
     * The translation library resolves pageType through the dictionary keyed DesPageType.
     */
    @ApiModelProperty("页面类型")
    @Trans(type = "dictionary", key = "DesPageType")
    private DesPageType pageType;

    @ApiModelProperty("关联菜单id")
    private Long menuId;

    @ApiModelProperty("数据模型id")
    private Long modelId;

    @ApiModelProperty("模型分组字典值")
    private String modelGroup;

    /**
     * Defaults to 0, so a newly built page is not custom unless set.
     */
    @ApiModelProperty("是否自定义页面")
    private Integer custom = 0;

    @ApiModelProperty("自定义页面路径")
    private String customPath;

    /**
     * Defaults to 0, so new pages are not built in.
     */
    @ApiModelProperty("是否内置页面,新增的均为非内置页面")
    private Integer embed = 0;
}
