/*
 * Holds a snapshot of a data model, stored in des_data_model_his. from() builds a snapshot by
 * copying a DesDataModel's fields. The column list is persisted only as the JSON text in
 * columnJson, and getColumns turns it back into DesDataModelColumn objects. modelCode, modelName,
 * columns and version carry @TableField(exist = false), so they are not mapped to table columns.
 * The version shown is derived from the inherited create time rather than stored.
 */
package com.callevex.iframe.web.design.entity;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONArray;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.embed.dict.DataModelType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@TableName("des_data_model_his")
@ApiModel(value = "数据模型历史表")
public class DesDataModelHis extends BaseEntity implements TransPojo, Serializable {

    private static final long serialVersionUID = -9195244704209607671L;

    @ApiModelProperty(value = "主键")
    @TableId(type = IdType.ASSIGN_ID)
    private Long modelHisId;

    @ApiModelProperty(value = "模型编码")
    private Long modelId;

    /**
     * Not a table column, so it holds a value only when set in memory, as from() does.
     */
    @TableField(exist = false)
    private String modelCode;

    @TableField(exist = false)
    private String modelName;

    @ApiModelProperty(value = "数据库表名")
    private String dbTable;

    @ApiModelProperty(value = "原数据库表名")
    private String oldDbTable;

    @ApiModelProperty(value = "模型类型")
    @Trans(type = "dictionary", key = "DataModelType")
    private DataModelType modelType;

    @ApiModelProperty(value = "描述信息")
    private String description;

    /**
     * Serialized column list; getColumns parses it into DesDataModelColumn objects when no
     * in-memory list is present.
     */
    @ApiModelProperty(value = "模型列")
    private String columnJson;

    @ApiModelProperty(value = "是否为内置模型")
    @Trans(type = "dictionary", key = "YesNo")
    private Integer embed;

    /**
     * In-memory column list that, when non-empty, takes precedence over columnJson in getColumns.
     */
    @TableField(exist = false)
    private List<DesDataModelColumn> columns;

    @TableField(exist = false)
    @ApiModelProperty("版本号")
    private String version;

    /**
     * Computed on each call by formatting the inherited create time as "yyyy-MM-dd HH:mm:ss", so
     * the version of a snapshot is the moment it was created.
     */
    public String getVersion() {
        return DateTime.of(super.getCreateTime()).toString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A non-empty in-memory list wins; a null or empty list falls through to columnJson, so
     * columns = [] with columnJson holding two column objects returns those two parsed columns.
     * Each parse builds a new list, so changes to the returned objects are lost unless stored back
     * through setColumns. When both sources are empty the result is null, not an empty list, and
     * callers must check for that.
     */
    public List<DesDataModelColumn> getColumns() {
        if (CollUtil.isNotEmpty(columns)) {
            return columns;
        }
        if (StrUtil.isNotEmpty(columnJson)) {
            return JSONArray.parseArray(columnJson, DesDataModelColumn.class);
        }
        return null;
    }

    /**
     * modelHisId is left null so the ASSIGN_ID strategy assigns it on insert. Only columnJson is
     * copied, not a parsed list, so getColumns later parses that JSON. The inherited audit fields
     * are not copied from the model.
     */
    public static DesDataModelHis from(DesDataModel model) {
        DesDataModelHis his = new DesDataModelHis();
        his.setModelId(model.getModelId());
        his.setModelCode(model.getModelCode());
        his.setModelName(model.getModelName());
        his.setDbTable(model.getDbTable());
        his.setOldDbTable(model.getOldDbTable());
        his.setModelType(model.getModelType());
        his.setDescription(model.getDescription());
        his.setColumnJson(model.getColumnJson());
        his.setEmbed(model.getEmbed());
        return his;
    }

    public Long getModelHisId() {
        return this.modelHisId;
    }

    public Long getModelId() {
        return this.modelId;
    }

    public String getModelCode() {
        return this.modelCode;
    }

    public String getModelName() {
        return this.modelName;
    }

    public String getDbTable() {
        return this.dbTable;
    }

    public String getOldDbTable() {
        return this.oldDbTable;
    }

    public DataModelType getModelType() {
        return this.modelType;
    }

    public String getDescription() {
        return this.description;
    }

    public String getColumnJson() {
        return this.columnJson;
    }

    public Integer getEmbed() {
        return this.embed;
    }

    public void setModelHisId(final Long modelHisId) {
        this.modelHisId = modelHisId;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public void setModelCode(final String modelCode) {
        this.modelCode = modelCode;
    }

    public void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    public void setDbTable(final String dbTable) {
        this.dbTable = dbTable;
    }

    public void setOldDbTable(final String oldDbTable) {
        this.oldDbTable = oldDbTable;
    }

    public void setModelType(final DataModelType modelType) {
        this.modelType = modelType;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setColumnJson(final String columnJson) {
        this.columnJson = columnJson;
    }

    public void setEmbed(final Integer embed) {
        this.embed = embed;
    }

    public void setColumns(final List<DesDataModelColumn> columns) {
        this.columns = columns;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

}
