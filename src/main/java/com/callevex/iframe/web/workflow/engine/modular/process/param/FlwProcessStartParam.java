/*
 * Request to start a process. Only flowCode and businessKey are @NotBlank; every other field is
 * optional. The optional fields cover form data as a JSON string, the initiator's id and name with
 * organization, department and position ids and names, a chosen branch id and a list of assignee
 * ids.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

import javax.validation.constraints.NotBlank;

@Getter
@Setter
public class FlwProcessStartParam {

    @ApiModelProperty(value = "流程Code", required = true, position = 1)
    @NotBlank(message = "flowCode")
    private String flowCode;

    @ApiModelProperty(value = "业务主键id", required = true, position = 1)
    @NotBlank(message = "业务主键id")
    private String businessKey;

    @ApiModelProperty(value = "填写的数据", position = 2)
    private String dataJson;

    /**
     * Each initiator attribute comes as an id and name pair, and none is validated, so any may be
     * null or blank.
     */
    @ApiModelProperty(value = "发起人id", position = 3)
    private String initiator;

    @ApiModelProperty(value = "发起人姓名", position = 4)
    private String initiatorName;

    @ApiModelProperty(value = "发起人组织id", position = 5)
    private String initiatorOrgId;

    @ApiModelProperty(value = "发起人组织名称", position = 6)
    private String initiatorOrgName;

    @ApiModelProperty(value = "发起人部门id", position = 7)
    private String initiatorDeptId;

    @ApiModelProperty(value = "发起人部门名称", position = 8)
    private String initiatorDeptName;

    @ApiModelProperty(value = "发起人职位id", position = 9)
    private String initiatorPositionId;

    @ApiModelProperty(value = "发起人职位名称", position = 10)
    private String initiatorPositionName;

    /**
     * 选中的分支id
     */
    private String branchId;

    /**
     * 指定人员
     */
    private List<String> assigneeList;

}
