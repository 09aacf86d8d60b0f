package com.callevex.iframe.web.common.pojo.workflow;

import lombok.Data;

/**
 * 流程组织机构
 */
@Data
public class WfOrg {

    /**
     * 组织机构ID
     */
    private String orgId;

    /**
     * 上级组织机构ID
     */
    private String orgPid;

    /**
     * 组织机构名称
     */
    private String orgName;
}
