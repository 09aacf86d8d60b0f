/*
 * Runs inside Camunda listeners to prepare and act on a running process, using the process
 * variables as the shared state. Model info is read from one variable, and the model JSON it holds
 * is parsed into the node graph. From these, form fields are copied into variables for gateway
 * conditions, the title and abstract are filled from templates, and each user task's participants
 * are resolved into a per-node assignee list. Later task callbacks read those variables back to
 * write approval comments, auto-complete tasks and send to-do or completion messages, so the title
 * must be set before the notices read it.
 */
package com.callevex.iframe.web.workflow.engine.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.callevex.iframe.web.common.interfaces.workflow.DbsApi;
import com.callevex.iframe.web.common.interfaces.workflow.DevMessageApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfUserApi;
import com.callevex.iframe.web.common.interfaces.workflow.WorkFlowApi;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.workflow.core.consts.FlowConst;
import com.callevex.iframe.web.workflow.engine.model.FlowItem;
import com.callevex.iframe.web.workflow.engine.model.FlowItemType;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.VariableScope;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Runtime handling of the nodes while a process runs: variables, titles, participants, comments,
 * automatic approval and notices.
 */
public final class NodeRuntimeUtil {

    /**
     * Variable names under which the generated title and abstract are stored; both notice methods
     * read the title back from here.
     */
    public static final String PROCESS_TITLE = "initiatorProcessTitle";
    public static final String PROCESS_ABSTRACT = "initiatorProcessAbstract";

    private NodeRuntimeUtil() {
    }

    /**
     * Converts the model-info variable to a JSON object and returns an empty object when it is
     * absent, so callers can call getStr on it without a null check.
     */
    public static JSONObject modelInfo(VariableScope scope) {
        JSONObject info = Convert.convert(JSONObject.class, scope.getVariable(FlowConst.INITIATOR_MODEL_INFO));
        return info == null ? new JSONObject() : info;
    }

    public static WorkFlowModel model(VariableScope scope) {
        // The model JSON is nested inside the model-info object, not stored as its own variable.
        return WorkFlowModel.buildFormJson(modelInfo(scope).getStr(FlowConst.INITIATOR_MODEL_JSON));
    }

    /**
     * 表单数据的各字段作为流程变量，供条件使用
     */
    public static void handleTableDataVariables(DelegateExecution execution) {
        String dataJson = modelInfo(execution).getStr(FlowConst.INITIATOR_DATA_JSON);
        // Only a JSON-object string is expanded; a missing value or a JSON array adds no
        // variables.
        if (JSONUtil.isTypeJSONObject(dataJson)) {
            JSONUtil.parseObj(dataJson).forEach((key, value) -> {
                // A variable that already exists is never overwritten, so values set earlier in
                // the run win over form data.
                if (!execution.hasVariable(key)) {
                    // Numbers and booleans keep their type so conditions can compare them as
                    // values; anything else becomes its string form. For example,
                    // {"amount":5,"dept":"A"} gives amount = 5 as a number and dept = "A".
                    execution.setVariable(key, value instanceof Number || value instanceof Boolean ? value : StrUtil.toStringOrNull(value));
                }
            });
        }
    }

    /**
     * 流程标题与摘要，按流程配置的模板（{变量名}）生成
     */
    public static void handleTitleAndAbstract(DelegateExecution execution) {
        Map<String, Object> values = new HashMap<>(modelInfo(execution));
        // Process variables are added after the model info, so on a shared key the variable's
        // value replaces the model-info value.
        values.putAll(execution.getVariables());
        WorkFlowModel.FlowProperties properties = model(execution).getProperties();
        FlowItem.FlowConfig config = properties == null ? null : properties.getConfigInfo();
        String title = config == null ? null : config.getProcessTitleTemplate();
        String abstractTitle = config == null ? null : config.getProcessAbstractTemplate();
        // Each {key} in the template is replaced from the map. With no configured template,
        // initiatorName "X" and initiatorFlowName "Leave" give "X的Leave".
        execution.setVariable(PROCESS_TITLE, StrUtil.format(StrUtil.blankToDefault(title, "{initiatorName}的{initiatorFlowName}"), values));
        execution.setVariable(PROCESS_ABSTRACT, StrUtil.format(StrUtil.blankToDefault(abstractTitle, "发起时间：{initiatorTime}"), values));
    }

    /**
     * 用户任务的参与者解析为 assignee_节点id（用户id列表）
     */
    public static void handleUserTaskParticipateInfo(DelegateExecution execution) {
        WorkFlowModel model = model(execution);
        // Every user task node gets a variable named assignee_ plus its node id, so a node without
        // participants still gets an empty list.
        for (WorkFlowNode node : model.getNodes()) {
            if (node.getType() != FlowItemType.UserTask) {
                continue;
            }
            List<FlowItem.FlwNodeParticipateProp> participants = node.getProperties() == null ? null : node.getProperties().getParticipateInfo();
            // The linked set drops user ids that several participant entries share while keeping
            // the order in which they were first found.
            Set<String> userIds = new LinkedHashSet<>();
            for (FlowItem.FlwNodeParticipateProp participant : CollUtil.emptyIfNull(participants)) {
                userIds.addAll(resolveParticipant(execution, participant));
            }
            // Removes nulls and blanks, such as the null an INITIATOR entry yields when the
            // initiator variable is unset.
            userIds.removeIf(StrUtil::isBlank);
            execution.setVariable("assignee_" + node.getId(), new ArrayList<>(userIds));
        }
    }

    private static List<String> resolveParticipant(DelegateExecution execution, FlowItem.FlwNodeParticipateProp participant) {
        // The configured value is split on commas, with parts trimmed and empty parts dropped: "1,
        // 2,,3" gives [1, 2, 3].
        List<String> ids = StrUtil.split(participant.getValue(), ',', true, true);
        WfUserApi userApi = SpringUtil.getBean(WfUserApi.class);
        WorkFlowApi workFlowApi = SpringUtil.getBean(WorkFlowApi.class);
        // A null key becomes empty and falls through to the default branch, which returns no
        // users.
        switch (StrUtil.nullToEmpty(participant.getKey())) {
            case "INITIATOR":
                // INITIATOR ignores the configured value and uses the initiator variable.
                return CollUtil.newArrayList(Convert.toStr(execution.getVariable(FlowConst.INITIATOR)));
            case "USER":
                return ids;
            case "ORG":
                return userApi.getUserIdListByOrgIdList(ids);
            case "DEPT":
                return userApi.getUserIdListByDeptIdList(ids);
            case "POSITION":
                return workFlowApi.getUserIdsByPositionIds(ids);
            case "ROLE":
                return ids.isEmpty() ? new ArrayList<>() : workFlowApi.getUserIdsByRoleIds(ids);
            case "SUPERVISOR":
                String deptId = Convert.toStr(execution.getVariable(FlowConst.INITIATOR_DEPT_ID));
                // SUPERVISOR looks up the supervisor of the initiator's department and returns
                // nothing when that department variable is blank.
                return StrUtil.isBlank(deptId) ? new ArrayList<>() : CollUtil.newArrayList(workFlowApi.getSupervisorIdByDeptId(deptId));
            case "SQL":
                // For SQL the whole configured value is the query, and all process variables are
                // offered as its named parameters.
                return queryUserIds(participant.getValue(), execution.getVariables());
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Runs a configured SQL whose first column holds user ids; process variables are its named
     * parameters (:initiator, ...).
     */
    public static List<String> queryUserIds(String sql, Map<String, Object> variables) {
        // A blank query returns an empty list without touching the database.
        if (StrUtil.isBlank(sql)) {
            return new ArrayList<>();
        }
        DataSource dataSource = SpringUtil.getBean(DbsApi.class).getCurrentDataSource();
        // When the data source service has no current source, the application's DataSource bean is
        // used instead.
        if (dataSource == null) {
            dataSource = SpringUtil.getBean(DataSource.class);
        }
        // Spring's single-column mapping turns each row into one String, so the query should
        // select exactly one column.
        return new NamedParameterJdbcTemplate(dataSource).queryForList(sql, variables, String.class);
    }

    /**
     * 写入审批记录（JSON：USER_NAME、OPERATE_TYPE、OPERATE_TEXT、COMMENT）与附件（attachmentName、attachmentUrl）
     */
    public static void handleUserTaskCommentAndAttachment(String taskId, String processInstanceId, String operateType,
                                                          String operateText, String comment, List<?> attachments) {
        TaskService taskService = SpringUtil.getBean(TaskService.class);
        LoginUser loginUser = SecurityUtil.getLoginUser();
        JSONObject message = new JSONObject();
        // When no user is logged in, for example when the engine completes a task itself, the name
        // is left empty.
        message.set("USER_NAME", loginUser == null ? "" : loginUser.getEmpName());
        message.set("OPERATE_TYPE", operateType);
        message.set("OPERATE_TEXT", operateText);
        message.set("COMMENT", comment);
        // The approval record is stored as one comment whose text is the JSON object above.
        taskService.createComment(taskId, processInstanceId, message.toString());
        for (Object attachment : CollUtil.emptyIfNull(attachments)) {
            // Each attachment is read through its bean properties, so any object with
            // attachmentName and attachmentUrl properties works; it is saved with type "url" and
            // no description.
            Map<String, Object> map = BeanUtil.beanToMap(attachment);
            taskService.createAttachment("url", taskId, processInstanceId, Convert.toStr(map.get("attachmentName")), null,
                    Convert.toStr(map.get("attachmentUrl")));
        }
    }

    /**
     * 自动通过的节点（或无审批人且配置为自动通过）直接完成
     */
    public static void handleUserTaskTypeAndDistinctType(DelegateTask delegateTask) {
        // The task definition key is the node id from the model, which lets the task be matched to
        // its node configuration.
        WorkFlowNode node = model(delegateTask).getNodeById(delegateTask.getTaskDefinitionKey());
        FlowItem.FlowNodeConfig config = node == null || node.getProperties() == null ? null : node.getProperties().getConfigInfo();
        // Tasks whose node or node configuration cannot be found are left untouched.
        if (config == null) {
            return;
        }
        // The task completes automatically when the node is configured to auto-complete, or when
        // it has no assignee and the empty-approver rule is set to auto-complete.
        if ("AUTO_COMPLETE".equals(config.getUserTaskType())
                || (StrUtil.isBlank(delegateTask.getAssignee()) && "AUTO_COMPLETE".equals(config.getUserTaskEmptyApproveType()))) {
            // The "自动通过" record is written before completion so that it is attached to the task
            // while the task still exists.
            handleUserTaskCommentAndAttachment(delegateTask.getId(), delegateTask.getProcessInstanceId(), "AUTO_COMPLETE",
                    "自动通过", null, null);
            delegateTask.getProcessEngineServices().getTaskService().complete(delegateTask.getId());
        }
    }

    public static void handleUserTaskTodoNotice(DelegateTask delegateTask) {
        // Only a task with a single assignee is notified; the message text is "待办：" followed by
        // the stored title, or nothing after the prefix if no title was set.
        if (StrUtil.isNotBlank(delegateTask.getAssignee())) {
            SpringUtil.getBean(DevMessageApi.class).sendMessage(Convert.toList(String.class, delegateTask.getAssignee()),
                    "待办：" + StrUtil.nullToEmpty(Convert.toStr(delegateTask.getVariable(PROCESS_TITLE))));
        }
    }

    public static void handleProcessCompleteNotice(DelegateExecution execution) {
        String initiator = Convert.toStr(execution.getVariable(FlowConst.INITIATOR));
        // The completion message goes only to the initiator and is skipped when no initiator is
        // recorded.
        if (StrUtil.isNotBlank(initiator)) {
            SpringUtil.getBean(DevMessageApi.class).sendMessage(CollUtil.newArrayList(initiator),
                    "办结：" + StrUtil.nullToEmpty(Convert.toStr(execution.getVariable(PROCESS_TITLE))));
        }
    }

    /**
     * 是否为发起节点（前一节点为开始节点）
     */
    public static boolean isTaskStart(UserTask userTask) {
        // A user task counts as the starting node when any of its direct predecessors is a start
        // event.
        return userTask.getPreviousNodes().list().stream()
                .anyMatch(flowNode -> "startEvent".equals(flowNode.getElementType().getTypeName()));
    }
}
