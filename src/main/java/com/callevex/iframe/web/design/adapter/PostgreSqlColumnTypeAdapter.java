/*
 * Translates model column types to PostgreSQL type names, using the same mapping as the standard
 * SQL adapter: NUMERIC for DOUBLE, TIMESTAMP for date-times and SMALLINT for the logic-delete
 * flag.
 */
package com.callevex.iframe.web.design.adapter;

import com.callevex.iframe.web.common.embed.dict.DataModelColumnType;

/**
 * PostgreSQL列类型适配
 */
public class PostgreSqlColumnTypeAdapter implements DbColumnTypeAdapter {

    @Override
    public String toDbColumnType(DataModelColumnType columnType, int size, int scale) {
        switch (columnType) {
            case ID:
            case BIGINT:
            case FOREIGN_KEY:
                return "BIGINT";
            case VARCHAR:
            // DICT columns are stored as plain VARCHAR here, with no length.
            case DICT:
                return "VARCHAR";
            case DOUBLE:
                // Example: size -1 and scale -3 normalize to NUMERIC(20,0).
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
            // Unlisted types throw instead of mapping to a fallback type.
            default:
                throw new UnsupportedOperationException("不支持的列类型：" + columnType.text());
        }
    }

}
