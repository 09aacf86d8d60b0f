/*
 * Entity for one row of the model relation table, linking to a data model by id and carrying a
 * cascade-delete flag stored as an Integer.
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
 * des_model_relation--模型关联表
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "模型关联表")
@TableName("des_model_relation")
public class DesModelRelation extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus generates the key on insert when it is left null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "id")
    private Long modelRelId;

    @ApiModelProperty(value = "模型ID")
    private Long modelId;

    /**
     * An Integer, so it can be null when unset.
     */
    @ApiModelProperty(value = "是否级联删除")
    private Integer cascadeDelete;

}
