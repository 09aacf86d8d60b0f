/*
 * Holds a process id and a target node id. Both fields are @NotBlank, so bean validation rejects
 * null, empty or whitespace-only values for either.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.NotBlank;

@Getter
@Setter
public class FlwProcessMigrateParam {

    @ApiModelProperty(value = "流程id", required = true, position = 1)
    @NotBlank(message = "id不能为空")
    private String id;

    @ApiModelProperty(value = "目标节点id", required = true, position = 2)
    @NotBlank(message = "targetActivityId不能为空")
    private String targetActivityId;

}
