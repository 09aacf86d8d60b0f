package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.design.func.MenuAuth;
import com.callevex.iframe.web.design.magic.MagicJoin;
import com.callevex.iframe.web.design.trans.DynamicTransPojoClassGenerator;
import com.fhs.core.trans.vo.TransPojo;
import com.fhs.trans.service.impl.DictionaryTransService;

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
import org.welvenex.script.annotation.Function;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The script-engine extensions, run as the engine runs them: the functions of the registered
 * {@link MagicFunction} beans are called by name inside a request of the logged-in user.
 */
class MagicExtensionTest extends ApiTestBase {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private DictionaryTransService dictionaryTransService;

    @AfterEach
    void endRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void scriptFunctions() throws Exception {
        long n = System.nanoTime();
        long org = post("/base/baseOrg/save", Map.of("orgCode", "MO" + n, "orgName", "o")).getJSONObject("data").getLong("orgId");
        long subOrg = post("/base/baseOrg/save", Map.of("orgCode", "MS" + n, "orgName", "s", "orgPid", org)).getJSONObject("data").getLong("orgId");
        long dept = dept(org, 0, "MD" + n);
        long subDept = dept(org, dept, "ME" + n);
        long menuId = jdbc.queryForObject("select menu_id from base_menu where menu_code = 'DesBusinessNo'", Long.class);
        jdbc.update("insert into base_auth (auth_id, menu_id, auth_name, auth_type, auth_code, ord_no) values (?, ?, 'b', 'BUTTON', ?, 1), (?, ?, 'd', 'DATA', ?, 1)",
                n, menuId, "btn" + n, n + 1, menuId, "data" + n);

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("satoken", token);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, new MockHttpServletResponse()));

        assertThat(((LoginUser) call("current_user")).getUserId()).isNotNull();
        assertThat(call("child_org", org)).isEqualTo(List.of(subOrg));
        assertThat(call("child_dept", String.valueOf(dept))).isEqualTo(List.of(subDept));
        assertThat(call("child_dept", "x")).isEqualTo(List.of());

        MenuAuth design = find((List<MenuAuth>) call("menu_auth_tree"), "Design");
        MenuAuth serialNo = find(design.getChildren(), "DesBusinessNo");
        assertThat(find(serialNo.getChildren(), "DesBusinessNoSystemAuth").getChildren())
                .extracting(MenuAuth::getAuthCode).contains("btn" + n).doesNotContain("data" + n);
        assertThat(find(serialNo.getChildren(), "DesBusinessNoDataAuth").getChildren())
                .extracting(MenuAuth::getAuthCode).contains("data" + n);
        jdbc.update("delete from base_auth where auth_id in (?, ?)", n, n + 1);
    }

    @Test
    void dictionaryFieldsOfResultRows() throws Exception {
        // the dictionary step of the request interceptor
        DynamicTransPojoClassGenerator generator = new DynamicTransPojoClassGenerator(
                Map.of("sn_rule", "SNRule", "sn_time_format", "SNTimeFormat"), Map.of("sn_rule", "ruleText"));
        generator.generate();
        Map<String, Object> first = new HashMap<>(Map.of("sn_rule", "TIME", "sn_time_format", "DAY"));
        Map<String, Object> second = new HashMap<>(Map.of("sn_rule", "PREFIX_TIME"));
        for (Map<String, Object> row : List.of(first, second)) {
            TransPojo pojo = generator.instance(row);
            dictionaryTransService.transOne(pojo, generator.getAnnoFields());
            row.putAll(pojo.getTransMap());
        }
        assertThat(first).containsEntry("ruleText", "基于时间").containsEntry("sn_time_formatName", "年月日");
        assertThat(second).containsEntry("ruleText", "基于时间和前缀").containsEntry("sn_time_formatName", "");
    }

    @Test
    void joinBuilderSql() {
        long n = System.nanoTime();
        jdbc.update("insert into base_org (org_id, org_code, org_name) values (?, ?, 'MJ')", n, "MJ" + n);
        jdbc.update("insert into base_user (user_id, user_name, org_id, deleted) values (?, 'a', ?, 0), (?, 'b', ?, 1), (?, 'c', ?, 0)",
                n, n, n + 1, n, n + 2, n + 1);
        String sql = new MagicJoin().mainTable("base_user", "u").joinTable("base_org", "o", false)
                .select("u.user_name", "o.org_name").leftJoin("o", "org_id")
                .in("u.user_id", List.of(n, n + 1, n + 2)).orderBy("u.user_name").toSql();
        assertThat(sql).startsWith("SELECT u.user_name, o.org_name FROM base_user AS u LEFT JOIN base_org AS o ON ( u.org_id = o.org_id )");
        assertThat(jdbc.queryForList(sql)).extracting(r -> r.get("user_name") + ":" + r.get("org_name"))
                .containsExactly("a:MJ", "c:null");
    }

    /** Calls the script function of that name, as a script would. */
    private Object call(String name, Object... args) throws Exception {
        for (MagicFunction bean : context.getBeansOfType(MagicFunction.class).values()) {
            for (Method method : bean.getClass().getMethods()) {
                if (method.isAnnotationPresent(Function.class) && Modifier.isStatic(method.getModifiers())
                        && method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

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

    private long dept(long org, long pid, String code) throws Exception {
        JSONObject saved = post("/base/baseDept/save", Map.of("orgId", org, "deptPid", pid, "deptCode", code, "deptName", code, "ordNo", 1));
        return saved.getJSONObject("data").getLong("deptId");
    }
}
