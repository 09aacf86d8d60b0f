/*
 * Carries a process id and the id of the user it is handed to. Both are @NotBlank, so blank or
 * null values fail validation.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.NotBlank;

/**
 * 转派参数
 *
 */
@Getter
@Setter
public class FlwProcessTurnParam {

    @ApiModelProperty(value = "流程id", required = true, position = 1)
    @NotBlank(message = "id不能为空")
    private String id;

    @ApiModelProperty(value = "要转给的用户Id", required = true, position = 2)
    @NotBlank(message = "userId不能为空")
    private String userId;

}
