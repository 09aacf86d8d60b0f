/*
 * Describes one SQL join and renders it as two token lists, the join clause and the ON equality,
 * for a builder to splice into a statement. Instances come only from the inner, left and right
 * factories, which fix the join keyword.
 */
package com.callevex.iframe.web.design.magic;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个表连接：JOIN 类型、左表.左列 = 右表.右列
 */
@Getter
@Setter
public class MagicJoined {

    private String joinType;

    private String leftTable;

    private String leftCol;

    private String rightTable;

    private String rightCol;

    private MagicJoined(String joinType, String leftTable, String leftCol, String rightTable, String rightCol) {
        this.joinType = joinType;
        this.leftTable = leftTable;
        this.leftCol = leftCol;
        this.rightTable = rightTable;
        this.rightCol = rightCol;
    }

    public static MagicJoined inner(String leftTable, String leftCol, String rightTable, String rightCol) {
        return new MagicJoined("INNER JOIN", leftTable, leftCol, rightTable, rightCol);
    }

    public static MagicJoined left(String leftTable, String leftCol, String rightTable, String rightCol) {
        return new MagicJoined("LEFT JOIN", leftTable, leftCol, rightTable, rightCol);
    }

    public static MagicJoined right(String leftTable, String leftCol, String rightTable, String rightCol) {
        return new MagicJoined("RIGHT JOIN", leftTable, leftCol, rightTable, rightCol);
    }

    /**
     * e.g. {@code LEFT JOIN base_org ON}
     */
    public List<String> joinSql() {
        // Only the right table appears here, so the left table has to be part of the query
        // already.
        return Arrays.asList(joinType, rightTable, "ON");
    }

    /**
     * e.g. {@code base_user.org_id = base_org.org_id}
     */
    public List<String> onSql() {
        // Columns are qualified by the table names given, not by aliases, and no quoting is added.
        return Arrays.asList(leftTable + "." + leftCol, "=", rightTable + "." + rightCol);
    }
}
