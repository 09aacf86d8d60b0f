/*
 * Read-side entity over the report engine's own table, exposing each report's id, code and name.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * <p>
 * jimu_report--积木报表（报表引擎自身的表，这里只读名称）
 * </p>
 */
@Getter
@Setter
@ApiModel(value = "积木报表")
@TableName("jimu_report")
public class JimuReport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Because the key is a String, ASSIGN_ID fills it with a generated id in string form.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String code;

    private String name;

}
