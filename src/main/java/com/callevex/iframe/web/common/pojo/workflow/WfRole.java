package com.callevex.iframe.web.common.pojo.workflow;

import lombok.Data;

/**
 * 流程角色
 */
@Data
public class WfRole {

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 组织机构ID
     */
    private String orgId;

    /**
     * 角色名称
     */
    private String roleName;
}
