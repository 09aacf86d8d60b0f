/*
 * Covers the document endpoints. These include nested directories and their cascade delete,
 * uploads with format and directory checks, file versions, renames and business links. They also
 * include plain and watermarked downloads, preview redirects, and the save callback that fetches
 * an edited file from a URL. Stored files are checked directly on disk under the configured root.
 * Every request except the callback carries the satoken header, and names use nanoTime so runs can
 * share one database. DocStdDocumentApiTest reuses the static file helper.
 */
package com.callevex.iframe.web.doc;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Directories, files, versions, downloads, preview and the save callback through /document.
 */
class DocumentApiTest extends ApiTestBase {

    /**
     * Stored files are written under this directory; the file_path and store_filename of
     * doc_file_version resolve against it.
     */
    @Value("${iframe.doc.base-path.root}")
    String root;

    /**
     * Preview answers redirect to this viewer and carry the download URL in its url parameter.
     */
    @Value("${iframe.doc.preview.viewer-url}")
    String viewerUrl;

    @Test
    void directories() throws Exception {
        String name = "dir" + System.nanoTime();
        Long top = addDir(name, null);
        Long sub = addDir(name + "-sub", top);
        assertThat(get("/document/getByDirId", "dirId", sub).getJSONObject("data").getString("dirName")).isEqualTo(name + "-sub");

        // With a dirId, the tree has that directory as its only root and its children nested
        // inside. Without one it covers all directories, and for a leaf it holds just the leaf.
        JSONObject tree = get("/document/getDirTree", "dirId", top).getJSONArray("data").getJSONObject(0);
        assertThat(tree.getLong("dirId")).isEqualTo(top);
        assertThat(tree.getJSONArray("children").getJSONObject(0).getString("dirName")).isEqualTo(name + "-sub");
        assertThat(get("/document/getDirTree").getJSONArray("data").toString()).contains(name + "-sub");
        assertThat(get("/document/getDirTree", "dirId", sub).getJSONArray("data")).extracting(d -> ((JSONObject) d).getLong("dirId")).containsExactly(sub);

        // Placing a file in sub means deleting top has to cascade two levels down, through the
        // directories to the file and its versions.
        Long fileId = upload(file("a.txt", "in sub"), "dirId", sub);
        assertThat(get("/document/deleteDir", "dirId", top).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from doc_directory where dir_id in (?, ?)", Long.class, top, sub)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from doc_file_version where file_id = ?", Long.class, fileId)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from doc_file where file_id = ?", Long.class, fileId)).isZero();
    }

    @Test
    void filesAndVersions() throws Exception {
        String name = "dir" + System.nanoTime();
        Long dir = addDir(name, null);
        long bizId = System.nanoTime();
        // An upload with dirId is stored under /business/ followed by the directory name, as
        // checked below.
        Long fileId = upload(file("report.txt", "first"), "dirId", dir, "bizCode", "T_BIZ", "bizId", bizId);
        Map<String, Object> row = jdbc.queryForMap("select f.file_name, f.biz_id, v.file_path, v.store_filename, v.check_sum "
                + "from doc_file f join doc_file_version v on v.version_id = f.version_id where f.file_id = ?", fileId);
        assertThat(row).containsEntry("file_name", "report.txt").containsEntry("biz_id", bizId);
        // hasContent reads the stored file from disk, which proves the bytes were written where
        // the version row says.
        assertThat(Path.of(root, (String) row.get("file_path"), (String) row.get("store_filename"))).hasContent("first");
        assertThat((String) row.get("file_path")).isEqualTo("/business/" + name + "/");

        // A .exe upload is refused with "文件格式不正确", and walking the root checks that nothing was
        // written before the refusal.
        JSONObject refused = call(multipart("/document/upload", file("run.exe", "x")));
        assertThat(refused.getBoolean("success")).isFalse();
        assertThat(refused.getString("msg")).contains("文件格式不正确");
        try (var stored = Files.walk(Path.of(root))) {
            assertThat(stored).noneMatch(p -> p.toString().endsWith(".exe"));
        }
        // An unknown directory id is refused too; the count below shows that neither refused
        // upload left a doc_file row.
        assertThat(call(multipart("/document/upload", file("x.txt", "x")).param("dirId", "-1")).getString("msg")).contains("目录[-1]不存在");
        assertThat(jdbc.queryForObject("select count(*) from doc_file where file_name in ('run.exe', 'x.txt')", Long.class)).isZero();

        // Uploading content identical to the current version succeeds, but the count stays at one,
        // so no duplicate version is stored. The later "second" upload makes two.
        assertThat(call(multipart("/document/upload/version", file("report.txt", "first")).param("fileId", "" + fileId))
                .getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from doc_file_version where file_id = ?", Long.class, fileId)).isEqualTo(1);
        call(multipart("/document/upload/version", file("report.txt", "second")).param("fileId", "" + fileId));
        JSONArray versions = get("/document/getAllDocFileVersion", "fileId", fileId).getJSONArray("data");
        assertThat(versions).hasSize(2);
        // doc_file.version_id points at the newest version, which getAllDocFileVersion lists
        // first.
        assertThat(jdbc.queryForObject("select version_id from doc_file where file_id = ?", Long.class, fileId))
                .isEqualTo(versions.getJSONObject(0).getLong("versionId"));

        assertThat(get("/document/pageQueryDocFile", "dirId", dir, "search", "report").getJSONObject("data").getJSONArray("rows")).hasSize(1);
        // fileSize comes from the current version, so it is 6, the byte length of "second", not 5
        // for "first".
        assertThat(get("/document/getDocFileDetail", "fileId", fileId).getJSONObject("data").getLong("fileSize")).isEqualTo(6);
        // A rename updates both doc_file and the current version row; archiveDetail is stored in
        // archive_detail.
        assertThat(get("/document/changeFileName", "fileId", fileId, "fileName", "renamed.txt", "archiveDetail", "A1").getBoolean("success")).isTrue();
        assertThat(jdbc.queryForMap("select f.file_name, f.archive_detail, v.file_name vname from doc_file f join doc_file_version v "
                + "on v.version_id = f.version_id where f.file_id = ?", fileId))
                .containsEntry("file_name", "renamed.txt").containsEntry("archive_detail", "A1").containsEntry("vname", "renamed.txt");

        // Without a dirId the upload goes to /common/.
        Long loose = upload(file("loose.txt", "common"));
        assertThat(jdbc.queryForObject("select v.file_path from doc_file f join doc_file_version v on v.version_id = f.version_id "
                + "where f.file_id = ?", String.class, loose)).isEqualTo("/common/");
        String bizCode = "T_TPL" + System.nanoTime();
        // After the write-back, bizId has two files: fileId from T_BIZ and loose. Filtering by
        // bizId alone returns both, while adding bizCode narrows the result to loose.
        assertThat(get("/document/writeBackBizInfo", "fileId", loose, "bizCode", bizCode, "bizId", bizId).getBoolean("success")).isTrue();
        assertThat(get("/document/findDocFileList", "bizId", bizId).getJSONArray("data")).hasSize(2);
        assertThat(get("/document/findDocFileList", "bizId", bizId, "bizCode", bizCode).getJSONArray("data"))
                .extracting(f -> ((JSONObject) f).getLong("fileId")).containsExactly(loose);
        // fileIds takes a comma-separated list.
        assertThat(get("/document/getDocFileList", "fileIds", fileId + "," + loose).getJSONArray("data")).hasSize(2);
        assertThat(get("/document/getTemplateFileByBizCode", "bizCode", bizCode).getJSONObject("data").getLong("fileId")).isEqualTo(loose);
        // An unknown bizCode answers with a message instead of data.
        assertThat(get("/document/getTemplateFileByBizCode", "bizCode", "T_NONE" + System.nanoTime()).getString("msg")).isEqualTo("未发现范本，请先上传");

        assertThat(get("/document/deleteFile", "fileId", loose).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from doc_file where file_id = ?", Long.class, loose)).isZero();
        // A second delete of the same id fails because the row is already gone.
        assertThat(get("/document/deleteFile", "fileId", loose).getBoolean("success")).isFalse();
    }

    @Test
    void downloads() throws Exception {
        Long fileId = upload(file("d.txt", "old"));
        Long oldVersion = jdbc.queryForObject("select version_id from doc_file where file_id = ?", Long.class, fileId);
        call(multipart("/document/upload/version", file("d.txt", "newer")).param("fileId", "" + fileId));
        // download serves the current version, while download/version serves any version by its
        // id, here the older "old".
        assertThat(download("/document/download?fileId=" + fileId).getContentAsString()).isEqualTo("newer");
        assertThat(download("/document/download/version?versionId=" + oldVersion).getContentAsString()).isEqualTo("old");

        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("body");
            doc.write(docx);
        }
        Long wordId = upload(new MockMultipartFile("file", "w.docx", null, docx.toByteArray()));
        // For Word, the watermark text ends up in a header part of the returned document.
        byte[] marked = download("/document/downloadWaterMark?waterMarkText=SECRET1&fileId=" + wordId).getContentAsByteArray();
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(marked))) {
            assertThat(doc.getHeaderList()).anyMatch(h -> h._getHdrFtr().xmlText().contains("SECRET1"));
        }

        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            wb.createSheet("s").createRow(0).createCell(0).setCellValue("cell");
            wb.write(xlsx);
        }
        Long excelId = upload(new MockMultipartFile("file", "e.xlsx", null, xlsx.toByteArray()));
        // For Excel, the cell content is kept and the watermark is added as a text shape in the
        // sheet's drawing.
        marked = download("/document/downloadWaterMark?waterMarkText=SECRET2&fileId=" + excelId).getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(marked))) {
            assertThat(wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue()).isEqualTo("cell");
            assertThat(wb.getSheetAt(0).getDrawingPatriarch().getShapes())
                    .anyMatch(s -> s instanceof XSSFSimpleShape && ((XSSFSimpleShape) s).getText().equals("SECRET2"));
        }
    }

    @Test
    void preview() throws Exception {
        Long fileId = upload(file("p.txt", "view"));
        Long versionId = jdbc.queryForObject("select version_id from doc_file where file_id = ?", Long.class, fileId);
        // Preview answers with a redirect. The download URL is percent-encoded inside the url
        // parameter, so = shows as %3D, and the file name follows unencoded.
        String url = download("/document/preview?fileId=" + fileId).getRedirectedUrl();
        assertThat(url).startsWith(viewerUrl + "?url=").contains("fileId%3D" + fileId).endsWith("&fileName=p.txt");
        assertThat(download("/document/preview/version?versionId=" + versionId).getRedirectedUrl())
                .startsWith(viewerUrl + "?url=").contains("versionId%3D" + versionId);
    }

    @Test
    void saveCallback() throws Exception {
        Long fileId = upload(file("edit.txt", "before"));
        // Port 0 lets the system pick a free port. The handler serves a fixed body that the
        // callback fetches as the edited file.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/edited", exchange -> {
            byte[] body = "after edit".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/edited";
        try {
            // A status-4 callback answers error 0 but adds no version, as the unchanged count
            // shows. A status-2 callback stores the fetched body as a new version.
            assertThat(saveDoc(fileId, 4, url)).isEqualTo("{\"error\":0}");
            assertThat(jdbc.queryForObject("select count(*) from doc_file_version where file_id = ?", Long.class, fileId)).isEqualTo(1);
            assertThat(saveDoc(fileId, 2, url)).isEqualTo("{\"error\":0}");
        } finally {
            server.stop(0);
        }
        // The second version holds the body served by the stub server, and it is now the current
        // download.
        assertThat(jdbc.queryForObject("select count(*) from doc_file_version where file_id = ?", Long.class, fileId)).isEqualTo(2);
        assertThat(download("/document/download?fileId=" + fileId).getContentAsString()).isEqualTo("after edit");
        // With the stub server stopped, the same status-2 callback answers error 1.
        assertThat(saveDoc(fileId, 2, url)).isEqualTo("{\"error\":1}");
    }

    /** Posts the document server's save callback, without a login token. */
    private String saveDoc(Long fileId, int status, String url) throws Exception {
        // The callback body is JSON holding status, key and url, with fileName sent as a
        // parameter. The raw reply string is compared as JSON text.
        return mvc.perform(MockMvcRequestBuilders.post("/document/savedoc").param("fileId", "" + fileId)
                .param("fileName", "edit-" + fileId + ".txt")
                .content(JSONObject.of("status", status, "key", "k" + fileId, "url", url).toString()))
                .andReturn().getResponse().getContentAsString();
    }

    /**
     * Asserts the create succeeded and then finds the directory by name. queryForObject throws
     * unless exactly one row has that name, so names must be unique.
     */
    private Long addDir(String name, Long pid) throws Exception {
        JSONObject dir = JSONObject.of("dirName", name, "dirPid", pid);
        assertThat(post("/document/addDir", dir).getBoolean("success")).isTrue();
        return jdbc.queryForObject("select dir_id from doc_directory where dir_name = ?", Long.class, name);
    }

    static MockMultipartFile file(String name, String content) {
        // The part name "file" is the multipart field the upload endpoints read.
        return new MockMultipartFile("file", name, "text/plain", content.getBytes(StandardCharsets.UTF_8));
    }

    MockHttpServletRequestBuilder multipart(String url, MockMultipartFile file) {
        return MockMvcRequestBuilders.multipart(url).file(file).header("satoken", token);
    }

    /**
     * Pairs the varargs as name and value parameters, like the other request helpers. It asserts
     * success, showing the full reply if the assertion fails, and returns the new file id.
     */
    Long upload(MockMultipartFile file, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = multipart("/document/upload", file);
        for (int i = 0; i < params.length; i += 2) {
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        JSONObject result = call(request);
        assertThat(result.getBoolean("success")).as(result.toString()).isTrue();
        return result.getLong("data");
    }

    MockHttpServletResponse download(String url) throws Exception {
        // Returns the whole response, so callers can read the body bytes, the text or the redirect
        // URL.
        return mvc.perform(MockMvcRequestBuilders.get(url).header("satoken", token)).andReturn().getResponse();
    }
}
