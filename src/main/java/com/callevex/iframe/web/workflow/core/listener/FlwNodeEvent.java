/*
 * Mutable holder for the FlwNodeResult that workflow listeners publish as a Spring event; handlers
 * read it through getNodeResult.
 */
package com.callevex.iframe.web.workflow.core.listener;

import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwNodeResult;

/**
 * 节点事件定义
 *
 *
 */
 
public class FlwNodeEvent {
	
	
	private FlwNodeResult nodeResult;

	public FlwNodeEvent(FlwNodeResult nodeResult) {
		this.nodeResult = nodeResult;
	}
	
	public FlwNodeResult getNodeResult() {
		return nodeResult;
	}
	
	public void setNodeResult(FlwNodeResult nodeResult) {
		this.nodeResult = nodeResult;
	}
}
