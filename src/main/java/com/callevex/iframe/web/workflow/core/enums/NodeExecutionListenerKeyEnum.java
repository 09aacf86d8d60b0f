/*
 * Lists the execution-listener keys as upper-case strings; callers compare engine event names
 * against these values lowercased, and validate rejects any other string.
 */
package com.callevex.iframe.web.workflow.core.enums;

import com.callevex.iframe.web.common.exception.BizException;

/**
 * 节点执行监听（用户任务处理人分配前后的执行监听）
 */
public enum NodeExecutionListenerKeyEnum {

	START("START"),

	END("END"),

	TAKE("TAKE"),


	/**
	 * 退回到到历史节点
	 */
	REJECT("REJECT"),

	CLOSE("CLOSE"),

	REVOKE("REVOKE"),

	/**
	 * 作废
	 */
	DELETE("DELETE");

	private final String value;

	NodeExecutionListenerKeyEnum(String value) {
		this.value = value;
	}

	/**
	 * Requires an exact, case-sensitive match of one of the seven values; null or a lowercase
	 * "start" fails every equals check and throws a BizException.
	 */
	public static void validate(String value) {
		boolean flag = START.getValue().equals(value) ||
				END.getValue().equals(value)||
				TAKE.getValue().equals(value)||
				REJECT.getValue().equals(value)||
				CLOSE.getValue().equals(value)||
				REVOKE.getValue().equals(value)||
				DELETE.getValue().equals(value);
		if (!flag) {
			throw new BizException("不支持的执行监听器类型：{}",value);
		}
	}

	public String getValue() {
		return value;
	}
}
