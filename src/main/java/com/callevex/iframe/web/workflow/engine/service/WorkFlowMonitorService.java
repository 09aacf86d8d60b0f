/*
 * Pages the engine's historic process instances for the monitor view, filtered by initiator,
 * definition name, initiator name or an id list, newest first. Each instance on the page is turned
 * into a FlwProcessResult from its own fields, three of its historic variables and the names of
 * its running tasks. stateOf turns an externally terminated instance into the reason it was ended
 * with; WorkFlowProcessService calls it too, so both report states in the same way.
 */
package com.callevex.iframe.web.workflow.engine.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.workflow.core.consts.FlowConst;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessMonitorPageParam;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlwProcessResult;
import com.callevex.iframe.web.workflow.engine.util.NodeRuntimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstanceQuery;
import org.camunda.bpm.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 流程监控：流程实例分页
 */
@Service
public class WorkFlowMonitorService {

    @Resource
    private HistoryService historyService;

    @Resource
    private TaskService taskService;

    public Page<FlwProcessResult> monitorPage(FlwProcessMonitorPageParam param) {
        // A missing page number means the first page, and a missing size means
        // PageRequest.DEFAULT_SIZE.
        long current = ObjectUtil.defaultIfNull(param.getCurrent(), 1);
        long size = ObjectUtil.defaultIfNull(param.getSize(), (int) PageRequest.DEFAULT_SIZE);
        HistoricProcessInstanceQuery query = historyService.createHistoricProcessInstanceQuery();
        if (StrUtil.isNotBlank(param.getInitiator())) {
            query.startedBy(param.getInitiator());
        }
        if (StrUtil.isNotBlank(param.getName())) {
            // The % on both sides make LIKE match the name anywhere, so "leave" finds "Annual
            // leave request".
            query.processDefinitionNameLike("%" + param.getName() + "%");
        }
        if (StrUtil.isNotBlank(param.getSearchKey())) {
            // Matches the initiator name stored as a process variable at start, not the start user
            // id.
            query.variableValueLike(FlowConst.INITATOR_NAME, "%" + param.getSearchKey() + "%");
        }
        if (CollUtil.isNotEmpty(param.getProcessInstanceIdList())) {
            // Only instances whose ids are in the list are kept; an empty or null list adds no
            // filter.
            query.processInstanceIds(CollUtil.newHashSet(param.getProcessInstanceIdList()));
        }
        // The total is counted with the same filters before ordering and paging, so it covers
        // every match and not just this page.
        Page<FlwProcessResult> page = new Page<>(current, size, query.count());
        // The offset is (current - 1) * size: page 3 with size 10 asks for 10 rows starting at row
        // 20.
        List<HistoricProcessInstance> instances = query.orderByProcessInstanceStartTime().desc()
                .listPage((int) ((current - 1) * size), (int) size);
        page.setRecords(instances.stream().map(this::toResult).collect(Collectors.toList()));
        return page;
    }

    /**
     * Runs one variable query and one task query per instance, so a page of n instances costs 2n
     * further queries.
     */
    private FlwProcessResult toResult(HistoricProcessInstance instance) {
        Map<String, Object> variables = new HashMap<>();
        // Only these three variables are loaded; one that was never set simply stays out of the
        // map and gives null below.
        historyService.createHistoricVariableInstanceQuery().processInstanceId(instance.getId())
                .variableNameIn(FlowConst.INITATOR_NAME, NodeRuntimeUtil.PROCESS_TITLE, NodeRuntimeUtil.PROCESS_ABSTRACT).list()
                .forEach(variable -> variables.put(variable.getName(), variable.getValue()));
        FlwProcessResult result = new FlwProcessResult();
        result.setId(instance.getId());
        result.setBusinessKey(instance.getBusinessKey());
        result.setProcessDefinitionId(instance.getProcessDefinitionId());
        result.setProcessDefinitionName(instance.getProcessDefinitionName());
        result.setInitiator(instance.getStartUserId());
        result.setInitiatorName(Convert.toStr(variables.get(FlowConst.INITATOR_NAME)));
        result.setTitle(Convert.toStr(variables.get(NodeRuntimeUtil.PROCESS_TITLE)));
        result.setAbstractTitle(Convert.toStr(variables.get(NodeRuntimeUtil.PROCESS_ABSTRACT)));
        result.setState(stateOf(instance));
        // The state string has to be one that WfProcInstState.valueOf accepts.
        result.setStateText(WfProcInstState.valueOf(result.getState()).getText());
        // Each distinct name of a running task appears once, joined by commas; an ended instance
        // has no tasks and gives "".
        result.setCurrentActivityNames(taskService.createTaskQuery().processInstanceId(instance.getId()).list().stream()
                .map(Task::getName).distinct().collect(Collectors.joining(",")));
        result.setStartTime(instance.getStartTime());
        result.setEndTime(instance.getEndTime());
        return result;
    }

    /**
     * The engine state, or for instances ended from outside the reason they were ended with
     * (REVOKE, REJECT, END).
     */
    public static String stateOf(HistoricProcessInstance instance) {
        // Both tests must pass: an externally terminated instance whose delete reason
        // isExTerminated rejects keeps EXTERNALLY_TERMINATED. One deleted with reason REVOKE
        // reports "REVOKE".
        if (WfProcInstState.EXTERNALLY_TERMINATED.name().equals(instance.getState())
                && WfProcInstState.isExTerminated(instance.getDeleteReason())) {
            return instance.getDeleteReason();
        }
        return instance.getState();
    }
}
