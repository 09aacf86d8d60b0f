/*
 * Tests report templates kept in des_ureport_xml. They are created, listed and deleted through the
 * /report endpoints, and loaded, saved and previewed through the report servlet under a db: file
 * prefix. The ureport helper builds each servlet request itself and passes it through the report
 * filter to the servlet. The test uses a nanoTime name, so the template code is new on each run.
 */
package com.callevex.iframe.web.report;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.ApiTestBase;
import com.callevex.iframe.web.report.filter.UReportFilter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * UReport templates through /report and the UReport servlet at /ureport/* with its "db:" provider.
 */
class UReportApiTest extends ApiTestBase {

    /**
     * The registered servlet bean; its servlet is taken out and called directly.
     */
    @Autowired
    @Qualifier("ureportServlet")
    private ServletRegistrationBean<?> ureportServlet;

    @Autowired
    private ServletContext servletContext;

    /** Calls the UReport servlet through its filter as the container would (MockMvc only reaches the dispatcher). */
    private MockHttpServletResponse ureport(String method, String path, Map<String, String> params) throws Exception {
        // The servlet is initialised once, on first use, with a mock config on the shared servlet
        // context; later calls find a config and skip init.
        HttpServlet servlet = (HttpServlet) ureportServlet.getServlet();
        if (servlet.getServletConfig() == null) {
            servlet.init(new MockServletConfig(servletContext));
        }
        // The path gets the /ureport prefix, and each params entry becomes one request parameter.
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, "/ureport" + path);
        params.forEach(request::addParameter);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The chain runs UReportFilter first and then the servlet, and the response comes back
        // with whatever status and body they wrote.
        new MockFilterChain(servlet, new UReportFilter()).doFilter(request, response);
        return response;
    }

    @Test
    void templates() throws Exception {
        String name = "ureport" + System.nanoTime();
        // Templates are stored under the name plus .ureport.xml, and the servlet addresses them as
        // db: followed by that code.
        String code = name + ".ureport.xml";
        assertThat(post("/report/add", Map.of("xmlName", name)).getBoolean("success")).isTrue();
        Map<String, Object> row = jdbc.queryForMap("select xml_id, xml_content from des_ureport_xml where xml_code = ?", code);
        // The new template starts from a default layout with cell A1 and an empty CDATA section,
        // which the edit below fills.
        assertThat((String) row.get("xml_content")).contains("<ureport>", "name=\"A1\"");

        JSONObject listed = get("/report/page", "search", name).getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        // The design URL carries the login token, while the preview URL carries only the file.
        assertThat(listed.getString("designUrl")).contains("/ureport/designer?_u=db:" + code + "&token=" + token);
        assertThat(listed.getString("previewUrl")).contains("/ureport/preview?_u=db:" + code);

        MockHttpServletResponse loaded = ureport("GET", "/designer/loadReport", Map.of("file", "db:" + code));
        assertThat(loaded.getStatus()).isEqualTo(200);
        assertThat(loaded.getContentAsString(StandardCharsets.UTF_8)).contains("\"A1\"");

        String content = ((String) row.get("xml_content")).replace("<![CDATA[]]>", "<![CDATA[合计]]>");
        assertThat(ureport("POST", "/designer/saveReportFile", Map.of("file", "db:" + code, "content", content)).getStatus())
                .isEqualTo(200);
        assertThat(jdbc.queryForObject("select xml_content from des_ureport_xml where xml_code = ?", String.class, code))
                .contains("合计");
        // the designer sends its content URL-encoded; the container decodes the form and UReport the content
        String plus = content.replace("合计", "合计1+1");
        // The plus sign is the case checked: encoded it becomes %2B, so the stored text keeps +
        // rather than a space.
        assertThat(ureport("POST", "/designer/saveReportFile", Map.of("file", "db:" + code,
                "content", URLEncoder.encode(plus, StandardCharsets.UTF_8))).getStatus()).isEqualTo(200);
        assertThat(jdbc.queryForObject("select xml_content from des_ureport_xml where xml_code = ?", String.class, code))
                .contains("合计1+1");

        // Preview renders the saved template, whose text includes the filled cell.
        MockHttpServletResponse preview = ureport("GET", "/preview", Map.of("_u", "db:" + code));
        assertThat(preview.getStatus()).isEqualTo(200);
        assertThat(preview.getContentAsString(StandardCharsets.UTF_8)).contains("合计");

        // The template is deleted by its xml_id, which removes the row for its code.
        assertThat(get("/report/deleteById", "xmlId", row.get("xml_id")).getBoolean("success")).isTrue();
        assertThat(jdbc.queryForObject("select count(*) from des_ureport_xml where xml_code = ?", Long.class, code)).isZero();
    }
}
