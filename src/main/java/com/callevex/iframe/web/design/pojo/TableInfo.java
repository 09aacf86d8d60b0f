/*
 * Immutable record of one database table or view; the model code is set only when it was imported
 * as a model, and the two-argument constructor leaves it null.
 */
package com.callevex.iframe.web.design.pojo;

import lombok.Getter;

/**
 * 数据库中的表或视图，已建模的表带其模型编码
 */
@Getter
public class TableInfo {

    /**
     * 类型：TABLE 或 VIEW
     */
    private final String type;

    /**
     * 表名或视图名
     */
    private final String name;

    /**
     * 已导入为模型时的模型编码
     */
    private final String modelCode;

    public TableInfo(String type, String name) {
        this(type, name, null);
    }

    public TableInfo(String type, String name, String modelCode) {
        this.type = type;
        this.name = name;
        this.modelCode = modelCode;
    }
}
