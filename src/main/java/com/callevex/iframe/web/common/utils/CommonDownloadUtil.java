/*
 * Sends a file or a byte array to the servlet response as a download, using Hutool's ServletUtil.
 */
package com.callevex.iframe.web.common.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.extra.servlet.ServletUtil;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载工具，以附件形式写入响应
 */
public class CommonDownloadUtil {

    /**
     * 下载文件，文件名取自文件
     */
    public static void download(File file, HttpServletResponse response) {
        ServletUtil.write(response, file);
    }

    /**
     * 下载字节内容
     *
     * @param fileName 文件名
     * @param bytes    内容
     * @param response 响应
     */
    public static void download(String fileName, byte[] bytes, HttpServletResponse response) {
        // The bytes are wrapped in a stream and sent as generic binary content under the given
        // file name, whatever the real file type is.
        ServletUtil.write(response, IoUtil.toStream(bytes), "application/octet-stream", fileName);
    }
}
