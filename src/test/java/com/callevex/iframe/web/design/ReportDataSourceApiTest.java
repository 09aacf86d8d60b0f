/*
 * Seeds two jimu_report rows: a source report named "数据源表" and a target report. Each gets one data
 * source, both with the same display name, and the source's data source also gets two fields and a
 * parameter. The test then checks that the page listing finds only the source's data source and
 * that copying it into the target clones its fields and parameters. A nanoTime suffix keeps ids
 * apart between runs.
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
 * Report data sources through /des/desReportDataSource: the data sources of the report named
 * "数据源表" are listed and copied into another report.
 */
class ReportDataSourceApiTest extends ApiTestBase {

    @Test
    void listAndCopyIntoReport() throws Exception {
        String n = String.valueOf(System.nanoTime());
        // Only the S row carries the name 数据源表; the T row is the copy target.
        jdbc.update("insert into jimu_report (id, name) values (?, '数据源表'), (?, 'other')", "S" + n, "T" + n);
        // Both data sources share db_ch_name, so the search key matches both, and the listing has
        // to exclude E because of the report it belongs to.
        jdbc.update("insert into jimu_report_db (id, jimu_report_id, db_code, db_ch_name, db_dyn_sql) values (?, ?, 'c1', ?, 'select 1'), (?, ?, 'c2', ?, 'select 2')",
                "D" + n, "S" + n, "用户源" + n, "E" + n, "T" + n, "用户源" + n);
        jdbc.update("insert into jimu_report_db_field (id, jimu_report_db_id, field_name, order_num) values (?, ?, 'a', 1), (?, ?, 'b', 2)",
                "F" + n, "D" + n, "G" + n, "D" + n);
        // Parameters link to their data source through jimu_report_head_id, which here holds the
        // data source id D.
        jdbc.update("insert into jimu_report_db_param (id, jimu_report_head_id, param_name, order_num) values (?, ?, 'p', 1)", "P" + n, "D" + n);

        // only the data sources of the data-source report are listed
        JSONArray rows = get("/des/desReportDataSource/page", "searchKeys", "用户源" + n).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).extracting(r -> ((JSONObject) r).getString("id")).containsExactly("D" + n);

        // The request lists the data source ids to copy and the report that receives them.
        assertThat(post("/des/desReportDataSource/addDataSource", Map.of("ids", List.of("D" + n), "jimuReportId", "T" + n))
                .getBoolean("success")).isTrue();
        Map<String, Object> copy = jdbc.queryForMap("select * from jimu_report_db where jimu_report_id = ? and db_code = 'c1'", "T" + n);
        // The copy gets a new id, and the fields and parameters below are re-linked to that id,
        // with the fields kept in order_num order.
        assertThat(copy.get("id")).isNotEqualTo("D" + n);
        assertThat(copy.get("db_dyn_sql")).isEqualTo("select 1");
        assertThat(jdbc.queryForList("select field_name from jimu_report_db_field where jimu_report_db_id = ? order by order_num",
                String.class, copy.get("id"))).containsExactly("a", "b");
        assertThat(jdbc.queryForList("select param_name from jimu_report_db_param where jimu_report_head_id = ?",
                String.class, copy.get("id"))).containsExactly("p");
        // the source keeps its own fields
        assertThat(jdbc.queryForObject("select count(*) from jimu_report_db_field where jimu_report_db_id = ?", Long.class, "D" + n))
                .isEqualTo(2);
    }
}
