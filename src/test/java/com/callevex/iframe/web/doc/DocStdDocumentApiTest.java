/*
 * Takes a standard document through create, update, search, attachment lookup and delete, inside a
 * fresh directory named with nanoTime. The stdFileCode assigned on the first save must survive a
 * second save of the returned object. An upload tagged with stdFileId, stdFileCode and bizId is
 * what the later detail lookup lists.
 */
package com.callevex.iframe.web.doc;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Standard documents through /stdDocument, with attachments uploaded through /document.
 */
class DocStdDocumentApiTest extends ApiTestBase {

    @Test
    void standardDocuments() throws Exception {
        // The endpoint returns one entry per dictionary item of the given dictCode, so the count
        // query gives the expected size.
        assertThat(get("/stdDocument/listFileType", "dictCode", "OptType").getJSONArray("data"))
                .hasSize(jdbc.queryForObject("select count(*) from base_dict_item where dict_code = 'OptType'", Integer.class));

        String name = "std" + System.nanoTime();
        post("/document/addDir", JSONObject.of("dirName", name));
        // addDir's reply is not read; the new id is looked up by its unique name.
        Long dirId = jdbc.queryForObject("select dir_id from doc_directory where dir_name = ?", Long.class, name);
        JSONObject saved = post("/stdDocument/save", JSONObject.of("stdFileName", name, "stdFileType", "T", "dirId", dirId, "ordNo", 1))
                .getJSONObject("data");
        // The code is generated on the server and starts with STD.
        String code = saved.getString("stdFileCode");
        assertThat(code).startsWith("STD");
        Long stdFileId = saved.getLong("stdFileId");
        // Saving the returned object again, id included, updates the row in place: the code stays
        // the same and only rmk changes.
        saved.put("rmk", "changed");
        assertThat(post("/stdDocument/save", saved).getJSONObject("data").getString("stdFileCode")).isEqualTo(code);
        assertThat(jdbc.queryForObject("select rmk from doc_std_document where std_file_code = ?", String.class, code)).isEqualTo("changed");

        JSONArray rows = get("/stdDocument/pageQueryStdDocFile", "dirId", dirId, "search", name).getJSONObject("data").getJSONArray("rows");
        assertThat(rows).extracting(r -> ((JSONObject) r).getString("stdFileCode")).containsExactly(code);

        long bizId = System.nanoTime();
        // The three parameters tie the upload both to the standard document and to the business
        // record bizId.
        JSONObject uploaded = call(MockMvcRequestBuilders.multipart("/document/upload").file(DocumentApiTest.file("std.txt", "s"))
                .param("bizId", "" + bizId).param("stdFileId", "" + stdFileId).param("stdFileCode", code).header("satoken", token));
        // The detail is looked up by bizId and code and lists the attachments filed under both.
        // The lookup without bizId needs only the code.
        JSONObject detail = get("/stdDocument/getStdDetailByCode", "bizId", bizId, "stdFileCodes", code).getJSONArray("data").getJSONObject(0);
        assertThat(detail.getString("stdFileName")).isEqualTo(name);
        assertThat(detail.getJSONArray("fileList")).extracting(f -> ((JSONObject) f).getLong("fileId")).containsExactly(uploaded.getLong("data"));
        assertThat(get("/stdDocument/getStdInfoWithoutBizId", "stdFileCodes", code).getJSONArray("data").getJSONObject(0).getLong("stdFileId"))
                .isEqualTo(stdFileId);

        assertThat(get("/stdDocument/deleteStdFileId", "stdFileId", stdFileId).getBoolean("success")).isTrue();
        // The count of zero shows the delete removes the row rather than flagging it.
        assertThat(jdbc.queryForObject("select count(*) from doc_std_document where std_file_id = ?", Long.class, stdFileId)).isZero();
    }
}
