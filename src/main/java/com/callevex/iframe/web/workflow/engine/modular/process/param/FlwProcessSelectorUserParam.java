/*
 * Page number, page size and optional org id, department id and name-keyword filters for picking
 * users. Nothing is validated, so every field may be null.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

/**
 * 选择人员
 *
 */
@Getter
@Setter
public class FlwProcessSelectorUserParam {

    @ApiModelProperty("当前页码")
    private Integer current;

    @ApiModelProperty("每页条数")
    private Integer size;

    @ApiModelProperty("组织id")
    private String orgId;

    @ApiModelProperty("部门ID")
    private String deptId;

    @ApiModelProperty("姓名关键词")
    private String searchKey;

}
