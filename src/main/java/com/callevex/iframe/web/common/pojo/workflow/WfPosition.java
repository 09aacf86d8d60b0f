package com.callevex.iframe.web.common.pojo.workflow;

import lombok.Data;

/**
 * 流程岗位
 */
@Data
public class WfPosition {

    /**
     * 岗位ID
     */
    private String positionId;

    /**
     * 组织机构ID
     */
    private String orgId;

    /**
     * 岗位名称
     */
    private String positionName;
}
