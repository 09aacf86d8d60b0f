/*
 * Entity for the module configuration table, naming a module by code and name, pointing at its
 * main data model by code, and flagging built-in modules.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * <p>
 * des_module_config--模块配置表
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "模块配置表")
@TableName("des_module_config")
public class DesModuleConfig extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "id")
    private Long id;

    @ApiModelProperty(value = "模块编码")
    private String moduleCode;

    @ApiModelProperty(value = "模块名称")
    private String moduleName;

    /**
     * Refers to the model by its code, not by its id.
     */
    @ApiModelProperty(value = "主模型编码")
    private String mainModelCode;

    /**
     * Integer flag with no default, so it stays null unless set.
     */
    @ApiModelProperty(value = "是否内置")
    private Integer embed;

}
