package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户岗位管理
 */
@Data
@ApiModel(value = "用户岗位管理")
@TableName("base_user_position")
public class BaseUserPosition implements TransPojo, Serializable {

    /**
     * 用户岗位id
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "用户岗位id", position = 1)
    private Long userPositionId;

    /**
     * 机构id
     */
    @ApiModelProperty(value = "机构id", position = 2)
    private Long orgId;

    /**
     * 用户id
     */
    @ApiModelProperty(value = "用户id", position = 3)
    private Long userId;

    /**
     * 岗位id
     */
    @ApiModelProperty(value = "岗位id", position = 4)
    private Long positionId;
}
