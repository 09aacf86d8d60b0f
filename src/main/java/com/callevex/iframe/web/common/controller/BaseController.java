/*
 * Gives controllers helpers that return template views or file downloads. Both download methods
 * build their headers with attachmentHeaders, so each download is sent as an octet-stream
 * attachment with a UTF-8 encoded file name.
 */
package com.callevex.iframe.web.common.controller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.ModelAndView;

/**
 * 控制器基类
 */
public abstract class BaseController {

    /**
     * 页面视图
     *
     * @param viewName 模板名，如 base/baseJob.html
     */
    protected ModelAndView view(String viewName) {
        return new ModelAndView(viewName);
    }

    /**
     * 带数据的页面视图
     *
     * @param viewName 模板名
     * @param model    页面数据
     */
    protected ModelAndView view(String viewName, Map<String, ?> model) {
        return new ModelAndView(viewName, model);
    }

    /**
     * 以附件形式下载文件
     *
     * @param file 文件
     */
    protected ResponseEntity<FileSystemResource> renderFile(File file) {
        // The length comes from file.length(), which returns 0 for a file that does not exist.
        return ResponseEntity.ok()
                .headers(attachmentHeaders(file.getName()))
                .contentLength(file.length())
                .body(new FileSystemResource(file));
    }

    /**
     * 以附件形式下载字节内容
     *
     * @param bytes    文件内容
     * @param fileName 文件名
     */
    protected ResponseEntity<ByteArrayResource> renderFile(byte[] bytes, String fileName) {
        // bytes.length is the exact body size.
        return ResponseEntity.ok()
                .headers(attachmentHeaders(fileName))
                .contentLength(bytes.length)
                .body(new ByteArrayResource(bytes));
    }

    private static HttpHeaders attachmentHeaders(String fileName) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // Passing a charset makes Spring add an encoded filename* parameter, so non-ASCII names
        // such as 报表.xlsx reach the browser intact.
        headers.setContentDisposition(ContentDisposition.attachment()
                .filename(fileName, StandardCharsets.UTF_8)
                .build());
        return headers;
    }
}
