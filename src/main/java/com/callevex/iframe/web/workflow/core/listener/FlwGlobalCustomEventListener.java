package com.callevex.iframe.web.workflow.core.listener;

import org.camunda.bpm.engine.history.HistoricProcessInstance;

/**
 * 扩展元素-全局公共事件接口监听器
 */
public interface FlwGlobalCustomEventListener {
	/**
	 * 发布驳回事件
	 */
	void publishRejectEvent(HistoricProcessInstance historicProcessInstance);

	/**
	 * 发布终止事件
	 */
	void publishCloseEvent(HistoricProcessInstance historicProcessInstance);

	/**
	 * 发布撤回事件
	 */
	void publishRevokeEvent(HistoricProcessInstance historicProcessInstance);
	/**
	 * 作废
	 */
	void publishDeleteEvent(HistoricProcessInstance historicProcessInstance);
}
