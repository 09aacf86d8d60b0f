/*
 * Drives the workflow HTTP API end to end and checks each result three ways: in the JSON
 * responses, with SQL on the wf_ and engine tables, and in the translation cache, recorded
 * application events and broker messages. Every name, code and key carries the suffix n, so rows
 * left by earlier runs don't collide. deployedModel saves and deploys a five-node leave model,
 * start() launches it with a fresh business key, and instanceOf() maps that key to the engine
 * instance id. The process tests chain these three helpers in that order, and most responses are
 * unwrapped with ok() and failures detected by a code of 500.
 */
package com.callevex.iframe.web.workflow;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.workflow.core.listener.FlwNodeEvent;
import com.callevex.iframe.web.workflow.core.listener.TodoEvent;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Workflow directories, models, deployment, pickers, processes, copies, listeners and list status.
 */
@RecordApplicationEvents
class WorkflowApiTest extends ApiTestBase {

    /**
     * Used directly to set copy variables on running instances and to remove leftover instances of
     * the fixed business key.
     */
    @Autowired
    RuntimeService runtimeService;

    /**
     * Removes historic instances of the fixed business key before flowStatusOnBusinessLists starts
     * a new one.
     */
    @Autowired
    HistoryService historyService;

    /**
     * The translation cache; tests reload a group before translating, so rows saved moments
     * earlier are in it.
     */
    @Autowired
    EasyTransDicCacheService trans;

    @Autowired
    ApplicationEvents events;

    /**
     * Subscribed only for the length of one test to capture the messages the application pushes to
     * users.
     */
    @Autowired
    @Qualifier("brokerChannel")
    SubscribableChannel brokerChannel;

    /**
     * nanoTime written in base 36, e.g. 1000 becomes "rs" (27*36+28), giving a short suffix that
     * differs between runs.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    /**
     * Saves a directory with ordNo 1 under parent pid (0 for top level) and reads the new dirId
     * from the returned data.
     */
    private long dir(String name, long pid) throws Exception {
        return this.<JSONObject>ok(post("/workflow/wfDirectory/save", obj("dirName", name, "dirPid", pid, "ordNo", 1))).getLong("dirId");
    }

    @Test
    void directories() throws Exception {
        long root = dir("root" + n, 0);
        long child = dir("child" + n, root);
        // A second directory with the same name under the same parent is rejected with code 500.
        assertThat(post("/workflow/wfDirectory/save", obj("dirName", "child" + n, "dirPid", root)).getInteger("code")).isEqualTo(500);
        assertThat(this.<JSONObject>ok(get("/workflow/wfDirectory/getById", "dirId", child)).getLong("dirPid")).isEqualTo(root);
        // The tree's top level holds root directories; root has exactly one child here, so index 0
        // must be that child.
        JSONObject node = this.<JSONArray>ok(get("/workflow/wfDirectory/tree")).stream().map(JSONObject.class::cast)
                .filter(d -> d.getLong("dirId") == root).findFirst().orElseThrow();
        assertThat(node.getJSONArray("children").getJSONObject(0).getLong("dirId")).isEqualTo(child);
        // Without the reload the just-saved directory would not be in the cache; transOne maps the
        // dirId to its dirName.
        trans.reloadGroupTransCache("WfDirectory");
        assertThat(trans.transOne("WfDirectory", String.valueOf(child), false)).isEqualTo("child" + n);

        // A model inside the child directory blocks deleting the root: the call fails and both
        // rows stay.
        ok(post("/workflow/wfModel/save", obj("flowName", "m" + n, "dirId", child)));
        assertThat(get("/workflow/wfDirectory/deleteById", "dirId", root).getInteger("code")).isEqualTo(500);
        assertThat(jdbc.queryForObject("select count(*) from wf_directory where dir_id in (?, ?)", Long.class, root, child)).isEqualTo(2);
        // Once the model row is removed by SQL, deleting root also removes its child, so the count
        // drops from 2 to 0.
        jdbc.update("delete from wf_model where dir_id = ?", child);
        ok(get("/workflow/wfDirectory/deleteById", "dirId", root));
        assertThat(jdbc.queryForObject("select count(*) from wf_directory where dir_id in (?, ?)", Long.class, root, child)).isZero();
    }

    @Test
    void models() throws Exception {
        // A URL form type comes with a form URL; this model has an explicit flow code.
        ok(post("/workflow/wfModel/save", obj("flowName", "model" + n, "flowCode", "C" + n, "formType", "URL", "formUrl", "/f")));
        // Saving the same flow name again is rejected with 500, so flow names are unique.
        assertThat(post("/workflow/wfModel/save", obj("flowName", "model" + n)).getInteger("code")).isEqualTo(500);
        JSONObject byCode = ok(get("/workflow/wfModel/getByCode", "flowCode", "C" + n));
        long id = byCode.getLong("flowId");
        trans.reloadGroupTransCache("WfModel");
        assertThat(trans.transOne("WfModel", "C" + n, false)).isEqualTo("model" + n);
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getById", "id", id)).getString("formType")).isEqualTo("URL");
        // Saving without a flow code makes the server generate one starting with FLOW.
        ok(post("/workflow/wfModel/save", obj("flowName", "noCode" + n)));
        assertThat(jdbc.queryForObject("select flow_code from wf_model where flow_name = ?", String.class, "noCode" + n)).startsWith("FLOW");

        // The search key is the unique flow code, so exactly one row matches.
        JSONObject page = ok(get("/workflow/wfModel/page", "searchKey", "C" + n, "current", 1, "size", 10));
        assertThat(page.getJSONArray("rows")).hasSize(1);
        assertThat(this.<JSONArray>ok(get("/workflow/wfModel/list")).stream().map(JSONObject.class::cast)
                .anyMatch(m -> m.getLong("flowId") == id)).isTrue();

        // The copy gets the name plus "_copy" and a new flow code, since codes must differ.
        JSONObject copy = ok(get("/workflow/wfModel/copy", "id", id));
        assertThat(copy.getString("flowName")).isEqualTo("model" + n + "_copy");
        assertThat(copy.getString("flowCode")).isNotEqualTo("C" + n);

        // Read as raw body text rather than through ok(); the text is a JSON array of the exported
        // models and is later fed to import unchanged.
        String file = mvc.perform(MockMvcRequestBuilders.get("/workflow/wfModel/export").param("ids", String.valueOf(id))
                .header("satoken", token)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(JSONArray.parse(file).getJSONObject(0).getString("flowCode")).isEqualTo("C" + n);
        // After delete and import the row is back under the same flowId, so import keeps the
        // exported ids.
        ok(get("/workflow/wfModel/deleteById", "id", id));
        assertThat(jdbc.queryForObject("select count(*) from wf_model where flow_id = ?", Long.class, id)).isZero();
        ok(post("/workflow/wfModel/import", obj("fileContent", file)));
        assertThat(jdbc.queryForObject("select flow_name from wf_model where flow_id = ?", String.class, id)).isEqualTo("model" + n);
    }

    /**
     * Title equals id, shape equals type, and code is the upper-cased id, e.g. "approve" gives
     * "APPROVE", which assigneetask later reports as currentActivityCode.
     */
    private static JSONObject node(String id, String type, JSONObject properties) {
        return obj("id", id, "title", id, "type", type, "shape", type, "code", id.toUpperCase(), "properties", properties);
    }

    /**
     * Every edge has type FlowEdge; properties may be null for an unconditioned edge.
     */
    private static JSONObject edge(String id, String source, String target, JSONObject properties) {
        return obj("id", id, "type", "FlowEdge", "sourceId", source, "targetId", target, "properties", properties);
    }

    /** start, apply (start user task), gateway: days>3 to approve (by root), else to end. */
    private String processJson() {
        // Node order is start, apply, gateway, approve, end; apply has no participants and is
        // completed by the start call itself.
        JSONArray nodes = new JSONArray();
        nodes.add(node("start", "StartEvent", null));
        nodes.add(node("apply", "UserTask", null));
        nodes.add(node("gw", "ConditionGateway", null));
        // approve goes to user "1" with sequential multi-approval, offers a TURN button whose
        // value is a select using :initiator, and shows field days read-only.
        nodes.add(node("approve", "UserTask", obj("participateInfo", JSONArray.of(obj("key", "USER", "label", "root", "value", "1")),
                "configInfo", obj("userTaskMulApproveType", "SEQUENTIAL"),
                "buttonInfo", JSONArray.of(obj("key", "TURN", "value", "select :initiator")),
                "fieldInfo", JSONArray.of(obj("key", "days", "value", "READ")))));
        nodes.add(node("end", "EndEvent", null));
        JSONArray edges = new JSONArray();
        edges.add(edge("e1", "start", "apply", null));
        edges.add(edge("e2", "apply", "gw", null));
        // e3 carries the condition days > 3 as a list of lists with priority 1; e4 has no
        // condition, so days 2 ends the process at once while days 5 reaches approve.
        edges.add(edge("e3", "gw", "approve", obj("conditionInfo", JSONArray.of(JSONArray.of(obj("field", "days", "operator", ">", "value", "3"))),
                "configInfo", obj("priorityLevel", 1))));
        edges.add(edge("e4", "gw", "end", null));
        edges.add(edge("e5", "approve", "end", null));
        // The title template fills {days} from the start data, so a start with days 5 gives a
        // title ending in ":5".
        return obj("id", "leave" + n, "title", "leave" + n, "properties", obj("configInfo", obj("processTitleTemplate", "{initiatorName}:{days}")),
                "nodes", nodes, "edges", edges).toJSONString();
    }

    /** Saves and deploys a model, returns its flow code. */
    private String deployedModel() throws Exception {
        // The id is looked up by flow code through SQL, then deployment is requested for that id.
        ok(post("/workflow/wfModel/save", obj("flowName", "leave" + n, "flowCode", "L" + n, "processJson", processJson())));
        long id = jdbc.queryForObject("select flow_id from wf_model where flow_code = ?", Long.class, "L" + n);
        ok(get("/workflow/wfModel/deploy", "flowId", id));
        return "L" + n;
    }

    @Test
    void deployAndVersions() throws Exception {
        String code = deployedModel();
        long id = jdbc.queryForObject("select flow_id from wf_model where flow_code = ?", Long.class, code);
        java.util.Map<String, Object> row = jdbc.queryForMap("select * from wf_model where flow_id = ?", id);
        // The first deployment gives version V1.0.
        assertThat(row.get("version_code")).isEqualTo("V1.0");
        // The definition and deployment ids stored on the model point at the engine definition
        // whose key is the JSON id "leave"+n.
        assertThat(jdbc.queryForObject("select key_ from act_re_procdef where id_ = ? and deployment_id_ = ?", String.class,
                row.get("definition_id"), row.get("deployment_id"))).isEqualTo("leave" + n);
        String xml = (String) row.get("process_xml");
        // The generated XML holds an assignee variable for approve, the initiator expression, the
        // condition with ">" escaped as "&gt;" and the global event listener.
        assertThat(xml).contains("${assignee_approve}", "${initiator}", "${(days&gt;3)}", "${flwGlobalEventListener}");
        // the XML reads back into the model that was designed
        com.callevex.iframe.web.workflow.engine.model.WorkFlowModel back = new com.callevex.iframe.web.workflow.engine.parser.BpmnJsonBuilder(xml).build();
        // All five designed nodes survive the round trip from JSON to XML and back.
        assertThat(back.getNodes()).hasSize(5);
        assertThat(back.getNodeById("approve").getProperties().getParticipateInfo().get(0).getValue()).isEqualTo("1");
        assertThat(back.getEdges().stream().filter(e -> e.getId().equals("e3")).findFirst().orElseThrow()
                .getProperties().getConditionInfo().get(0).get(0).getValue()).isEqualTo("3");

        // With only one version deployed there is nothing to go back to, so downVersion fails with
        // 500.
        assertThat(get("/workflow/wfModel/downVersion", "flowId", id).getInteger("code")).isEqualTo(500);
        // the cached reads by code and id see each change
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getByCode", "flowCode", code)).getString("versionCode")).isEqualTo("V1.0");
        // Each deploy raises the major version, here to V2.0; downVersion then returns the model
        // to V1.0.
        ok(get("/workflow/wfModel/deploy", "flowId", id));
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getByCode", "flowCode", code)).getString("versionCode")).isEqualTo("V2.0");
        ok(get("/workflow/wfModel/downVersion", "flowId", id));
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getByCode", "flowCode", code)).getString("versionCode")).isEqualTo("V1.0");

        // Enable and disable take modelId as a request parameter, not a JSON body, so they are
        // built with MockMvc directly.
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getById", "id", id)).getInteger("enabled")).isEqualTo(1);
        ok(call(MockMvcRequestBuilders.post("/workflow/wfModel/disableModel").param("modelId", String.valueOf(id)).header("satoken", token)));
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getById", "id", id)).getInteger("enabled")).isZero();
        ok(call(MockMvcRequestBuilders.post("/workflow/wfModel/enableModel").param("modelId", String.valueOf(id)).header("satoken", token)));
        assertThat(this.<JSONObject>ok(get("/workflow/wfModel/getById", "id", id)).getInteger("enabled")).isEqualTo(1);
    }

    /**
     * Compares string forms, so a numeric id such as 42 matches a field holding "42".
     */
    private static boolean has(JSONArray list, String key, Object value) {
        return list.stream().map(JSONObject.class::cast).anyMatch(o -> String.valueOf(value).equals(o.getString(key)));
    }

    @Test
    void designerPickers() throws Exception {
        // The sub org sits under org, so org's first tree child must be sub.
        long org = this.<JSONObject>ok(post("/base/baseOrg/save", obj("orgCode", "O" + n, "orgName", "org" + n, "orgPid", 0))).getLong("orgId");
        long sub = this.<JSONObject>ok(post("/base/baseOrg/save", obj("orgCode", "S" + n, "orgName", "sub" + n, "orgPid", org))).getLong("orgId");
        long dept = this.<JSONObject>ok(post("/base/baseDept/save", obj("orgId", org, "deptPid", 0, "deptCode", "D" + n,
                "deptName", "dept" + n, "ordNo", 1))).getLong("deptId");
        long pos = this.<JSONObject>ok(post("/base/basePosition/save", obj("orgId", org, "positionCode", "P" + n,
                "positionName", "pos" + n, "enabled", 1))).getLong("positionId");
        long user = this.<JSONObject>ok(post("/base/baseUser/save", obj("userName", "u" + n, "empName", "emp" + n, "userType", "EMP",
                "userStatus", "NORMAL", "orgId", org, "deptId", dept))).getLong("userId");
        // The role is inserted by SQL with an id taken from nanoTime and role type USER.
        long role = System.nanoTime();
        jdbc.update("insert into base_role (role_id, org_id, role_name, role_type, enabled, ord_no) values (?, ?, ?, 'USER', 1, 1)", role, org, "role" + n);

        // Tree ids are strings, hence the String.valueOf comparison.
        JSONArray tree = ok(get("/workflow/wfModel/wfOrgTree"));
        JSONObject orgNode = tree.stream().map(JSONObject.class::cast).filter(o -> String.valueOf(org).equals(o.getString("id"))).findFirst().orElseThrow();
        assertThat(orgNode.getJSONArray("children").getJSONObject(0).getString("id")).isEqualTo(String.valueOf(sub));
        // The search key "sub"+n matches only the sub org.
        assertThat(this.<JSONArray>ok(get("/workflow/wfModel/wfOrgList", "searchKey", "sub" + n))).hasSize(1);
        assertThat(has(ok(get("/workflow/wfModel/wfDeptList", "orgId", org)), "id", dept)).isTrue();
        assertThat(has(ok(get("/workflow/wfModel/wfRoleList", "orgId", org, "searchKey", "role" + n)), "roleId", role)).isTrue();
        assertThat(has(ok(get("/workflow/wfModel/wfPositionList", "orgId", org)), "positionId", pos)).isTrue();
        assertThat(has(ok(get("/workflow/wfModel/wfUserList", "orgId", org, "deptId", dept)), "userId", user)).isTrue();

        // The selectors list listener beans by name; each assertion looks for one known name.
        assertThat(has(ok(get("/workflow/wfModel/executionListenerSelector")), "name", "FlwTestExecutionListener")).isTrue();
        assertThat(has(ok(get("/workflow/wfModel/executionListenerSelectorForCustomEvent")), "name", "FlwGlobalCommonListener")).isTrue();
        assertThat(has(ok(get("/workflow/wfModel/taskListenerSelector")), "name", "FlwTestTaskListener")).isTrue();
    }

    /**
     * Business keys start at currentTimeMillis*1000 and rise by one per start, e.g. 5 ms gives a
     * first key of 5001, so they don't repeat within or across runs.
     */
    private final java.util.concurrent.atomic.AtomicLong keys = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis() * 1000);

    /** Starts a process for a new business key with the given days, returns the business key. */
    private String start(String code, int days) throws Exception {
        // Start data is a JSON string whose days field drives the gateway condition and the title.
        String bk = String.valueOf(keys.incrementAndGet());
        ok(post("/workflow/process/start", obj("flowCode", code, "businessKey", bk, "dataJson", "{\"days\":" + days + "}")));
        return bk;
    }

    /**
     * Looks in history so ended instances are found too; queryForObject throws unless exactly one
     * row matches the key.
     */
    private String instanceOf(String bk) {
        return jdbc.queryForObject("select id_ from act_hi_procinst where business_key_ = ?", String.class, bk);
    }

    @Test
    void processes() throws Exception {
        String code = deployedModel();
        // days 5 exceeds 3, so the instance waits at approve.
        String bk = start(code, 5);
        String pid = instanceOf(bk);
        // the start task was completed with a START comment, the approval went to the user its participant names
        assertThat(jdbc.queryForObject("select count(*) from act_hi_taskinst where proc_inst_id_ = ? and task_def_key_ = 'apply' and end_time_ is not null",
                Long.class, pid)).isEqualTo(1);
        // Exactly one task is running, and it belongs to user "1", the participant named on
        // approve.
        assertThat(jdbc.queryForObject("select assignee_ from act_ru_task where proc_inst_id_ = ?", String.class, pid)).isEqualTo("1");

        // A page of 50 leaves room for older instances; the row is found by instance id.
        JSONObject mine = ok(get("/workflow/process/myPage", "current", 1, "size", 50));
        JSONObject row = mine.getJSONArray("records").stream().map(JSONObject.class::cast).filter(r -> pid.equals(r.getString("id"))).findFirst().orElseThrow();
        assertThat(row.getString("title")).endsWith(":5");
        assertThat(row.getString("state")).isEqualTo("ACTIVE");
        assertThat(row.getString("currentActivityNames")).isEqualTo("approve");

        JSONObject detail = ok(get("/workflow/process/getProcessDetail", "businessKey", bk, "flowCode", code));
        assertThat(detail.getString("processInstanceId")).isEqualTo(pid);
        assertThat(detail.getJSONArray("currentActivityInfo").getJSONObject(0).getString("activityAssignee")).isEqualTo("1");
        assertThat(this.<JSONObject>ok(get("/workflow/process/getProcessDetailNew", "businessKey", bk, "flowCode", code)).getString("processInstanceId")).isEqualTo(pid);
        JSONArray comments = ok(get("/workflow/process/comment", "businessKey", bk));
        assertThat(comments.getJSONObject(0).getString("operateType")).isEqualTo("START");
        assertThat(comments.getJSONObject(0).getString("activityId")).isEqualTo("apply");

        JSONObject task = ok(get("/workflow/process/assigneetask", "businessKey", bk, "flowCode", code));
        assertThat(task.getString("currentActivityCode")).isEqualTo("APPROVE");
        assertThat(task.getString("taskId")).isNotBlank();
        assertThat(task.getString("lastOpType")).isEqualTo("START");
        assertThat(task.getJSONArray("fieldInfo").getJSONObject(0).getString("key")).isEqualTo("days");
        // The only branch out of approve is e5 to the end.
        assertThat(this.<JSONArray>ok(get("/workflow/process/getCurrentBranches", "businessKey", bk, "flowCode", code)).getJSONObject(0).getString("id")).isEqualTo("e5");
        // Both user tasks count, apply and approve; only apply is completed.
        assertThat(this.<JSONArray>ok(get("/workflow/process/getAllUserTaskNodes", "processInstId", pid))).hasSize(2);
        assertThat(this.<JSONArray>ok(get("/workflow/process/getCompletedUserTaskNodes", "processInstId", pid)).getJSONObject(0).getString("id")).isEqualTo("apply");
        // The TURN button's select yields exactly user "1".
        assertThat(this.<JSONArray>ok(get("/workflow/process/getSqlUser", "processInstanceId", pid, "currentActivityId", "approve", "actionKey", "TURN")))
                .containsExactly("1");

        // Revoke takes a list of {id}; the engine ends the instance as EXTERNALLY_TERMINATED with
        // reason REVOKE, and a second revoke of the ended instance returns 500.
        ok(post("/workflow/process/revoke", JSONArray.of(obj("id", pid))));
        assertThat(jdbc.queryForMap("select state_, delete_reason_ from act_hi_procinst where id_ = ?", pid))
                .containsEntry("state_", "EXTERNALLY_TERMINATED").containsEntry("delete_reason_", "REVOKE");
        assertThat(post("/workflow/process/revoke", JSONArray.of(obj("id", pid))).getInteger("code")).isEqualTo(500);
    }

    @Test
    void processRules() throws Exception {
        // days 2 fails the e3 condition, so the instance takes e4 and is COMPLETED right after
        // start.
        String code = deployedModel();
        // the condition sends a short leave straight to the end
        assertThat(jdbc.queryForObject("select state_ from act_hi_procinst where id_ = ?", String.class, instanceOf(start(code, 2))))
                .isEqualTo("COMPLETED");
        // users appointed at the start replace the participants of the next node
        String bk = String.valueOf(keys.incrementAndGet());
        // Choosing branch e3 with assignees 7 and 8 replaces user 1; with sequential approval the
        // running task is held by "7".
        ok(post("/workflow/process/start", obj("flowCode", code, "businessKey", bk, "dataJson", "{\"days\":9}",
                "branchId", "e3", "assigneeList", JSONArray.of("7", "8"))));
        assertThat(jdbc.queryForObject("select assignee_ from act_ru_task where proc_inst_id_ = ?", String.class, instanceOf(bk))).isEqualTo("7");

        // An unknown flow code fails with 500, and so does a model disabled by SQL.
        assertThat(post("/workflow/process/start", obj("flowCode", "none" + n, "businessKey", "1")).getInteger("code")).isEqualTo(500);
        jdbc.update("update wf_model set enabled = 0 where flow_code = ?", code);
        assertThat(post("/workflow/process/start", obj("flowCode", code, "businessKey", "2")).getInteger("code")).isEqualTo(500);
    }

    /**
     * A page without records counts as not listed rather than throwing.
     */
    private static boolean listed(JSONObject page, String pid) {
        JSONArray records = page.getJSONArray("records");
        return records != null && records.stream().map(JSONObject.class::cast).anyMatch(r -> pid.equals(r.getString("id")));
    }

    @Test
    void copiedToMe() throws Exception {
        String code = deployedModel();
        // Two instances are started so the copy flow is checked for both a running and an ended
        // process.
        String running = instanceOf(start(code, 5)), ended = instanceOf(start(code, 5));
        // copies to the root user, unread; the second process then ends
        runtimeService.setVariable(running, "copy_1", "UNREAD");
        runtimeService.setVariable(ended, "copy_1", "UNREAD");
        // Revoking the second instance ends it before its copy is read.
        ok(post("/workflow/process/revoke", JSONArray.of(obj("id", ended))));
        // For each instance the copy moves from unread to read, and deleting it then removes it
        // from the read list.
        for (String pid : List.of(running, ended)) {
            assertThat(listed(ok(get("/workflow/process/myCopyUnreadPage")), pid)).isTrue();
            assertThat(listed(ok(get("/workflow/process/myCopyHasReadPage")), pid)).isFalse();
            ok(post("/workflow/process/readMyCopyProcess", JSONArray.of(obj("id", pid))));
            assertThat(listed(ok(get("/workflow/process/myCopyUnreadPage")), pid)).isFalse();
            assertThat(listed(ok(get("/workflow/process/myCopyHasReadPage")), pid)).isTrue();
            ok(post("/workflow/process/deleteMyHasReadProcess", JSONArray.of(obj("id", pid))));
            assertThat(listed(ok(get("/workflow/process/myCopyHasReadPage")), pid)).isFalse();
        }
        // Marking an empty list as read is rejected with 500.
        assertThat(post("/workflow/process/readMyCopyProcess", JSONArray.of()).getInteger("code")).isEqualTo(500);
    }

    @Test
    void listenersPublishAndPushTodo() throws Exception {
        // A concurrent list, because the handler may run on broker threads while the test thread
        // reads it.
        List<Message<?>> pushed = new CopyOnWriteArrayList<>();
        MessageHandler handler = pushed::add;
        // Subscribed before the process starts so no push is missed; the finally block always
        // unsubscribes.
        brokerChannel.subscribe(handler);
        try {
            String code = deployedModel();
            String pid = instanceOf(start(code, 5));
            // Exactly one node event is published for reaching approve in this instance, and it
            // carries the flow code.
            assertThat(events.stream(FlwNodeEvent.class).map(FlwNodeEvent::getNodeResult)
                    .filter(r -> pid.equals(r.getProcessInstanceId()) && "approve".equals(r.getCurrentActivityId())))
                    .singleElement().satisfies(r -> assertThat(r.getFlowCode()).isEqualTo(code));
            assertThat(events.stream(TodoEvent.class).filter(e -> pid.equals(e.getTodoTaskResult().getProcessInstanceId())
                    && !e.getTodoTaskResult().isDeletedTask())).anySatisfy(e -> {
                assertThat(e.getUserList()).containsExactly("1");
                assertThat(e.getTodoTaskResult().getTitle()).endsWith(":5");
            });
            // The push arrives asynchronously, so the test polls up to 50 times 100 ms, i.e. about
            // 5 seconds, for a payload holding the instance id.
            for (int i = 0; i < 50 && pushed.stream().noneMatch(m -> new String((byte[]) m.getPayload(), StandardCharsets.UTF_8).contains(pid)); i++) {
                Thread.sleep(100);
            }
            assertThat(pushed).filteredOn(m -> new String((byte[]) m.getPayload(), StandardCharsets.UTF_8).contains(pid))
                    .extracting(m -> SimpMessageHeaderAccessor.getDestination(m.getHeaders())).contains("/workflow/1/todo");
        } finally {
            brokerChannel.unsubscribe(handler);
        }
    }

    @Test
    void flowStatusOnBusinessLists() throws Exception {
        String code = deployedModel();
        // the test rows have fixed keys: instances of earlier runs go first
        for (String old : jdbc.queryForList("select id_ from act_hi_procinst where business_key_ = '10000001'", String.class)) {
            if (runtimeService.createProcessInstanceQuery().processInstanceId(old).count() > 0) {
                runtimeService.deleteProcessInstance(old, "END");
            }
            historyService.deleteHistoricProcessInstance(old);
        }
        ok(post("/workflow/process/start", obj("flowCode", code, "businessKey", "10000001", "dataJson", "{\"days\":5}")));
        // The newest instance for the key is the one just started.
        String pid = jdbc.queryForObject("select id_ from act_hi_procinst where business_key_ = '10000001' order by start_time_ desc limit 1", String.class);
        // The endpoint returns business rows with _flow fields added: key 10000001 has an active
        // instance with a START operation and DEAL permission, and key 10000002 has no instance,
        // giving an empty status and EDIT.
        JSONArray rows = ok(get("/workflow/wfModel/testFillProcInstStat"));
        JSONObject withFlow = rows.stream().map(JSONObject.class::cast).filter(r -> r.getLong("bizSnId") == 10000001L).findFirst().orElseThrow();
        assertThat(withFlow.getString("_flowStatus")).isEqualTo("ACTIVE");
        assertThat(withFlow.getString("_flowProcessInstanceId")).isEqualTo(pid);
        assertThat(withFlow.getString("_flowOpType")).isEqualTo("START");
        assertThat(withFlow.getString("_flowPermission")).isEqualTo("DEAL");
        JSONObject without = rows.stream().map(JSONObject.class::cast).filter(r -> r.getLong("bizSnId") == 10000002L).findFirst().orElseThrow();
        assertThat(without.getString("_flowStatus")).isEmpty();
        assertThat(without.getString("_flowPermission")).isEqualTo("EDIT");

        // After revoke the row shows status REVOKE and becomes editable again.
        ok(post("/workflow/process/revoke", JSONArray.of(obj("id", pid))));
        withFlow = this.<JSONArray>ok(get("/workflow/wfModel/testFillProcInstStat")).stream().map(JSONObject.class::cast)
                .filter(r -> r.getLong("bizSnId") == 10000001L).findFirst().orElseThrow();
        assertThat(withFlow.getString("_flowStatus")).isEqualTo("REVOKE");
        assertThat(withFlow.getString("_flowPermission")).isEqualTo("EDIT");
    }
}
