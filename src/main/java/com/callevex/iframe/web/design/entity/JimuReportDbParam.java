/*
 * Maps one row of the jimu_report_db_param table through MyBatis-Plus; Lombok's @Data supplies
 * accessors, equals, hashCode and toString, and TransPojo marks it for easy-trans translation.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@ApiModel(value = "数据模型")
@TableName("jimu_report_db_param")
@Data
public class JimuReportDbParam implements TransPojo {


    /**
     * ASSIGN_ID makes MyBatis-Plus generate the id on insert only when it is null, so an
     * explicitly set id is kept.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String jimuReportHeadId;

    private String paramName;

    private String paramTxt;

    private String paramValue;

    private Long orderNum;

    private Long searchFlag;

    private String widgetType;

    private Long searchMode;

    private String dictCode;

    private String searchFormat;

    private String extJson;
}
