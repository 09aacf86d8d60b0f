/*
 * Drives scheduled jobs end to end. Jobs are saved and controlled through the job endpoints, while
 * the test reads both base_job and the injected Quartz Scheduler to check that stored status and
 * trigger state agree. Triggers are found under the key TASK_ plus the job id. Runs are started by
 * executeOnce or by a per-second cron, and their results are read from base_job_log through
 * awaitCount. One test also builds an organisation, users, a role and notification settings to
 * check which rows the notification job writes.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.base.task.BaseNotifyJob;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Scheduled jobs on Quartz through /base/baseJob, their run logs and the notification job.
 */
class JobApiTest extends ApiTestBase {

    /**
     * Fully qualified class name of the notification job, which is the form that jobClass is saved
     * in and that queryJavaClasses lists.
     */
    private static final String NOTIFY_JOB = BaseNotifyJob.class.getName();

    /**
     * Base-36 nanoTime suffix that keeps job names, which save() looks up by, unique per test
     * instance.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    @Autowired
    Scheduler scheduler;

    /**
     * The reply is checked only for its message, so the new id is read back from base_job by name.
     * A name saved twice would make queryForObject fail on more than one row.
     */
    private long save(JSONObject job) throws Exception {
        assertThat(post("/base/baseJob/save", job).getString("msg")).isEqualTo("定时任务保存成功");
        return jdbc.queryForObject("select job_id from base_job where job_name = ?", Long.class, job.getString("jobName"));
    }

    private Trigger.TriggerState state(long jobId) throws Exception {
        // TriggerKey.triggerKey with a name only uses Quartz's default group.
        return scheduler.getTriggerState(TriggerKey.triggerKey("TASK_" + jobId));
    }

    /**
     * Status column as stored; these tests see PAUSE or RUN.
     */
    private String status(long jobId) {
        return jdbc.queryForObject("select job_status from base_job where job_id = ?", String.class, jobId);
    }

    @Test
    void manageJobs() throws Exception {
        JSONArray classes = ok(get("/base/baseJob/queryJavaClasses"));
        assertThat(classes).contains(JSONObject.of("name", "通知管理定时任务", "class", NOTIFY_JOB));

        // A job saved without jobStatus is stored as PAUSE and its trigger is created paused, so
        // its 3 a.m. cron does not fire during the test.
        long id = save(obj("jobName", "J" + n, "jobClass", NOTIFY_JOB, "jobCron", "0 0 3 * * ?", "jobParam", "p"));
        assertThat(this.<JSONObject>ok(get("/base/baseJob/getJobById", "jobId", id)).getString("jobStatus")).isEqualTo("PAUSE");
        assertThat(state(id)).isEqualTo(Trigger.TriggerState.PAUSED);
        // The jobStatus filter is checked both ways: one match for PAUSE and none for RUN.
        assertThat(this.<JSONObject>ok(get("/base/baseJob/page", "search", "J" + n, "jobStatus", "PAUSE")).getLong("total")).isEqualTo(1);
        assertThat(this.<JSONObject>ok(get("/base/baseJob/page", "search", "J" + n, "jobStatus", "RUN")).getLong("total")).isZero();

        // changeJobStatus toggles the job. Here it goes from PAUSE to RUN and later back, each
        // time moving the trigger between PAUSED and NORMAL.
        assertThat(get("/base/baseJob/changeJobStatus", "jobId", id).getString("msg")).isEqualTo("任务运行成功");
        assertThat(status(id)).isEqualTo("RUN");
        assertThat(state(id)).isEqualTo(Trigger.TriggerState.NORMAL);
        // While the job is running, both delete and the enabled switch are refused.
        assertThat(get("/base/baseJob/delete", "jobId", id).getString("msg")).isEqualTo("定时任务删除失败，原因是：任务处于运行状态，请先停止任务再进行操作");
        assertThat(get("/base/baseJob/changeJobEnabled", "jobId", id).getString("msg")).contains("任务处于运行状态");

        JSONObject job = ok(get("/base/baseJob/getJobById", "jobId", id));
        // Re-saving the fetched job with a new cron reschedules the same trigger key, and the
        // trigger keeps running instead of returning to paused.
        save(job.fluentPut("jobCron", "0 30 4 * * ?"));
        assertThat(((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("TASK_" + id))).getCronExpression()).isEqualTo("0 30 4 * * ?");
        assertThat(state(id)).isEqualTo(Trigger.TriggerState.NORMAL);

        assertThat(get("/base/baseJob/changeJobStatus", "jobId", id).getString("msg")).isEqualTo("任务暂停成功");
        assertThat(state(id)).isEqualTo(Trigger.TriggerState.PAUSED);
        // Once the job is paused, the enabled switch is accepted and stores enabled as 0.
        ok(get("/base/baseJob/changeJobEnabled", "jobId", id));
        assertThat(jdbc.queryForObject("select enabled from base_job where job_id = ?", Integer.class, id)).isZero();
        assertThat(get("/base/baseJob/delete", "jobId", id).getString("msg")).isEqualTo("定时任务删除成功");
        assertThat(jdbc.queryForObject("select count(*) from base_job where job_id = ?", Long.class, id)).isZero();
        // Delete removes the Quartz trigger as well as the row, so getTrigger returns null.
        assertThat(scheduler.getTrigger(TriggerKey.triggerKey("TASK_" + id))).isNull();

        // An invalid cron makes the save fail and leaves no base_job row behind, so the insert
        // does not outlive a failed schedule.
        assertThat(post("/base/baseJob/save", obj("jobName", "B" + n, "jobClass", NOTIFY_JOB, "jobCron", "not a cron")).getString("msg"))
                .startsWith("定时任务保存失败");
        assertThat(jdbc.queryForObject("select count(*) from base_job where job_name = ?", Long.class, "B" + n)).isZero();
    }

    @Test
    void runJobs() throws Exception {
        long good = save(obj("jobName", "G" + n, "jobClass", NOTIFY_JOB, "jobCron", "0 0 3 * * ?"));
        // A jobClass naming a class that does not exist still saves; the failure only appears when
        // the job runs.
        long bad = save(obj("jobName", "E" + n, "jobClass", "com.callevex.Missing" + n, "jobCron", "0 0 3 * * ?", "jobParam", "x"));
        assertThat(get("/base/baseJob/executeOnce", "jobId", good).getString("msg")).isEqualTo("立即执行成功");
        // executeOnce on the bad job is accepted too; the failure is recorded as an ERROR log row
        // instead of in the reply.
        ok(get("/base/baseJob/executeOnce", "jobId", bad));
        // Run results are read from base_job_log through awaitCount, not from the executeOnce
        // reply.
        assertThat(awaitCount("select count(*) from base_job_log where job_id = ? and job_status = 'SUCCESS'", 1, good)).isEqualTo(1);
        assertThat(awaitCount("select count(*) from base_job_log where job_id = ? and job_status = 'ERROR'", 1, bad)).isEqualTo(1);
        JSONArray errors = this.<JSONObject>ok(get("/base/baseJob/pageRunLog", "jobId", bad, "jobLogStatus", "ERROR")).getJSONArray("rows");
        assertThat(errors).hasSize(1);
        assertThat(errors.getJSONObject(0).getString("execInfo")).contains("ClassNotFoundException");
        assertThat(this.<JSONObject>ok(get("/base/baseJob/pageRunLog", "jobId", good)).getLong("total")).isEqualTo(1);

        // The error-info endpoint renders an HTML page for one log id, read here as UTF-8 text.
        String page = mvc.perform(MockMvcRequestBuilders.get("/base/baseJob/jobLogErrorInfo").param("id", errors.getJSONObject(0).getString("jobLogId"))
                .header("satoken", token)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(page).contains("E" + n, "com.callevex.Missing" + n, "ClassNotFoundException");

        // a running job with a cron fires on its own
        long every = save(obj("jobName", "S" + n, "jobClass", NOTIFY_JOB, "jobCron", "* * * * * ?", "jobStatus", "RUN"));
        try {
            // A per-second cron with status RUN fires without executeOnce. The finally block
            // pauses the job before deleting it, because a running job cannot be deleted.
            assertThat(awaitCount("select count(*) from base_job_log where job_id = ?", 1, every)).isPositive();
        } finally {
            ok(get("/base/baseJob/changeJobStatus", "jobId", every));
            ok(get("/base/baseJob/delete", "jobId", every));
        }
    }

    @Test
    void notifyJobWritesUserNotifications() throws Exception {
        // A new organisation holds three users, and only users[1] receives the role, which makes
        // it the role target below.
        long org = this.<JSONObject>ok(post("/base/baseOrg/save", obj("orgCode", "JN" + n, "orgName", "任务组织" + n, "orgPid", 0))).getLong("orgId");
        long[] users = new long[3];
        for (int i = 0; i < 3; i++) {
            users[i] = this.<JSONObject>ok(post("/base/baseUser/save", obj("userName", "job" + i + n, "empName", "任务人" + i, "orgId", org,
                    "userType", "EMP", "userStatus", "NORMAL"))).getLong("userId");
        }
        // The role row is inserted directly with a nanoTime id.
        long role = System.nanoTime();
        jdbc.update("insert into base_role (role_id, org_id, role_name, role_type, enabled) values (?, ?, ?, 'USER', 1)", role, org, "任务角色" + n);
        ok(post("/base/baseUser/addUserRoles", obj("userId", users[1], "roleIds", List.of(role))));

        // The query returns two rows with the same title and different content, so each target of
        // this setting should get two notifications.
        String twoRows = "select '标题" + n + "' as notify_title, '内容' as notify_content union all select '标题" + n + "', '内容二'";
        long byObjects = this.<JSONObject>ok(post("/base/baseNotify/save", obj("notifyTitle", "对象" + n, "orgId", org, "notifySql", twoRows,
                "enabled", 1))).getLong("notifyId");
        // This setting targets users[0] directly and users[1] through the role.
        ok(post("/base/baseNotifyObj/save", obj("notifyId", byObjects, "notifyObj", users[0], "notifyObjType", "USER")));
        ok(post("/base/baseNotifyObj/save", obj("notifyId", byObjects, "notifyObj", role, "notifyObjType", "ROLE")));
        // With customObj set, the targets come from the query itself: notify_custom_obj holds
        // users[2]'s id, which gives one row for that user.
        long custom = this.<JSONObject>ok(post("/base/baseNotify/save", obj("notifyTitle", "自定义" + n, "orgId", org, "enabled", 1,
                "customObj", 1, "customObjType", "USER",
                "notifySql", "select '自定义" + n + "' as notify_title, 'c' as notify_content, '" + users[2] + "' as notify_custom_obj"))).getLong("notifyId");
        // A disabled setting that has a target, used to show it produces nothing.
        long disabled = this.<JSONObject>ok(post("/base/baseNotify/save", obj("notifyTitle", "停用" + n, "enabled", 0,
                "notifySql", "select 'x' as notify_title"))).getLong("notifyId");
        ok(post("/base/baseNotifyObj/save", obj("notifyId", disabled, "notifyObj", users[0], "notifyObjType", "USER")));

        long job = save(obj("jobName", "N" + n, "jobClass", NOTIFY_JOB, "jobCron", "0 0 3 * * ?"));
        ok(get("/base/baseJob/executeOnce", "jobId", job));
        assertThat(awaitCount("select count(*) from base_job_log where job_id = ? and job_status = 'SUCCESS'", 1, job)).isEqualTo(1);
        String rows = "select count(*) from base_notify_user where notify_id = ? and notify_user = ? and org_id = ?";
        // users[0] and users[1] each get 2 rows, one per query row, stamped with the setting's
        // organisation.
        assertThat(jdbc.queryForObject(rows, Long.class, byObjects, users[0], org)).isEqualTo(2);
        assertThat(jdbc.queryForObject(rows, Long.class, byObjects, users[1], org)).isEqualTo(2);
        assertThat(jdbc.queryForObject(rows, Long.class, custom, users[2], org)).isEqualTo(1);
        // Across the disabled and byObjects settings the total is 4. byObjects alone accounts for
        // 2 + 2, so the disabled setting wrote none.
        assertThat(jdbc.queryForObject("select count(*) from base_notify_user where notify_id in (?, ?)", Long.class, disabled, byObjects))
                .isEqualTo(4);
        // Both contents from the two-row query reach the role-based user.
        assertThat(jdbc.queryForList("select notify_content from base_notify_user where notify_id = ? and notify_user = ?", String.class,
                byObjects, users[1])).containsExactlyInAnyOrder("内容", "内容二");

        for (long id : new long[]{byObjects, custom, disabled}) {
            ok(get("/base/baseNotify/deleteById", "notifyId", id));
        }
        ok(get("/base/baseJob/delete", "jobId", job));
    }

    @Test
    void pagesOpen() throws Exception {
        // Each page name is paired with a text its rendered HTML must contain.
        for (String[] page : new String[][]{{"index", "定时任务"}, {"form", "cron表达式"}, {"hisLog", "定时任务运行记录"}}) {
            String html = mvc.perform(MockMvcRequestBuilders.get("/base/baseJob/" + page[0]).header("satoken", token))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
            assertThat(html).contains(page[1]);
        }
    }
}
