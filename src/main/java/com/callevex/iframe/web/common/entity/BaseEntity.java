/*
 * Abstract superclass that gives entities four audit fields, filled in by MyBatis-Plus. INSERT
 * fills the creation fields once, and INSERT_UPDATE fills the modification fields on every insert
 * and update. Lombok @Data generates the getters, setters, equals and hashCode.
 */
package com.callevex.iframe.web.common.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 实体基类，包含创建/修改时间及创建/修改人，插入和更新时自动填充
 */
@Data
public abstract class BaseEntity implements Serializable {

    /**
     * Declared explicitly so the serialization version does not depend on a value the compiler
     * computes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间")
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;

    /**
     * 创建人
     */
    @ApiModelProperty(value = "创建人")
    @TableField(fill = FieldFill.INSERT)
    private Long createBy;

    /**
     * 修改时间
     */
    @ApiModelProperty(value = "修改时间")
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private Date modifyTime;

    /**
     * 修改人
     */
    @ApiModelProperty(value = "修改人")
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private Long modifyBy;
}
