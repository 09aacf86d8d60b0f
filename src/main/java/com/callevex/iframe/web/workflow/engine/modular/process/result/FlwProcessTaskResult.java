/*
 * Carries one workflow task's state as a plain bean for API responses: ids for the record, its
 * business key and the task, the current node's id, code and names, a state text and code, two
 * flags, the last operation type, a list of per-node field properties and a raw process JSON
 * string. Each field is written through its setter and read back through its getter. Nothing is
 * derived or checked, so every value is exactly what the caller last set. Swagger annotations
 * order the documented properties by position 1 through 12.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import com.callevex.iframe.web.workflow.engine.model.FlowItem;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 任务
 *
 **/
public class FlwProcessTaskResult {

	@ApiModelProperty(value = "id", position = 1)
	private String id;

	@ApiModelProperty(value = "业务主键", position = 2)
	private String businessKey;

	@ApiModelProperty(value = "任务id", position = 3)
	private String taskId;

	@ApiModelProperty(value = "当前节点id", position = 4)
	private String currentActivityId;

	@ApiModelProperty(value = "当前节点编码", position = 5)
	private String currentActivityCode;

	@ApiModelProperty(value = "当前节点", position = 6)
	private String currentActivityNames;

	@ApiModelProperty(value = "状态值", position = 7)
	private String stateText;

	@ApiModelProperty(value = "状态码", position = 8)
	private String stateCode;

	/**
	 * Defaults to false, so a result built without calling setStartActivity reports a node that is
	 * not the start node; as a primitive it can never be null.
	 */
	@ApiModelProperty(value = "是否发起节点", position = 9)
	private boolean startActivity = false;

	/**
	 * Also false by default and never null; only setActivityEnableEdit can turn it on.
	 */
	@ApiModelProperty(value = "节点是否可编辑", position = 10)
	private boolean activityEnableEdit = false;

	/**
	 * 操作类型
	 */
	@ApiModelProperty(value = "操作类型", position = 11)
	private String lastOpType;

	/**
	 * Stored by reference, because setFieldInfo assigns the caller's list directly and
	 * getFieldInfo returns that same list, so later changes on either side show in both; it stays
	 * null unless set.
	 */
	@ApiModelProperty(value = "字段信息", position = 12)
	private List<FlowItem.FlwNodeFieldProp> fieldInfo;

	/**
	 * Has no ApiModelProperty annotation, so unlike the other fields it gets no description or
	 * position in the Swagger model, though its getter and setter still expose it.
	 */
	private String processJson;

	public String getId() {
		return id;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getCurrentActivityId() {
		return currentActivityId;
	}

	public String getCurrentActivityCode() {
		return currentActivityCode;
	}

	public String getCurrentActivityNames() {
		return currentActivityNames;
	}

	public String getStateText() {
		return stateText;
	}

	public String getStateCode() {
		return stateCode;
	}

	public boolean isStartActivity() {
		return startActivity;
	}

	public boolean isActivityEnableEdit() {
		return activityEnableEdit;
	}

	public String getLastOpType() {
		return lastOpType;
	}

	public List<FlowItem.FlwNodeFieldProp> getFieldInfo() {
		return fieldInfo;
	}

	public String getProcessJson() {
		return processJson;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setBusinessKey(final String businessKey) {
		this.businessKey = businessKey;
	}

	public void setTaskId(final String taskId) {
		this.taskId = taskId;
	}

	public void setCurrentActivityId(final String currentActivityId) {
		this.currentActivityId = currentActivityId;
	}

	public void setCurrentActivityCode(final String currentActivityCode) {
		this.currentActivityCode = currentActivityCode;
	}

	public void setCurrentActivityNames(final String currentActivityNames) {
		this.currentActivityNames = currentActivityNames;
	}

	public void setStateText(final String stateText) {
		this.stateText = stateText;
	}

	public void setStateCode(final String stateCode) {
		this.stateCode = stateCode;
	}

	public void setStartActivity(final boolean startActivity) {
		this.startActivity = startActivity;
	}

	public void setActivityEnableEdit(final boolean activityEnableEdit) {
		this.activityEnableEdit = activityEnableEdit;
	}

	public void setLastOpType(final String lastOpType) {
		this.lastOpType = lastOpType;
	}

	public void setFieldInfo(final List<FlowItem.FlwNodeFieldProp> fieldInfo) {
		this.fieldInfo = fieldInfo;
	}

	public void setProcessJson(final String processJson) {
		this.processJson = processJson;
	}
}
