/*
 * Carries one history log file for listing: its display name, readable size, absolute path and a
 * Base64 form of that path. BaseLoggerService fills these through the setters.
 */
package com.callevex.iframe.web.base.pojo;

/**
 * @description vo
 */
public class HisLogVo {
    public String fileName;
    public String fileSize;
    public String fileAbsolutePath;
    /**
     * Holds the Base64 encoding of the absolute path, not a raw path.
     */
    public String filePath;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
