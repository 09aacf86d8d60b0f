/*
 * Maps each row of the act_hi_taskinst history table onto one Java object through MyBatis-Plus
 * annotations, with Lombok generating accessors, equals, hashCode and toString from the fields;
 * the class holds data only and has no behaviour of its own.
 */
package com.callevex.iframe.web.camunda.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@TableName("act_hi_taskinst")
@Data
public class ActHiTaskInst implements Serializable {

    /**
     * The id_ column is the primary key MyBatis-Plus uses for lookups, updates and deletes by id.
     */
    @TableId("id_")
    private String id;

    @TableField("task_def_key_")
    private String taskDefKey;

    @TableField("proc_def_key_")
    private String procDefKey;

    @TableField("proc_def_id_")
    private String procDefId;

    @TableField("root_proc_inst_id_")
    private String rootProcInstId;

    @TableField("proc_inst_id_")
    private String procInstId;

    @TableField("execution_id_")
    private String executionId;

    @TableField("case_def_key_")
    private String caseDefKey;

    @TableField("case_def_id_")
    private String caseDefId;

    @TableField("case_inst_id_")
    private String caseInstId;

    @TableField("case_execution_id_")
    private String caseExecutionId;

    @TableField("act_inst_id_")
    private String actInstId;

    @TableField("name_")
    private String name;

    @TableField("parent_task_id_")
    private String parentTaskId;

    @TableField("description_")
    private String description;

    @TableField("owner_")
    private String owner;
 
    @TableField("assignee_")
    private String assignee;

    @TableField("start_time_")
    private Date startTime;

    @TableField("end_time_")
    private Date endTime;

    /**
     * Boxed Long, so a null duration column stays null rather than becoming zero.
     */
    @TableField("duration_")
    private Long duration;

    @TableField("delete_reason_")
    private String deleteReason;

    /**
     * Declared as Object, so no numeric type is fixed for the priority value.
     */
    @TableField("priority_")
    private Object priority;

    @TableField("due_date_")
    private Date dueDate;

    @TableField("follow_up_date_")
    private Date followUpDate;

    @TableField("tenant_id_")
    private String tenantId;

    @TableField("removal_time_")
    private Date removalTime;

    /**
     * exist = false tells MyBatis-Plus this field has no column in the table.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

}
