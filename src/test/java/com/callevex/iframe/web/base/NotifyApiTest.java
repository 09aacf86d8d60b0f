/*
 * Exercises notification settings, the users, roles and positions they target, and the
 * notification rows kept per user. The first test builds the organisation, position, user, role
 * and model-group dictionary items that a setting refers to. It then checks paging, filtering by
 * parent group, the enabled switch, translated names on target rows and deletion. The second test
 * saves notifications for a made-up user id and follows the read and unread counts.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Notification settings, their objects and the users' notifications.
 */
class NotifyApiTest extends ApiTestBase {

    /**
     * Base-36 nanoTime suffix that keeps codes, names and the search term unique to this test
     * instance.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    /**
     * Posts body to url and reads key as a long from what ok yields, for example the new item's id
     * from a saveItem call.
     */
    private long id(String url, String key, JSONObject body) throws Exception {
        return this.<JSONObject>ok(post(url, body)).getLong(key);
    }

    @Test
    void settingsAndObjects() throws Exception {
        // The DesModelGroup tree dictionary is created only when getByCode returns no data, so it
        // is not saved twice across runs.
        if (get("/base/baseDict/getByCode", "dictCode", "DesModelGroup").get("data") == null) {
            ok(post("/base/baseDict/save", obj("dictCode", "DesModelGroup", "dictName", "模型分组", "dictType", "TREE")));
        }
        String group = "G" + n.toUpperCase();
        long groupItem = id("/base/baseDict/saveItem", "dictItemId", obj("dictCode", "DesModelGroup", "value", group, "text", "分组"));
        // A child item group + "S" under the group item lets a setting saved in the child be found
        // later by filtering on the parent group.
        id("/base/baseDict/saveItem", "dictItemId", obj("dictCode", "DesModelGroup", "value", group + "S", "text", "子分组", "dictItemPid", groupItem));

        long org = id("/base/baseOrg/save", "orgId", obj("orgCode", "NO" + n, "orgName", "通知组织" + n, "orgPid", 0));
        long position = id("/base/basePosition/save", "positionId", obj("orgId", org, "positionCode", "NP" + n, "positionName", "通知岗位" + n, "enabled", 1));
        long user = id("/base/baseUser/save", "userId", obj("userName", "notify" + n, "empName", "通知人" + n, "orgId", org,
                "userType", "EMP", "userStatus", "NORMAL"));
        // The role is inserted directly with a nanoTime id.
        long role = System.nanoTime();
        jdbc.update("insert into base_role (role_id, org_id, role_name, role_type, enabled) values (?, ?, ?, 'USER', 1)", role, org, "通知角色" + n);
        // The translation cache is reloaded after the JDBC role insert and before the target rows
        // whose transMap must show the role's name.
        ok(get("/base/baseCacheMonitor/reloadTransCache"));

        long notify = id("/base/baseNotify/save", "notifyId", obj("notifyTitle", "通知" + n, "notifyContent", "内容", "modelGroup", group + "S",
                "orgId", org, "notifySql", "select 1", "msg", 1));
        assertThat(this.<JSONObject>ok(get("/base/baseNotify/page", "searchKey", "通知" + n)).getLong("total")).isEqualTo(1);
        // Filtering by the parent group still finds the setting saved in its child group.
        assertThat(this.<JSONObject>ok(get("/base/baseNotify/page", "searchKey", "通知" + n, "modelGroup", group)).getLong("total")).isEqualTo(1);
        assertThat(this.<JSONObject>ok(get("/base/baseNotify/getById", "notifyId", notify)).getInteger("enabled")).isEqualTo(1);
        // The switch turns enabled, which getById reported as 1, into 0.
        ok(get("/base/baseNotify/changeNotifyEnabled", "notifyId", notify));
        assertThat(jdbc.queryForObject("select enabled from base_notify where notify_id = ?", Integer.class, notify)).isZero();

        long userObj = id("/base/baseNotifyObj/save", "notifyObjId", obj("notifyId", notify, "orgId", org, "notifyObj", user, "notifyObjType", "USER"));
        id("/base/baseNotifyObj/save", "notifyObjId", obj("notifyId", notify, "orgId", org, "notifyObj", role, "notifyObjType", "ROLE"));
        id("/base/baseNotifyObj/save", "notifyObjId", obj("notifyId", notify, "orgId", org, "notifyObj", position, "notifyObjType", "POSITION"));
        // There are three targets, one of each type: every row's transMap names the organisation,
        // and each target's name appears on one row.
        JSONArray objs = this.<JSONObject>ok(get("/base/baseNotifyObj/page", "notifyId", notify)).getJSONArray("rows");
        assertThat(objs.stream().map(o -> ((JSONObject) o).getJSONObject("transMap")))
                .allSatisfy(t -> assertThat(t.getString("orgIdName")).isEqualTo("通知组织" + n))
                .anySatisfy(t -> assertThat(t.getString("notifyObjUserName")).isEqualTo("通知人" + n))
                .anySatisfy(t -> assertThat(t.getString("notifyObjRoleName")).isEqualTo("通知角色" + n))
                .anySatisfy(t -> assertThat(t.getString("notifyObjPositionName")).isEqualTo("通知岗位" + n));
        assertThat(this.<JSONObject>ok(get("/base/baseNotifyObj/getById", "notifyObjId", userObj)).getLong("notifyObj")).isEqualTo(user);
        ok(get("/base/baseNotifyObj/deleteById", "notifyObjId", userObj));
        // Deleting the user target leaves the role and position targets, so 2 rows remain.
        assertThat(jdbc.queryForObject("select count(*) from base_notify_obj where notify_id = ?", Long.class, notify)).isEqualTo(2);

        ok(get("/base/baseNotify/deleteById", "notifyId", notify));
        assertThat(jdbc.queryForObject("select count(*) from base_notify where notify_id = ?", Long.class, notify)).isZero();
    }

    @Test
    void userNotifications() throws Exception {
        // nanoTime serves as a user id unlikely to match any earlier notification row, so only the
        // two saved here belong to it.
        long user = System.nanoTime();
        long first = id("/base/baseNotifyUser/save", "notifyUserId", obj("notifyUser", user, "notifyTitle", "消息一", "notifyContent", "甲"));
        id("/base/baseNotifyUser/save", "notifyUserId", obj("notifyUser", user, "notifyTitle", "消息二", "notifyContent", "乙"));
        assertThat(this.<JSONObject>ok(get("/base/baseNotifyUser/page", "userId", user)).getLong("total")).isEqualTo(2);
        assertThat(this.<JSONObject>ok(get("/base/baseNotifyUser/page", "userId", user, "searchKey", "乙")).getLong("total")).isEqualTo(1);
        // Both notifications start unread, so the count is 2.
        assertThat(this.<Object>ok(get("/base/baseNotifyUser/getUnreadCount", "userId", user))).isEqualTo(2);

        ok(get("/base/baseNotifyUser/markRead", "notifyUserId", first));
        assertThat(this.<JSONObject>ok(get("/base/baseNotifyUser/getById", "notifyUserId", first)).getInteger("readed")).isEqualTo(1);
        // After the first notification is marked read, only the second one remains unread.
        assertThat(this.<JSONObject>ok(get("/base/baseNotifyUser/page", "userId", user, "readed", 0)).getLong("total")).isEqualTo(1);
        // allMarkRead clears the remaining unread notification for this user, bringing the count
        // to 0.
        ok(get("/base/baseNotifyUser/allMarkRead", "userId", user));
        assertThat(this.<Object>ok(get("/base/baseNotifyUser/getUnreadCount", "userId", user))).isEqualTo(0);

        ok(get("/base/baseNotifyUser/deleteById", "notifyUserId", first));
        // After the delete, only the second notification is left for this user.
        assertThat(jdbc.queryForList("select notify_title from base_notify_user where notify_user = ?", String.class, user)).containsExactly("消息二");
    }
}
