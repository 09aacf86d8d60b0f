/*
 * Request body carrying one process instance id; @NotBlank rejects null, empty or whitespace-only
 * ids whenever the parameter is validated.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

/**
 * 流程实例id参数
 */
@Getter
@Setter
public class FlwProcessIdParam {

    @ApiModelProperty(value = "流程id", required = true, position = 1)
    @NotBlank(message = "id不能为空")
    private String id;

}
