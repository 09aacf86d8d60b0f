/*
 * MyBatis-Plus entity for the export template table, describing a Word or Excel template file and
 * its data source JSON. Common columns come from BaseEntity, and TransPojo lets the translation
 * library fill it.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * <p>
 * des_export_template--导出模板表
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "导出模板表")
@TableName("des_export_template")
public class DesExportTemplate extends BaseEntity implements TransPojo, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus fill the key with a generated id on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "id")
    private Long templateId;

    @ApiModelProperty(value = "模板编码")
    private String templateCode;

    /**
     * Bean validation rejects a null, empty or whitespace-only name with the message given.
     */
    @ApiModelProperty(value = "模板名称", required = true)
    @NotBlank(message = "模板名称不能为空")
    private String templateName;

    @ApiModelProperty(value = "模板类型(Word/Excel)")
    private String templateType;

    @ApiModelProperty(value = "模板文件ID")
    private Long templateFile;

    @ApiModelProperty(value = "数据源JSON")
    private String dataSource;

    @ApiModelProperty(value = "模型分组字典值")
    private String modelGroup;

}
