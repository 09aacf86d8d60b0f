/*
 * Paging and filter criteria for the monitor list: page number, page size, initiator id, a keyword
 * on initiator name, process name and a process id list. No field is validated, so any may be
 * null.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.param;

import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 流程监控分页请求参数
 *
 */
@Getter
@Setter
public class FlwProcessMonitorPageParam {

    @ApiModelProperty("当前页码")
    private Integer current;

    @ApiModelProperty("每页条数")
    private Integer size;

    @ApiModelProperty("发起人id")
    private String initiator;

    @ApiModelProperty("发起人姓名关键词")
    private String searchKey;

    @ApiModelProperty("流程名称")
    private String name;

    @ApiModelProperty("流程id集合")
    private List<String> processInstanceIdList;

}
