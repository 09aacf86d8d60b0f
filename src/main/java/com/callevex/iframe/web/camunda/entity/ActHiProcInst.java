/*
 * Maps one row of the act_hi_procinst table to a serializable object for MyBatis-Plus, binding
 * each field to its underscore-suffixed column. Lombok @Data generates the getters, setters,
 * equals, hashCode and toString from the instance fields.
 */
package com.callevex.iframe.web.camunda.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 历史流程
 * 
 */
@TableName(value = "act_hi_procinst")
@Data
public class ActHiProcInst implements Serializable {

    /**
     * The id_ column is the MyBatis-Plus primary key; procInstId is a separate mapped column and
     * plays no part in key lookups.
     */
    @TableId(value = "id_")
    private String id;
    @TableField(value = "proc_inst_id_")
    private String procInstId;
    @TableField(value = "business_key_")
    private String businessKey;
    @TableField(value = "proc_def_key_")
    private String procDefKey;
    @TableField(value = "proc_def_id_")
    private String procDefId;
    @TableField(value = "start_time_")
    private Date startTime;
    /**
     * endTime, removalTime and duration use reference types, so NULL columns read back as null
     * rather than zero values.
     */
    @TableField(value = "end_time_")
    private Date endTime;
    @TableField(value = "removal_time_")
    private Date removalTime;
    @TableField(value = "duration_")
    private Long duration;
    @TableField(value = "start_user_id_")
    private String startUserId;
    @TableField(value = "start_act_id_")
    private String startActId;
    @TableField(value = "end_act_id_")
    private String endActId;
    @TableField(value = "super_process_instance_id_")
    private String superProcessInstanceId;
    @TableField(value = "root_proc_inst_id_")
    private String rootProcInstId;
    @TableField(value = "super_case_instance_id_")
    private String superCaseInstanceId;
    @TableField(value = "case_inst_id_")
    private String caseInstId;
    @TableField(value = "delete_reason_")
    private String deleteReason;
    @TableField(value = "tenant_id_")
    private String tenantId;



    /**
     * The state_ column is read as a raw String, with no conversion to an enum or other checked
     * set of values.
     */
    @TableField(value = "state_")
    private String state;
    /**
     * exist = false keeps this constant out of the column mapping, and as a static field it is
     * also left out of the Lombok-generated accessors, equals and hashCode.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

}
