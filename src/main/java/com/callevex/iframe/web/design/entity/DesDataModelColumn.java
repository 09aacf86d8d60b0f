/*
 * Describes one column of a data model: its display name, its database column name and type with
 * size and scale, its dictionary and link settings, its flags and its default value, each beside
 * an "old" counterpart for the name, type and default. Lombok's @Data supplies the accessors,
 * except for the two getters written here, which replace null size and scale with a default.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Optional;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
@ApiModel("数据模型列")
public class DesDataModelColumn implements TransPojo {
    public static final int DEF_VARCHAR_SIZE = 32;
    public static final int DEF_INTEGER_SIZE = 10;
    /**
     * Used by both getSize and getScale below as the value returned when the field is null.
     */
    public static final int DEF_SCALE_SIZE = 0;

    @TableId
    @ApiModelProperty(value = "模型列编码")
    private String columnCode;

    @ApiModelProperty(value = "模型列名称", required = true)
    @NotBlank(message = "模型列名称")
    private String columnName;

    @ApiModelProperty(value = "模型编码")
    @NotBlank(message = "模型编码")
    private String modelCode;

    @ApiModelProperty(value = "数据库列名", required = true)
    @NotBlank(message = "数据库列名")
    private String dbColumn;

    @ApiModelProperty(value = "原数据库列名", required = true)
    @NotBlank(message = "原数据库列名")
    private String oldDbColumn;

    @ApiModelProperty(value = "列类型", required = true)
    @Trans(type = "dictionary", key = "DataModelColumnType")
    private DataModelColumnType columnType;

    @ApiModelProperty(value = "列类型", required = true)
    private DataModelColumnType oldColumnType;

    @ApiModelProperty(value = "列大小")
    private Integer size;


    @ApiModelProperty(value = "小数位数")
    private Integer scale;

    @ApiModelProperty(value = "字典编码")
    private String dictCode;

    @ApiModelProperty(value = "主模型编码")
    private String mainModelCode;

    @ApiModelProperty(value = "关联模型编码")
    private String linkModel;

    @ApiModelProperty(value = "关联模型列")
    private String linkModelColumn;

    /**
     * embed, isPk and orderNo start at 0, so a freshly built column is neither built-in nor a
     * primary key and sorts first.
     */
    @ApiModelProperty(value = "是否内置字段")
    private Integer embed = 0;

    @ApiModelProperty(value = "是否主键")
    private Integer isPk = 0;

    @ApiModelProperty(value = "非空")
    private Integer notNull;

    @ApiModelProperty(value = "默认值")
    private String defValue;

    @ApiModelProperty(value = "原默认值")
    private String oldDefValue;

    @ApiModelProperty(value = "排序")
    private Integer orderNo = 0;

    /**
     * True only when isPk is exactly 1, so a value of 2 counts as not primary; the comparison
     * unboxes isPk, so a null isPk set through the setter throws NullPointerException.
     */
    public boolean isPrimary() {
        return 1 == isPk;
    }

    /**
     * Lombok does not generate a getter that already exists, so this one is used; a null size
     * reads back as DEF_SCALE_SIZE, that is 0, so callers never unbox a null.
     */
    public Integer getSize() {
        return Optional.ofNullable(size).orElse(DesDataModelColumn.DEF_SCALE_SIZE);
    }

    /**
     * A null scale reads back as 0, for example for a text column whose scale was never set.
     */
    public Integer getScale() {
        return Optional.ofNullable(scale).orElse(DesDataModelColumn.DEF_SCALE_SIZE);
    }
}
