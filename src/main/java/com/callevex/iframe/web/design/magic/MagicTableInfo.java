/*
 * Immutable description of a table taking part in a built query, with an optional alias and a
 * logic-delete flag.
 */
package com.callevex.iframe.web.design.magic;

import lombok.Getter;

/**
 * 参与拼接的表：表名、别名、是否有逻辑删除字段(deleted)
 */
@Getter
public class MagicTableInfo {

    private final String tableName;

    private final String tableAlias;

    private final boolean hasLogicDelete;

    /**
     * The shorter constructors default to no alias and to having the logic-delete column.
     */
    public MagicTableInfo(String tableName) {
        this(tableName, null, true);
    }

    public MagicTableInfo(String tableName, String tableAlias) {
        this(tableName, tableAlias, true);
    }

    public MagicTableInfo(String tableName, boolean hasLogicDelete) {
        this(tableName, null, hasLogicDelete);
    }

    public MagicTableInfo(String tableName, String tableAlias, boolean hasLogicDelete) {
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        this.hasLogicDelete = hasLogicDelete;
    }
}
