/*
 * MyBatis-Plus entity for table doc_std_document, with Bean Validation rules on its fields.
 * fileList is marked exist = false, so it is left out of SQL reads and writes and is filled only
 * in code.
 */
package com.callevex.iframe.web.doc.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.doc.dto.DocFileDTO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 标准文档
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("标准文档")
@TableName("doc_std_document")
public class DocStdDocument extends BaseEntity {

    @ApiModelProperty(value = "标准文档ID,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long stdFileId;

    @ApiModelProperty(value = "标准文档编码,为空时自动生成")
    private String stdFileCode;

    @ApiModelProperty(value = "标准文档名称", required = true)
    @NotBlank(message = "标准文档名称不能为空")
    private String stdFileName;

    @ApiModelProperty(value = "标准文档类型(字典项值)")
    private String stdFileType;

    @ApiModelProperty(value = "所在目录ID")
    private Long dirId;

    /**
     * Sort position among standard documents.
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    @ApiModelProperty(value = "备注")
    private String rmk;

    /**
     * Not a column; it is empty after a database read until code sets it.
     */
    @ApiModelProperty(value = "附件列表")
    @TableField(exist = false)
    private List<DocFileDTO> fileList;
}
