/*
 * Checks that operation-logged controller calls leave exactly one base_log_opt row. One test
 * covers a successful parameter lookup and the other a failing delete, and each row is found by a
 * unique value carried in the request.
 */
package com.callevex.iframe.web.base;

import com.callevex.iframe.web.ApiTestBase;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Every @OptLog call writes a base_log_opt row.
 */
class OptLogApiTest extends ApiTestBase {

    @Test
    void optLogCallWritesRow() throws Exception {
        // nanoTime makes the code unique, so the like filter on request_content can only match the
        // row written for this call.
        String code = "T_OPT_" + System.nanoTime();
        get("/base/baseParam/getParamByCode", "paramCode", code);
        assertThat(awaitCount("select count(*) from base_log_opt where request_content like ? and user_id = 1 and successed = 1"
                + " and opt_type = 'SELECT' and opt_title = '根据参数编码查询参数' and java_method = 'BaseParamController.getParamByCode'"
                + " and http_method = 'GET' and request_url = '/base/baseParam/getParamByCode' and response_result like '%\"success\":true%'",
                1, "%" + code + "%")).isEqualTo(1);
    }

    @Test
    void failedCallIsLoggedAsFailed() throws Exception {
        // A negative id, for example -123456789, names no parameter, so the delete fails and its
        // row must be logged with successed = 0.
        long id = -System.nanoTime();
        get("/base/baseParam/deleteById", "id", id);
        assertThat(awaitCount("select count(*) from base_log_opt where request_content like ? and successed = 0"
                + " and opt_type = 'DELETE' and response_result like '%参数不存在%'", 1, "%" + id + "%")).isEqualTo(1);
    }
}
