package com.callevex.iframe.web.doc.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 文档目录
 * </p>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ApiModel("文档目录")
@TableName("doc_directory")
public class DocDirectory extends BaseEntity {

    /**
     * 目录ID
     */
    @ApiModelProperty(value = "目录ID,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long dirId;

    /**
     * 上级目录ID,根目录为0
     */
    @ApiModelProperty(value = "上级目录ID,根目录为0")
    private Long dirPid;

    /**
     * 目录名称
     */
    @ApiModelProperty(value = "目录名称")
    private String dirName;
}
