/*
 * Drives the export template endpoints end to end. It uploads a generated .docx and .xlsx that
 * hold the placeholder {{orgMap.org_name}} and saves both as templates whose SQL data source "org"
 * reads base_org by #{primaryKey}. It then calls each export variant and opens the returned ZIP,
 * Word or Excel bytes to check the rendered organisation name. A second test checks the message
 * returned when the data source SQL fails. Rows and codes carry a System.nanoTime() suffix so
 * repeated runs against the same database do not clash.
 */
package com.callevex.iframe.web.design;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.design.service.DesExportTemplateService;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Export templates through /des/desExportTemplate: a Word and an Excel template, stored through the
 * document service, rendered with the rows of their SQL data source.
 */
class ExportTemplateApiTest extends ApiTestBase {

    /**
     * Every endpoint path is appended to this prefix, so it keeps its trailing slash.
     */
    private static final String URL = "/des/desExportTemplate/";

    @Autowired
    private DesExportTemplateService exportTemplateService;

    @Autowired
    private EasyTransDicCacheService transCacheService;

    @Test
    void manageAndRender() throws Exception {
        // a and b are two consecutive ids taken from the timestamp. They serve both as org_id keys
        // in base_org and as the primaryKey the exports feed to the SQL data source.
        long n = System.nanoTime();
        long a = n;
        long b = n + 1;
        jdbc.update("insert into base_org (org_id, org_code, org_name) values (?, ?, ?), (?, ?, ?)", a, "EA" + n, "机构甲" + n, b, "EB" + n, "机构乙" + n);
        // The template refers to this data source, coded "org", as orgMap. So {{orgMap.org_name}}
        // renders the org_name column of the row that #{primaryKey} selects.
        String dataSource = JSON.toJSONString(List.of(Map.of("code", "org", "name", "机构", "type", "SQL",
                "config", Map.of("sql", "select org_name, org_code from base_org where org_id = #{primaryKey}"))));
        String word = "TW" + n;
        String excel = "TE" + n;
        // templateFile carries the file id returned by the document upload, not the file bytes.
        assertThat(post(URL + "save", Map.of("templateCode", word, "templateName", "W" + n, "templateType", "Word",
                "templateFile", upload(docx(), "t.docx"), "dataSource", dataSource)).getBoolean("success")).isTrue();
        post(URL + "save", Map.of("templateCode", excel, "templateName", "E" + n, "templateType", "Excel",
                "templateFile", upload(xlsx(), "t.xlsx"), "dataSource", dataSource));
        // A save with no code, name, file or data source is refused through success=false in the
        // reply rather than by a thrown error.
        assertThat(post(URL + "save", Map.of("templateType", "Word")).getBoolean("success")).isFalse();

        JSONObject saved = get(URL + "getByCode", "templateCode", word).getJSONObject("data");
        long id = saved.getLongValue("templateId");
        assertThat(get(URL + "getById", "id", id).getJSONObject("data").getString("templateName")).isEqualTo("W" + n);
        assertThat(get(URL + "page", "searchKey", "W" + n).getJSONObject("data").getJSONArray("rows")).hasSize(1);
        // This uses contains, not containsExactly, because the list also holds templates left by
        // other tests and runs.
        assertThat(get(URL + "list").getJSONArray("data")).extracting(t -> ((JSONObject) t).getString("templateCode")).contains(word, excel);
        // previewSql runs the given SQL and returns its rows keyed by column name.
        assertThat(get(URL + "previewSql", "sql", "select org_name from base_org where org_id = " + a).getJSONArray("data")
                .getJSONObject(0).getString("org_name")).isEqualTo("机构甲" + n);
        get("/base/baseCacheMonitor/reloadTransCache");
        // The cache reload just before this makes the template saved above visible to transOne.
        assertThat(transCacheService.transOne("DesExportTemplate", String.valueOf(id), false)).isEqualTo("W" + n);

        String form = "EF" + n;
        // The form row points at the Word template through template_id. The export calls below
        // name the form, not the template.
        jdbc.update("insert into des_form_model (form_id, form_code, form_name, template_id) values (?, ?, 'f', ?)", n, form, id);
        // This attaches a file to record a, so the single-record export adds an inner ZIP whose
        // name starts with "附件".
        upload(new MockMultipartFile("file", "att.txt", null, "x".getBytes()), "bizCode", "T_EXP", "bizId", a);

        // one record of the form: the rendered file and the record's attachments
        Map<String, byte[]> zip = unzip(download(request("exportTemplate", "primaryKey", a, "formCode", form, "fileName", "out" + n)));
        assertThat(text(zip.get("out" + n + ".docx"))).contains("名称:机构甲" + n);
        assertThat(zip.keySet()).anyMatch(name -> name.startsWith("附件") && name.endsWith(".zip"));

        // Batch export takes the primary keys as a JSON array body. Each entry is named "导出模板",
        // then the record's 1-based position, then the template file name t.docx: a becomes
        // 导出模板1t.docx and b becomes 导出模板2t.docx.
        zip = unzip(download(request("exportTemplateBatch", "formCode", form, "fileName", "batch" + n).content("[" + a + "," + b + "]")));
        assertThat(text(zip.get("导出模板1t.docx"))).contains("机构甲" + n);
        assertThat(text(zip.get("导出模板2t.docx"))).contains("机构乙" + n);

        // a custom name for the first record only: the second keeps the template's name
        zip = unzip(download(request("exportTemplateBatchCustom", "formCode", form, "fileName", "custom" + n, String.valueOf(a), "甲")
                .content("[" + a + "," + b + "]")));
        // A request parameter named after a primary key gives that record its own folder and file
        // name, so a with "甲" lands at 甲/甲.docx. b has no such parameter, so it goes into folder
        // t, named after the template file, under the default name.
        assertThat(text(zip.get("甲/甲.docx"))).contains("机构甲" + n);
        assertThat(text(zip.get("t/导出模板2t.docx"))).contains("机构乙" + n);

        // A single-key export by template code returns the bare file rather than a ZIP, so its
        // bytes are read directly as a workbook.
        assertThat(cell(download(request("exportTemplateByTemplateCode", "primaryKey", b, "templateCode", excel)))).isEqualTo("机构乙" + n);
        // The custom variant wraps the same output in a ZIP and names the entry after fileName
        // plus the template's extension.
        zip = unzip(download(request("exportTemplateCustomByTemplateCode", "primaryKey", a, "templateCode", word, "fileName", "c" + n)));
        assertThat(text(zip.get("c" + n + ".docx"))).contains("机构甲" + n);

        // Each body entry pairs a template code with a primary key, so one batch mixes the Word
        // and Excel templates. The position counter runs across both, which gives 1t.docx and
        // 2t.xlsx.
        String both = JSON.toJSONString(List.of(Map.of("templateCode", word, "primaryKey", a), Map.of("templateCode", excel, "primaryKey", b)));
        zip = unzip(download(request("exportTemplateBatchByTemplateCode", "fileName", "b2" + n).content(both)));
        assertThat(text(zip.get("导出模板1t.docx"))).contains("机构甲" + n);
        assertThat(cell(zip.get("导出模板2t.xlsx"))).isEqualTo("机构乙" + n);
        // The custom name is keyed on b, so b gets 乙/乙.xlsx while a falls back to folder t and the
        // default name.
        zip = unzip(download(request("exportTemplateBatchByTemplateCodeCustom", "fileName", "b3" + n, String.valueOf(b), "乙").content(both)));
        assertThat(text(zip.get("t/导出模板1t.docx"))).contains("机构甲" + n);
        assertThat(cell(zip.get("乙/乙.xlsx"))).isEqualTo("机构乙" + n);

        // data handed over by the caller, as PDF
        MockHttpServletResponse pdf = new MockHttpServletResponse();
        // The caller's map, keyed by data source code, replaces the SQL query, and the true flag
        // makes the output a PDF written into the mock response.
        exportTemplateService.exportTemplateByDataSource(Map.of("org", Map.of("org_name", "PDF机构")), word, true, pdf);
        assertThat(PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getContentAsByteArray()), 1)).contains("名称:PDF机构");

        assertThat(get(URL + "deleteById", "id", id).getBoolean("success")).isTrue();
        // deleteById removes the row itself; the count drops to zero.
        assertThat(jdbc.queryForObject("select count(*) from des_export_template where template_id = ?", Long.class, id)).isZero();
    }

    @Test
    void brokenDataSourceIsReported() throws Exception {
        long n = System.nanoTime();
        String code = "TX" + n;
        post(URL + "save", Map.of("templateCode", code, "templateName", "X" + n, "templateType", "Word", "templateFile", upload(docx(), "x.docx"),
                "dataSource", JSON.toJSONString(List.of(Map.of("code", "org", "name", "坏", "type", "SQL", "config", Map.of("sql", "select no_such from base_org"))))));
        // Because the SQL fails, the export answers with a JSON error body instead of a file, so
        // the downloaded bytes are parsed as JSON. The message names the data source by its name
        // field.
        JSONObject result = JSON.parseObject(download(request("exportTemplateByTemplateCode", "primaryKey", 1, "templateCode", code)));
        assertThat(result.getString("msg")).contains("数据源执行出错,名称:[坏]");
    }

    /**
     * Reads the varargs in pairs, even index as name and odd index as value, each turned into a
     * string; an odd count throws ArrayIndexOutOfBoundsException. The JSON content type lets
     * callers add an array or object body with .content.
     */
    private MockHttpServletRequestBuilder request(String path, Object... params) {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(URL + path).header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON);
        for (int i = 0; i < params.length; i += 2) {
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return request;
    }

    private byte[] download(MockHttpServletRequestBuilder request) throws Exception {
        // The status code is not checked, so an error body is returned as bytes too, which
        // brokenDataSourceIsReported relies on.
        return mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
    }

    private Long upload(byte[] content, String name) throws Exception {
        return upload(new MockMultipartFile("file", name, null, content));
    }

    private Long upload(MockMultipartFile file, Object... params) throws Exception {
        // Posts through /document/upload with the login header. The extra pairs, such as bizCode
        // and bizId, become request parameters, and the new file id is read from the reply's data
        // field.
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.multipart("/document/upload").file(file).header("satoken", token);
        for (int i = 0; i < params.length; i += 2) {
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return call(request).getLong("data");
    }

    private static byte[] docx() throws Exception {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // what Word itself writes: a styles part and the page settings
            doc.createStyles();
            CTPageSz page = doc.getDocument().getBody().addNewSectPr().addNewPgSz();
            page.setW(BigInteger.valueOf(11906));
            page.setH(BigInteger.valueOf(16838));
            // The colon belongs to the text, so a rendered line reads 名称: followed by the
            // organisation name, which is exactly what the assertions match.
            doc.createParagraph().createRun().setText("名称:{{orgMap.org_name}}");
            doc.write(out);
            return out.toByteArray();
        }
    }

    private static byte[] xlsx() throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The placeholder sits in cell A1 of the first sheet, the same cell that cell() reads
            // back.
            book.createSheet("s").createRow(0).createCell(0).setCellValue("{{orgMap.org_name}}");
            book.write(out);
            return out.toByteArray();
        }
    }

    private static String text(byte[] docx) throws Exception {
        // The extracted text joins every paragraph, so the checks use contains rather than
        // equality.
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx)))) {
            return extractor.getText();
        }
    }

    private static String cell(byte[] xlsx) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            return book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue();
        }
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        // A LinkedHashMap keeps entry order. Names keep any folder prefix such as 甲/, and nested
        // ZIPs stay as raw bytes.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // readAllBytes reads only up to the end of the current entry, because
                // ZipInputStream stops there until getNextEntry is called again.
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }
}
