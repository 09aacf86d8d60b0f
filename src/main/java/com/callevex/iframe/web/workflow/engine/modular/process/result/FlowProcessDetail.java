package com.callevex.iframe.web.workflow.engine.modular.process.result;

import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwTaskDetailResult;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：工作流流程实例详情结果
 * </pre>
 */
@Data
public class FlowProcessDetail {
    /**
     * 模型id
     */
    @ApiModelProperty(value = "模型id", position = 1)
    private String modelId;
    /**
     * 表单类型
     */
    @ApiModelProperty(value = "表单类型", position = 3)
    private String formType;
    /**
     * 实例id
     */
    @ApiModelProperty(value = "流程实例id", position = 2)
    private String processInstanceId;

    /**
     * FlowModel
     */
    private WorkFlowModel flowModel;

    /**
     * 批注列表
     */
    @ApiModelProperty(value = "审批记录", position = 11)
    private List<FlwTaskDetailResult.FlwProcessComment> commentList = new ArrayList<>();

    /**
     * 流程节点信息
     */
    private List<ActivityInfo> currentActivityInfo = new ArrayList<>();
}
