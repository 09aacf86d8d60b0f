/*
 * Covers the data-model designer API against the live database. This includes saving models with
 * columns, paging and history, and syncing a model to a real table and then altering or renaming
 * it. It also covers importing tables and views, exporting and re-importing a JSON file, the
 * designer lookups, code generation into a zip, the translation cache, and the refused cases. The
 * static builders model, column and idName produce request bodies that DesFormApiTest also uses.
 * Each test makes its table name unique with System.nanoTime, finds the model id by db_table
 * through JDBC, and reads information_schema to see what sync did to the schema.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Data models through /des/desDataModel.
 */
class DesDataModelApiTest extends ApiTestBase {

    /**
     * Injected so translationCache can inspect the cache directly after a model is saved and
     * deleted.
     */
    @Autowired
    EasyTransDicCacheService transCache;

    /**
     * Builds one column with notNull 0; Map.of is immutable and rejects null values, so callers
     * needing extra keys such as dictCode or linkModel write their own Map.of.
     */
    static Map<String, Object> column(String dbColumn, String name, String type) {
        return Map.of("dbColumn", dbColumn, "columnName", name, "columnType", type, "notNull", 0);
    }

    /**
     * Wraps the columns in an unsynced TABLE model named after the table; passing no columns gives
     * an empty list, which the save refuses.
     */
    static JSONObject model(String table, Object... columns) {
        return JSONObject.of("modelName", "模型" + table, "dbTable", table, "modelType", "TABLE", "synced", 0,
                "columns", List.of(columns));
    }

    /**
     * The smallest usable model: an ID key column plus a VARCHAR name.
     */
    static JSONObject idName(String table) {
        return model(table, column("id", "主键", "ID"), column("name", "名称", "VARCHAR"));
    }

    /**
     * Fails the test with the full response text if the save did not succeed. It then reloads the
     * model by id so callers see server-filled fields such as modelId, modelCode and column codes.
     */
    protected JSONObject saveModel(JSONObject model) throws Exception {
        JSONObject result = post("/des/desDataModel/save", model);
        assertThat(result.getBoolean("success")).as(result.toString()).isTrue();
        return get("/des/desDataModel/getById", "id", modelId(model.getString("dbTable"))).getJSONObject("data");
    }

    /**
     * queryForObject throws when no row or more than one row matches, so each db_table must belong
     * to exactly one model.
     */
    protected long modelId(String table) {
        return jdbc.queryForObject("select model_id from des_data_model where db_table = ?", Long.class, table);
    }

    @Test
    void crudAndHistory() throws Exception {
        String table = "t_dm_" + System.nanoTime();
        JSONObject saved = saveModel(idName(table));
        // The model code is derived from the table name, so t_dm_12345 gives TDm12345;
        // substring(5) drops the five characters of t_dm_.
        assertThat(saved.getString("modelCode")).isEqualTo("TDm" + table.substring(5));
        assertThat(saved.getJSONArray("columns")).extracting(c -> ((JSONObject) c).getString("columnCode")).containsExactly("Id", "Name");
        // A second model for the same db_table is refused as already existing.
        assertThat(post("/des/desDataModel/save", idName(table)).getString("msg")).contains("已经存在");

        JSONArray rows = get("/des/desDataModel/page", "searchKey", table, "current", 1, "size", 10).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).hasSize(1);
        assertThat(get("/des/desDataModel/list", "searchKey", table).getJSONArray("data")).hasSize(1);

        // Renaming the model and adding an age column must leave one history entry that still
        // holds the previous two columns.
        saved.put("modelName", "改名");
        saved.put("columns", List.of(column("id", "主键", "ID"), column("name", "名称", "VARCHAR"), column("age", "年龄", "BIGINT")));
        assertThat(post("/des/desDataModel/save", saved).getBoolean("success")).isTrue();
        JSONArray his = get("/des/desDataModel/listHis", "modelId", saved.getLong("modelId")).getJSONArray("data");
        assertThat(his).hasSize(1);
        assertThat(his.getJSONObject(0).getJSONArray("columns")).hasSize(2);
        assertThat(jdbc.queryForObject("select model_name from des_data_model where db_table = ?", String.class, table)).isEqualTo("改名");

        assertThat(get("/des/desDataModel/getEmbedColumns").getJSONArray("data"))
                .extracting(c -> ((JSONObject) c).getString("columnCode")).contains("createTime", "modifyBy");

        get("/des/desDataModel/deleteById", "id", saved.getLong("modelId"));
        assertThat(jdbc.queryForObject("select count(*) from des_data_model where db_table = ?", Long.class, table)).isZero();
    }

    @Test
    void syncCreatesThenAltersTable() throws Exception {
        String table = "t_sync_" + System.nanoTime();
        JSONObject saved = saveModel(model(table, column("id", "主键", "ID"), column("name", "名称", "VARCHAR"),
                column("org_id", "机构", "FOREIGN_KEY"), column("sex", "性别", "DICT")));
        String code = saved.getString("modelCode");
        assertThat(get("/des/desDataModel/sync", "modelCode", code).getBoolean("success")).isTrue();
        // Reads the real column types in column order, showing that ID and FOREIGN_KEY became
        // bigint, and VARCHAR and DICT became character varying.
        assertThat(jdbc.queryForList("select column_name || ':' || data_type from information_schema.columns where table_name = ? order by ordinal_position",
                String.class, table)).containsExactly("id:bigint", "name:character varying", "org_id:bigint", "sex:character varying");
        // Syncing again with nothing changed is refused with the already-synced message.
        assertThat(get("/des/desDataModel/sync", "modelCode", code).getString("msg")).isEqualTo("模型已经同步，无需再次同步");

        JSONObject synced = get("/des/desDataModel/getById", "id", saved.getLong("modelId")).getJSONObject("data");
        assertThat(synced.getInteger("synced")).isEqualTo(1);
        List<Object> columns = new ArrayList<>(synced.getJSONArray("columns"));
        columns.add(column("age", "年龄", "BIGINT"));
        synced.put("columns", columns);
        assertThat(post("/des/desDataModel/save", synced).getBoolean("success")).isTrue();
        // the new column is renamed before it is synced
        JSONObject unsynced = get("/des/desDataModel/getById", "id", saved.getLong("modelId")).getJSONObject("data");
        // Index 4 is the new age column, after id, name, org_id and sex; because it is renamed
        // before the sync, only years reaches the table.
        unsynced.getJSONArray("columns").getJSONObject(4).put("dbColumn", "years");
        assertThat(post("/des/desDataModel/save", unsynced).getBoolean("success")).isTrue();
        assertThat(get("/des/desDataModel/sync", "modelCode", code).getBoolean("success")).isTrue();
        assertThat(columnsOf(table)).containsExactly("id", "name", "org_id", "sex", "years");

        // Index 1 is the first sync, with create table, and index 0 the later one, with years, so
        // sync records come back newest first.
        JSONArray syncs = get("/des/desDataModel/listSync", "modelId", saved.getLong("modelId")).getJSONArray("data");
        assertThat(syncs).hasSize(2);
        assertThat(syncs.getJSONObject(1).getJSONArray("syncSqlList").toString()).containsIgnoringCase("create table");
        assertThat(syncs.getJSONObject(0).getJSONArray("syncSqlList").toString()).containsIgnoringCase("years");

        // Changing dbTable and syncing moves the table: the old name has no columns left and the
        // new name has all five.
        JSONObject renamed = get("/des/desDataModel/getById", "id", saved.getLong("modelId")).getJSONObject("data");
        renamed.put("dbTable", table + "_r");
        assertThat(post("/des/desDataModel/save", renamed).getBoolean("success")).isTrue();
        assertThat(get("/des/desDataModel/sync", "modelCode", code).getBoolean("success")).isTrue();
        assertThat(columnsOf(table)).isEmpty();
        assertThat(columnsOf(table + "_r")).containsExactly("id", "name", "org_id", "sex", "years");

        get("/des/desDataModel/deleteByIds", "ids", saved.getLong("modelId"), "removeTable", "yes");
        assertThat(jdbc.queryForObject("select count(*) from information_schema.tables where table_name = ?", Long.class, table + "_r")).isZero();
    }

    List<String> columnsOf(String table) {
        return jdbc.queryForList("select column_name from information_schema.columns where table_name = ? order by ordinal_position", String.class, table);
    }

    @Test
    void importFromDatabase() throws Exception {
        String table = "t_imp_" + System.nanoTime();
        // Creates a table, a column comment and a view directly in the database, so import has
        // real schema to read.
        jdbc.execute("create table " + table + " (id bigint primary key, title varchar(50) not null, price numeric(10,2), create_time timestamp)");
        jdbc.execute("comment on column " + table + ".title is '标题'");
        jdbc.execute("create view v_" + table + " as select id, title from " + table);

        JSONArray all = get("/des/desDataModel/listQueryDBTableAndView").getJSONArray("data");
        // Each entry is rendered as type:name, and the view must appear as VIEW only, never also
        // as TABLE.
        assertThat(all).extracting(t -> ((JSONObject) t).getString("type") + ":" + ((JSONObject) t).getString("name"))
                .contains("TABLE:" + table, "VIEW:v_" + table).doesNotContain("TABLE:v_" + table);

        assertThat(get("/des/desDataModel/import", "type", "TABLE", "name", table, "modelName", "导入表").getBoolean("success")).isTrue();
        JSONObject model = get("/des/desDataModel/getById", "id", modelId(table)).getJSONObject("data");
        assertThat(model.getInteger("synced")).isEqualTo(1);
        JSONArray columns = model.getJSONArray("columns");
        assertThat(columns).extracting(c -> ((JSONObject) c).getString("dbColumn")).containsExactly("id", "title", "price", "create_time");
        // Import carries schema details across: the primary key sets isPk, and the comment becomes
        // columnName. Not null sets notNull 1, numeric(10,2) becomes DOUBLE with scale 2, and
        // create_time is marked embed 1.
        assertThat(columns.getJSONObject(0).getInteger("isPk")).isEqualTo(1);
        assertThat(columns.getJSONObject(1)).containsEntry("columnName", "标题").containsEntry("columnType", "VARCHAR").containsEntry("notNull", 1);
        assertThat(columns.getJSONObject(2)).containsEntry("columnType", "DOUBLE").containsEntry("scale", 2);
        assertThat(columns.getJSONObject(3)).containsEntry("embed", 1);
        // Once a table has been imported, its list entry also carries the new modelCode.
        assertThat(get("/des/desDataModel/listQueryDBTableAndView").getJSONArray("data"))
                .contains(JSONObject.of("type", "TABLE", "name", table, "modelCode", model.getString("modelCode")));

        assertThat(get("/des/desDataModel/import", "type", "VIEW", "name", "v_" + table, "modelName", "导入视图").getBoolean("success")).isTrue();
        assertThat(get("/des/desDataModel/getById", "id", modelId("v_" + table)).getJSONObject("data").getJSONArray("columns")).hasSize(2);
        // Importing a table that already has a model is refused.
        assertThat(get("/des/desDataModel/import", "type", "TABLE", "name", table, "modelName", "再导入").getString("msg")).contains("已经存在");
    }

    @Test
    void exportThenImportFile() throws Exception {
        String table = "t_exp_" + System.nanoTime();
        saveModel(idName(table));
        long id = modelId(table);
        // Performed directly so the Content-Disposition header can be read; the body is a JSON
        // array of the exported models.
        MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.get("/des/desDataModel/export")
                .param("ids", String.valueOf(id)).header("satoken", token)).andReturn().getResponse();
        assertThat(response.getHeader("Content-Disposition")).contains("dataModel-");
        String file = response.getContentAsString(StandardCharsets.UTF_8);
        assertThat(JSON.parseArray(file).getJSONObject(0).getString("dbTable")).isEqualTo(table);

        get("/des/desDataModel/deleteById", "id", id);
        assertThat(post("/des/desDataModel/importFromFile", Map.of("fileContent", file)).getBoolean("success")).isTrue();
        JSONObject imported = get("/des/desDataModel/getById", "id", modelId(table)).getJSONObject("data");
        assertThat(imported.getJSONArray("columns")).hasSize(2);
        assertThat(imported.getString("modelName")).isEqualTo("模型" + table);
    }

    @Test
    void designerHelpers() throws Exception {
        String main = "t_main_" + System.nanoTime();
        String sub = "t_sub_" + System.nanoTime();
        // The main model has a dictionary column and an embedded create_time; the sub model points
        // at main through a FOREIGN_KEY column with linkModel.
        JSONObject created = saveModel(model(main, column("id", "主键", "ID"),
                Map.of("dbColumn", "flag", "columnName", "标志", "columnType", "DICT", "dictCode", "YesNo"),
                Map.of("dbColumn", "create_time", "columnName", "创建时间", "columnType", "DATETIME", "embed", 1)));
        String mainCode = created.getString("modelCode");
        saveModel(model(sub, column("id", "主键", "ID"),
                Map.of("dbColumn", "main_id", "columnName", "主表", "columnType", "FOREIGN_KEY", "linkModel", mainCode, "linkModelColumn", "id")));

        // Both column lookups leave out the embedded create_time, so only id and flag come back.
        assertThat(get("/des/desDataModel/getDataModelColumnByModelCode", "modelCode", mainCode).getJSONArray("data"))
                .extracting(c -> ((JSONObject) c).getString("dbColumn")).containsExactly("id", "flag");
        assertThat(get("/des/desDataModel/getDataModelColumnByModelId", "modelId", created.getLong("modelId")).getJSONArray("data")).hasSize(2);
        // The link lookup returns the models whose columns point at the given model, here only the
        // sub table.
        assertThat(get("/des/desDataModel/getLinkModelByModelCode", "modelCode", mainCode).getJSONArray("data"))
                .extracting(m -> ((JSONObject) m).getString("dbTable")).containsExactly(sub);
        assertThat(get("/des/desDataModel/getDictListByModelCode", "modelCode", mainCode).getJSONArray("data"))
                .extracting(d -> ((JSONObject) d).getString("dictCode")).containsExactly("YesNo");
    }

    @Test
    void generateCode() throws Exception {
        String table = "t_gen_" + System.nanoTime();
        String code = saveModel(idName(table)).getString("modelCode");
        // Generation returns a zip, which is unpacked into a map from entry path to UTF-8 text.
        byte[] zip = mvc.perform(MockMvcRequestBuilders.post("/des/desDataModel/generate").header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(Map.of("modelName", "生成", "modelCode", code,
                        "genPageType", "TREE_TABLE", "packageName", "com.demo", "frontPath", "views/demo"))))
                .andReturn().getResponse().getContentAsByteArray();
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // getNextEntry moves to the next entry, and readAllBytes stops at the end of that
            // entry.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertThat(files.get("java/com/demo/entity/" + code + ".java")).contains("@TableName(\"" + table + "\")", "private Long id;", "private String name;");
        assertThat(files).containsKeys("java/com/demo/controller/" + code + "Controller.java", "java/com/demo/service/" + code + "Service.java",
                "java/com/demo/mapper/" + code + "Mapper.java");
        // The front-end folder uses the model code with its first letter lowercased, for example
        // TGen123 becomes tGen123.
        String varName = Character.toLowerCase(code.charAt(0)) + code.substring(1);
        assertThat(files.get("views/demo/" + varName + "/index.vue")).contains("el-tree", "prop=\"name\"");
    }

    @Test
    void translationCache() throws Exception {
        String table = "t_tc_" + System.nanoTime();
        JSONObject model = idName(table);
        // cacheJson enables a list cache labelled by the name column, so an id translates to that
        // row's name.
        model.put("cacheJson", "{\"list\":{\"enable\":true,\"labelColumn\":\"name\"}}");
        String code = saveModel(model).getString("modelCode");
        get("/des/desDataModel/sync", "modelCode", code);
        // The row is inserted after sync, straight into the real table, and the cache is checked
        // only after the following save.
        jdbc.update("insert into " + table + " (id, name) values (?, ?)", 7L, "七号");

        JSONObject saved = get("/des/desDataModel/getById", "id", modelId(table)).getJSONObject("data");
        assertThat(post("/des/desDataModel/save", saved).getBoolean("success")).isTrue();
        assertThat(transCache.isTableCache(code)).isTrue();
        assertThat(transCache.transOne(code, "7", false)).isEqualTo("七号");

        get("/des/desDataModel/deleteById", "id", saved.getLong("modelId"), "removeTable", "yes");
        assertThat(transCache.isTableCache(code)).isFalse();
        assertThat(transCache.getTransKeyValue("GROUP::" + code, "7")).isNull();
        assertThat(jdbc.queryForObject("select count(*) from information_schema.tables where table_name = ?", Long.class, table)).isZero();
    }

    @Test
    void refusals() throws Exception {
        String table = "t_ref_" + System.nanoTime();
        // A model with no columns is refused before anything is stored.
        assertThat(post("/des/desDataModel/save", model(table)).getString("msg")).contains("缺少字段信息");
        saveModel(idName(table));
        long id = modelId(table);
        // Setting embed = 1 directly marks the model as internal, which the sync, the save and
        // both delete endpoints then refuse.
        jdbc.update("update des_data_model set embed = 1 where model_id = ?", id);
        JSONObject embedded = get("/des/desDataModel/getById", "id", id).getJSONObject("data");
        assertThat(get("/des/desDataModel/sync", "modelCode", embedded.getString("modelCode")).getString("msg")).isEqualTo("内部模型表不允许同步！");
        assertThat(post("/des/desDataModel/save", embedded).getString("msg")).contains("不允许修改");
        assertThat(get("/des/desDataModel/deleteById", "id", id).getString("msg")).contains("不允许删除");
        assertThat(get("/des/desDataModel/deleteByIds", "ids", String.valueOf(id)).getString("msg")).contains("不允许删除");
        assertThat(get("/des/desDataModel/sync", "modelCode", "NoSuchModel").getString("msg")).isEqualTo("模型编码不存在: NoSuchModel");

        String kept = "t_keep_" + System.nanoTime();
        saveModel(idName(kept));
        get("/des/desDataModel/sync", "modelCode", get("/des/desDataModel/getById", "id", modelId(kept)).getJSONObject("data").getString("modelCode"));
        get("/des/desDataModel/deleteByIds", "ids", String.valueOf(modelId(kept)), "removeTable", "no");
        assertThat(jdbc.queryForObject("select count(*) from des_data_model where db_table = ?", Long.class, kept)).isZero();
        assertThat(columnsOf(kept)).containsExactly("id", "name");
    }
}
