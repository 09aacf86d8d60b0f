/*
 * Translates each model column type to a standard SQL type name, normalizing precision and scale
 * for DOUBLE and throwing for any type it does not list.
 */
package com.callevex.iframe.web.design.adapter;

import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;

/**
 * 默认使用标准sql类型
 */
public class DefaultSqlColumnTypeAdapter implements DbColumnTypeAdapter {

    @Override
    public String toDbColumnType(DataModelColumnType columnType, int size, int scale) {
        switch (columnType) {
            case ID:
            case BIGINT:
            case FOREIGN_KEY:
                return "BIGINT";
            case VARCHAR:
            case DICT:
                // No length is appended, so the size argument is ignored for text columns.
                return "VARCHAR";
            case DOUBLE:
                // Example: size 0 and scale 2 normalize to NUMERIC(20,2).
                int[] precisionAndScale = checkAndSetPrecisionAndScale(size, scale);
                int p = precisionAndScale[0];
                int s =  precisionAndScale[1];
                return "NUMERIC(" + p + "," + s + ")";
            case DATE:
                return "DATE";
            case DATETIME:
                return "TIMESTAMP";
            case TEXT:
                return "TEXT";
            case LOGIC_DELETE:
                return "SMALLINT";
            // Unlisted types fail rather than fall back to a default type.
            default:
                throw new UnsupportedOperationException("不支持的列类型：" + columnType.text());
        }
    }

}
