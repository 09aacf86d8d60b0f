/*
 * Records the SQL run to synchronize a data model's table, stored in des_data_model_sync under the
 * model's id. The statements are persisted as one JSON array string in syncSql. getSyncSqlList
 * parses that string into a list, and getSyncTime formats the inherited modify time.
 */
package com.callevex.iframe.web.design.entity;

import cn.hutool.core.date.DateTime;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@TableName("des_data_model_sync")
@ApiModel(value = "数据模型同步表")
public class DesDataModelSync extends BaseEntity {

    @ApiModelProperty(value = "主键")
    @TableId(type = IdType.ASSIGN_ID)
    private Long modelSyncId;

    @ApiModelProperty(value = "模型编码")
    private Long modelId;

    @ApiModelProperty(value = "同步sql")
    private String syncSql;

    @TableField(exist = false)
    @ApiModelProperty(value = "同步时间")
    private String syncTime;

    @TableField(exist = false)
    @ApiModelProperty(value = "sql列表")
    private List<String> syncSqlList;

    /**
     * Uses the modify time, not the create time, and formats it as "yyyy-MM-dd HH:mm:ss" on each
     * call; the syncTime field is not read here.
     */
    public String getSyncTime() {
        return DateTime.of(super.getModifyTime()).toString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses syncSql on every call instead of returning the syncSqlList field, so syncSql must
     * hold a JSON array of strings; an array holding two statements yields a two-element list in
     * the same order.
     */
    public List<String> getSyncSqlList() {
        JSONArray jsonArray = JSONArray.parseArray(getSyncSql());
        List<String> list = jsonArray.toJavaList(String.class);
        return list;
    }

    public Long getModelSyncId() {
        return this.modelSyncId;
    }

    public Long getModelId() {
        return this.modelId;
    }

    public String getSyncSql() {
        return this.syncSql;
    }

    public void setModelSyncId(final Long modelSyncId) {
        this.modelSyncId = modelSyncId;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public void setSyncSql(final String syncSql) {
        this.syncSql = syncSql;
    }

    public void setSyncTime(final String syncTime) {
        this.syncTime = syncTime;
    }

    public void setSyncSqlList(final List<String> syncSqlList) {
        this.syncSqlList = syncSqlList;
    }

}
