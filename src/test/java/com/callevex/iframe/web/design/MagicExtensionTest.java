/*
 * Exercises the script-engine extensions the way the engine uses them. Each test seeds rows
 * through the inherited JDBC template or the REST endpoints. Most tests then bind a mock servlet
 * request carrying the login token to the thread. They either invoke static annotated functions by
 * name through reflection, or hand a result object to the interceptors' postHandle and check the
 * rows they changed. Codes and ids carry a System.nanoTime suffix, so each run's rows differ from
 * earlier runs'. The join-builder test binds no request and only checks the generated SQL and what
 * the database returns for it.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.design.config.magic.MagicApiRequestInterceptor;
import com.callevex.iframe.web.design.func.MenuAuth;
import com.callevex.iframe.web.design.magic.MagicJoin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.welvenex.magicapi.core.config.MagicFunction;
import org.welvenex.magicapi.core.interceptor.RequestInterceptor;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.modules.db.SQLModule;
import org.welvenex.script.MagicScriptContext;
import org.welvenex.script.annotation.Function;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The script-engine extensions, run as the engine runs them: the functions of the registered
 * {@link MagicFunction} beans are called by name, and the {@link RequestInterceptor} beans are
 * handed a script's result, inside a request of the logged-in user.
 */
class MagicExtensionTest extends ApiTestBase {

    /**
     * Used at call time to look up every MagicFunction and RequestInterceptor bean.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * Called directly in dictionaryFieldsOfResultRows, while requestInterceptorAndBusinessKey runs
     * every RequestInterceptor bean instead.
     */
    @Autowired
    private MagicApiRequestInterceptor interceptor;

    @AfterEach
    void endRequest() {
        // The functions and interceptors read the current user from this thread-bound request, so
        // resetting it keeps one test's token from reaching the next test run on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void scriptFunctions() throws Exception {
        long n = System.nanoTime();
        // subOrg names org as its parent through orgPid, which is what child_org must return
        // below.
        long org = post("/base/baseOrg/save", Map.of("orgCode", "MO" + n, "orgName", "o")).getJSONObject("data").getLong("orgId");
        long subOrg = post("/base/baseOrg/save", Map.of("orgCode", "MS" + n, "orgName", "s", "orgPid", org)).getJSONObject("data").getLong("orgId");
        // Called with pid 0 for the top department; subDept is its only child, which is what
        // child_dept must return below.
        long dept = dept(org, 0, "MD" + n);
        long subDept = dept(org, dept, "ME" + n);
        // Two auth rows with ids n and n + 1 are hung under the serial-number menu, one BUTTON and
        // one DATA, so the tree assertions can check that each type lands under its own branch.
        long menuId = jdbc.queryForObject("select menu_id from base_menu where menu_code = 'DesBusinessNo'", Long.class);
        jdbc.update("insert into base_auth (auth_id, menu_id, auth_name, auth_type, auth_code, ord_no) values (?, ?, 'b', 'BUTTON', ?, 1), (?, ?, 'd', 'DATA', ?, 1)",
                n, menuId, "btn" + n, n + 1, menuId, "data" + n);

        // The satoken header carries the base class's login token, so current_user resolves to a
        // logged-in user.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("satoken", token);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, new MockHttpServletResponse()));

        assertThat(((LoginUser) call("current_user")).getUserId()).isNotNull();
        assertThat(call("child_org", org)).isEqualTo(List.of(subOrg));
        // child_dept takes the id as a string, and a non-numeric value such as x yields an empty
        // list rather than an exception.
        assertThat(call("child_dept", String.valueOf(dept))).isEqualTo(List.of(subDept));
        assertThat(call("child_dept", "x")).isEqualTo(List.of());

        // find searches depth-first, so the Design node may sit at any depth of the returned tree.
        MenuAuth design = find((List<MenuAuth>) call("menu_auth_tree"), "Design");
        MenuAuth serialNo = find(design.getChildren(), "DesBusinessNo");
        // The BUTTON code appears only under the system-auth node, and the DATA code only under
        // the data-auth node.
        assertThat(find(serialNo.getChildren(), "DesBusinessNoSystemAuth").getChildren())
                .extracting(MenuAuth::getAuthCode).contains("btn" + n).doesNotContain("data" + n);
        assertThat(find(serialNo.getChildren(), "DesBusinessNoDataAuth").getChildren())
                .extracting(MenuAuth::getAuthCode).contains("data" + n);
        // Deletes the two auth rows by the ids inserted above, while the org and department rows
        // stay.
        jdbc.update("delete from base_auth where auth_id in (?, ?)", n, n + 1);
    }

    @Test
    void dictionaryFieldsOfResultRows() throws Exception {
        // a script's list result, handed to the interceptor after the script ran
        MagicScriptContext script = new MagicScriptContext();
        // db is the variable the interceptor reads its translations from: each trans call names a
        // source column, a dictionary code and the key the translated text is written to.
        script.set("db", new SQLModule().trans("sn_rule", "SNRule", "ruleText").trans("sn_time_format", "SNTimeFormat", "formatText"));
        // The rows are HashMap copies because Map.of is immutable and the interceptor writes new
        // keys into each row.
        Map<String, Object> first = new HashMap<>(Map.of("sn_rule", "TIME", "sn_time_format", "DAY"));
        Map<String, Object> second = new HashMap<>(Map.of("sn_rule", "PREFIX_TIME"));
        List<Map<String, Object>> rows = List.of(first, second);
        // postHandle returns the very list it was given, with its rows changed in place.
        assertThat(interceptor.postHandle(new ApiInfo(), script, rows, null, null)).isSameAs(rows);
        assertThat(first).containsEntry("ruleText", "基于时间").containsEntry("formatText", "年月日");
        // second has no sn_time_format value, and formatText is expected as an empty string rather
        // than a missing key.
        assertThat(second).containsEntry("ruleText", "基于时间和前缀").containsEntry("formatText", "");
    }

    @Test
    void joinBuilderSql() {
        long n = System.nanoTime();
        // Three users are seeded: a (id n) is live in org n, b (n + 1) is in org n but has deleted
        // = 1, and c (n + 2) points at org n + 1, which has no row.
        jdbc.update("insert into base_org (org_id, org_code, org_name) values (?, ?, 'MJ')", n, "MJ" + n);
        jdbc.update("insert into base_user (user_id, user_name, org_id, deleted) values (?, 'a', ?, 0), (?, 'b', ?, 1), (?, 'c', ?, 0)",
                n, n, n + 1, n, n + 2, n + 1);
        // The query left-joins u.org_id to o.org_id. The expected rows are a with MJ and c with
        // null, because org n + 1 does not exist. b is absent because the deleted filter on
        // base_user drops it.
        String sql = new MagicJoin().mainTable("base_user", "u").joinTable("base_org", "o", false)
                .select("u.user_name", "o.org_name").leftJoin("o", "org_id")
                .in("u.user_id", List.of(n, n + 1, n + 2)).orderBy("u.user_name").toSql();
        // Only the prefix is checked, since the in and order by clauses follow it.
        assertThat(sql).startsWith("SELECT u.user_name, o.org_name FROM base_user AS u LEFT JOIN base_org AS o ON ( u.org_id = o.org_id )");
        assertThat(jdbc.queryForList(sql)).extracting(r -> r.get("user_name") + ":" + r.get("org_name"))
                .containsExactly("a:MJ", "c:null");

        // a left-joined table with logic delete keeps the rows it has no match for
        jdbc.update("insert into base_org (org_id, org_code, org_name) values (?, ?, 'MJ2')", n + 3, "MJ2" + n);
        // With base_user as the joined table, org n matches only user a (b is deleted, c belongs
        // to org n + 1). Org n + 3 has no user yet still appears with a null name.
        sql = new MagicJoin().mainTable("base_org", "o", false).joinTable("base_user", "u")
                .select("o.org_name", "u.user_name").leftJoin("u", "org_id").in("o.org_id", List.of(n, n + 3)).orderBy("o.org_name").toSql();
        assertThat(jdbc.queryForList(sql)).extracting(r -> r.get("org_name") + ":" + r.get("user_name"))
                .containsExactly("MJ:a", "MJ2:null");
    }

    @Test
    void requestInterceptorAndBusinessKey() throws Exception {
        long n = System.nanoTime();
        // The org name includes n so the orgName translation can be matched exactly. Users a and b
        // are live in org n and c is deleted; the cache reload that follows is called after these
        // inserts.
        jdbc.update("insert into base_org (org_id, org_code, org_name) values (?, ?, ?)", n, "MI" + n, "拦截机构" + n);
        jdbc.update("insert into base_user (user_id, user_name, org_id, deleted) values (?, 'a', ?, 0), (?, 'b', ?, 0), (?, 'c', ?, 1)",
                n, n, n + 1, n, n + 2, n);
        get("/base/baseCacheMonitor/reloadTransCache");
        // running processes of the first and the deleted record, as the workflow engine records them
        jdbc.update("insert into act_hi_procinst (id_, proc_inst_id_, business_key_, proc_def_key_, proc_def_id_, start_time_, state_)"
                + " values (?, ?, ?, 'mx', 'mx:1', now(), 'ACTIVE'), (?, ?, ?, 'mx', 'mx:1', now(), 'ACTIVE')",
                "mx" + n, "mx" + n, String.valueOf(n), "my" + n, "my" + n, String.valueOf(n + 2));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("satoken", token);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, new MockHttpServletResponse()));

        // a script's page result, with the translations its db module was told to make
        SQLModule db = new SQLModule().trans("sn_rule", "SNRule", "ruleText").trans("org_id", "BaseOrg", "orgName").transFlowStatus("user_id");
        // transFlowStatus(user_id) asks for each row's process state by its user_id, which the
        // assertions below read under _flowStatus.
        MagicScriptContext script = new MagicScriptContext();
        script.set("db", db);
        // The literal 'TIME' column gives every row an sn_rule value to translate, and ordering by
        // user_id makes index 0 user n.
        List<Map<String, Object>> rows = jdbc.queryForList("select user_id, org_id, 'TIME' as sn_rule from base_user where user_id in (?, ?) order by user_id", n, n + 1);
        // The rows sit in a mutable map under "rows", the page shape the interceptors look into.
        Map<String, Object> page = new HashMap<>(Map.of("rows", rows));
        Object result = null;
        // Every RequestInterceptor bean runs in turn on the same page, and result keeps the last
        // return, which must still be that page object.
        for (RequestInterceptor interceptor : context.getBeansOfType(RequestInterceptor.class).values()) {
            result = interceptor.postHandle(new ApiInfo(), script, page, null, null);
        }
        assertThat(result).isSameAs(page);
        assertThat(rows.get(0)).containsEntry("ruleText", "基于时间").containsEntry("orgName", "拦截机构" + n)
                .containsEntry("_flowStatus", "ACTIVE");
        // User n + 1 has no process instance, so its status is the empty string.
        assertThat(rows.get(1)).containsEntry("_flowStatus", "");

        // records of the table whose process is in a given state; deleted rows only when asked to keep them
        assertThat((List<Long>) call("business_key", "base_user", "userId", List.of("ACTIVE"))).contains(n).doesNotContain(n + 1, n + 2);
        // With the extra false argument the deleted record n + 2 is returned as well.
        assertThat((List<Long>) call("business_key", "base_user", "userId", List.of("ACTIVE"), false)).contains(n, n + 2);
        // No seeded instance is COMPLETED, so neither id comes back.
        assertThat(call("business_key", "base_user", "userId", List.of("COMPLETED"))).asList().doesNotContain(n, n + 2);
    }

    /** Calls the script function of that name, as a script would. */
    private Object call(String name, Object... args) throws Exception {
        // Scans each MagicFunction bean's public methods and invokes the first static @Function
        // method whose name and argument count match; argument types are not compared.
        for (MagicFunction bean : context.getBeansOfType(MagicFunction.class).values()) {
            for (Method method : bean.getClass().getMethods()) {
                if (method.isAnnotationPresent(Function.class) && Modifier.isStatic(method.getModifiers())
                        && method.getName().equals(name) && method.getParameterCount() == args.length) {
                    // A static method is invoked with a null target, and an exception thrown by
                    // the function arrives wrapped in InvocationTargetException.
                    return method.invoke(null, args);
                }
            }
        }
        // When no bean has a matching method, the requested name becomes the exception message.
        throw new IllegalArgumentException(name);
    }

    /**
     * Depth-first search by authCode that checks each node before its children and returns null
     * when nothing matches, so a caller that chains getChildren on the result then fails with
     * NullPointerException.
     */
    private static MenuAuth find(List<MenuAuth> nodes, String code) {
        for (MenuAuth node : nodes) {
            if (code.equals(node.getAuthCode())) {
                return node;
            }
            MenuAuth found = find(node.getChildren(), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Saves a department through the REST endpoint and returns the deptId the response reports.
     */
    private long dept(long org, long pid, String code) throws Exception {
        JSONObject saved = post("/base/baseDept/save", Map.of("orgId", org, "deptPid", pid, "deptCode", code, "deptName", code, "ordNo", 1));
        return saved.getJSONObject("data").getLong("deptId");
    }
}
