/*
 * Entity over the script engine's own file table, keyed by file path, so scripts and directory
 * rows can be read or written through MyBatis-Plus.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * <p>
 * magic_api_file--接口脚本存储表（脚本引擎自身的存储，目录行内容为 "this is directory"）
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "接口脚本存储表")
@TableName("magic_api_file")
public class DesMagicApi implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * INPUT means the caller must set the path before inserting; no key is generated.
     */
    @TableId(type = IdType.INPUT)
    @ApiModelProperty(value = "文件路径")
    private String filePath;

    @ApiModelProperty(value = "文件内容")
    private String fileContent;

}
