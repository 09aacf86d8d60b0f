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
 * 文档
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("文档")
@TableName("doc_file")
public class DocFile extends BaseEntity {

    /**
     * 文档ID
     */
    @ApiModelProperty(value = "文档ID")
    @TableId(type = IdType.INPUT)
    private Long fileId;

    /**
     * 所在目录ID,公共文档为空
     */
    @ApiModelProperty(value = "所在目录ID")
    private Long dirId;

    /**
     * 当前版本ID
     */
    @ApiModelProperty(value = "当前版本ID")
    private Long versionId;

    /**
     * 文件名称
     */
    @ApiModelProperty(value = "文件名称")
    private String fileName;

    /**
     * 业务主键
     */
    @ApiModelProperty(value = "业务主键")
    private Long bizId;

    /**
     * 业务编码(数据模型编码)
     */
    @ApiModelProperty(value = "业务编码")
    private String bizCode;

    /**
     * 附件面板组件标识
     */
    @ApiModelProperty(value = "附件面板组件标识")
    private String fileListSign;

    /**
     * 标准文档ID
     */
    @ApiModelProperty(value = "标准文档ID")
    private Long stdFileId;

    /**
     * 标准文档编码
     */
    @ApiModelProperty(value = "标准文档编码")
    private String stdFileCode;

    /**
     * 归档明细
     */
    @ApiModelProperty(value = "归档明细")
    private String archiveDetail;
}
