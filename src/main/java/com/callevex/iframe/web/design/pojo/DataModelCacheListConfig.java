/*
 * Switch and key/label column names for a data model's list translation cache.
 */
package com.callevex.iframe.web.design.pojo;

import lombok.Data;

/**
 * 数据模型列表缓存配置：keyColumn 为空时取模型主键列，列名为数据库列名或列编码
 */
@Data
public class DataModelCacheListConfig {

    private boolean enable;

    private String keyColumn;

    private String labelColumn;
}
