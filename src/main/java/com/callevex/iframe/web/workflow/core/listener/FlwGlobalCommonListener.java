/*
 * Turns reject, close, revoke and delete actions on a process instance into published
 * FlwNodeEvents. Each public method sets one flag on a fresh FlwNodeResult and hands it to
 * publishFlwNodeEvent. That method fills in the instance id and business key, collects the
 * instance's historic variables into one JSON object to take the model id and code from the
 * initiatorModelInfo entry, and publishes the event through the Spring context. Any exception
 * along the way is rethrown as a BizException built from the original message.
 */
package com.callevex.iframe.web.workflow.core.listener;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.workflow.core.consts.FlowConst;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwNodeResult;

import javax.annotation.Resource;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 扩展元素-全局公共类信息监听器
 *
 */
@Component
public class FlwGlobalCommonListener implements FlwGlobalCustomEventListener {

	private static final Logger log = LoggerFactory.getLogger(FlwGlobalCommonListener.class);

	/**
	 * Queried for the instance's historic variables each time an event is built.
	 */
	@Resource
	private HistoryService historyService;


	@Override
	public void publishRejectEvent(HistoricProcessInstance historicProcessInstance) {
		try {
			// A new result per call, so only the reject flag is set here; the other flags keep
			// FlwNodeResult's defaults.
			FlwNodeResult nodeResult = new FlwNodeResult();
			nodeResult.setIsReject(true);
			publishFlwNodeEvent(nodeResult, historicProcessInstance);
		} catch (Exception e) {
			throw new BizException("\nFlwGlobalCommonListeners : publishRejectEvent 出现异常：{}", e.getMessage());
		}
	}

	@Override
	public void publishCloseEvent(HistoricProcessInstance historicProcessInstance) {
		try {
			FlwNodeResult nodeResult = new FlwNodeResult();
			nodeResult.setIsClose(true);
			publishFlwNodeEvent(nodeResult, historicProcessInstance);
		} catch (Exception e) {
			throw new BizException("\nFlwGlobalCommonListeners : publishCloseEvent 出现异常：{}", e.getMessage());
		}
	}

	@Override
	public void publishRevokeEvent(HistoricProcessInstance historicProcessInstance) {
		try {
			FlwNodeResult nodeResult = new FlwNodeResult();
			nodeResult.setIsRevoke(true);
			publishFlwNodeEvent(nodeResult, historicProcessInstance);
		} catch (Exception e) {
			throw new BizException("\nFlwGlobalCommonListeners : publishRevokeEvent 出现异常：{}", e.getMessage());
		}
	}
	@Override
	public void publishDeleteEvent(HistoricProcessInstance historicProcessInstance) {
		try {
			FlwNodeResult nodeResult = new FlwNodeResult();
			nodeResult.setIsDelete(true);
			publishFlwNodeEvent(nodeResult, historicProcessInstance);
		} catch (Exception e) {
			throw new BizException("\nFlwGlobalCommonListeners : publishDeleteEvent 出现异常：{}", e.getMessage());
		}
	}


	private void publishFlwNodeEvent(FlwNodeResult nodeResult, HistoricProcessInstance historicProcessInstance){
		//发布事件
		nodeResult.setProcessInstanceId(historicProcessInstance.getId());


		// Every historic variable of the instance is copied by name into this object; when two
		// variables share a name, the later one in the list replaces the earlier key.
		JSONObject variableJsonObject = JSONUtil.createObj();
		historyService
				.createHistoricVariableInstanceQuery()
				.processInstanceId(historicProcessInstance.getId())
				.list()
				.forEach(historicVariableInstance -> variableJsonObject.set(historicVariableInstance.getName(),
                        historicVariableInstance.getValue()));

		// Returns null when the instance has no initiatorModelInfo variable, in which case flow id
		// and flow code stay unset.
		JSONObject modelInfoJson = variableJsonObject.getJSONObject(FlowConst.INITIATOR_MODEL_INFO);
		if (ObjectUtil.isNotNull(modelInfoJson)) {
			nodeResult.setFlowId(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_ID));
			nodeResult.setFlowCode(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_CODE));
		}
		nodeResult.setBusinessKey(historicProcessInstance.getBusinessKey());
		// Handlers receive the event through the Spring application context; an exception thrown
		// back out of publishing lands in the calling method's catch and becomes a BizException.
		SpringUtil.publishEvent(new FlwNodeEvent(nodeResult));
	}
}
