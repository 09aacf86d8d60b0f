package com.callevex.iframe.web.doc.config;

import org.dromara.x.file.storage.spring.EnableFileStorage;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 文件存储配置
 *
 */
@EnableFileStorage
@Configuration
@EnableConfigurationProperties(DocumentProperties.class)
public class IFrameDocumentConfiguration {



}
