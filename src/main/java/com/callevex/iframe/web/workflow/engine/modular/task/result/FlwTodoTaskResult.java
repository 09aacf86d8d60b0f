/*
 * Payload pushed for a to-do task: task and process ids, assignees, initiator details, title and
 * abstract, business key and the initiating model and form codes. deletedTask and startActivity
 * are primitive booleans, so they default to false.
 */
package com.callevex.iframe.web.workflow.engine.modular.task.result;

import lombok.Data;

/**
 * 待办任务推送内容
 */
@Data
public class FlwTodoTaskResult {
    private String id;
    private boolean deletedTask;
    private String processDefinitionId;
    private String assignees;
    private String processInstanceId;
    private String initiator;
    private String initiatorName;
    private String title;
    private String abstractTitle;
    private String initiatorTime;
    private String businessKey;
    private boolean startActivity;
    private String initiatorModelCode;
    private String initiatorFormCode;
    private String lastOpType;
}
