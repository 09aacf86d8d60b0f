package com.callevex.iframe.web.design.pojo;

import lombok.Data;

/**
 * 数据模型的翻译缓存配置，存于 des_data_model.cache_json，如
 * {"list":{"enable":true,"labelColumn":"name"},"cascade":{"enable":true,"labelColumn":"name","parentColumn":"pid"}}
 */
@Data
public class DesDataModelCacheConfig {

    /**
     * 列表缓存(主键 -> 名称)
     */
    private DataModelCacheListConfig list = new DataModelCacheListConfig();

    /**
     * 级联缓存(主键 -> 上级/.../名称)
     */
    private DataModelCacheCascadeConfig cascade = new DataModelCacheCascadeConfig();
}
