/*
 * Task listener event keys whose value strings equal the constant names; the process builder
 * lowercases a stored key into the engine's task event.
 */
package com.callevex.iframe.web.workflow.core.enums;

/**
 * 任务监听事件（用户任务的创建、分配、完成、删除）
 */
public enum NodeTaskListenerKeyEnum {

	CREATE("CREATE"),

	ASSIGNMENT("ASSIGNMENT"),

	COMPLETE("COMPLETE"),

	DELETE("DELETE");

	private final String value;

	NodeTaskListenerKeyEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
