/*
 * Drives the serial-number template API end to end. A template is saved, then looked up by name to
 * get its generated code and id. Numbers are generated from it, and the counters, records and
 * resets are checked against both the responses and the des_biz_sn tables. The second test covers
 * per-prefix counters, the template code surviving an update, and the refusals for a full counter,
 * an unknown code, a bad digit count and an unknown ref.
 */
package com.callevex.iframe.web.design;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Serial numbers through /des/bizSn.
 */
class BizSnApiTest extends ApiTestBase {

    @Test
    void generateAndReset() throws Exception {
        String name = "T_SN_" + System.nanoTime();
        assertThat(post("/des/bizSn/saveBizSN", Map.of("templateName", name, "snRule", "TIME", "snPrefix", "BZ",
                "snTimeFormat", "DAY", "snDigit", 3)).getBoolean("success")).isTrue();
        assertThat(get("/des/bizSn/queryBizSNList").getJSONArray("data"))
                .extracting(s -> ((JSONObject) s).getString("templateName")).contains(name);
        JSONArray rows = get("/des/bizSn/pageQueryBizSN", "search", name).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).hasSize(1);
        String code = rows.getJSONObject(0).getString("templateCode");
        long id = rows.getJSONObject(0).getLongValue("bizSnId");
        assertThat(code).startsWith("SN");
        assertThat(get("/des/bizSn/pageQueryBizSN").getJSONObject("data").getJSONArray("rows")).isNotEmpty();

        // With prefix BZ, format DAY and snDigit 3, each number is BZ, then today's yyyyMMdd, then
        // the counter zero-padded to three digits, so the first two calls give 001 and 002.
        String day = DateUtil.format(new Date(), "yyyyMMdd");
        assertThat(generate(code, null)).isEqualTo("BZ" + day + "001");
        assertThat(generate(code, null)).isEqualTo("BZ" + day + "002");

        // Both calls share one prefix value, so there is a single counter row and its curSn is 2
        // after two numbers.
        JSONArray refs = get("/des/bizSn/pageQueryRef", "bizSnId", id).getJSONObject("data").getJSONArray("rows");
        assertThat(refs).hasSize(1);
        assertThat(refs.getJSONObject(0).getIntValue("curSn")).isEqualTo(2);
        // Records come back newest first, so 002 precedes 001.
        assertThat(get("/des/bizSn/pageQueryRecord", "bizSnId", id).getJSONObject("data").getJSONArray("rows"))
                .extracting(r -> ((JSONObject) r).getString("sn")).containsExactly("BZ" + day + "002", "BZ" + day + "001");

        // After the reset, the next number restarts at 001 and reset_info holds one entry for this
        // reset.
        assertThat(get("/des/bizSn/reset", "bizSnRefId", refs.getJSONObject(0).getLong("bizSnRefId")).getBoolean("success")).isTrue();
        assertThat(generate(code, null)).isEqualTo("BZ" + day + "001");
        String resetInfo = jdbc.queryForObject("select reset_info from des_biz_sn_ref where biz_sn_id = ?", String.class, id);
        assertThat(JSONArray.parse(resetInfo)).hasSize(1);

        assertThat(get("/des/bizSn/deleteBizSN", "bizSNId", id).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from des_biz_sn where biz_sn_id = ?", Long.class, id)).isZero();
    }

    @Test
    void prefixCountersAndLimits() throws Exception {
        String name = "T_SNP_" + System.nanoTime();
        // The {param} placeholder in the prefix takes the param value, so A and B each get their
        // own counter row, and each starts at 01 with two digits.
        post("/des/bizSn/saveBizSN", Map.of("templateName", name, "snRule", "PREFIX_TIME", "snPrefix", "{param}-",
                "snTimeFormat", "NONE", "snDigit", 2));
        Map<String, Object> row = jdbc.queryForMap("select biz_sn_id, template_code from des_biz_sn where template_name = ?", name);
        String code = (String) row.get("template_code");
        assertThat(generate(code, "A")).isEqualTo("A-01");
        assertThat(generate(code, "A")).isEqualTo("A-02");
        assertThat(generate(code, "B")).isEqualTo("B-01");
        assertThat(jdbc.queryForObject("select count(*) from des_biz_sn_ref where biz_sn_id = ?", Long.class, row.get("biz_sn_id")))
                .isEqualTo(2);

        // an update keeps the template code
        post("/des/bizSn/saveBizSN", Map.of("bizSnId", row.get("biz_sn_id"), "templateCode", "OTHER", "templateName", name,
                "snRule", "PREFIX_TIME", "snPrefix", "{param}-", "snTimeFormat", "NONE", "snDigit", 2));
        assertThat(jdbc.queryForObject("select template_code from des_biz_sn where biz_sn_id = ?", String.class, row.get("biz_sn_id")))
                .isEqualTo(code);

        // the counter is full: refused, and the counter stays where it was
        jdbc.update("update des_biz_sn_ref set cur_sn = 99 where biz_sn_id = ? and sn_prefix_value = 'B-'", row.get("biz_sn_id"));
        assertThat(generate(code, "B")).contains("流水号已达到最大序号[99]");
        assertThat(jdbc.queryForObject("select cur_sn from des_biz_sn_ref where biz_sn_id = ? and sn_prefix_value = 'B-'",
                Integer.class, row.get("biz_sn_id"))).isEqualTo(99);

        assertThat(generate("NO_SUCH_" + name, "A")).contains("不存在");
        // A digit count of 11 is refused, and the rejected value appears in the message.
        JSONObject badDigit = post("/des/bizSn/saveBizSN", Map.of("templateName", name + "X", "snRule", "TIME",
                "snTimeFormat", "NONE", "snDigit", 11));
        assertThat(badDigit.getBoolean("success")).isFalse();
        assertThat(badDigit.getString("msg")).contains("非法的流水位数:11");
        assertThat(get("/des/bizSn/reset", "bizSnRefId", -1).getString("msg")).contains("不存在");
    }

    /**
     * Builds the request by hand so the raw body can be compared as text, error messages included;
     * param is sent only when it is not null, as the TIME rule needs none.
     */
    private String generate(String code, String param) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get("/des/bizSn/generate").param("code", code)
                .header("satoken", token);
        if (param != null) {
            request.param("param", param);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
