/*
 * MyBatis-Plus entity for table doc_file_version, with one row per upload, filled by
 * DocFileVersionService.saveVersion from the storage result. A DocFile points at its current row
 * through versionId, while older rows stay listed by fileId.
 */
package com.callevex.iframe.web.doc.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 文档版本,每次上传一条,记录存储平台上的文件
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("文档版本")
@TableName("doc_file_version")
public class DocFileVersion extends BaseEntity {

    /**
     * ASSIGN_ID makes MyBatis-Plus generate the id on insert when it is null.
     */
    @ApiModelProperty(value = "版本ID")
    @TableId(type = IdType.ASSIGN_ID)
    private Long versionId;

    @ApiModelProperty(value = "文档ID")
    private Long fileId;

    @ApiModelProperty(value = "所在目录ID")
    private Long dirId;

    @ApiModelProperty(value = "原始文件名")
    private String fileName;

    /**
     * The name on the storage platform; the preview link sends it as fullfilename, so its
     * extension matters to the viewer.
     */
    @ApiModelProperty(value = "存储文件名")
    private String storeFilename;

    @ApiModelProperty(value = "文件大小(字节)")
    private Long fileSize;

    @ApiModelProperty(value = "存储基础路径")
    private String basePath;

    @ApiModelProperty(value = "存储路径")
    private String filePath;

    @ApiModelProperty(value = "存储平台")
    private String platform;

    /**
     * The storage result's attr map as fastjson2 JSON, or null when it had none.
     */
    @ApiModelProperty(value = "附加属性(JSON)")
    private String attr;

    @ApiModelProperty(value = "MIME类型")
    private String contentType;

    @ApiModelProperty(value = "缩略图文件名")
    private String thFilename;

    /**
     * Filled from a primitive long in saveVersion, so rows written there always have a value.
     */
    @ApiModelProperty(value = "CRC32校验码")
    private Long checkSum;

    @ApiModelProperty(value = "标准文档ID")
    private Long stdFileId;

    @ApiModelProperty(value = "标准文档编码")
    private String stdFileCode;
}
