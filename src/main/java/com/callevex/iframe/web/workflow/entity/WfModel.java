/*
 * Holds a workflow model row from wf_model: its name and code, the Camunda definition and
 * deployment ids it is published under, the bound form, and the process stored both as JSON and as
 * BPMN XML. The translation library adds display values to fields marked @Trans, looked up in the
 * named dictionaries. transProcessJson is the only logic here; it rebuilds processJson from
 * processXml through BpmnJsonBuilder when the stored JSON has no nodes key. WfModelMapper uses
 * definition_id, deployment_id and mobile_approved to link these rows to engine tables.
 */
package com.callevex.iframe.web.workflow.entity;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.workflow.embed.dict.WfFormType;
import com.callevex.iframe.web.workflow.engine.parser.BpmnJsonBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 流程模型
 */
@ApiModel("流程模型")
@TableName("wf_model")
public class WfModel extends BaseEntity implements TransPojo, Serializable {

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the key on insert when it is null.
     */
    @ApiModelProperty(value = "主键", position = 1)
    @TableId(type = IdType.ASSIGN_ID)
    private Long flowId;

    @ApiModelProperty(value = "流程名称", position = 2)
    private String flowName;

    @ApiModelProperty(value = "流程编码", position = 3)
    private String flowCode;

    /**
     * WfModelMapper matches this against act_re_procdef.id_ and act_hi_taskinst.proc_def_id_.
     * deploymentId is matched against act_re_procdef.deployment_id_.
     */
    @ApiModelProperty(value = "流程定义id,对应camunda", position = 4)
    private String definitionId;

    @ApiModelProperty(value = "流程部署id,对应camunda", position = 5)
    private String deploymentId;

    @ApiModelProperty(value = "管理员id", position = 5)
    @Trans(type = "dictionary", key = "GROUP::BaseUser")
    private String adminId;

    @ApiModelProperty(value = "版本", position = 8)
    private String versionCode;

    @ApiModelProperty(value = "类型", position = 9)
    @Trans(type = "dictionary", key = "WfFormType")
    private WfFormType formType;

    @Trans(type = "dictionary", key = "GROUP::DesFormModel")
    @ApiModelProperty(value = "表单编码", position = 9)
    @TableField(fill = FieldFill.UPDATE)
    private String formCode;

    @ApiModelProperty(value = "流程目录", position = 10)
    @Trans(type = "dictionary", key = "GROUP::WfDirectory")
    private Long dirId;

    @ApiModelProperty(value = "数据库表JSON", position = 14)
    private String tableJson;

    @ApiModelProperty(value = "表单JSON", position = 15)
    private String formJson;

    @ApiModelProperty(value = "表单URL", position = 16)
    private String formUrl;

    @ApiModelProperty(value = "流程JSON", position = 17)
    private String processJson;

    @JsonIgnore
    @JSONField(serialize = false)
    @ApiModelProperty(value = "流程XML", position = 18)
    private String processXml;

    @ApiModelProperty(value = "排序码", position = 19)
    private Integer ordNo;

    @ApiModelProperty("启用状态")
    private Integer enabled = 1;

    @ApiModelProperty(value = "扩展信息", position = 21)
    private String extJson;

    /**
     * Defaults to 0. The mapper's mobile queries pick only rows where this is 1.
     */
    @ApiModelProperty("开启移动端审批")
    private Integer mobileApproved = 0;

    /**
     * 流程JSON中没有nodes时,根据流程XML重新生成流程JSON
     */
    public void transProcessJson() {
        // Both strings must be non-blank. A blank processJson stays blank even when XML exists,
        // and without XML there is nothing to rebuild from. Example: processJson {} with XML set
        // is replaced, while {"nodes":[]} is kept, because only the presence of the key is tested.
        if (StrUtil.isNotBlank(this.processJson) && StrUtil.isNotBlank(processXml)) {
            // fastjson2 throws here on malformed JSON, before the field is changed.
            JSONObject jsonObject = JSON.parseObject(this.processJson);
            if (!jsonObject.containsKey("nodes")) {
                // The builder's result is serialized and replaces the whole processJson, so any
                // other keys the old JSON held are dropped.
                this.processJson = JSON.toJSONString(new BpmnJsonBuilder(processXml).build());
            }
        }
    }

    public Long getFlowId() {
        return this.flowId;
    }

    public String getFlowName() {
        return this.flowName;
    }

    public String getFlowCode() {
        return this.flowCode;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public String getDeploymentId() {
        return this.deploymentId;
    }

    public String getAdminId() {
        return this.adminId;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public WfFormType getFormType() {
        return this.formType;
    }

    public String getFormCode() {
        return this.formCode;
    }

    public Long getDirId() {
        return this.dirId;
    }

    public String getTableJson() {
        return this.tableJson;
    }

    public String getFormJson() {
        return this.formJson;
    }

    public String getFormUrl() {
        return this.formUrl;
    }

    public String getProcessJson() {
        return this.processJson;
    }

    public String getProcessXml() {
        return this.processXml;
    }

    public Integer getOrdNo() {
        return this.ordNo;
    }

    public Integer getEnabled() {
        return this.enabled;
    }

    public String getExtJson() {
        return this.extJson;
    }

    public Integer getMobileApproved() {
        return this.mobileApproved;
    }

    public void setFlowId(final Long flowId) {
        this.flowId = flowId;
    }

    public void setFlowName(final String flowName) {
        this.flowName = flowName;
    }

    public void setFlowCode(final String flowCode) {
        this.flowCode = flowCode;
    }

    public void setDefinitionId(final String definitionId) {
        this.definitionId = definitionId;
    }

    public void setDeploymentId(final String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public void setAdminId(final String adminId) {
        this.adminId = adminId;
    }

    public void setVersionCode(final String versionCode) {
        this.versionCode = versionCode;
    }

    public void setFormType(final WfFormType formType) {
        this.formType = formType;
    }

    public void setFormCode(final String formCode) {
        this.formCode = formCode;
    }

    public void setDirId(final Long dirId) {
        this.dirId = dirId;
    }

    public void setTableJson(final String tableJson) {
        this.tableJson = tableJson;
    }

    public void setFormJson(final String formJson) {
        this.formJson = formJson;
    }

    public void setFormUrl(final String formUrl) {
        this.formUrl = formUrl;
    }

    public void setProcessJson(final String processJson) {
        this.processJson = processJson;
    }

    @JsonIgnore
    public void setProcessXml(final String processXml) {
        this.processXml = processXml;
    }

    public void setOrdNo(final Integer ordNo) {
        this.ordNo = ordNo;
    }

    public void setEnabled(final Integer enabled) {
        this.enabled = enabled;
    }

    public void setExtJson(final String extJson) {
        this.extJson = extJson;
    }

    public void setMobileApproved(final Integer mobileApproved) {
        this.mobileApproved = mobileApproved;
    }
}
