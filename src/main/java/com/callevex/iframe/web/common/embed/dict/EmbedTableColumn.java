/*
 * Defines the four audit columns, each with a display text and a column type. They match the
 * createTime, createBy, modifyTime and modifyBy fields of BaseEntity.
 */
package com.callevex.iframe.web.common.embed.dict;

import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 表内置字段：常量名小写为数据库列名，驼峰为实体属性名
 */
@EmbedDict("表内置字段")
public enum EmbedTableColumn implements IEmbedDic {
    CREATE_TIME("创建时间", DataModelColumnType.DATETIME),
    CREATE_BY("创建人", DataModelColumnType.BIGINT),
    MODIFY_TIME("修改时间", DataModelColumnType.DATETIME),
    MODIFY_BY("修改人", DataModelColumnType.BIGINT);

    private final String text;

    /**
     * The time columns use DATETIME and the user columns use BIGINT.
     */
    private final DataModelColumnType columnType;

    EmbedTableColumn(String text, DataModelColumnType columnType) {
        this.text = text;
        this.columnType = columnType;
    }

    @Override
    public String text() {
        return text;
    }

    /**
     * @return 实体属性名，如createTime
     */
    public String filedName() {
        // Example: MODIFY_BY is lowercased to "modify_by", then camel-cased to "modifyBy".
        return StrUtil.toCamelCase(name().toLowerCase());
    }

    public DataModelColumnType getColumnType() {
        return columnType;
    }
}
