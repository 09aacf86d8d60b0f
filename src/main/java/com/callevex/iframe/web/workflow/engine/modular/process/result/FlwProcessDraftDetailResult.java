/*
 * Carries the details of one saved workflow draft for an API response: its ids, form type, title,
 * the process, form and filled-in data as JSON strings, and its creation time.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

/**
 * <pre>
 * 描述：工作流流程草稿详情结果
 * </pre>
 */
@Getter
@Setter
public class FlwProcessDraftDetailResult {
    /**
     * 草稿id
     */
    @ApiModelProperty(value = "草稿id", position = 1)
    private String id;
    /**
     * 模型id
     */
    @ApiModelProperty(value = "模型id", position = 2)
    private String modelId;

    /**
     * 表单类型
     */
    @ApiModelProperty(value = "表单类型", position = 3)
    private String formType;

    @ApiModelProperty(value = "流程名称", position = 4)
    private String title;

    @ApiModelProperty(value = "流程JSON", position = 5)
    private String processJson;

    @ApiModelProperty(value = "表单信息", position = 6)
    private String formJson;

    /**
     * Filled-in form data, kept as a raw JSON string rather than as parsed fields.
     */
    @ApiModelProperty(value = "填写数据", position = 7)
    private String dataJson;

    /**
     * Creation time is held as a string, so its format is whatever the code that sets it chooses.
     */
    @ApiModelProperty(value = "创建时间", position = 8)
    private String createTime;

}
