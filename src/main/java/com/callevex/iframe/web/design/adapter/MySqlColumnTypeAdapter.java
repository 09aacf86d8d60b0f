/*
 * Translates model column types to MySQL type names; it differs from the standard mapping only in
 * DECIMAL for DOUBLE, DATETIME for date-times and TINYINT for the logic-delete flag.
 */
package com.callevex.iframe.web.design.adapter;

import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;

/**
 * MySQL列类型适配
 */
public class MySqlColumnTypeAdapter implements DbColumnTypeAdapter {

    @Override
    public String toDbColumnType(DataModelColumnType columnType, int size, int scale) {
        switch (columnType) {
            case ID:
            case BIGINT:
            case FOREIGN_KEY:
                return "BIGINT";
            case VARCHAR:
            case DICT:
                // The size is not used, so the VARCHAR carries no length.
                return "VARCHAR";
            case DOUBLE:
                // Example: size 10 and scale 12 normalize to DECIMAL(14,12).
                int[] precisionAndScale = checkAndSetPrecisionAndScale(size, scale);
                int p = precisionAndScale[0];
                int s =  precisionAndScale[1];
                return "DECIMAL(" + p + "," + s + ")";
            case DATE:
                return "DATE";
            case DATETIME:
                return "DATETIME";
            case TEXT:
                return "TEXT";
            case LOGIC_DELETE:
                return "TINYINT";
            // Any unlisted type throws, with the type's text in the message.
            default:
                throw new UnsupportedOperationException("不支持的列类型：" + columnType.text());
        }
    }

}
