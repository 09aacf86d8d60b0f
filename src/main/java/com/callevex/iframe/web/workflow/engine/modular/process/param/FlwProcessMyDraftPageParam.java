/*
 * Page number, page size and an optional process-name filter for listing drafts. No field is
 * validated, so any may be null.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

/**
 * 我的草稿分页请求参数
 *
 */
@Getter
@Setter
public class FlwProcessMyDraftPageParam {

    @ApiModelProperty("当前页码")
    private Integer current;

    @ApiModelProperty("每页条数")
    private Integer size;

    @ApiModelProperty("流程名称")
    private String name;

}
