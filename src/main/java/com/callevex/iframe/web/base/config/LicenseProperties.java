/*
 * Holds the iframe.license settings. The runner joins basePath with fixed file names, e.g.
 * /data/license/license.lic and /data/license/publicCerts.keystore, and copies the subject, alias
 * and store password into the verify parameters.
 */
package com.callevex.iframe.web.base.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 公钥证书的keyStore路径 公钥证书的keyStore密码 公钥证书的别名
 */

@Data
@ConfigurationProperties(value = "iframe.license")
public class LicenseProperties {

    private String subject = "license";

    /**
     * 文件根目录配置
     */
    private String basePath = "/data/license";

    /**
     * 公钥别名
     */
    private String publicAlias = "publicCert";


    /**
     * 公钥密码
     */
    private String storePass = "public_password1234";
}
