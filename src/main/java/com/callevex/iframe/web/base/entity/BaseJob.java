/*
 * Maps a scheduled job's definition to the base_job table. It stores the job class name, a cron
 * expression and a parameter string, with Lombok generating getters and setters. A newly
 * constructed job starts paused and enabled.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.enums.JobStatus;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

/**
 * 定时任务
 */
@Getter
@Setter
@ApiModel("定时任务")
@TableName("base_job")
public class BaseJob extends BaseEntity implements Serializable {

    private static final long serialVersionUID = -8726504622029201232L;

    /**
     * Public constant whose value is the same text as its name, readable by other classes as a key
     * string.
     */
    public static final String JOB_PARAM_KEY = "JOB_PARAM_KEY";

    @ApiModelProperty("任务ID")
    @TableId(type = IdType.ASSIGN_ID)
    private Long jobId;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务Java类")
    private String jobClass;

    @ApiModelProperty("cron表达式")
    private String jobCron;

    @ApiModelProperty("任务参数")
    private String jobParam;

    /**
     * Defaults to PAUSE, so a freshly built job stays paused until its status is set.
     */
    @ApiModelProperty("任务状态")
    private JobStatus jobStatus = JobStatus.PAUSE;

    /**
     * Integer flag that defaults to 1.
     */
    @ApiModelProperty("是否启用")
    private Integer enabled = 1;

    @ApiModelProperty("备注")
    private String rmk;

    @ApiModelProperty("排序")
    private Long ordNo;

}
