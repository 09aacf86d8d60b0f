/*
 * Read model for a document row joined with its current version: DocFileService selects every
 * DocFile column and takes fileSize and contentType from the DocFileVersion whose versionId
 * matches. A left join is used, so both fields are null when no version row matches.
 */
package com.callevex.iframe.web.doc.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

/**
 * 文档及其当前版本的信息(附件列表)
 */
@Data
@ApiModel("文档信息")
public class DocFileDTO {

    @ApiModelProperty(value = "文档ID")
    private Long fileId;

    @ApiModelProperty(value = "当前版本ID")
    private Long versionId;

    @ApiModelProperty(value = "所在目录ID")
    private Long dirId;

    @ApiModelProperty(value = "文件名称")
    private String fileName;

    /**
     * Comes from the current version row, not from doc_file.
     */
    @ApiModelProperty(value = "文件大小(字节)")
    private Long fileSize;

    @ApiModelProperty(value = "MIME类型")
    private String contentType;

    @ApiModelProperty(value = "业务主键")
    private Long bizId;

    @ApiModelProperty(value = "业务编码")
    private String bizCode;

    @ApiModelProperty(value = "附件面板组件标识")
    private String fileListSign;

    @ApiModelProperty(value = "标准文档编码")
    private String stdFileCode;

    @ApiModelProperty(value = "归档明细")
    private String archiveDetail;

    /**
     * Filled from the document row's createTime, which the list queries also sort by.
     */
    @ApiModelProperty(value = "上传时间")
    private Date createTime;
}
