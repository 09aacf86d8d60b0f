package com.callevex.iframe.web.workflow.core.listener;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.callevex.iframe.web.workflow.core.consts.FlowConst;
import com.callevex.iframe.web.workflow.core.enums.NodeExecutionListenerKeyEnum;
import com.callevex.iframe.web.workflow.core.enums.NodeTaskListenerKeyEnum;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlwProcessTaskResult;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwNodeResult;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwTodoTaskResult;
import com.callevex.iframe.web.workflow.engine.util.NodeRuntimeUtil;
import com.callevex.iframe.web.workflow.service.WfModelService;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.task.Comment;
import org.camunda.bpm.model.bpmn.instance.BaseElement;
import org.camunda.bpm.model.bpmn.instance.FlowNode;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.camunda.bpm.model.xml.type.ModelElementType;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * 扩展元素 全局事件监听器
 *
 */
@Configuration
public class FlwGlobalEventListener implements JavaDelegate {


    /**
     * Used only to load the process instance's comments when a to-do event is built.
     */
    @Resource
    private TaskService taskService;
    @Resource
    private WfModelService wfModelService;
    @Resource
    private RuntimeService runtimeService;


    /**
     * 执行上的监听器（START、TAKE）
     * @param delegateExecution
     */
    @EventListener
    public void onExecutionEvent(DelegateExecution delegateExecution) {
        // The element's instance type decides the branch below: only a SequenceFlow with a take
        // event goes on to assignee resolution.
        BaseElement bme = delegateExecution.getBpmnModelElementInstance();
        // a multi-instance body (ended when an instance is deleted) has no BPMN element
        if (bme == null) {
            return;
        }
        ModelElementType elementType = bme.getElementType();
        Class elementClazz = elementType.getInstanceType();
        //1、流程启动 START
        if (isProcessStart(delegateExecution)) {
            //处理“表单数据变量”
            NodeRuntimeUtil.handleTableDataVariables(delegateExecution);
            //处理“流程标题”与抽要信息 variable
            NodeRuntimeUtil.handleTitleAndAbstract(delegateExecution);
            //处理用户任务参与者 “分配、调整、初始化”信息
            NodeRuntimeUtil.handleUserTaskParticipateInfo(delegateExecution);
        }
        //2、人工高级 设置的用户综合信息的调整
        if (elementClazz.equals(SequenceFlow.class) && "take".equals(delegateExecution.getEventName())) {
            //1)-处理 人工高级 的 y要实时设置 ${assignee_nodeId1} 的问题
            resloveUserTaskAssignees(delegateExecution);
        }

    }

    /**
     * 人工高级 的 新增流转信息 要实时设置 ${assignee_nodeId1} 的问题
     *
     * @param delegateExecution
     */
    private void resloveUserTaskAssignees(DelegateExecution delegateExecution) {
        // The cast holds because this is only called when the element's instance type is
        // SequenceFlow and the event is take.
        SequenceFlow edge = (SequenceFlow) delegateExecution.getBpmnModelElementInstance();
        // Variable names are built from the target node id: for a target Activity_1,
        // assignee_Appoint_Activity_1 is moved into assignee_Activity_1.
        String targetNodeId = edge.getTarget().getId();
        //本质处理人
        String appointAssigneeVar = "assignee_Appoint_" + targetNodeId;
        //执行处理人
        String nodeAssigneeVar = "assignee_" + targetNodeId;
        //是否有流程变量 “本质处理人：assignee_Appoint_xxxxxx“  有则进行设置
        if (delegateExecution.hasVariable(appointAssigneeVar)) {
            // The value is copied as is, whatever its type; after removal, a later take into the
            // same node finds no appoint variable and leaves assignee_<node> unchanged.
            Object appointAssignees = delegateExecution.getVariable(appointAssigneeVar);
            delegateExecution.setVariable(nodeAssigneeVar, appointAssignees);
            //删除掉“appoint前缀”的流程变量
            delegateExecution.removeVariable(appointAssigneeVar);
        }
    }


    /**
     * 任务节点的监听器（CREATE、ASSIGNMENT、DELETE、COMPLETE）
     *
     * @param delegateTask
     */
    @EventListener
    public void onTaskEvent(DelegateTask delegateTask) {
        //任务创建
        if (isTaskCreate(delegateTask)) {
            // True when the historic instance query finds no record for this process instance;
            // only then is the start task completed automatically.
            boolean newProcessStart = ObjectUtil.isEmpty(
                    delegateTask.getProcessEngineServices().getHistoryService()
                            .createHistoricProcessInstanceQuery()
                            .processInstanceId(delegateTask.getProcessInstanceId())
                            .singleResult());
            // Convert.convert yields null for a missing model-info variable, so workFlowModel is
            // null and the task takes the non-start branch below.
            JSONObject modelInfoJson = Convert.convert(JSONObject.class, delegateTask.getVariable(FlowConst.INITIATOR_MODEL_INFO));
            WorkFlowModel workFlowModel = ObjectUtil.isNull(modelInfoJson) ? null : WorkFlowModel.buildFormJson(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_JSON));
            //是否是起始节点
            if (ObjectUtil.isNotNull(workFlowModel) && workFlowModel.isStartUserTask(delegateTask.getTaskDefinitionKey())) {
                // A start task created for an instance that already has a history record is not
                // completed here and stays open.
                if (newProcessStart) {
                    //发起结点自动推进（当作新流程首次启动）
                    NodeRuntimeUtil.handleUserTaskCommentAndAttachment(delegateTask.getId()
                            , delegateTask.getProcessInstanceId()
                            , "START"
                            , "发起申请"
                            , null
                            , CollectionUtil.newArrayList());
                    //直接执行至下一个节点
                    delegateTask.getProcessEngineServices().getTaskService().complete(delegateTask.getId());
                }
            } else {
                //非起始节点的监听事件-处理用户任务 移除“本质归属类型”、“区分 process_ 前缀”
                NodeRuntimeUtil.handleUserTaskTypeAndDistinctType(delegateTask);
            }

            if (NodeTaskListenerKeyEnum.CREATE.toString().toLowerCase().equals(delegateTask.getEventName())) {
                // Carries the created task's ids, name, business key, assignee and tenant; the
                // node code is null when there is no model or the model has no node with the task
                // definition key.
                FlwNodeResult nodeResult = new FlwNodeResult();

                nodeResult.setCurrentActivityId(delegateTask.getTaskDefinitionKey());
                // Filled only to hand the node code over to nodeResult; this object itself is
                // never published.
                FlwProcessTaskResult flwProcessResult = new FlwProcessTaskResult();
                flwProcessResult.setCurrentActivityId(delegateTask.getTaskDefinitionKey());
                WorkFlowNode flowNode = ObjectUtil.isNull(workFlowModel) ? null : workFlowModel.getNodeById(delegateTask.getTaskDefinitionKey());
                flwProcessResult.setCurrentActivityCode(ObjectUtil.isNull(flowNode) ? null : flowNode.getCode());
                nodeResult.setCurrentActivityCode(flwProcessResult.getCurrentActivityCode());
                nodeResult.setCurrentActivityName(delegateTask.getName());
                nodeResult.setBusinessKey(delegateTask.getExecution().getBusinessKey());
                nodeResult.setProcessInstanceId(delegateTask.getProcessInstanceId());
                nodeResult.setAssignees(delegateTask.getAssignee());
                nodeResult.setTenantId(delegateTask.getTenantId());
                publishFlwNodeEvent(nodeResult, modelInfoJson);
            }
        }

        //ASSIGNMENT 事件时，发布待办事件
        if (isTaskAssignment(delegateTask)) {
            // Both run on every assignment event, so each assignee change sends a new to-do event
            // and notice to the current assignee.
            publishTodoEvent(delegateTask);
            NodeRuntimeUtil.handleUserTaskTodoNotice(delegateTask);
        }
        // A task ends by either delete or complete, and both lead to the same removal event for
        // its current assignee.
        if (isTaskDelete(delegateTask) || isTaskComplete(delegateTask)) {
            //1-发布移除待办事件
            publishRefreshEvent(delegateTask);
        }
    }

    private void publishRefreshEvent(DelegateTask delegateTask) {
        // Only the task id and the deleted flag are set, so the task id is the only link to the
        // to-do entry being removed.
        FlwTodoTaskResult flwTodoTaskResult = new FlwTodoTaskResult();
        flwTodoTaskResult.setId(delegateTask.getId());
        flwTodoTaskResult.setDeletedTask(true);
        // Convert.toList turns the assignee string into the recipient list, e.g. "u1" becomes
        // ["u1"].
        List<String> participateUserIdList = Convert.toList(String.class, delegateTask.getAssignee());
        SpringUtil.publishEvent(new TodoEvent(participateUserIdList, flwTodoTaskResult));
    }

    /**
     * Gathers display data for the to-do entry from task variables, model info and the instance's
     * newest comment, then publishes it to the assignee.
     */
    private void publishTodoEvent(DelegateTask delegateTask) {
        FlwTodoTaskResult flwTodoTaskResult = new FlwTodoTaskResult();
        flwTodoTaskResult.setId(delegateTask.getId());
        List<String> participateUserIdList = Convert.toList(String.class, delegateTask.getAssignee());
        flwTodoTaskResult.setProcessDefinitionId(delegateTask.getProcessDefinitionId());
        flwTodoTaskResult.setAssignees(delegateTask.getAssignee());
        flwTodoTaskResult.setProcessInstanceId(delegateTask.getProcessInstanceId());
        // Variables are read through the task, which resolves them up the execution scopes;
        // Convert.convert yields null for a missing variable.
        flwTodoTaskResult.setInitiator(Convert.convert(String.class, delegateTask.getVariable(FlowConst.INITIATOR)));
        flwTodoTaskResult.setInitiatorName(Convert.convert(String.class, delegateTask.getVariable(FlowConst.INITATOR_NAME)));
        // initiatorProcessTitle and initiatorProcessAbstract are literal names with no FlowConst
        // constant, so renaming them means editing these lines.
        flwTodoTaskResult.setTitle(Convert.convert(String.class, delegateTask.getVariable("initiatorProcessTitle")));
        flwTodoTaskResult.setAbstractTitle(Convert.convert(String.class,
                delegateTask.getVariable("initiatorProcessAbstract")));
        flwTodoTaskResult.setInitiatorTime(Convert.convert(String.class, delegateTask.getVariable(FlowConst.INITIATOR_TIME)));
        // Taken from the process instance execution, whereas the create branch reads the business
        // key from the task's own execution.
        flwTodoTaskResult.setBusinessKey(delegateTask.getExecution().getProcessInstance().getBusinessKey());

        // Uses NodeRuntimeUtil.isTaskStart on the UserTask, not the static isTaskStart of this
        // class.
        UserTask userTask = delegateTask.getBpmnModelElementInstance();
        flwTodoTaskResult.setStartActivity(NodeRuntimeUtil.isTaskStart(userTask));
        JSONObject modelInfoJson = Convert.convert(JSONObject.class, delegateTask.getVariable(FlowConst.INITIATOR_MODEL_INFO));
        if (ObjectUtil.isNotNull(modelInfoJson)) {
            flwTodoTaskResult.setInitiatorModelCode(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_CODE));
            flwTodoTaskResult.setInitiatorFormCode(modelInfoJson.getStr(FlowConst.INITIATOR_FORM_CODE));
        }
        // Loads all comments of the instance, picks the newest by time and parses its full message
        // as JSON; a message that is not a JSON object makes parseObj throw and stops the event.
        List<Comment> commonList = taskService.getProcessInstanceComments(delegateTask.getProcessInstanceId());
        if (CollUtil.isNotEmpty(commonList)) {
            //按时间获取最后添加的一条流转记录
            Comment lastComment = commonList.stream().max(Comparator.comparing(Comment::getTime)).get();
            JSONObject commonObject = JSONUtil.parseObj(lastComment.getFullMessage());
            flwTodoTaskResult.setLastOpType(commonObject.getStr("OPERATE_TYPE"));
        }
        //2-发布新增待办事件
        SpringUtil.publishEvent(new TodoEvent(participateUserIdList, flwTodoTaskResult));
    }



    /**
     * 流程启动
     *
     *
     * @param delegateExecution
     */
    public static boolean isProcessStart(DelegateExecution delegateExecution) {
        // A start event counts as the process start only when the execution has no activity
        // instance id; with one, it is an activity's start and false is returned.
        String eventName = delegateExecution.getEventName();
        if (eventName.equals(NodeExecutionListenerKeyEnum.START.getValue().toLowerCase())) {
            String activityInstanceId = delegateExecution.getActivityInstanceId();
            return ObjectUtil.isEmpty(activityInstanceId);
        }
        return false;
    }

    /**
     * True when any node directly before the task is a start event; a task reached from the start
     * through a gateway does not count.
     */
    public static boolean isTaskStart(DelegateTask delegateTask) {
        List<FlowNode> flowNodeList = delegateTask.getBpmnModelElementInstance().getPreviousNodes().list();
        return CollUtil.contains(flowNodeList, flowNode -> flowNode.getElementType().getTypeName().equals("startEvent"));
    }

    /**
     * 任务节点创建
     *
     * @param delegateTask
     */
    public static boolean isTaskCreate(DelegateTask delegateTask) {
        // Each task check requires the engine's event name to equal the enum value lowercased
        // exactly.
        String eventName = delegateTask.getEventName();
        return eventName.equals(NodeTaskListenerKeyEnum.CREATE.getValue().toLowerCase());
    }

    /**
     * 任务节点分配任务
     *
     * @param delegateTask
     */
    public static boolean isTaskAssignment(DelegateTask delegateTask) {
        String eventName = delegateTask.getEventName();
        return eventName.equals(NodeTaskListenerKeyEnum.ASSIGNMENT.getValue().toLowerCase());
    }

    /**
     * 任务作废
     *
     * @param delegateTask
     */
    public static boolean isTaskDelete(DelegateTask delegateTask) {
        String eventName = delegateTask.getEventName();
        return eventName.equals(NodeTaskListenerKeyEnum.DELETE.getValue().toLowerCase());
    }

    /**
     * 任务完成
     *
     * @param delegateTask
     */
    public static boolean isTaskComplete(DelegateTask delegateTask) {
        String eventName = delegateTask.getEventName();
        return eventName.equals(NodeTaskListenerKeyEnum.COMPLETE.getValue().toLowerCase());
    }


    /**--------------- 执行任务监听 ----------------**/
    @Override
    public void execute(DelegateExecution delegateExecution) {
        // Only the end event is handled; any other event reaching execute does nothing.
        String eventName = delegateExecution.getEventName();
        //1:  流程结束
        if (eventName.equals(NodeExecutionListenerKeyEnum.END.getValue().toLowerCase())) {
            //1-处理 流程办结 通知
            NodeRuntimeUtil.handleProcessCompleteNotice(delegateExecution);

            // The end result carries only the end flag, business key and model id and code; unlike
            // the create event, no process instance id is set.
            FlwNodeResult nodeResult = new FlwNodeResult();
            nodeResult.setIsNodeEnd(true);
            nodeResult.setBusinessKey(delegateExecution.getBusinessKey());
            JSONObject modelInfoJson = Convert.convert(JSONObject.class, delegateExecution.getVariable(FlowConst.INITIATOR_MODEL_INFO));
            publishFlwNodeEvent(nodeResult, modelInfoJson);
        }
    }

    /**
     * Shared by the create and end paths; flow id and code stay unset when model info is null.
     */
    private void publishFlwNodeEvent(FlwNodeResult nodeResult, JSONObject modelInfoJson) {
        if (ObjectUtil.isNotNull(modelInfoJson)) {
            nodeResult.setFlowId(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_ID));
            nodeResult.setFlowCode(modelInfoJson.getStr(FlowConst.INITIATOR_MODEL_CODE));
        }
        SpringUtil.publishEvent(new FlwNodeEvent(nodeResult));
    }

}
