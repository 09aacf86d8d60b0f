/*
 * Holds the document module's settings: the storage root, the business and common sub-paths,
 * whether deleting a document also deletes its file, whether upload suffixes are checked, and the
 * list of allowed suffixes. Each field is filled from an iframe.doc placeholder through @Value and
 * has a fallback default. The class has read-only getters and no setters.
 * IFrameDocumentConfiguration registers it through @EnableConfigurationProperties.
 */
package com.callevex.iframe.web.doc.config;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 文档配置
 *
 */
@EnableAutoConfiguration
@ConfigurationProperties(prefix = "iframe.doc")
public class DocumentProperties {

    /**
     * 上传文件的基础路径
     */
    @Value("${iframe.doc.base-path.root:./documents}")
    private String basePath;

    /**
     * 业务文档的基础路径
     */
    @Value("${iframe.doc.base-path.business:/business/}")
    private String bizBasePath;

    /**
     * 公共文档的基础路径
     */
    @Value("${iframe.doc.base-path.common:/common/}")
    private String commBasePath;

    /**
     * 删除文档的时候，同时删文件 iframe.doc.delete-file=true
     */
    @Value("${iframe.doc.delete-file:false}")
    private boolean deleteFile;

    /**
     * 文档上传的时候是否校验后缀 iframe.doc.valid-file-type=true
     */
    @Value("${iframe.doc.valid-file-type:false}")
    private boolean validFileType;

    /**
     * 允许上传的文档类型列表 iframe.doc.doc-type-list=.jpg,.png
     */
    @Value("${iframe.doc.doc-type-list: }")
    private List<String> docTypeList;

    public String getBasePath() {
        return basePath;
    }

    /**
     * By default this path and the common path begin and end with a slash.
     */
    public String getBizBasePath() {
        return bizBasePath;
    }

    public String getCommBasePath() {
        return commBasePath;
    }

    /**
     * Defaults to false, so the behaviour is off unless the property is set.
     */
    public boolean isDeleteFile() {
        return deleteFile;
    }

    public boolean isValidFileType() {
        return validFileType;
    }

    public List<String> getDocTypeList() {
        return docTypeList;
    }
}
