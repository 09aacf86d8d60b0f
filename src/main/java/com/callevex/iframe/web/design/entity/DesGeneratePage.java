package com.callevex.iframe.web.design.entity;

import com.callevex.iframe.web.design.enums.GenPageType;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.NotBlank;

/**
 * 代码生成器的输入model
 */

@Getter
@Setter
public class DesGeneratePage {

    /**
     * 模型名称
     */
    @ApiModelProperty(value = "数据模型名称", position = 1)
    @NotBlank(message = "数据模型名称")
    private String modelName;

    /**
     * 模型编码
     */
    @ApiModelProperty(value = "数据模型编码", position = 2)
    @NotBlank(message = "数据模型编码")
    private String modelCode;

    /**
     * 生成方式
     */
    @ApiModelProperty(value = "页面生成类型", position = 3)
    private GenPageType genPageType;

    /**
     * 前端路径
     */
    @ApiModelProperty(value = "前端路径", position = 4)
    private String frontPath;

    /**
     * 后端包名
     */
    @ApiModelProperty(value = "包名", position = 5)
    private String packageName;

    /**
     * 该功能模块的名称
     */
    @ApiModelProperty(value = "模块名", position = 6)
    private String moduleName;

    /**
     * 是否继承BaseEntity
     */
    @ApiModelProperty(value = "继承BaseEntity", position = 7)
    private Boolean extendsBaseEntity;

    /**
     * 作者
     */
    @ApiModelProperty(value = "作者", position = 8)
    private String authorName="代码生成器";

}
