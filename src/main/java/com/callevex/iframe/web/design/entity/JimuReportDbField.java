/*
 * Maps one row of the jimu_report_db_field table through MyBatis-Plus; Lombok's @Data generates
 * accessors, equals, hashCode and toString, and TransPojo marks it for easy-trans field
 * translation.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@ApiModel(value = "数据模型")
@TableName("jimu_report_db_field")
@Data
public class JimuReportDbField implements TransPojo {


    /**
     * With ASSIGN_ID, MyBatis-Plus fills a null id on insert with a generated value, so callers
     * need not set it.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String jimuReportDbId;

    private String fieldName;

    private String fieldText;

    private String widgetType;

    private Long widgetWidth;

    private Long orderNum;

    private Long searchFlag;

    private Long searchMode;

    private String dictCode;

    private String searchValue;

    private String searchFormat;

    private String extJson;
}
