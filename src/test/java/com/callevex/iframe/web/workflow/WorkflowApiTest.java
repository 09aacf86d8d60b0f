package com.callevex.iframe.web.workflow;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Workflow directories, models, deployment, pickers, processes, copies, listeners and list status.
 */
class WorkflowApiTest extends ApiTestBase {

    private final String n = Long.toString(System.nanoTime(), 36);

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static <T> T ok(JSONObject r) {
        assertThat(r.getInteger("code")).as(r.toString()).isEqualTo(200);
        return (T) r.get("data");
    }

    private long dir(String name, long pid) throws Exception {
        return this.<JSONObject>ok(post("/workflow/wfDirectory/save", obj("dirName", name, "dirPid", pid, "ordNo", 1))).getLong("dirId");
    }

    @Test
    void directories() throws Exception {
        long root = dir("root" + n, 0);
        long child = dir("child" + n, root);
        assertThat(post("/workflow/wfDirectory/save", obj("dirName", "child" + n, "dirPid", root)).getInteger("code")).isEqualTo(500);
        assertThat(this.<JSONObject>ok(get("/workflow/wfDirectory/getById", "dirId", child)).getLong("dirPid")).isEqualTo(root);
        JSONObject node = this.<JSONArray>ok(get("/workflow/wfDirectory/tree")).stream().map(JSONObject.class::cast)
                .filter(d -> d.getLong("dirId") == root).findFirst().orElseThrow();
        assertThat(node.getJSONArray("children").getJSONObject(0).getLong("dirId")).isEqualTo(child);

        ok(post("/workflow/wfModel/save", obj("flowName", "m" + n, "dirId", child)));
        assertThat(get("/workflow/wfDirectory/deleteById", "dirId", root).getInteger("code")).isEqualTo(500);
        assertThat(jdbc.queryForObject("select count(*) from wf_directory where dir_id in (?, ?)", Long.class, root, child)).isEqualTo(2);
        jdbc.update("delete from wf_model where dir_id = ?", child);
        ok(get("/workflow/wfDirectory/deleteById", "dirId", root));
        assertThat(jdbc.queryForObject("select count(*) from wf_directory where dir_id in (?, ?)", Long.class, root, child)).isZero();
    }
}
