/*
 * Reads the metadata of one table or view through JDBC DatabaseMetaData in the connection's
 * current catalog and schema, building a hutool Table in three steps: remarks, then primary keys,
 * then columns. Each call opens its own connection and closes it, and any SQLException is rethrown
 * as DbRuntimeException.
 */
package com.callevex.iframe.web.design.util;

import cn.hutool.db.DbRuntimeException;
import cn.hutool.db.meta.Column;
import cn.hutool.db.meta.Table;
import cn.hutool.db.meta.TableType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据库元信息工具：按表类型(表或视图)读取表的注释、主键和列
 */
public class DbMetaUtil {

    private DbMetaUtil() {
    }

    /**
     * 获得表或视图的元信息
     *
     * @param ds        数据源
     * @param tableType 表类型
     * @param tableName 表名或视图名
     * @return 元信息，不存在时为null
     */
    public static Table getTableMeta(DataSource ds, TableType tableType, String tableName) {
        try (Connection conn = ds.getConnection()) {
            DatabaseMetaData metaData = conn.getMetaData();
            String catalog = conn.getCatalog();
            String schema = conn.getSchema();
            Table table = Table.create(tableName);
            table.setCatalog(catalog);
            table.setSchema(schema);
            // Only the first matching row is read; when there is none, null is returned before
            // keys or columns are queried, so a view name looked up as a table also yields null.
            try (ResultSet rs = metaData.getTables(catalog, schema, tableName, new String[]{tableType.value()})) {
                if (!rs.next()) {
                    return null;
                }
                table.setComment(rs.getString("REMARKS"));
            }
            // primary keys first: columns read their pk flag from the table
            try (ResultSet rs = metaData.getPrimaryKeys(catalog, schema, tableName)) {
                while (rs.next()) {
                    table.addPk(rs.getString("COLUMN_NAME"));
                }
            }
            // A null column pattern asks for all columns of the table; each row is turned into a
            // Column tied to this table.
            try (ResultSet rs = metaData.getColumns(catalog, schema, tableName, null)) {
                while (rs.next()) {
                    table.setColumn(Column.create(table, rs));
                }
            }
            return table;
        } catch (SQLException e) {
            throw new DbRuntimeException("Get table meta error!", e);
        }
    }
}
