/*
 * Response view of one process instance: identity, business key, title and abstract, definition id
 * and name, initiator, state with its display text, current activities and start and end times.
 * The position values fix the field order in the generated API description.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;

/**
 * 流程实例结果
 */
@Data
public class FlwProcessResult {

    @ApiModelProperty(value = "流程实例id", position = 1)
    private String id;

    @ApiModelProperty(value = "业务主键", position = 2)
    private String businessKey;

    @ApiModelProperty(value = "标题", position = 3)
    private String title;

    @ApiModelProperty(value = "摘要", position = 4)
    private String abstractTitle;

    @ApiModelProperty(value = "流程定义id", position = 5)
    private String processDefinitionId;

    @ApiModelProperty(value = "流程名称", position = 6)
    private String processDefinitionName;

    @ApiModelProperty(value = "发起人id", position = 7)
    private String initiator;

    @ApiModelProperty(value = "发起人姓名", position = 8)
    private String initiatorName;

    @ApiModelProperty(value = "状态", position = 9)
    private String state;

    @ApiModelProperty(value = "状态值", position = 10)
    private String stateText;

    /**
     * A single String despite the plural name, so several current nodes share one text value.
     */
    @ApiModelProperty(value = "当前节点", position = 11)
    private String currentActivityNames;

    @ApiModelProperty(value = "开始时间", position = 12)
    private Date startTime;

    /**
     * Date, like startTime, so formatting is left to the serializer that writes the response.
     */
    @ApiModelProperty(value = "结束时间", position = 13)
    private Date endTime;
}
