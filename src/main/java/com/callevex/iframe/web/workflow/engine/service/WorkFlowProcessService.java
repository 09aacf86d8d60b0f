/*
 * Runs process instances of the stored flow models on the engine. start records the initiator and
 * a snapshot of the model, with its process JSON and form, as process variables. Later reads
 * (details, comments, the user's task, branches, user-task nodes, SQL users) load that snapshot
 * from history through modelInfo and instanceModel, so they follow the model as it was at start;
 * only processDetailNew uses the current model. Copies to users are tracked as per-user process
 * variables, and revoking deletes the running instance and then calls the configured REVOKE
 * listeners. Instances are found by business key through latestInstance, which takes the newest
 * one.
 */
package com.callevex.iframe.web.workflow.engine.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.workflow.core.consts.FlowConst;
import com.callevex.iframe.web.workflow.core.enums.NodeExecutionListenerKeyEnum;
import com.callevex.iframe.web.workflow.core.listener.FlwGlobalCustomEventListener;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;
import com.callevex.iframe.web.workflow.engine.model.FlowItem;
import com.callevex.iframe.web.workflow.engine.model.FlowItemType;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowEdge;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessIdParam;
import com.callevex.iframe.web.workflow.engine.modular.process.param.FlwProcessStartParam;
import com.callevex.iframe.web.workflow.engine.modular.process.result.ActivityInfo;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlowProcessDetail;
import com.callevex.iframe.web.workflow.engine.modular.process.result.FlwProcessTaskResult;
import com.callevex.iframe.web.workflow.engine.modular.task.result.FlwTaskDetailResult;
import com.callevex.iframe.web.workflow.engine.util.NodeRuntimeUtil;
import com.callevex.iframe.web.workflow.entity.WfDirectory;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.service.WfDirectoryService;
import com.callevex.iframe.web.workflow.service.WfModelService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.IdentityService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstanceQuery;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.task.Comment;
import org.camunda.bpm.engine.task.Task;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程实例：发起、查询、撤回、抄送
 */
@Service
public class WorkFlowProcessService {

    /**
     * Copies to a user are the process variable copy_&lt;userId&gt; = UNREAD or READ; the lists read
     * it from the history, where it outlives the process, so read and delete change it there once
     * the process has ended.
     */
    private static final String COPY_PREFIX = "copy_";
    /**
     * The copy variable takes one of these two values; the unread and read lists each query for
     * one of them.
     */
    private static final String COPY_UNREAD = "UNREAD";
    private static final String COPY_READ = "READ";

    @Resource
    private WfModelService wfModelService;
    @Resource
    private WfDirectoryService wfDirectoryService;
    @Resource
    private RuntimeService runtimeService;
    @Resource
    private TaskService taskService;
    @Resource
    private HistoryService historyService;
    @Resource
    private RepositoryService repositoryService;
    @Resource
    private IdentityService identityService;
    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * Any exception, checked ones included, rolls the transaction back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void start(FlwProcessStartParam param) {
        WfModel found = wfModelService.findByCode(param.getFlowCode());
        if (found == null) {
            throw new BizException("流程模型不存在或未启用，编码为：{}", param.getFlowCode());
        }
        // The model actually started is the one validModel returns for the found flow id, not the
        // record looked up by code.
        WfModel model = wfModelService.validModel(found.getFlowId());
        LoginUser loginUser = SecurityUtil.getLoginUser();
        // An initiator given in the request wins; a blank one falls back to the logged-in user's
        // id.
        String initiator = StrUtil.blankToDefault(param.getInitiator(), SecurityUtil.getLoginUserIdStr());
        Map<String, Object> variables = new HashMap<>();
        // The LOGIN_* variables are set only when someone is logged in; ids are stored as strings.
        if (loginUser != null) {
            variables.put(FlowConst.LOGIN_USER_ID, Convert.toStr(loginUser.getUserId()));
            variables.put(FlowConst.LOGIN_DEPT_ID, Convert.toStr(loginUser.getDeptId()));
            variables.put(FlowConst.LOGIN_ORG_ID, Convert.toStr(loginUser.getOrgId()));
        }
        variables.put(FlowConst.INITIATOR, initiator);
        // Name, org and dept id take the request value unless blank, else the login user's value,
        // else null.
        variables.put(FlowConst.INITATOR_NAME, StrUtil.blankToDefault(param.getInitiatorName(), loginUser == null ? null : loginUser.getEmpName()));
        variables.put(FlowConst.INITIATOR_ORG_ID, StrUtil.blankToDefault(param.getInitiatorOrgId(), loginUser == null ? null : Convert.toStr(loginUser.getOrgId())));
        // These org, dept and position values are stored as given, with no fallback.
        variables.put(FlowConst.INITIATOR_ORG_NAME, param.getInitiatorOrgName());
        variables.put(FlowConst.INITIATOR_DEPT_ID, StrUtil.blankToDefault(param.getInitiatorDeptId(), loginUser == null ? null : Convert.toStr(loginUser.getDeptId())));
        variables.put(FlowConst.INITIATOR_DEPT_NAME, param.getInitiatorDeptName());
        variables.put(FlowConst.INITIATOR_POSITION_ID, param.getInitiatorPositionId());
        variables.put(FlowConst.INITIATOR_POSITION_NAME, param.getInitiatorPositionName());
        // Stored as hutool's formatted string of the current time, not as a date object.
        variables.put(FlowConst.INITIATOR_TIME, DateUtil.now());

        // The snapshot of the model at start; modelInfo and instanceModel read it back, so later
        // edits to the model do not change running or ended instances.
        LinkedHashMap<String, Object> modelInfo = new LinkedHashMap<>();
        modelInfo.put(FlowConst.INITIATOR_MODEL_ID, Convert.toStr(model.getFlowId()));
        modelInfo.put(FlowConst.INITIATOR_MODEL_CODE, model.getFlowCode());
        modelInfo.put(FlowConst.INITIATOR_MODEL_JSON, model.getProcessJson());
        modelInfo.put(FlowConst.INITIATOR_FORM_CODE, model.getFormCode());
        modelInfo.put(FlowConst.INITIATOR_FORM_JSON, model.getFormJson());
        // The form type is stored by its enum name, or null when unset.
        modelInfo.put(FlowConst.INITIATOR_FORM_TYPE, model.getFormType() == null ? null : model.getFormType().name());
        modelInfo.put(FlowConst.INITIATOR_TABLE_JSON, model.getTableJson());
        modelInfo.put(FlowConst.INITIATOR_DATA_JSON, param.getDataJson());
        modelInfo.put(FlowConst.INITIATOR_FLOW_NAME, model.getFlowName());
        modelInfo.put(FlowConst.INITIATOR_FLOW_DIRECTORY_ID, Convert.toStr(model.getDirId()));
        // The directory is looked up only when the model has one.
        WfDirectory directory = model.getDirId() == null ? null : wfDirectoryService.getById(model.getDirId());
        modelInfo.put(FlowConst.INITIATOR_FLOW_DIRECTORY_NAME, directory == null ? null : directory.getDirName());
        variables.put(FlowConst.INITIATOR_MODEL_INFO, modelInfo);

        // users chosen for the next node, on the chosen branch
        if (CollUtil.isNotEmpty(param.getAssigneeList())) {
            // Assignees apply to one node. With a branch id, it is the target of the edge with
            // that id; otherwise it is the first node after the start user task. For example,
            // branch "e2" targeting "n5" stores the list as assignee_Appoint_n5.
            WorkFlowModel flowModel = WorkFlowModel.buildFormJson(model.getProcessJson());
            String nextNodeId = null;
            if (StrUtil.isNotBlank(param.getBranchId())) {
                nextNodeId = flowModel.getEdges().stream().filter(edge -> param.getBranchId().equals(edge.getId()))
                        .map(WorkFlowEdge::getTargetId).findFirst().orElse(null);
            } else if (flowModel.getStartUserTask() != null) {
                nextNodeId = flowModel.getNextNodes(flowModel.getStartUserTask()).stream().map(WorkFlowNode::getId).findFirst().orElse(null);
            }
            // When no node is found, no variable is set and the chosen assignees are ignored.
            if (nextNodeId != null) {
                variables.put("assignee_Appoint_" + nextNodeId, new ArrayList<>(param.getAssigneeList()));
            }
        }
        // The engine takes the authenticated user as the instance's start user, which the monitor
        // shows as initiator; clearing it in finally keeps it from staying on this thread after a
        // failure.
        identityService.setAuthenticatedUserId(initiator);
        try {
            runtimeService.startProcessInstanceById(model.getDefinitionId(), param.getBusinessKey(), variables);
        } finally {
            identityService.clearAuthentication();
        }
    }

    public List<String> getMyCopyUnreadProcessInstanceIdList() {
        return copyProcessInstanceIds(COPY_UNREAD);
    }

    public List<String> getMyCopyHasReadProcessInstanceIdList() {
        return copyProcessInstanceIds(COPY_READ);
    }

    /**
     * Searches all instances for this user's copy variable with the given value; distinct keeps
     * each instance once even when several historic variables match.
     */
    private List<String> copyProcessInstanceIds(String state) {
        return historyService.createHistoricVariableInstanceQuery()
                .variableValueEquals(COPY_PREFIX + SecurityUtil.getLoginUserIdStr(), state).list().stream()
                .map(HistoricVariableInstance::getProcessInstanceId).distinct().collect(Collectors.toList());
    }

    @Transactional(rollbackFor = Exception.class)
    public void readMyCopyProcess(List<FlwProcessIdParam> params) {
        for (FlwProcessIdParam param : params) {
            // A running instance is changed through the engine. An ended one has its history row
            // rewritten in the text_ column, and nothing changes if no row matches.
            if (isRunning(param.getId())) {
                runtimeService.setVariable(param.getId(), COPY_PREFIX + SecurityUtil.getLoginUserIdStr(), COPY_READ);
            } else {
                // the engine has no call that changes a variable of an ended process
                jdbcTemplate.update("update act_hi_varinst set text_ = ? where proc_inst_id_ = ? and name_ = ?",
                        COPY_READ, param.getId(), COPY_PREFIX + SecurityUtil.getLoginUserIdStr());
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteMyHasReadProcess(List<FlwProcessIdParam> params) {
        for (FlwProcessIdParam param : params) {
            // A running instance loses the variable through the engine; for an ended one each
            // matching historic variable is deleted through the history service.
            if (isRunning(param.getId())) {
                runtimeService.removeVariable(param.getId(), COPY_PREFIX + SecurityUtil.getLoginUserIdStr());
            } else {
                historyService.createHistoricVariableInstanceQuery().processInstanceId(param.getId())
                        .variableName(COPY_PREFIX + SecurityUtil.getLoginUserIdStr()).list()
                        .forEach(copy -> historyService.deleteHistoricVariableInstance(copy.getId()));
            }
        }
    }

    private boolean isRunning(String processInstanceId) {
        // Counts active instances only, so an ended or unknown id is treated as not running.
        return runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).count() > 0;
    }

    /**
     * Ends each instance as REVOKE and calls the custom listeners configured for REVOKE.
     */
    @Transactional(rollbackFor = Exception.class)
    public void revokeProcess(List<FlwProcessIdParam> params) {
        for (FlwProcessIdParam param : params) {
            // An instance that is not running stops the loop with an exception, so ids after it
            // are not handled.
            if (runtimeService.createProcessInstanceQuery().processInstanceId(param.getId()).singleResult() == null) {
                throw new BizException("流程未在运行，不能撤回，id值为：{}", param.getId());
            }
            // The comment is recorded under the current user, and the identity is cleared even if
            // writing it fails.
            identityService.setAuthenticatedUserId(SecurityUtil.getLoginUserIdStr());
            try {
                NodeRuntimeUtil.handleUserTaskCommentAndAttachment(null, param.getId(), WfProcInstState.REVOKE.name(),
                        WfProcInstState.REVOKE.getText(), null, null);
            } finally {
                identityService.clearAuthentication();
            }
            // The snapshot comes from history, which is still readable after the deletion below.
            WorkFlowModel flowModel = instanceModel(param.getId());
            // ended from outside: history keeps state EXTERNALLY_TERMINATED with the reason REVOKE
            runtimeService.deleteProcessInstance(param.getId(), WfProcInstState.REVOKE.name(), false, true);
            // Read back from history after the deletion so listeners get the ended instance, which
            // stateOf reports as REVOKE.
            HistoricProcessInstance instance = historyService.createHistoricProcessInstanceQuery().processInstanceId(param.getId()).singleResult();
            if (flowModel.getProperties() != null) {
                // A missing listener list counts as empty; every entry keyed REVOKE fires, so
                // several listeners may run in order.
                for (FlowItem.FlwNodeExecutionListenerProp listener : CollUtil.emptyIfNull(flowModel.getProperties().getExecutionListenerInfo())) {
                    if (NodeExecutionListenerKeyEnum.REVOKE.getValue().equals(listener.getKey())) {
                        customListener(listener.getValue()).publishRevokeEvent(instance);
                    }
                }
            }
        }
    }

    private FlwGlobalCustomEventListener customListener(String className) {
        // A prefix match: a configured "com.x.Foo" also accepts a bean class whose name begins
        // with it. The first match found wins, and none throws.
        return SpringUtil.getBeansOfType(FlwGlobalCustomEventListener.class).values().stream()
                .filter(bean -> bean.getClass().getName().startsWith(className)).findFirst()
                .orElseThrow(() -> new BizException("自定义事件监听器不存在：{}", className));
    }

    /**
     * The model information the instance was started with.
     */
    private JSONObject modelInfo(String processInstanceId) {
        HistoricVariableInstance variable = historyService.createHistoricVariableInstanceQuery().processInstanceId(processInstanceId)
                .variableName(FlowConst.INITIATOR_MODEL_INFO).singleResult();
        // No snapshot means the id belongs to no instance started through start.
        if (variable == null) {
            throw new BizException("流程实例不存在，id值为：{}", processInstanceId);
        }
        // The stored map is converted back into a JSONObject so its values can be read by key.
        return Convert.convert(JSONObject.class, variable.getValue());
    }

    /**
     * The model the instance was started with.
     */
    private WorkFlowModel instanceModel(String processInstanceId) {
        // Uses the process JSON of the snapshot, not the model's current JSON.
        return WorkFlowModel.buildFormJson(modelInfo(processInstanceId).getStr(FlowConst.INITIATOR_MODEL_JSON));
    }

    /**
     * The newest instance of the business key, of the model's process when a flow code is given.
     */
    private HistoricProcessInstance latestInstance(String businessKey, String flowCode) {
        // Without a flow code, any process with this business key counts.
        HistoricProcessInstanceQuery query = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(businessKey);
        if (StrUtil.isNotBlank(flowCode)) {
            WfModel model = wfModelService.getByFlowCode(flowCode);
            // A missing model or one without a definition means no instance, not an error.
            if (model == null || StrUtil.isBlank(model.getDefinitionId())) {
                return null;
            }
            // The filter uses the definition key, so instances started from older deployed
            // versions of the same key also match.
            query.processDefinitionKey(repositoryService.getProcessDefinition(model.getDefinitionId()).getKey());
        }
        // Sorted newest first and limited to one row.
        return query.orderByProcessInstanceStartTime().desc().listPage(0, 1).stream().findFirst().orElse(null);
    }

    public FlowProcessDetail processDetail(String businessKey, String flowCode) {
        HistoricProcessInstance instance = latestInstance(businessKey, flowCode);
        if (instance == null) {
            throw new BizException("流程实例不存在，业务主键为：{}", businessKey);
        }
        // Unlike processDetailNew, shows the model as it was when the instance started.
        return detail(instance, instanceModel(instance.getId()));
    }

    /**
     * Like processDetail but with the model as it is now; a business key without an instance yet
     * gets the model alone (for starting).
     */
    public FlowProcessDetail processDetailNew(String businessKey, String flowCode) {
        WfModel model = wfModelService.getByFlowCode(flowCode);
        if (model == null) {
            throw new BizException("流程模型不存在，编码为：{}", flowCode);
        }
        // The current model is used even when an instance exists.
        WorkFlowModel flowModel = WorkFlowModel.buildFormJson(model.getProcessJson());
        HistoricProcessInstance instance = latestInstance(businessKey, flowCode);
        if (instance == null) {
            // Without an instance there is no instance id, comment list or current activity.
            FlowProcessDetail detail = new FlowProcessDetail();
            detail.setModelId(Convert.toStr(model.getFlowId()));
            detail.setFormType(model.getFormType() == null ? null : model.getFormType().name());
            detail.setFlowModel(flowModel);
            return detail;
        }
        return detail(instance, flowModel);
    }

    private FlowProcessDetail detail(HistoricProcessInstance instance, WorkFlowModel flowModel) {
        JSONObject info = modelInfo(instance.getId());
        FlowProcessDetail detail = new FlowProcessDetail();
        // Model id and form type come from the snapshot, even when flowModel is the current model.
        detail.setModelId(info.getStr(FlowConst.INITIATOR_MODEL_ID));
        detail.setFormType(info.getStr(FlowConst.INITIATOR_FORM_TYPE));
        detail.setProcessInstanceId(instance.getId());
        detail.setFlowModel(flowModel);
        detail.setCommentList(comments(instance.getId()));
        // One entry per running task, so parallel tasks give several entries; the assignee is null
        // for a task nobody holds.
        for (Task task : taskService.createTaskQuery().processInstanceId(instance.getId()).list()) {
            ActivityInfo activity = new ActivityInfo();
            activity.setActivityId(task.getTaskDefinitionKey());
            activity.setActivityName(task.getName());
            activity.setActivityAssignee(task.getAssignee());
            detail.getCurrentActivityInfo().add(activity);
        }
        return detail;
    }

    public List<FlwTaskDetailResult.FlwProcessComment> processComments(String businessKey) {
        HistoricProcessInstance instance = latestInstance(businessKey, null);
        // Unlike processDetail, a missing instance gives an empty list instead of an error.
        return instance == null ? new ArrayList<>() : comments(instance.getId());
    }

    private List<FlwTaskDetailResult.FlwProcessComment> comments(String processInstanceId) {
        // Lets each comment find the name and node of its task, finished tasks included.
        Map<String, HistoricTaskInstance> tasks = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId)
                .list().stream().collect(Collectors.toMap(HistoricTaskInstance::getId, task -> task));
        List<FlwTaskDetailResult.FlwProcessComment> result = new ArrayList<>();
        // Copied so the sort works on a list of its own rather than on the one the engine
        // returned.
        List<Comment> comments = new ArrayList<>(taskService.getProcessInstanceComments(processInstanceId));
        // Oldest first; getProcessAssigneeTask takes the last entry as the newest operation.
        comments.sort(Comparator.comparing(Comment::getTime));
        for (Comment comment : comments) {
            // The full message must be a JSON object; its USER_NAME, OPERATE_TYPE, OPERATE_TEXT
            // and COMMENT keys fill the item.
            JSONObject message = JSONUtil.parseObj(comment.getFullMessage());
            FlwTaskDetailResult.FlwProcessComment item = new FlwTaskDetailResult.FlwProcessComment();
            item.setTaskId(comment.getTaskId());
            // A comment on the instance itself has no task id, so its task name and activity id
            // stay null.
            HistoricTaskInstance task = comment.getTaskId() == null ? null : tasks.get(comment.getTaskId());
            if (task != null) {
                item.setTaskName(task.getName());
                item.setActivityId(task.getTaskDefinitionKey());
            }
            item.setUserId(comment.getUserId());
            item.setUserName(message.getStr("USER_NAME"));
            item.setOperateType(message.getStr("OPERATE_TYPE"));
            item.setOperateText(message.getStr("OPERATE_TEXT"));
            item.setComment(message.getStr("COMMENT"));
            item.setApproveTime(comment.getTime());
            item.setApproveTimeFormat(DateUtil.formatDateTime(comment.getTime()));
            if (comment.getTaskId() != null) {
                // Attachments belong to the task, so every comment on the same task lists the same
                // attachments.
                taskService.getTaskAttachments(comment.getTaskId()).forEach(attachment -> {
                    FlwTaskDetailResult.FlwProcessAttachment file = new FlwTaskDetailResult.FlwProcessAttachment();
                    file.setAttachmentName(attachment.getName());
                    file.setAttachmentUrl(attachment.getUrl());
                    item.getAttachmentList().add(file);
                });
            }
            result.add(item);
        }
        return result;
    }

    /**
     * The running task of the business key that the current user handles.
     */
    public FlwProcessTaskResult getProcessAssigneeTask(String businessKey, String flowCode) {
        HistoricProcessInstance instance = latestInstance(businessKey, flowCode);
        if (instance == null) {
            throw new BizException("流程实例不存在，业务主键为：{}", businessKey);
        }
        WorkFlowModel flowModel = instanceModel(instance.getId());
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getId()).list();
        FlwProcessTaskResult result = new FlwProcessTaskResult();
        result.setId(instance.getId());
        result.setBusinessKey(instance.getBusinessKey());
        result.setCurrentActivityNames(tasks.stream().map(Task::getName).distinct().collect(Collectors.joining(",")));
        // Reports the state as the monitor does, so a revoked instance shows REVOKE.
        result.setStateCode(WorkFlowMonitorService.stateOf(instance));
        result.setStateText(WfProcInstState.valueOf(result.getStateCode()).getText());
        // The snapshot model is sent as a JSON string.
        result.setProcessJson(JSON.toJSONString(flowModel));
        List<FlwTaskDetailResult.FlwProcessComment> comments = comments(instance.getId());
        if (!comments.isEmpty()) {
            // The operation type of the newest comment.
            result.setLastOpType(comments.get(comments.size() - 1).getOperateType());
        }
        String userId = SecurityUtil.getLoginUserIdStr();
        // Only the first running task assigned to the current user fills the task fields; without
        // one they stay unset.
        tasks.stream().filter(task -> userId != null && userId.equals(task.getAssignee())).findFirst().ifPresent(task -> {
            result.setTaskId(task.getId());
            result.setCurrentActivityId(task.getTaskDefinitionKey());
            WorkFlowNode node = flowModel.getNodeById(task.getTaskDefinitionKey());
            // Editing is enabled only when the user's task is the start user task.
            result.setStartActivity(flowModel.isStartUserTask(task.getTaskDefinitionKey()));
            result.setActivityEnableEdit(result.isStartActivity());
            if (node != null) {
                result.setCurrentActivityCode(node.getCode());
                result.setFieldInfo(node.getProperties() == null ? null : node.getProperties().getFieldInfo());
            }
        });
        return result;
    }

    /**
     * Outgoing edges of the current node by priority; behind a single edge into a gateway, the
     * gateway's edges.
     */
    public List<WorkFlowEdge> getCurrentBranches(String businessKey, String flowCode) {
        HistoricProcessInstance instance = latestInstance(businessKey, flowCode);
        if (instance == null) {
            return new ArrayList<>();
        }
        WorkFlowModel flowModel = instanceModel(instance.getId());
        String userId = SecurityUtil.getLoginUserIdStr();
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instance.getId()).list();
        Task task = tasks.stream().filter(t -> userId != null && userId.equals(t.getAssignee())).findFirst()
                .orElse(tasks.isEmpty() ? null : tasks.get(0));
        if (task == null) {
            return new ArrayList<>();
        }
        List<WorkFlowEdge> edges = flowModel.getOutGoingEdges(task.getTaskDefinitionKey());
        // Only one gateway step is followed. For example, task A has one edge into condition
        // gateway G, whose edges are e1 (priority 2) and e2 (priority 1); the result is [e2, e1].
        if (edges.size() == 1) {
            WorkFlowNode next = flowModel.getNodeById(edges.get(0).getTargetId());
            if (next != null && (next.getType() == FlowItemType.ConditionGateway || next.getType() == FlowItemType.ParallelGateway)) {
                edges = flowModel.getOutGoingEdges(next.getId());
            }
        }
        // Lowest priority level first.
        return edges.stream().sorted(Comparator.comparingInt(WorkFlowEdge::getPriorityLevel)).collect(Collectors.toList());
    }

    public List<WorkFlowNode> getAllUserTaskNodes(String processInstId) {
        // Every user-task node of the snapshot model, in model order, whether reached or not.
        return instanceModel(processInstId).getNodes().stream().filter(node -> node.getType() == FlowItemType.UserTask)
                .collect(Collectors.toList());
    }

    public List<WorkFlowNode> getCompletedUserTaskNodes(String processInstId) {
        // Definition keys of finished tasks; a node completed several times is still listed once
        // below.
        Set<String> done = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstId).finished().list()
                .stream().map(HistoricTaskInstance::getTaskDefinitionKey).collect(Collectors.toSet());
        return getAllUserTaskNodes(processInstId).stream().filter(node -> done.contains(node.getId())).collect(Collectors.toList());
    }

    /**
     * Users of the SQL configured on the current node's button actionKey, with the process
     * variables as its parameters.
     */
    public List<String> getSqlUser(String processInstanceId, String currentActivityId, String actionKey) {
        WorkFlowNode node = instanceModel(processInstanceId).getNodeById(currentActivityId);
        if (node == null || node.getProperties() == null) {
            return new ArrayList<>();
        }
        // The first button whose key equals actionKey supplies the SQL; with no match, null is
        // passed on.
        String sql = CollUtil.emptyIfNull(node.getProperties().getButtonInfo()).stream().filter(button -> StrUtil.equals(actionKey, button.getKey()))
                .map(FlowItem.FlwNodeButtonProp::getValue).findFirst().orElse(null);
        Map<String, Object> variables = new HashMap<>();
        // All historic variables of the instance keyed by name; when a name occurs in several
        // scopes, the one listed last wins.
        historyService.createHistoricVariableInstanceQuery().processInstanceId(processInstanceId).list()
                .forEach(variable -> variables.put(variable.getName(), variable.getValue()));
        return NodeRuntimeUtil.queryUserIds(sql, variables);
    }
}
