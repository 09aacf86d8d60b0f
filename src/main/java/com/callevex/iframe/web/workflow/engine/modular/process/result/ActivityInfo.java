/*
 * Holds one process node's id, name and task assignee, with getters and setters generated by
 * Lombok.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActivityInfo {

    /**
     * 节点id
     */
    private String activityId;

    /**
     * 节点名称
     */
    private String activityName;

    /**
     * 任务的办理人
     */
    private String activityAssignee;
}
