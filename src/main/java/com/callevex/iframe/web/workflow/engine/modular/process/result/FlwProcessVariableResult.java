/*
 * Turns one Camunda historic variable instance into a response bean of plain strings. The
 * constructor copies the variable's id, process instance id, execution id, type name and name, and
 * converts its value to text with Hutool's Convert. After construction any field can be
 * overwritten through its setter, and the getters return whatever is stored.
 */
package com.callevex.iframe.web.workflow.engine.modular.process.result;

import cn.hutool.core.convert.Convert;

import io.swagger.annotations.ApiModelProperty;

import org.camunda.bpm.engine.history.HistoricVariableInstance;

/**
 * 历史变量
 *
 **/
public class FlwProcessVariableResult {

	@ApiModelProperty(value = "变量id", position = 1)
	private String id;

	@ApiModelProperty(value = "流程实例id", position = 2)
	private String processInstanceId;

	@ApiModelProperty(value = "执行实例id", position = 3)
	private String executionId;

	@ApiModelProperty(value = "变量名称", position = 4)
	private String name;

	@ApiModelProperty(value = "变量类型", position = 5)
	private String typeName;

	@ApiModelProperty(value = "变量值", position = 6)
	private String value;

	/**
	 * The argument must not be null, since every line dereferences it; this is the only
	 * constructor, so the class cannot be built without a source variable.
	 */
	public FlwProcessVariableResult(HistoricVariableInstance historicVariableInstance) {
		this.id = historicVariableInstance.getId();
		this.processInstanceId = historicVariableInstance.getProcessInstanceId();
		this.executionId = historicVariableInstance.getExecutionId();
		this.typeName = historicVariableInstance.getTypeName();
		this.name = historicVariableInstance.getName();
		// Convert.toStr renders any value type as text, so numbers, dates and objects all fit one
		// String field; a null variable value stays null.
		this.value = Convert.toStr(historicVariableInstance.getValue());
	}

	public String getId() {
		return this.id;
	}

	public String getProcessInstanceId() {
		return this.processInstanceId;
	}

	public String getExecutionId() {
		return this.executionId;
	}

	public String getName() {
		return this.name;
	}

	public String getTypeName() {
		return this.typeName;
	}

	public String getValue() {
		return this.value;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setProcessInstanceId(final String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setExecutionId(final String executionId) {
		this.executionId = executionId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setTypeName(final String typeName) {
		this.typeName = typeName;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
