/*
 * Covers the dictionary endpoints for list and tree dictionaries: creating with items, reading in
 * every form, enabling, disabling, deleting, renaming, the refusals for embedded and duplicate
 * dictionaries, and the export and import of files. Every code ends with a per-instance suffix, so
 * repeated runs against one database do not clash, and rows are checked through both the API and
 * JDBC.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.module.ModuleManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Dictionaries and their items through /base/baseDict.
 */
class DictApiTest extends ApiTestBase {

    /**
     * Nano time in upper-case base 36 gives a short suffix, and a new one for each test instance.
     */
    private final String n = Long.toString(System.nanoTime(), 36).toUpperCase();

    @Autowired ConfigurableApplicationContext context;
    @Autowired IFrameProperties properties;

    private static List<String> values(JSONArray items) {
        return items.stream().map(i -> ((JSONObject) i).getString("value")).toList();
    }

    /**
     * Adds an item under a dictionary code with the given parent id, where 0 is used for a root,
     * and returns the saved item.
     */
    private JSONObject item(String code, String value, String text, Object pid) throws Exception {
        return ok(post("/base/baseDict/saveItem", obj("dictCode", code, "value", value, "text", text, "dictItemPid", pid, "ordNo", 1)));
    }

    @Test
    void listDictionary() throws Exception {
        String code = "TD" + n;
        // Items can be saved together with the dictionary in a single save call.
        JSONObject dict = ok(post("/base/baseDict/save", obj("dictCode", code, "dictName", "测试字典", "dictType", "LIST", "items", List.of(
                obj("value", "A", "text", "甲", "ordNo", 1), obj("value", "B", "text", "乙", "ordNo", 2)))));
        long dictId = dict.getLong("dictId");
        // an item row without a code, as such saves once wrote, does not stop the next start
        long orphan = System.nanoTime();
        // The item row has no dictionary code; a new ModuleManager is then initialised to rerun
        // the start-up sync, which must not fail on that row, and the row is removed afterwards.
        jdbc.update("insert into base_dict_item (dict_item_id, value, text) values (?, 'X', 'x')", orphan);
        context.getAutowireCapableBeanFactory().initializeBean(new ModuleManager(context, properties), "moduleManager");
        jdbc.update("delete from base_dict_item where dict_item_id = ?", orphan);
        assertThat(this.<JSONArray>ok(get("/base/baseDict/list", "dictType", "LIST")).stream().map(d -> ((JSONObject) d).getString("dictCode"))).contains(code);
        assertThat(this.<JSONObject>ok(get("/base/baseDict/page", "search", code, "embed", 0)).getLong("total")).isEqualTo(1);
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code)))).containsExactly("A", "B");
        assertThat(values(this.<JSONObject>ok(get("/base/baseDict/getByCode", "dictCode", code)).getJSONArray("items"))).containsExactly("A", "B");
        assertThat(this.<JSONObject>ok(get("/base/baseDict/getDictById", "dictId", dictId)).getString("dictCode")).isEqualTo(code);
        assertThat(values(ok(get("/base/baseDict/getDictItemList", "dictCode", code)))).containsExactlyInAnyOrder("A", "B");
        JSONObject all = this.<JSONArray>ok(get("/base/baseDict/getDictData")).stream().map(JSONObject.class::cast)
                .filter(d -> code.equals(d.getString("dictCode"))).findFirst().orElseThrow();
        assertThat(values(all.getJSONArray("items"))).containsExactly("A", "B");
        // The search matches on item text: "乙" finds only B.
        assertThat(values(ok(get("/base/baseDict/listDictItemBySearch", "dictCode", code, "searchKeys", "乙")))).containsExactly("B");

        JSONObject c = item(code, "c", "丙", 0);
        // The value is sent as "c" but is stored upper-case as "C".
        assertThat(c.getString("value")).isEqualTo("C");
        assertThat(this.<JSONObject>ok(get("/base/baseDict/getDictItemById", "dictItemId", c.getLong("dictItemId"))).getLong("dictId")).isEqualTo(dictId);
        // A disabled item drops out of listDictItem, and enabling it brings it back.
        ok(post("/base/baseDict/disabledDicItems", List.of(c)));
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code)))).containsExactly("A", "B");
        ok(post("/base/baseDict/enabledDicItems", List.of(c)));
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code)))).contains("C");
        ok(get("/base/baseDict/deleteDictItem", "dictItemId", c.getLong("dictItemId")));
        assertThat(values(this.<JSONObject>ok(get("/base/baseDict/getByCode", "dictCode", code)).getJSONArray("items"))).containsExactly("A", "B");

        // a renamed code takes its items along
        ok(post("/base/baseDict/save", obj("dictId", dictId, "dictCode", code + "R", "dictName", "改名", "dictType", "LIST")));
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code + "R")))).containsExactly("A", "B");

        ok(get("/base/baseDict/deleteByCode", "dictCode", code + "R"));
        assertThat(jdbc.queryForObject("select count(*) from base_dict_item where dict_code = ?", Long.class, code + "R")).isZero();
        // A second delete of the same code must answer that the dictionary no longer exists.
        assertThat(get("/base/baseDict/deleteByCode", "dictCode", code + "R").getString("msg")).isEqualTo("字典不存在");
    }

    @Test
    void treeDictionary() throws Exception {
        String code = "TT" + n;
        ok(post("/base/baseDict/save", obj("dictCode", code, "dictName", "树形字典", "dictType", "TREE")));
        // Builds the chain R, then C1, then G, with each item the parent of the next.
        JSONObject r = item(code, "R", "根", 0);
        JSONObject c1 = item(code, "C1", "子", r.getLong("dictItemId"));
        JSONObject g = item(code, "G", "孙", c1.getLong("dictItemId"));

        JSONArray tree = ok(get("/base/baseDict/treeDictItemByCode", "dictCode", code));
        // The full tree has one root, with G two levels down.
        assertThat(values(tree)).containsExactly("R");
        assertThat(values(tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children"))).containsExactly("G");
        // The lazy endpoint returns one level at a time, marks nodes that have children, and
        // returns a node's direct children when given its item id.
        JSONArray roots = ok(get("/base/baseDict/treeLoadDictItemByCode", "dictCode", code, "dictType", "TREE"));
        assertThat(values(roots)).containsExactly("R");
        assertThat(roots.getJSONObject(0).getBoolean("hasChild")).isTrue();
        assertThat(values(ok(get("/base/baseDict/treeLoadDictItemByCode", "dictCode", code, "dictType", "TREE", "dictItemId", r.getLong("dictItemId")))))
                .containsExactly("C1");
        // A search for the grandchild returns it inside its ancestor path, starting from the root
        // R.
        JSONArray found = ok(get("/base/baseDict/searchAsyncDictItem", "dictCode", code, "searchKeys", "孙"));
        assertThat(values(found)).containsExactly("R");
        assertThat(values(found.getJSONObject(0).getJSONArray("children"))).containsExactly("C1");
        JSONArray byValue = ok(post("/base/baseDict/getDictDataByDictValue", obj("dictCode", code, "dictItemValue", "C1", "srcDictItems", tree)));
        // Looking up C1 in the given tree returns C1 followed by its descendant G.
        assertThat(values(byValue)).containsExactly("C1", "G");

        // Making G the parent of its own ancestor R is refused.
        assertThat(post("/base/baseDict/saveItem", r.fluentPut("dictItemPid", g.getLong("dictItemId"))).getString("msg"))
                .isEqualTo("父级字典项不能是本身或子节点");
        ok(post("/base/baseDict/disabledDicItems", List.of(c1)));
        // Disabling C1 also hides its descendant G, leaving only R.
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code)))).containsExactly("R");
        // The test expects enabling G to make C1 listed again as well.
        ok(post("/base/baseDict/enabledDicItems", List.of(g.fluentPut("enabled", 0))));
        assertThat(values(ok(get("/base/baseDict/listDictItem", "dictCode", code)))).containsExactlyInAnyOrder("R", "C1", "G");
        // Deleting C1 also removes G, so only R remains in the table.
        ok(get("/base/baseDict/deleteDictItem", "dictItemId", c1.getLong("dictItemId")));
        assertThat(jdbc.queryForList("select value from base_dict_item where dict_code = ?", String.class, code)).containsExactly("R");
    }

    @Test
    void refusalsAndFiles() throws Exception {
        JSONObject embedded = ok(get("/base/baseDict/getByCode", "dictCode", "NewsType"));
        assertThat(embedded.getInteger("embed")).isEqualTo(1);
        embedded.remove("items");
        // items is removed so that only the dictionary fields are saved; a changed embedded
        // dictionary is still refused.
        assertThat(post("/base/baseDict/save", embedded.fluentPut("dictName", "x")).getString("msg")).isEqualTo("内置字典不可修改");
        assertThat(get("/base/baseDict/deleteByCode", "dictCode", "NewsType").getString("msg")).isEqualTo("内置字典不能删除");
        // An item without a dictionary code is refused before anything else is checked.
        assertThat(post("/base/baseDict/saveItem", obj("value", "a", "text", "甲")).getString("msg")).isEqualTo("所属字典编码不能为空");
        String code = "TF" + n;
        ok(post("/base/baseDict/save", obj("dictCode", code, "dictName", "导出", "dictType", "LIST")));
        assertThat(post("/base/baseDict/save", obj("dictCode", code, "dictName", "重复", "dictType", "LIST")).getString("msg"))
                .isEqualTo("字典编码[" + code + "]已存在");

        // The export body is a JSON array of dictionaries; embed = 0 limits it to dictionaries
        // that are not embedded.
        String file = mvc.perform(MockMvcRequestBuilders.get("/base/baseDict/export").param("embed", "0").header("satoken", token))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject exported = JSON.parseArray(file).stream().map(JSONObject.class::cast)
                .filter(d -> code.equals(d.getString("dictCode"))).findFirst().orElseThrow();
        assertThat(exported.getString("dictName")).isEqualTo("导出");

        // a dictionary of the file that exists is updated, a new one added
        String added = "TI" + n;
        JSONObject addedDict = obj("dictCode", added, "dictName", "新增", "dictType", "LIST", "embed", 0);
        // The import updates a dictionary that already exists, matched from the exported row, and
        // adds one that is new.
        ok(post("/base/baseDict/import", obj("fileContent", JSON.toJSONString(List.of(exported.fluentPut("dictName", "导入"), addedDict)))));
        assertThat(this.<JSONObject>ok(get("/base/baseDict/getDictById", "dictId", exported.getLong("dictId"))).getString("dictName")).isEqualTo("导入");
        assertThat(jdbc.queryForObject("select dict_name from base_dict where dict_code = ?", String.class, added)).isEqualTo("新增");
    }
}
