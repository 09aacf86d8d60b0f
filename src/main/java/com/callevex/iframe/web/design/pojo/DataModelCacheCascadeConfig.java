/*
 * Extends the list cache settings with the column holding each row's parent key.
 */
package com.callevex.iframe.web.design.pojo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据模型级联缓存配置：在列表缓存配置之上，parentColumn 为上级主键所在列
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DataModelCacheCascadeConfig extends DataModelCacheListConfig {

    private String parentColumn;
}
