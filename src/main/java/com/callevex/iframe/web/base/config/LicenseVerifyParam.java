package com.callevex.iframe.web.base.config;

import lombok.Data;

/**
 * license的参数
 */
@Data
public class LicenseVerifyParam {

    //证书的subject
    private String subject;

    //公钥别称
    private String publicAlias;

    //访问公钥库的密码
    private String storePass;

    //证书生成路径
    private String licensePath;

    //密钥库存储路径
    private String publicKeysStorePath;
}
