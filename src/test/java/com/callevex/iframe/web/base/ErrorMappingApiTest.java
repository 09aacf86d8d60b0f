/*
 * Checks that failures inside controllers come back as JSON results with success false and a
 * message instead of raw errors. One case is a business error whose text names the missing file.
 * The other cases are malformed requests that map either to a field-validation message or to a
 * generic request-error message.
 */
package com.callevex.iframe.web.base;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Exceptions reach the client as JsonResults.
 */
class ErrorMappingApiTest extends ApiTestBase {

    @Test
    void bizExceptionKeepsItsText() throws Exception {
        // The nanoTime part yields a path that cannot already exist, so the download must fail;
        // the file parameter is sent Base64-encoded.
        String path = "/nowhere/" + System.nanoTime() + ".log";
        JSONObject result = get("/base/onlinelog/download", "file", Base64.encode(path));
        assertThat(result.getBoolean("success")).isFalse();
        assertThat(result.getString("msg")).isEqualTo("file[" + path + "]文件未找到");
    }

    @Test
    void requestErrors() throws Exception {
        assertThat(get("/base/baseParam/deleteById").getString("msg")).isEqualTo("用户ID不能为空");
        // A POST with no body yields the generic request-error message, while the GET above gets
        // the validation message.
        assertThat(call(MockMvcRequestBuilders.post("/base/baseParam/deleteById").header("satoken", token)).getString("msg")).isEqualTo("请求异常");
        assertThat(call(MockMvcRequestBuilders.post("/base/baseParam/save").header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON)).getString("msg")).isEqualTo("请求异常");
        // An empty JSON object gets through request parsing and reaches field validation, so the
        // reply is the missing-code message rather than the generic one.
        assertThat(post("/base/baseParam/save", new JSONObject()).getString("msg")).isEqualTo("参数编码不能为空");
    }
}
