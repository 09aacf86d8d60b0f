/*
 * Exercises the organisation, department, position, user, menu and role endpoints over HTTP, and
 * calls the workflow provider beans in-process, checking both the replies and the table contents.
 * The private helpers post a save and return the new id, so each test first builds a small
 * organisation tree with a unique suffix and then works on it. Some tests log in as a freshly
 * saved user and overwrite the shared token, so every call after that runs as that user. The rule
 * checks read the msg of a refused save or delete and, where it matters, confirm that the rows are
 * unchanged.
 */
package com.callevex.iframe.web.base;

import cn.dev33.satoken.secure.SaSecureUtil;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.common.interfaces.workflow.DbsApi;
import com.callevex.iframe.web.common.interfaces.workflow.DevMessageApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfDeptApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfPositionApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfRoleUserApi;
import com.callevex.iframe.web.common.interfaces.workflow.WfUserApi;
import com.callevex.iframe.web.common.interfaces.workflow.WorkFlowApi;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;
import com.callevex.iframe.web.common.pojo.workflow.WfRole;
import com.callevex.iframe.web.common.pojo.workflow.WfUser;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Organisations, departments, users, login, positions, menus, user roles and the workflow providers.
 */
class OrgUserApiTest extends ApiTestBase {

    /**
     * Base-36 form of the nanosecond clock, appended to codes and user names so that runs against
     * the same database do not clash on unique codes or on exact counts.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    @Autowired WorkFlowApi workFlowApi;
    @Autowired WfUserApi wfUserApi;
    @Autowired WfDeptApi wfDeptApi;
    @Autowired WfPositionApi wfPositionApi;
    @Autowired WfRoleUserApi wfRoleUserApi;
    @Autowired DbsApi dbsApi;
    @Autowired DevMessageApi devMessageApi;
    /**
     * Translation cache used to turn entity ids into display names, and to check that a deleted
     * position leaves its key group.
     */
    @Autowired EasyTransDicCacheService trans;

    /**
     * Compares through String.valueOf on both sides, so a long id matches the key whether the JSON
     * holds it as a number or as text. It returns the first match, or null when none exists, which
     * lets callers assert isNotNull.
     */
    private static JSONObject find(JSONArray list, String key, Object id) {
        return list.stream().map(JSONObject.class::cast).filter(o -> String.valueOf(id).equals(o.getString(key))).findFirst().orElse(null);
    }

    /**
     * Passing pid 0 makes a top-level organisation. The new id is read from the orgId of the save
     * reply.
     */
    private long org(String code, long pid) throws Exception {
        return this.<JSONObject>ok(post("/base/baseOrg/save", obj("orgCode", code, "orgName", "org" + code, "orgPid", pid))).getLong("orgId");
    }

    /**
     * Passing pid 0 makes a top-level department. The display name is "dept" plus the code, which
     * the path translation test relies on.
     */
    private long dept(long orgId, long pid, String code) throws Exception {
        return this.<JSONObject>ok(post("/base/baseDept/save", obj("orgId", orgId, "deptPid", pid, "deptCode", code,
                "deptName", "dept" + code, "ordNo", 1))).getLong("deptId");
    }

    private long position(long orgId, String code) throws Exception {
        return this.<JSONObject>ok(post("/base/basePosition/save", obj("orgId", orgId, "positionCode", code,
                "positionName", "pos" + code, "enabled", 1))).getLong("positionId");
    }

    /**
     * Only missing keys are filled, so a caller can override the type, status or name. The default
     * empName "emp" plus userName is what later checks such as "empe" plus the suffix expect.
     */
    private JSONObject user(JSONObject u) throws Exception {
        u.putIfAbsent("userType", "EMP");
        u.putIfAbsent("userStatus", "NORMAL");
        u.putIfAbsent("empName", "emp" + u.getString("userName"));
        return ok(post("/base/baseUser/save", u));
    }

    /** The passwords go in a form body, not in the URL. */
    private JSONObject changePassword(long userId, String oldPwd, String newPwd) throws Exception {
        // The request is built directly with MockMvcRequestBuilders, so the satoken header is
        // added here by hand.
        return call(MockMvcRequestBuilders.post("/base/baseUser/changePassword").header("satoken", token)
                .param("userId", String.valueOf(userId)).param("oldPwd", oldPwd).param("newPwd", newPwd));
    }

    private String defaultPassword() {
        // Read from base_param on each call, so the tests follow whatever default the database
        // holds.
        return jdbc.queryForObject("select param_value from base_param where param_code = 'APP_DEFAULT_PASSWORD'", String.class);
    }

    @Test
    void organisations() throws Exception {
        // b is created under a, giving a two-level tree rooted at a.
        long a = org("A" + n, 0), b = org("B" + n, a);
        assertThat(this.<JSONObject>ok(get("/base/baseOrg/getById", "id", a)).getString("orgCode")).isEqualTo("A" + n);
        JSONObject root = find(ok(get("/base/baseOrg/tree")), "orgId", a);
        assertThat(root.getJSONArray("children")).extracting(o -> ((JSONObject) o).getLong("orgId")).containsExactly(b);
        assertThat(find(ok(get("/base/baseOrg/treeWithLoginUser")), "orgId", a)).isNotNull();
        // Asking for both ids returns a single root, a, with b nested under it, not two separate
        // roots.
        JSONArray byIds = ok(get("/base/baseOrg/getTreeByIds", "ids", a + "," + b));
        assertThat(byIds).hasSize(1);
        assertThat(byIds.getJSONObject(0).getJSONArray("children").getJSONObject(0).getLong("orgId")).isEqualTo(b);
        // No orgId is sent, so this is a create that reuses b's code and is refused.
        assertThat(post("/base/baseOrg/save", obj("orgCode", "B" + n, "orgName", "x")).getString("msg")).isEqualTo("组织机构编码重复");
        // Deleting a returns 2 because its child b is removed with it, which the zero row count
        // then confirms.
        assertThat((Integer) ok(get("/base/baseOrg/deleteById", "id", a))).isEqualTo(2);
        assertThat(jdbc.queryForObject("select count(*) from base_org where org_id in (?, ?)", Long.class, a, b)).isZero();
    }

    @Test
    void organisationRules() throws Exception {
        long a = org("A" + n, 0), b = org("B" + n, a);
        // Setting a's parent to its own child b would form a cycle, so the save is refused.
        JSONObject moved = post("/base/baseOrg/save", obj("orgId", a, "orgCode", "A" + n, "orgName", "a", "orgPid", b));
        assertThat(moved.getString("msg")).isEqualTo("上级组织机构不能是自己或自己的下级");
        // The department sits on child b, yet it still blocks deleting parent a, and both
        // organisations stay in the table.
        dept(b, 0, "D" + n);
        assertThat(get("/base/baseOrg/deleteById", "id", a).getString("msg")).isEqualTo("组织机构下存在部门，不能删除");
        assertThat(jdbc.queryForObject("select count(*) from base_org where org_id in (?, ?)", Long.class, a, b)).isEqualTo(2);
    }

    @Test
    void departments() throws Exception {
        long org = org("O" + n, 0);
        // A three-level chain, d1 over d2 over d3, under one organisation.
        long d1 = dept(org, 0, "D1" + n), d2 = dept(org, d1, "D2" + n), d3 = dept(org, d2, "D3" + n);
        assertThat(this.<JSONObject>ok(get("/base/baseDept/getById", "deptId", d2)).getString("deptCode")).isEqualTo("D2" + n);
        JSONArray tree = ok(get("/base/baseDept/tree", "orgId", org));
        assertThat(tree).hasSize(1);
        assertThat(tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getLong("deptId")).isEqualTo(d3);
        assertThat(this.<JSONObject>ok(get("/base/baseDept/deptPage", "orgId", org, "search", "D2" + n)).getLong("total")).isEqualTo(1);
        assertThat(this.<JSONArray>ok(get("/base/baseDept/listByOrgId", "orgId", org))).hasSize(3);
        // The filter keeps d1 as the root with a single child, d2. d3 is not among the requested
        // ids, so it is left out.
        JSONArray filtered = ok(get("/base/baseDept/getDeptTreeByFilter", "orgId", org, "deptIds", d1 + "," + d2));
        assertThat(filtered.getJSONObject(0).getJSONArray("children")).hasSize(1);

        JSONObject cycle = post("/base/baseDept/save", obj("deptId", d1, "orgId", org, "deptPid", d3, "deptCode", "D1" + n, "deptName", "d1"));
        assertThat(cycle.getString("msg")).isEqualTo("父级部门不能是自己或自己的子级");
        // A second department with d3's code in the same organisation fails with code 500.
        assertThat(post("/base/baseDept/save", obj("orgId", org, "deptCode", "D3" + n, "deptName", "x")).getInteger("code")).isEqualTo(500);

        // With the flag set to true, the translation returns the whole path from the root to d3,
        // joined with "/", for example "deptD1" plus the suffix, then "/deptD2", and so on.
        assertThat(trans.transOne("BaseDept", String.valueOf(d3), true)).isEqualTo("deptD1%s/deptD2%s/deptD3%s", n, n, n);

        // Deleting d2 returns 2 because d3 goes with it, so only d1 is left for the organisation.
        assertThat((Integer) ok(get("/base/baseDept/deleteById", "orgId", org, "deptId", d2))).isEqualTo(2);
        assertThat(jdbc.queryForList("select dept_id from base_dept where org_id = ?", Long.class, org)).containsExactly(d1);
    }

    @Test
    void users() throws Exception {
        long org = org("O" + n, 0), dept = dept(org, 0, "D" + n), pos = position(org, "P" + n);
        JSONObject u1 = user(obj("userName", "u1" + n, "orgId", org, "deptId", dept, "ordNo", 1,
                "baseUserPositions", List.of(obj("positionId", pos, "orgId", org))));
        long id1 = u1.getLong("userId");
        // The reply exposes the plain default password, while the table stores its SHA-1 hash.
        assertThat(u1.getString("defPassword")).isEqualTo(defaultPassword());
        assertThat(jdbc.queryForObject("select user_password from base_user where user_id = ?", String.class, id1))
                .isEqualTo(SaSecureUtil.sha1(defaultPassword()));
        long id2 = user(obj("userName", "u2" + n, "orgId", org, "deptId", dept, "directManager", id1, "ordNo", 2)).getLong("userId");
        // A full re-save of u1 that renames it to emp1 and adds u2 as a subordinate. The position
        // is resent without a userPositionId.
        ok(post("/base/baseUser/save", obj("userId", id1, "userName", "u1" + n, "empName", "emp1", "orgId", org, "deptId", dept,
                "userType", "EMP", "userStatus", "NORMAL", "baseUserPositions", List.of(obj("positionId", pos, "orgId", org)),
                "baseUserSubordinates", List.of(obj("subordinateId", id2)))));
        // The translation already returns the new name right after the save.
        assertThat(trans.transOne("BaseUser", String.valueOf(id1), false)).isEqualTo("emp1");

        assertThat(this.<JSONObject>ok(get("/base/baseUser/page", "orgId", org, "deptId", dept)).getLong("total")).isEqualTo(2);
        JSONArray all = ok(get("/base/baseUser/listAllUser", "activeKey", "dept", "orgId", org));
        // positionNames is built from the position name, "pos" plus the position code.
        assertThat(find(all, "userId", id1).getString("positionNames")).isEqualTo("pos" + "P" + n);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/listAllUser", "activeKey", "position", "positionId", pos))).hasSize(1);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/listByOrgId", "orgId", org))).hasSize(2);
        assertThat(find(ok(get("/base/baseUser/list")), "userId", id2)).isNotNull();
        assertThat(this.<JSONObject>ok(get("/base/baseUser/listByPositionId", "positionId", pos)).getJSONArray("rows")).hasSize(1);
        JSONObject byId = ok(get("/base/baseUser/getById", "id", id1));
        assertThat(byId.getJSONArray("baseUserPositions")).hasSize(1);
        assertThat(byId.getJSONArray("baseUserSubordinates").getJSONObject(0).getLong("subordinateId")).isEqualTo(id2);
        assertThat(this.<JSONArray>ok(post("/base/baseUser/getUsersByIds", List.of(id1, id2)))).hasSize(2);
        // Both ids are requested but id2 is excluded through notIn, so the paged result has one
        // row.
        JSONObject idPage = ok(get("/base/baseUser/getUserListByIds", "ids", id1 + "," + id2, "notIn", id2, "page", true));
        assertThat(idPage.getJSONArray("rows")).hasSize(1);
        // nickName joins the emp name, two spaces, and the position name inside the full-width
        // brackets shown.
        assertThat(find(ok(get("/base/baseUser/getAllUserPosition")), "userId", id1).getString("nickName"))
                .isEqualTo("emp1  (职位：posP" + n + "）");
        assertThat(this.<JSONObject>ok(get("/base/baseUser/pageUserForFilter", "filterType", "ORG", "orgId", org)).getLong("total")).isEqualTo(2);
        assertThat(this.<JSONObject>ok(get("/base/baseUser/pageUserForFilter", "filterType", "POSITION", "positionId", pos)).getLong("total")).isEqualTo(1);

        // Resending the existing userPositionId makes saveUserBasicParam keep that row. The check
        // after the save finds only this id.
        long upId = byId.getJSONArray("baseUserPositions").getJSONObject(0).getLong("userPositionId");
        ok(post("/base/baseUser/saveUserBasicParam", obj("userId", id1, "empName", "emp1b",
                "baseUserPositions", List.of(obj("userPositionId", upId, "positionId", pos, "orgId", org)))));
        assertThat(jdbc.queryForObject("select emp_name from base_user where user_id = ?", String.class, id1)).isEqualTo("emp1b");
        assertThat(jdbc.queryForList("select user_position_id from base_user_position where user_id = ?", Long.class, id1)).containsExactly(upId);

        // Reset returns the default password, which the change below then uses as the old
        // password.
        assertThat((String) ok(get("/base/baseUser/resetPassword", "id", id1))).isEqualTo(defaultPassword());
        assertThat(changePassword(id1, "wrong", "x").getString("msg")).isEqualTo("原密码输入错误！");
        ok(changePassword(id1, defaultPassword(), "new" + n));
        assertThat(jdbc.queryForObject("select user_password from base_user where user_id = ?", String.class, id1)).isEqualTo(SaSecureUtil.sha1("new" + n));

        // Replaces the shared token with a login as u1 under the new password, so every call below
        // runs as u1. Both underlings and subordinates resolve to u2, through directManager and
        // through the subordinate link.
        token = login("u1" + n, "new" + n).getJSONObject("data").getString("tokenValue");
        assertThat(this.<JSONArray>ok(get("/base/baseUser/getUnderlings"))).extracting(o -> ((JSONObject) o).getLong("userId")).containsExactly(id2);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/getSubordinates"))).extracting(o -> ((JSONObject) o).getLong("userId")).containsExactly(id2);
        // Both users share u1's organisation and department, so each of the login-scoped lists
        // holds 2.
        assertThat(this.<JSONObject>ok(get("/base/baseUser/pageWithLoginUser")).getLong("total")).isEqualTo(2);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/listByLoginUserOrg"))).hasSize(2);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/listByLoginUserDept"))).hasSize(2);

        // The delete only sets the deleted flag to 1, but it removes the position and subordinate
        // link rows.
        ok(get("/base/baseUser/deleteById", "id", id1));
        assertThat(jdbc.queryForObject("select deleted from base_user where user_id = ?", Integer.class, id1)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from base_user_position where user_id = ?", Long.class, id1)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from base_user_subordinate where user_id = ?", Long.class, id1)).isZero();
    }

    @Test
    void savedUserLogsIn() throws Exception {
        long org = org("O" + n, 0), dept = dept(org, 0, "D" + n);
        long id = user(obj("userName", "in" + n, "orgId", org, "deptId", dept)).getLong("userId");
        // Logs in with the default password that the save assigned, then checks that the
        // login-scoped trees hold only this user's department and organisation.
        token = login("in" + n, defaultPassword()).getJSONObject("data").getString("tokenValue");
        assertThat(token).isNotBlank();
        assertThat(this.<JSONArray>ok(get("/base/baseDept/treeWithLoginUser"))).extracting(o -> ((JSONObject) o).getLong("deptId")).containsExactly(dept);
        assertThat(this.<JSONArray>ok(get("/base/baseOrg/treeWithLoginUser"))).extracting(o -> ((JSONObject) o).getLong("orgId")).containsExactly(org);
        // Counted with awaitCount rather than a single query, waiting for the login log row to
        // appear.
        assertThat(awaitCount("select count(*) from base_log_login where user_id = ?", 1, id)).isEqualTo(1);
    }

    @Test
    void loginRefusals() throws Exception {
        // A disabled user, and a user of type OTH whose validity window ended long ago.
        user(obj("userName", "off" + n, "enabled", 0));
        user(obj("userName", "oth" + n, "userType", "OTH", "validTime", "2000-01-01 00:00:00", "invalidTime", "2001-01-01 00:00:00"));
        assertThat(login("off" + n, defaultPassword()).getString("msg")).isEqualTo("账号已被禁用");
        assertThat(login("oth" + n, defaultPassword()).getString("msg")).isEqualTo("账号不在有效期内");
        // With a wrong password, the disabled account gets the generic credentials message instead
        // of the disabled message. The isMobile login below gets the same message.
        assertThat(login("off" + n, "wrong").getString("msg")).isEqualTo("账号或密码错误");
        assertThat(post("/auth/login", obj("loginName", "off" + n, "loginPassword", "wrong", "isMobile", 1)).getString("msg"))
                .isEqualTo("账号或密码错误");
    }

    @Test
    void positionsAndUserPositions() throws Exception {
        long org = org("O" + n, 0), pos = position(org, "P" + n);
        long user = user(obj("userName", "p" + n, "orgId", org)).getLong("userId");
        assertThat(this.<JSONObject>ok(get("/base/basePosition/getById", "positionId", pos)).getString("positionCode")).isEqualTo("P" + n);
        // Each page row carries a transMap holding the organisation name, here "org" plus the
        // code.
        assertThat(this.<JSONObject>ok(get("/base/basePosition/page", "search", "P" + n)).getJSONArray("rows").getJSONObject(0)
                .getJSONObject("transMap").getString("orgIdName")).isEqualTo("orgO" + n);
        assertThat(trans.transOne("BasePosition", String.valueOf(pos), false)).isEqualTo("posP" + n);
        assertThat(this.<JSONArray>ok(get("/base/basePosition/getPositionList", "orgId", org))).hasSize(1);
        assertThat(find(ok(get("/base/basePosition/getAll")), "positionId", pos)).isNotNull();
        assertThat(this.<JSONObject>ok(get("/base/basePosition/getPositionPageByFilter", "orgId", org, "positionIds", pos)).getLong("total")).isEqualTo(1);

        // User positions are managed under the /sdd prefix, separately from the user save.
        long up = this.<JSONObject>ok(post("/sdd/baseUserPosition/save", obj("orgId", org, "userId", user, "positionId", pos))).getLong("userPositionId");
        assertThat(this.<JSONObject>ok(get("/sdd/baseUserPosition/getById", "userPositionId", up)).getLong("positionId")).isEqualTo(pos);
        // Only checks a positive total, since other tests also leave user positions behind.
        assertThat(this.<JSONObject>ok(get("/sdd/baseUserPosition/page", "size", 1000)).getLong("total")).isPositive();
        ok(get("/sdd/baseUserPosition/deleteById", "userPositionId", up));
        assertThat(jdbc.queryForObject("select count(*) from base_user_position where user_position_id = ?", Long.class, up)).isZero();

        // A link is created again before the position is deleted, so the checks show that deleting
        // a position also removes its user links and drops its id from the translation cache.
        ok(post("/sdd/baseUserPosition/save", obj("orgId", org, "userId", user, "positionId", pos)));
        ok(get("/base/basePosition/deleteById", "positionId", pos));
        assertThat(jdbc.queryForObject("select count(*) from base_user_position where position_id = ?", Long.class, pos)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from base_position where position_id = ?", Long.class, pos)).isZero();
        assertThat(trans.getTransKeys().get("GROUP::BasePosition")).doesNotContain(String.valueOf(pos));
    }

    @Test
    void menus() throws Exception {
        long m1 = this.<JSONObject>ok(post("/base/baseMenu/save", obj("menuCode", "M1" + n, "menuName", "m1"))).getLong("menuId");
        long m2 = this.<JSONObject>ok(post("/base/baseMenu/save", obj("menuCode", "M2" + n, "menuName", "m2", "menuPid", m1))).getLong("menuId");
        // pcode of the child menu is the parent's menu code.
        assertThat(this.<JSONObject>ok(get("/base/baseMenu/getById", "menuId", m2)).getString("pcode")).isEqualTo("M1" + n);
        JSONObject node = find(ok(get("/base/baseMenu/tree")), "menuId", m1);
        assertThat(node.getJSONArray("children").getJSONObject(0).getLong("menuId")).isEqualTo(m2);
        assertThat(post("/base/baseMenu/save", obj("menuCode", "M2" + n, "menuName", "x")).getString("msg")).isEqualTo("菜单编码[M2" + n + "]已存在");
        assertThat(post("/base/baseMenu/save", obj("menuId", m1, "menuCode", "M1" + n, "menuName", "m1", "menuPid", m2)).getString("msg"))
                .isEqualTo("上级菜单不能是自己或自己的下级");
        // Deleting the parent m1 also removes its child m2.
        ok(get("/base/baseMenu/deleteById", "menuId", m1));
        assertThat(jdbc.queryForObject("select count(*) from base_menu where menu_id in (?, ?)", Long.class, m1, m2)).isZero();
    }

    /**
     * Inserts the role and its MENU auth rows directly by SQL. Each id is a fresh nanoTime
     * reading, which keeps ids distinct across successive calls.
     */
    private long role(String name, String... authCodes) {
        long id = System.nanoTime();
        jdbc.update("insert into base_role (role_id, role_name, role_type, enabled, ord_no) values (?, ?, 'USER', 1, 1)", id, name);
        for (String code : authCodes) {
            jdbc.update("insert into base_role_auth (role_auth_id, role_id, auth_type, auth_code) values (?, ?, 'MENU', ?)", System.nanoTime(), id, code);
        }
        return id;
    }

    @Test
    void userRolesAndAuthorities() throws Exception {
        long user = user(obj("userName", "r" + n)).getLong("userId");
        long r1 = role("r1" + n, "A" + n), r2 = role("r2" + n, "B" + n, "C" + n);
        ok(post("/base/baseUser/addUserRoles", obj("userId", user, "roleIds", List.of(r1, r2))));
        assertThat(this.<JSONArray>ok(get("/base/baseUser/getRoleByUserId", "userId", user))).hasSize(2);
        // addUserRoles replaces the user's roles, so after r1 and r2 followed by r2 alone, only r2
        // remains. The auths then come only from r2, B and C.
        ok(post("/base/baseUser/addUserRoles", obj("userId", user, "roleIds", List.of(r2))));
        assertThat(this.<JSONArray>ok(get("/base/baseUser/getRoleByUserId", "userId", user)))
                .extracting(o -> ((JSONObject) o).getLong("roleId")).containsExactly(r2);
        assertThat(this.<JSONArray>ok(get("/base/baseUser/getAuthByUserId", "userId", user)))
                .extracting(o -> ((JSONObject) o).getString("authCode")).containsExactlyInAnyOrder("B" + n, "C" + n);
    }

    @Test
    void workflowProviders() throws Exception {
        long org = org("O" + n, 0), dept = dept(org, 0, "D" + n), pos = position(org, "P" + n);
        long boss = user(obj("userName", "b" + n, "orgId", org, "deptId", dept)).getLong("userId");
        long emp = user(obj("userName", "e" + n, "orgId", org, "deptId", dept, "directManager", boss,
                "baseUserPositions", List.of(obj("positionId", pos, "orgId", org)))).getLong("userId");
        // Makes boss the department manager by SQL, which getSupervisorIdByDeptId then reports.
        jdbc.update("update base_dept set manager = ? where dept_id = ?", boss, dept);
        long role = role("wf" + n);
        ok(post("/base/baseUser/addUserRoles", obj("userId", emp, "roleIds", List.of(role))));
        // The workflow interfaces take and return ids as strings, so every id is converted once
        // here.
        String o = String.valueOf(org), d = String.valueOf(dept), p = String.valueOf(pos), b = String.valueOf(boss), e = String.valueOf(emp);

        // Besides the new users, the list is expected to hold user id "1" already present in the
        // database.
        assertThat(workFlowApi.userList()).extracting(WfUser::getUserId).contains(b, e, "1");
        assertThat(workFlowApi.orgList()).extracting(WfOrg::getOrgId).contains(o);
        assertThat(workFlowApi.deptList()).extracting(WfDept::getId).contains(d);
        assertThat(workFlowApi.roleList()).extracting(WfRole::getRoleId).contains(String.valueOf(role));
        assertThat(workFlowApi.positionList()).extracting(WfPosition::getPositionId).contains(p);
        assertThat(workFlowApi.getSupervisorIdByDeptId(d)).isEqualTo(b);
        assertThat(workFlowApi.getUserIdsByRoleIds(List.of(String.valueOf(role)))).containsExactly(e);
        assertThat(workFlowApi.getUserIdsByPositionIds(List.of(p))).containsExactly(e);

        assertThat(wfUserApi.getUserByIdWithException(e).getEmpName()).isEqualTo("empe" + n);
        assertThat(wfUserApi.getUserIdListByOrgIdList(List.of(o))).containsExactlyInAnyOrder(b, e);
        assertThat(wfUserApi.getUserIdListByDeptIdList(List.of(d))).containsExactlyInAnyOrder(b, e);
        assertThat(wfUserApi.getUserIdListByPositionIdList(List.of(p))).containsExactly(e);
        // At supervisor level "1", emp resolves to boss, its directManager.
        assertThat(wfUserApi.getSupervisorIdBySupervisorLevel(new ArrayList<>(), e, o, "1").getUserId()).isEqualTo(b);
        assertThat(wfUserApi.wfUserList(o, null, null)).extracting(WfUser::getUserId).containsExactlyInAnyOrder(b, e);
        assertThat(wfDeptApi.wfDeptList(o, null)).extracting(WfDept::getId).containsExactly(d);
        assertThat(wfPositionApi.positionSelector(o, null)).extracting(WfPosition::getPositionId).containsExactly(p);
        // Unlike the other providers, this one takes and returns numeric ids.
        assertThat(wfRoleUserApi.selectUserIdsByRoleId(role)).containsExactly(emp);
        assertThat(dbsApi.getCurrentDataSource()).isNull();
        // Only checks that sending a message does not throw.
        devMessageApi.sendMessage(List.of(e), "subject");
    }
}
