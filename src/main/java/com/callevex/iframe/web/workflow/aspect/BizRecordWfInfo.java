/*
 * Holds one business record's workflow data and decides whether that record may still be edited.
 * The data is copied from a history process instance, and the current task node and process JSON
 * are set later. getPermission returns EDIT for drafts with a blank state, for records whose
 * current task is the process's start user task, and for withdrawn instances. Every other case
 * gets DEAL.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.camunda.entity.ActHiProcInst;
import com.callevex.iframe.web.workflow.embed.dict.WfPermission;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;

/**
 * 业务ID和工作流信息
 */
public class BizRecordWfInfo {
    private String businessKey;

    private String procDefKey;

    private String procInstId;

    private String state;

    private String deleteReason;

    private String taskDefKey;

    private String flowProcessJson;

    /**
     * Copies five instance fields; taskDefKey and flowProcessJson stay null until their setters
     * run, so isStartNode is false before then.
     */
    public BizRecordWfInfo(ActHiProcInst inst){
        this.businessKey = inst.getBusinessKey();
        this.procDefKey = inst.getProcDefKey();
        this.procInstId = inst.getProcInstId();
        this.state = inst.getState();
        this.deleteReason = inst.getDeleteReason();
    }

    private boolean isStartNode(){
        if (StrUtil.isBlank(this.flowProcessJson)){
            return false;
        }
        // The JSON is parsed again on every call, since no model is cached.
        WorkFlowModel model = WorkFlowModel.buildFormJson(this.flowProcessJson);
        // False when the model has no start user task; otherwise the task id is compared with the
        // current node, and a null taskDefKey gives false.
        return  null != model.getStartUserTask() && model.getStartUserTask().getId().equals(this.taskDefKey);

    }

    public WfPermission getPermission(){

        if (StrUtil.isBlank(this.state) || isStartNode() ){
            //草稿/当前环节为流程开始
            return WfPermission.EDIT;
        }

        // A withdrawn instance is externally terminated with REVOKE as its delete reason;
        // termination for any other reason falls through to DEAL.
        if (WfProcInstState.isExTerminated(this.state) && WfProcInstState.REVOKE.name().equals(this.deleteReason)){
            // 流程已撤回
            return WfPermission.EDIT;
        }

        // 非草稿/起始位置或非撤回状态，业务编辑权限都应该关闭
        return WfPermission.DEAL;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public String getState() {
        return state;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public String getTaskDefKey() {
        return taskDefKey;
    }

    public String getFlowProcessJson() {
        return flowProcessJson;
    }

    public void setBusinessKey(final String businessKey) {
        this.businessKey = businessKey;
    }

    public void setProcDefKey(final String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public void setProcInstId(final String procInstId) {
        this.procInstId = procInstId;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setDeleteReason(final String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public void setTaskDefKey(final String taskDefKey) {
        this.taskDefKey = taskDefKey;
    }

    public void setFlowProcessJson(final String flowProcessJson) {
        this.flowProcessJson = flowProcessJson;
    }
}
