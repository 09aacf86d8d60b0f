/*
 * Payload describing a node event: process and flow identity, current activity, assignees as one
 * string, tenant, and flags for reject, close, revoke, delete and node end. As Boolean objects the
 * flags can be null when left unset.
 */
package com.callevex.iframe.web.workflow.engine.modular.task.result;

import lombok.Data;

/**
 * 节点事件内容
 */
@Data
public class FlwNodeResult {
    private String processInstanceId;
    private String flowId;
    private String flowCode;
    private String businessKey;
    private String currentActivityId;
    private String currentActivityCode;
    private String currentActivityName;
    private String assignees;
    private String tenantId;
    private Boolean isReject;
    private Boolean isClose;
    private Boolean isRevoke;
    private Boolean isDelete;
    private Boolean isNodeEnd;
}
