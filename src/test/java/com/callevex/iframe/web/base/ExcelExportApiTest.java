/*
 * Tests the export endpoint, which is handed the URL of another endpoint and returns that
 * endpoint's rows as an .xlsx attachment. Before each test a JDK HTTP server on the loopback
 * address replays every incoming request into MockMvc, so the URL the export calls is served by
 * the same application. The server is stopped after each test. The export helper builds the
 * request and parses the returned workbook into rows of two strings. The test checks the all,
 * current-page and selected modes against three saved positions.
 */
package com.callevex.iframe.web.base;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Excel export of another endpoint's rows through /base/excel/export.
 */
class ExcelExportApiTest extends ApiTestBase {

    /**
     * Base-36 nanoTime suffix that makes codes and the search term unique to this test instance,
     * so rows left by other runs do not match.
     */
    private final String n = Long.toString(System.nanoTime(), 36);

    /** Serves the program's endpoints over HTTP on this machine, as the export fetches them. */
    private HttpServer server;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through getAddress;
        // a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Only the URI and the satoken header are carried over, and the request is always
                // replayed as a GET whatever method arrived.
                MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.get(exchange.getRequestURI())
                        .header("satoken", exchange.getRequestHeaders().getFirst("satoken"))).andReturn().getResponse();
                byte[] body = response.getContentAsByteArray();
                // HttpExchange needs the status and body length to be sent before the body is
                // written.
                exchange.sendResponseHeaders(response.getStatus(), body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // A length of -1 tells HttpExchange that no body follows.
                exchange.sendResponseHeaders(500, -1);
            }
            // Closing the exchange after either branch completes the response for the caller.
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private List<List<String>> export(String mode, Object... more) throws Exception {
        // Points the export at the position page endpoint on the loopback server, filters on this
        // test's prefix and asks for two titled columns.
        JSONObject request = obj("api", "http://localhost:" + server.getAddress().getPort() + "/base/basePosition/page", "mode", mode,
                "params", Map.of("search", "X" + n), "fileName", "岗位.xlsx",
                "fields", List.of(obj("field", "positionCode", "title", "编码"), obj("field", "positionName", "title", "名称")));
        // Extra arguments are taken as key, value pairs, so that ("pageRequest", p) puts p under
        // pageRequest. A later pair replaces a key already set.
        for (int i = 0; i < more.length; i += 2) request.put((String) more[i], more[i + 1]);
        MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.post("/base/excel/export").header("satoken", token)
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(request))).andReturn().getResponse();
        assertThat(response.getHeader("Content-Disposition")).contains("attachment");
        List<List<String>> rows = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            Sheet sheet = book.getSheetAt(0);
            // Every row is read as two string cells, including the first row, which holds the
            // titles from fields.
            for (Row row : sheet) {
                rows.add(List.of(row.getCell(0).getStringCellValue(), row.getCell(1).getStringCellValue()));
            }
        }
        return rows;
    }

    @Test
    void exportRowsOfAnotherEndpoint() throws Exception {
        List<Long> ids = new ArrayList<>();
        // Three positions X<n>1..X<n>3 are saved with ordNo 1..3. Their ids are kept so that
        // selected mode can pick one of them.
        for (int i = 1; i <= 3; i++) {
            ids.add(this.<JSONObject>ok(post("/base/basePosition/save", obj("positionCode", "X" + n + i, "positionName", "岗位" + i,
                    "enabled", 1, "ordNo", i))).getLong("positionId"));
        }
        // The header row of titles comes first, followed by the three positions in the order they
        // were saved.
        assertThat(export("all")).containsExactly(List.of("编码", "名称"),
                List.of("X" + n + 1, "岗位1"), List.of("X" + n + 2, "岗位2"), List.of("X" + n + 3, "岗位3"));
        // Page 2 at size 2 over three rows holds only the third row.
        assertThat(export("current", "pageRequest", obj("current", 2, "size", 2))).containsExactly(List.of("编码", "名称"),
                List.of("X" + n + 3, "岗位3"));
        // Selected mode keeps only rows whose keyField value is in ids. ids.get(1) is the second
        // position, so only X<n>2 is exported.
        assertThat(export("selected", "ids", List.of(ids.get(1)), "keyField", "positionId")).containsExactly(List.of("编码", "名称"),
                List.of("X" + n + 2, "岗位2"));
    }
}
