/*
 * MyBatis-Plus entity for base_param rows, holding a parameter's raw string value together with
 * its declared type. getFmtValue converts the value to a Java type chosen by paramType. If the
 * value cannot be converted it falls back to the raw string, so callers get either the converted
 * value or the stored text and never an exception from parsing.
 */
package com.callevex.iframe.web.base.entity;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 系统参数
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("系统参数")
@TableName("base_param")
public class BaseParam extends BaseEntity implements Serializable {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long paramId;

    /**
     * 参数分组,内置参数取自注解,用户参数为空
     */
    @ApiModelProperty(value = "参数分组")
    private String paramGroup;

    /**
     * 参数编码,内置参数为大写
     */
    @ApiModelProperty(value = "参数编码", required = true)
    @NotBlank(message = "参数编码不能为空")
    private String paramCode;

    /**
     * 参数名称
     */
    @ApiModelProperty(value = "参数名称")
    private String paramName;

    /**
     * 参数值
     */
    @ApiModelProperty(value = "参数值")
    private String paramValue;

    /**
     * 默认值
     */
    @ApiModelProperty(value = "默认值")
    private String defaultValue;

    /**
     * 参数类型,如 STRING、INTEGER、BOOLEAN
     */
    @ApiModelProperty(value = "参数类型")
    private String paramType;

    /**
     * 可选项
     */
    @ApiModelProperty(value = "可选项")
    private String paramOptions;

    /**
     * 是否允许匿名访问,1:是 0:否
     */
    @ApiModelProperty(value = "是否允许匿名访问")
    private Integer anonAccess = 0;

    /**
     * 是否内置,1:是 0:否
     */
    @ApiModelProperty(value = "是否内置")
    private Integer embed = 0;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注")
    private String rmk;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 按参数类型转换后的参数值：INT/INTEGER、LONG、DOUBLE/NUMBER、BOOLEAN 转为对应类型，
     * 其他类型及转换失败时返回原始值
     */
    public Object getFmtValue() {
        // A null value, or a blank or missing type, is returned unchanged with no conversion.
        if (paramValue == null || StrUtil.isBlank(paramType)) {
            return paramValue;
        }
        Object value;
        // The type is matched without regard to case, so "integer" behaves like "INTEGER".
        switch (paramType.toUpperCase()) {
            case "INT":
            case "INTEGER":
                // Hutool Convert with a null default returns null when parsing fails; for example
                // "12a" gives null, and the final line then returns the raw string.
                value = Convert.toInt(paramValue, null);
                break;
            case "LONG":
                value = Convert.toLong(paramValue, null);
                break;
            case "DOUBLE":
            case "NUMBER":
                value = Convert.toDouble(paramValue, null);
                break;
            case "BOOLEAN":
                value = Convert.toBool(paramValue, null);
                break;
            // Unknown types, for example STRING, keep the raw string.
            default:
                value = paramValue;
                break;
        }
        // Example: type INTEGER with value "30" gives Integer 30; with value "abc" the conversion
        // yields null, so "abc" is returned.
        return value == null ? paramValue : value;
    }
}
