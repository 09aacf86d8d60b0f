/*
 * Lists the entity field names for audit and logical-delete fields, and offers two checks for
 * whether a field name is one of them. One check ignores case; the other expects input already in
 * lower case.
 */
package com.callevex.iframe.web.base.enums;

/**
 * 隐藏字段：实体基类的审计字段及逻辑删除字段，不作为业务字段展示
 */
public enum HideColumns {
    CREATE_TIME("createTime"),
    CREATE_BY("createBy"),
    MODIFY_TIME("modifyTime"),
    MODIFY_BY("modifyBy"),
    DELETED("deleted");

    /**
     * 实体字段名(小驼峰)
     */
    private final String columnName;

    HideColumns(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * 按字段编码判断是否隐藏字段，忽略大小写，如 createTime、CreateTime
     *
     * @param columnCode 字段编码
     * @return 是否隐藏字段
     */
    public static boolean isHideColumn(String columnCode) {
        if (columnCode == null) {
            return false;
        }
        for (HideColumns col : values()) {
            // The comparison ignores case, so "CREATETIME" and "createtime" both match createTime.
            if (col.columnName.equalsIgnoreCase(columnCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按全小写的字段名判断是否隐藏字段，如 createtime
     *
     * @param lowerCaseName 小驼峰字段名转小写后的名称
     * @return 是否隐藏字段
     */
    public static boolean isHideColumnUsName(String lowerCaseName) {
        if (lowerCaseName == null) {
            return false;
        }
        for (HideColumns col : values()) {
            // Only the constant's name is lowercased, not the input, so "createtime" matches but
            // "createTime" does not; callers must lowercase first.
            if (col.columnName.toLowerCase().equals(lowerCaseName)) {
                return true;
            }
        }
        return false;
    }
}
