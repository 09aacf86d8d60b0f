/*
 * Entity over the report engine's data source table, with one row per data source of a report,
 * linked by report id. It holds the source's SQL, API or Java settings and audit columns, and
 * @Data generates all accessors.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * jimu_report_db--积木报表数据源（报表引擎自身的表）
 * </p>
 */
@ApiModel(value = "报表数据源")
@TableName("jimu_report_db")
@Data
public class JimuReportDb {

    /**
     * String key, filled with a generated id on insert when null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    @ApiModelProperty(value = "报表ID")
    private String jimuReportId;

    private String createBy;

    private String updateBy;

    private Date createTime;

    private Date updateTime;

    @ApiModelProperty(value = "数据源编码")
    private String dbCode;

    @ApiModelProperty(value = "数据源名称")
    private String dbChName;

    private String dbType;

    private String dbTableName;

    private String dbDynSql;

    private String dbKey;

    private String tbDbKey;

    private String tbDbTableName;

    private String javaType;

    private String javaValue;

    private String apiUrl;

    private String apiMethod;

    private String isPage;

    private String dbSource;

    private String dbSourceType;

    private String isList;

    private String jsonData;

    private String apiConvert;

    private Integer izSharedSource;

    private String jimuSharedSourceId;

    /**
     * Not a table column: exist = false keeps MyBatis-Plus from reading or writing it, so it only
     * carries the ids of data sources to add in a request.
     */
    @ApiModelProperty(value = "要添加的数据源ID")
    @TableField(exist = false)
    private List<String> ids;
}
