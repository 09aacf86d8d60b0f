/*
 * Carries form data as a JSON string for a model, and both modelId and dataJson must be non-blank.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.NotBlank;

/**
 * 流程保存草稿参数
 *
 */
@Getter
@Setter
public class FlwProcessSaveDraftParam {

    @ApiModelProperty(value = "模型id", required = true, position = 1)
    @NotBlank(message = "modelId不能为空")
    private String modelId;

    @ApiModelProperty(value = "填写的数据", required = true, position = 2)
    @NotBlank(message = "dataJson不能为空")
    private String dataJson;

    /**
     * Optional and unvalidated, unlike the two fields above, so it may arrive null or blank.
     */
    @ApiModelProperty(value = "草稿id", position = 3)
    private String id;

}
