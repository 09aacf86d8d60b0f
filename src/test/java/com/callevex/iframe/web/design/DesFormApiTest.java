/*
 * Tests the form engine on a freshly synced main model with a linked sub model, using a form
 * config inserted directly into des_form_model. Each test must call makeForm first, because it
 * sets table, formCode and formId. The tests then post values, read them back, list the form items
 * and check validation messages. The mainForm region maps to the main table, and the lines region
 * maps to sub-table rows linked to the main row by main_id.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The form engine through /des/form on a main model with a sub-table.
 */
class DesFormApiTest extends ApiTestBase {

    /**
     * Set by makeForm, so each test works on its own freshly named table and form.
     */
    String table;
    String formCode;
    long formId;

    /**
     * Saves a model and syncs it so its table exists, then returns the generated model code,
     * looked up by db_table.
     */
    String syncedModel(JSONObject model) throws Exception {
        assertThat(post("/des/desDataModel/save", model).getBoolean("success")).isTrue();
        String code = jdbc.queryForObject("select model_code from des_data_model where db_table = ?", String.class, model.getString("dbTable"));
        assertThat(get("/des/desDataModel/sync", "modelCode", code).getBoolean("success")).isTrue();
        return code;
    }

    void makeForm() throws Exception {
        long n = System.nanoTime();
        table = "t_fm_" + n;
        String mainCode = syncedModel(DesDataModelApiTest.model(table, DesDataModelApiTest.column("id", "主键", "ID"),
                Map.of("dbColumn", "name", "columnName", "名称", "columnType", "VARCHAR", "size", 10, "notNull", 1),
                DesDataModelApiTest.column("age", "年龄", "BIGINT"), DesDataModelApiTest.column("price", "价格", "DOUBLE")));
        // main_id links back to the main model, which is how saved lines are tied to the main row;
        // the sub table shares the main table's nanoTime suffix.
        String subCode = syncedModel(DesDataModelApiTest.model("t_fs_" + n, DesDataModelApiTest.column("id", "主键", "ID"),
                Map.of("dbColumn", "main_id", "columnName", "主表", "columnType", "BIGINT", "notNull", 0, "linkModel", mainCode, "linkModelColumn", "id"),
                Map.of("dbColumn", "ref_id", "columnName", "引用", "columnType", "BIGINT", "notNull", 0, "linkModel", "OTHER", "linkModelColumn", "id"),
                DesDataModelApiTest.column("item", "明细", "VARCHAR")));
        // Two regions: FormContent binds Name, Age and Price to main model columns and adds a
        // Divider that carries no data, and FormSubTable binds Item to the sub model.
        JSONObject config = JSONObject.of("mainDataModel", mainCode, "items", List.of(
                Map.of("id", "r1", "component", "FormContent", "name", "mainForm", "items", List.of(
                        Map.of("id", "c1", "component", "Input", "name", "Name", "dataItem", true),
                        Map.of("id", "c2", "component", "Number", "name", "Age", "dataItem", true),
                        Map.of("id", "c5", "component", "Number", "name", "Price", "dataItem", true),
                        Map.of("id", "c3", "component", "Divider", "name", "line", "dataItem", false))),
                Map.of("id", "r2", "component", "FormSubTable", "name", "lines", "attr", Map.of("dataModelCode", subCode),
                        "items", List.of(Map.of("id", "c4", "component", "Input", "name", "Item", "dataItem", true)))));
        // The nanoTime value serves as both the form id and the code suffix; the insert copies
        // model_id from the main model, looked up by its code.
        formId = n;
        formCode = "FORM" + n;
        jdbc.update("insert into des_form_model (form_id, model_id, form_code, form_name, custom, config_json) "
                + "select ?, model_id, ?, ?, 0, ? from des_data_model where model_code = ?", formId, formCode, "表单" + n, config.toString(), mainCode);
    }

    @Test
    void saveAndQueryForm() throws Exception {
        makeForm();
        // Values are keyed first by region name and then by item name, and lines is a list with
        // one map per sub-table row.
        JSONObject saved = post("/des/form/save/" + formCode, Map.of("mainForm", Map.of("Name", "张三", "Age", 30, "Price", 12),
                "lines", List.of(Map.of("Item", "甲"), Map.of("Item", "乙"))));
        assertThat(saved.getBoolean("success")).as(saved.toString()).isTrue();
        long id = jdbc.queryForObject("select id from " + table + " where name = '张三' and age = 30 and price = 12", Long.class);
        // The sub table name is rebuilt from the same suffix, with t_fm_ swapped for t_fs_.
        assertThat(jdbc.queryForList("select item from t_fs_" + table.substring(5) + " where main_id = ? order by item", String.class, id))
                .containsExactly("乙", "甲");

        JSONObject data = get("/des/form/query/" + formCode, "id", id).getJSONObject("data");
        assertThat(data.getJSONObject("mainForm")).containsEntry("Name", "张三").containsEntry("Age", 30);
        assertThat(data.getJSONArray("lines")).extracting(r -> ((JSONObject) r).getString("Item")).containsExactlyInAnyOrder("甲", "乙");
        assertThat(get("/des/form/getById/" + formCode, "id", id).getBoolean("success")).isTrue();

        JSONArray regions = get("/des/form/getFormItems/" + formCode).getJSONArray("data");
        assertThat(regions).extracting(r -> ((JSONObject) r).getString("name")).containsExactly("mainForm", "lines");
        // Item types come from the model columns, and the Divider is absent because it is not a
        // data item.
        assertThat(regions.getJSONObject(0).getJSONArray("items")).extracting(i -> ((JSONObject) i).getString("type")).containsExactly("VARCHAR", "BIGINT", "DOUBLE");
        // mainForm=true limits the list to the main region.
        assertThat(get("/des/form/getFormItems/" + formCode, "mainForm", true).getJSONArray("data")).hasSize(1);

        get("/base/baseCacheMonitor/reloadTransCache");
        assertThat(get("/des/form/echo", "echoCode", "DesFormModel", "value", formId).getString("data")).isEqualTo("表单" + formId);
    }

    @Test
    void invalidValuesAreRefused() throws Exception {
        makeForm();
        // Each invalid save names the failing item and the reason: Age is not an integer, Name
        // exceeds size 10, Item is not a string, and Name is missing while notNull is 1.
        assertThat(post("/des/form/save/" + formCode, Map.of("mainForm", Map.of("Name", "张三", "Age", "三十"))).getString("msg"))
                .isEqualTo("校验表单值[Age]失败，原因是：必须是整数");
        assertThat(post("/des/form/save/" + formCode, Map.of("mainForm", Map.of("Name", "名字太长了超过了十个字符"))).getString("msg"))
                .isEqualTo("校验表单值[Name]失败，原因是：长度不能大于10");
        assertThat(post("/des/form/save/" + formCode, Map.of("lines", List.of(Map.of("Item", 5)))).getString("msg"))
                .isEqualTo("校验表单值[Item]失败，原因是：必须是字符串");
        assertThat(post("/des/form/save/" + formCode, Map.of("mainForm", Map.of("Age", 3))).getString("msg"))
                .isEqualTo("校验表单值[Name]失败，原因是：不能为null");
        // None of the refused saves left a row in the main table.
        assertThat(jdbc.queryForObject("select count(*) from " + table, Long.class)).isZero();

        assertThat(post("/des/form/save/NO_FORM", Map.of()).getString("msg")).isEqualTo("表单不存在,表单编码[NO_FORM]");
        // With custom = 1, the save returns an empty data array, and getFormItems lists every main
        // model column by column code, Id included, instead of the config's items.
        jdbc.update("update des_form_model set custom = 1 where form_id = ?", formId);
        assertThat(post("/des/form/save/" + formCode, Map.of("mainForm", Map.of("Name", "x"))).getJSONArray("data")).isEmpty();
        assertThat(get("/des/form/getFormItems/" + formCode).getJSONArray("data").getJSONObject(0).getJSONArray("items"))
                .extracting(i -> ((JSONObject) i).getString("name")).containsExactly("Id", "Name", "Age", "Price");
    }
}
