/*
 * Camunda execution listener that, when the process instance carries a "category" variable, splits
 * its value on commas into a list and stores that list as a process variable named after the node
 * reached by the current element's first outgoing flow. It logs the event, reads the deployed
 * model through the repository service, and wraps any failure, logging included, in a BizException
 * that carries the exception message.
 */
package com.callevex.iframe.web.workflow.core.listener;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.exception.BizException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.FlowNode;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FlwTestExecutionListener implements ExecutionListener {

    private static final Logger log = LoggerFactory.getLogger(FlwTestExecutionListener.class);

    @Resource
    RuntimeService runtimeService;

    @Resource
    RepositoryService repositoryService;

    @Override
    public void notify(DelegateExecution execution) {
        try {
            log.info(">>> 执行监听器：{}事件触发，流程id为：{}，当前活动节点为：{}",
                     execution.getEventName(),
                     execution.getProcessInstanceId(),
                     execution.getCurrentActivityName());
        } catch (Exception e) {
            // A failure while reading the event name, instance id or activity name for the log is
            // rethrown here, so the listener stops before any variable is read or written.
            throw new BizException("执行监听器{}出现异常：{}", FlwTestExecutionListener.class.getName(), e.getMessage());
        }

        try {
            log.info(">>> 执行监听器：{}事件触发，流程id为：{}，当前活动节点为：{}",
                     execution.getEventName(),
                     execution.getProcessInstanceId(),
                     execution.getCurrentActivityName());

            //获取当前类型category
            Object categoryObj = runtimeService.getVariable(execution.getProcessInstanceId(), "category");

            // A null or empty category leaves all variables unchanged; a value of "u1,u2" gives
            // the list [u1, u2].
            if (ObjectUtil.isNotEmpty(categoryObj)) {
                List<String> userIdList = StrUtil.split(Convert.toStr(categoryObj), ",");

                //获取当前任务节点
                //获取所有节点
                BpmnModelInstance modelInstance = repositoryService.getBpmnModelInstance(execution.getProcessDefinitionId());
                // The element is looked up in the deployed model by the id of the element the
                // execution is at; the generic result is typed as UserTask, so an element of
                // another type fails here with a ClassCastException that the catch below wraps.
                UserTask modelElementById = modelInstance.getModelElementById(execution.getBpmnModelElementInstance().getId());

                //获取下一节点
                Collection<SequenceFlow> outgoing = modelElementById.getOutgoing();

                Iterator<SequenceFlow> iterator = outgoing.iterator();

                // Only the first flow the iterator yields is used; an element with no outgoing
                // flow throws NoSuchElementException here.
                SequenceFlow next = iterator.next();
                FlowNode target = next.getTarget();
                String id = target.getId();

                // Example: with category "u1,u2" and a first flow whose target is Task_2, the
                // variable assignee_Task_2 is set to [u1, u2] on the process instance.
                runtimeService.setVariable(execution.getProcessInstanceId(), "assignee_" + id, userIdList);
            }
        } catch (Exception e) {
            throw new BizException("执行监听器{}出现异常：{}", FlwTestExecutionListener.class.getName(), e.getMessage());
        }
    }
}
