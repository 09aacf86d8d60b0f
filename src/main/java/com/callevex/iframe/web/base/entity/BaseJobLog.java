/*
 * Maps one run of a scheduled job to the base_job_log table. It repeats the job's id, name, class
 * and parameter fields next to the run's start and end times, elapsed milliseconds, a status and
 * execution text.
 */
package com.callevex.iframe.web.base.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.callevex.iframe.web.base.enums.JobLogStatus;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

/**
 * 定时任务日志
 */
@Getter
@Setter
@ApiModel("定时任务日志")
@TableName("base_job_log")
public class BaseJobLog extends BaseEntity implements Serializable {

    private static final long serialVersionUID = -7626245637671330550L;

    @ApiModelProperty("任务日志ID")
    @TableId(type = IdType.ASSIGN_ID)
    private Long jobLogId;

    @ApiModelProperty("任务ID")
    private Long jobId;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务Java类")
    private String jobClass;

    @ApiModelProperty("任务参数")
    private String jobParam;

    /**
     * Both fastjson and Jackson use the same pattern. Only the Jackson annotation names GMT+8, so
     * fastjson output follows its own default zone.
     */
    @ApiModelProperty("开始时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date startTime;

    @ApiModelProperty("结束时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date endTime;

    /**
     * A plain stored count, labelled as milliseconds. This class does not compute it from
     * startTime and endTime.
     */
    @ApiModelProperty("耗时(ms)")
    private Long timeCost;

    /**
     * Uses JobLogStatus, not the JobStatus type of BaseJob, despite the shared field name. It has
     * no default, so it stays null until set.
     */
    @ApiModelProperty("任务状态")
    private JobLogStatus jobStatus;

    /**
     * Free-text execution details for the run, with no length or format rule in this class.
     */
    @ApiModelProperty("执行信息")
    private String execInfo;

}
