/*
 * Buffers the request body so it can be read more than once, and so parameters missing from the
 * container can be looked up in it. The constructor reads the whole body through the original
 * reader unless the URI contains "import", in which case the stream is left untouched.
 * getParameter falls back to the cached body, parsing it as a JSON object, a JSON array or form
 * pairs, and URL-decodes what it finds there. getInputStream and getReader serve the cached text
 * when one was captured, or the container's stream otherwise.
 */
package com.callevex.iframe.web.report.filter;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UReportHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final static Logger log = LoggerFactory.getLogger(UReportHttpServletRequestWrapper.class);

    /**
     * Holds the body text with its line breaks removed, since readLine strips them and the lines
     * are appended back to back; it stays null for import requests.
     */
    public String body;

    /**
     * True for import URIs, where the body was not consumed and must be read from the original
     * stream.
     */
    private boolean isFile;

    public UReportHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        String uri = request.getRequestURI();
        if (!uri.contains("import")) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br;
            String line;
            // Reading here consumes the container's body, which is why the stream methods below
            // must return the cached copy afterwards.
            br = request.getReader();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            body = sb.toString();
            isFile = false;
        } else {
            isFile = true;
        }
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        // The body is consulted only when the container has no value and a body was captured; for
        // import requests body is null, so this is false.
        boolean fromBody = null == value && StrUtil.isNotBlank(body);
        if (fromBody) {
            if (JSONUtil.isTypeJSONObject(body)) {
                JSONObject json = JSONObject.parseObject(body);
                value = json.getString(name);
            } else if (JSONUtil.isTypeJSONArray(body)) {
                JSONArray arr = JSONArray.parseArray(this.body);
                // In a JSON array the first object holding the key wins; entries that are not
                // objects are skipped.
                for (int i = 0; i < arr.size(); i++ ) {
                    JSONObject obj = arr.get(i) instanceof JSONObject ? arr.getJSONObject(i) : new JSONObject();
                    if(obj.containsKey(name)) {
                        value = obj.getString(name);
                        break;
                    }
                }
            } else {
                // Form fallback: for a body "a=1&b=2", getParameter("b") gives "2"; the loop has
                // no break, so a repeated key yields its last occurrence.
                String[] xhrPostData = body.split("&");
                for (String s : xhrPostData) {
                    if (s.startsWith(name + "=")) {
                        value = s.replace(name + "=", "");
                    }
                }
            }
        }
        //对接收到数据进行转码，防止乱码
        if (fromBody && StrUtil.isNotBlank(value)) {
            try {
                // Only values read from the body are URL-decoded; the container has already
                // decoded its own.
                value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this wrap is not
                // expected to fire.
                throw new RuntimeException(e);
            }
        }
        return value;
    }


    @Override
    public ServletInputStream getInputStream() {
        if (!this.isFile) {
            // The body is served as UTF-8, and each call builds a fresh stream, so the body can be
            // read repeatedly from the start.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            ServletInputStream servletInputStream = new ServletInputStream() {
                @Override
                public int read() {
                    return byteArrayInputStream.read();
                }

                @Override
                public boolean isFinished() {
                    return false;
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setReadListener(ReadListener readListener) {

                }
            };
            return servletInputStream;
        } else {
            try {
                // Import requests still have their original, unread body, so the container's
                // stream is returned as is.
                return super.getInputStream();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public BufferedReader getReader() {
        // Reader decoding also uses UTF-8, matching getBytes above.
        return new BufferedReader( new InputStreamReader(this.getInputStream(), StandardCharsets.UTF_8) );
    }

}
