/*
 * Fluent builder that collects a main table, registered tables with optional aliases, joins,
 * select columns, AND conditions, an OR group and ordering, and renders them in one pass in toSql.
 * Conditions are MagicConditioned fragments. SubFunction callbacks fill a separate MagicJoin whose
 * SQL (for in and notIn) or conditions (for or) are folded back in. Unless turned off, a deleted =
 * 0 filter is added for the main table and each joined table, either in WHERE or inside the
 * parentheses after each join. Registered table names are replaced by their aliases only after the
 * whole string is built.
 */
package com.callevex.iframe.web.design.magic;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 *
 * sql拼凑
 *
 */
public class MagicJoin {

    /**
     * Defaults: logic-delete filtering is on, and joined tables' filters go in WHERE.
     * logicDeleteInOn and logicDeleteInWhere switch the joined tables' filter between the two
     * places.
     */
    private boolean useLogicDelete = true;

    // 逻辑删除字段放在where中
    private boolean logicDeleteInWhere = true;

    // 逻辑删除字段放在on中, 此时外链子表deleted字段不生效
    private boolean logicDeleteInOn = false;

    /**
     * Also the left side of every join and the table assumed by the unqualified deleted filter.
     */
    private String mainTable;

    /**
     * Keyed by real table name. It holds each table's alias and whether it has a logic-delete
     * column, and drives both alias resolution and the final rewrite.
     */
    private final Map<String, MagicTableInfo> tableInfoMap = new HashMap<>();

    /**
     * Joins render in the order they were added.
     */
    private final List<MagicJoined> joinedList = new ArrayList<>();

    private final List<String> selectColumns = new ArrayList<>();

    private final List<MagicConditioned> conditions = new ArrayList<>();

    /**
     * Conditions from every or call, rendered together as one parenthesized OR group that is ANDed
     * with the rest.
     */
    private final List<MagicConditioned> ors = new ArrayList<>();

    private final List<String> orderByAsc = new ArrayList<>();

    private final List<String> orderByDesc = new ArrayList<>();

    /**
     * Demo: the subquery's main table is registered without logic delete, so it renders as SELECT
     * user_id FROM base_role_user WHERE role_id = 1. The two like calls become one group of two
     * '%…%' LIKE tests on searchKey joined by OR.
     */
    public static void main(String[] args) {
        Long roleId = 1L;
        Long orgId = 1L;
        String searchKey = "王";
        String sql = new MagicJoin()
                .mainTable("base_user", "u")
                .joinTable("base_org", "o")
                .joinTable("base_dept", "d")
                .select("u.*", "o.org_name", "d.dept_name")
                .leftJoin("o", "org_id")
                .leftJoin("d", "dept_id")
                .notIn("u.user_id", mj -> {
                    return mj.mainTable("base_role_user", false)
                            .select("user_id")
                            .eq("role_id", roleId);
                })
                .eq("u.org_id", orgId)
                .or(mj -> {
                    return mj.like("u.emp_name", searchKey)
                            .like("u.user_name", searchKey);
                })
                .orderBy("u.user_id")
                .toSql();
        System.out.println(sql);
    }

    /**
     * Builds the statement in order: SELECT list, FROM and joins, WHERE, ORDER BY, then rewrites
     * table names to aliases. With no select columns, the SELECT keyword is followed directly by
     * FROM.
     */
    public String toSql() {
        List<String> items = new ArrayList<>();
        items.add("SELECT");
        if (selectColumns.size() > 0) {
            items.add(String.join(", ", selectColumns));
        }
        items.add("FROM");
        items.add(mainTable);
        // Joins record mainTable when they are added, which is null if mainTable was called later,
        // so each join's left table is reset to the final main table here.
        for (MagicJoined joined : joinedList) {
            // 内链前需要先设置 左表
            joined.setLeftTable(mainTable);
            // A right table not registered by name is taken as an alias and swapped for the real
            // name. So leftJoin("o", ...) in main resolves to base_org and later picks up its
            // alias and logic-delete setting.
            if (!tableInfoMap.containsKey(joined.getRightTable())) {
                // 别名转表名
                tableInfoMap.values().stream()
                        .filter(j -> joined.getRightTable().equals(j.getTableAlias()))
                        .findFirst()
                        .ifPresent(j -> {
                            joined.setRightTable(j.getTableName());
                        });
            }

            items.addAll(joined.joinSql());
            items.add("(");
            items.addAll(joined.onSql());
            // 加入on 逻辑删除条件
            if (this.useLogicDelete && this.logicDeleteInOn) {
                List<String> onDeleteItems = logicDeleteItems(joined.getRightTable());
                // Tables registered without logic delete give no items, and this check avoids a
                // dangling AND.
                if (!onDeleteItems.isEmpty()) {
                    items.add("AND");
                    items.addAll(onDeleteItems);
                }
            }
            items.add(")");
        }

        // where 条件
        List<String> whereConditions = new ArrayList<>();

        // 查询条件
        List<MagicConditioned> realConditions = conditions.stream()
                .filter(MagicConditioned::isCondition).collect(Collectors.toList());
        for (MagicConditioned conditioned : realConditions) {
            whereConditions.add(conditioned.toCondition());
        }

        // 查询条件or
        List<MagicConditioned> realOrs = ors.stream()
                .filter(MagicConditioned::isCondition).collect(Collectors.toList());
        // All or groups merge: two or calls with two conditions each render as ( a OR b OR c OR d
        // ).
        if (realOrs.size() > 0) {
            List<String> orCondition = new ArrayList<>();
            for (MagicConditioned conditioned : realOrs) {
                orCondition.add(conditioned.toCondition());
            }
            // The parentheses keep the OR group a single operand of the surrounding AND.
            whereConditions.add("( " + String.join(" OR ", orCondition) + " )");
        }

        // deleted主表 = 0
        if (this.useLogicDelete) {
            // With joins, the main table's filter is qualified, e.g. COALESCE(base_user.deleted,
            // 0) = 0, which the alias rewrite turns into COALESCE(u.deleted, 0) = 0. Without joins
            // it is a bare deleted = 0.
            whereConditions.add(String.join(" ",
                    joinedList.size() > 0 ? logicDeleteItems(mainTable) : logicDeleteItems()));
            if (this.logicDeleteInWhere) {
                for (MagicJoined joined : joinedList) {
                    whereConditions.add(String.join(" ", logicDeleteItems(joined.getRightTable())));
                }
            }
        }

        // 过滤空条件
        whereConditions = whereConditions.stream()
                .filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());

        // Blank entries, such as the empty filter of a table registered without logic delete, were
        // removed above, so WHERE appears only if a real condition remains.
        if (whereConditions.size() > 0) {
            items.add("WHERE");
        }
        items.add(String.join(" AND ", whereConditions));

        // Ascending columns always come before descending ones, whatever order the calls were made
        // in.
        if (orderByAsc.size() > 0 || orderByDesc.size() > 0) {
            List<String> orderBys = new ArrayList<>();
            items.add("ORDER BY");
            for (String col : orderByAsc) {
                orderBys.add(col + " ASC");
            }
            for (String col : orderByDesc) {
                orderBys.add(col + " DESC");
            }
            items.add(String.join(", ", orderBys));
        }

        String sql = String.join(" ", items);

        // The rewrite runs on the whole string, so subquery text embedded by in or notIn is
        // rewritten as well. Tables without an alias are left as written.
        if (tableInfoMap.size() > 0) {
            for (MagicTableInfo v : tableInfoMap.values()) {
                if (StrUtil.isNotBlank(v.getTableAlias())) {
                    String tableName = v.getTableName();
                    String alias = v.getTableAlias();

                    // The table name is matched only as a whole identifier, not as part of
                    // another name, and replaced wherever it stands alone. "t." becomes
                    // "alias." first, so the second replace only changes the remaining bare table
                    // names into "t AS alias".
                    sql = sql.replaceAll("(?<![\\w.])" + Pattern.quote(tableName) + "\\.", alias + "\\.");
                    sql = sql.replaceAll("(?<![\\w.])" + Pattern.quote(tableName) + "(?![\\w])", tableName + " AS " + alias);
                }
            }
        }
        return sql;
    }

    private List<String> logicDeleteItems(String table) {
        return logicDeleteItems0(table + ".");
    }

    private List<String> logicDeleteItems() {
        return logicDeleteItems0("");
    }

    /**
     * Takes a qualifier ending in a dot, or an empty one meaning the main table unqualified. It
     * strips the dot to look up the table, e.g. "base_org." gives base_org.
     */
    private List<String> logicDeleteItems0(String table) {
        String qt;
        if (StrUtil.isBlank(table)) {
            qt = mainTable;
        } else {
            qt = table.substring(0, table.length() - 1);
        }
        // Only a table registered with hasLogicDelete false is skipped; unregistered tables still
        // get the filter.
        if (tableInfoMap.containsKey(qt) && !tableInfoMap.get(qt).isHasLogicDelete()) {
            return Collections.emptyList();
        }
        // A joined table's column is NULL on rows that an outer join leaves unmatched; those rows
        // stay.
        return Arrays.asList(table.isEmpty() ? "deleted" : "COALESCE(" + table + "deleted, 0)", "=", "0");
    }

    /**
     * Each mainTable overload replaces the main table and registers it. The latest call wins, and
     * an earlier main table stays registered in tableInfoMap.
     */
    public MagicJoin mainTable(String mainTable) {
        this.mainTable = mainTable;
        tableInfoMap.put(mainTable, new MagicTableInfo(mainTable));
        return this;
    }

    public MagicJoin mainTable(String mainTable, String alias) {
        this.mainTable = mainTable;
        tableInfoMap.put(mainTable, new MagicTableInfo(mainTable, alias));
        return this;
    }

    public MagicJoin mainTable(String mainTable, boolean hasLogicDelete) {
        this.mainTable = mainTable;
        tableInfoMap.put(mainTable, new MagicTableInfo(mainTable, hasLogicDelete));
        return this;
    }

    public MagicJoin mainTable(String mainTable, String alias, boolean hasLogicDelete) {
        this.mainTable = mainTable;
        tableInfoMap.put(mainTable, new MagicTableInfo(mainTable, alias, hasLogicDelete));
        return this;
    }

    /**
     * Registering a join table only records its alias and logic-delete flag; the join itself comes
     * from innerJoin, leftJoin or rightJoin.
     */
    public MagicJoin joinTable(String joinTable) {
        tableInfoMap.put(joinTable, new MagicTableInfo(joinTable));
        return this;
    }

    public MagicJoin joinTable(String joinTable, String alias) {
        tableInfoMap.put(joinTable, new MagicTableInfo(joinTable, alias));
        return this;
    }

    public MagicJoin joinTable(String joinTable, boolean hasLogicDelete) {
        tableInfoMap.put(joinTable, new MagicTableInfo(joinTable, hasLogicDelete));
        return this;
    }

    public MagicJoin joinTable(String joinTable, String alias, boolean hasLogicDelete) {
        tableInfoMap.put(joinTable, new MagicTableInfo(joinTable, alias, hasLogicDelete));
        return this;
    }

    public MagicJoin innerJoin(String joinTable, String leftCol, String rightCol) {
        joinedList.add(MagicJoined.inner(mainTable, leftCol, joinTable, rightCol));
        return this;
    }

    /**
     * Two-argument join forms use the same column name on both sides.
     */
    public MagicJoin innerJoin(String joinTable, String col) {
        joinedList.add(MagicJoined.inner(mainTable, col, joinTable, col));
        return this;
    }

    public MagicJoin leftJoin(String joinTable, String leftCol, String rightCol) {
        joinedList.add(MagicJoined.left(mainTable, leftCol, joinTable, rightCol));
        return this;
    }

    public MagicJoin leftJoin(String joinTable, String col) {
        joinedList.add(MagicJoined.left(mainTable, col, joinTable, col));
        return this;
    }

    public MagicJoin rightJoin(String joinTable, String leftCol, String rightCol) {
        joinedList.add(MagicJoined.right(mainTable, leftCol, joinTable, rightCol));
        return this;
    }

    public MagicJoin rightJoin(String joinTable, String col) {
        joinedList.add(MagicJoined.right(mainTable, col, joinTable, col));
        return this;
    }

    public MagicJoin select(String... columns) {
        selectColumns.addAll(Arrays.asList(columns));
        return this;
    }

    /**
     * Only the conditions of the callback's MagicJoin are kept; its tables, joins, ordering and
     * logic-delete settings are ignored.
     */
    public MagicJoin or(SubFunction function) {
        MagicJoin mj = new MagicJoin();
        function.sub(mj);
        ors.addAll(mj.conditions);
        return this;
    }

    public MagicJoin in(String column, Collection<?> range) {
        conditions.add(MagicConditioned.in(column, range, true));
        return this;
    }

    public MagicJoin in(String column, Collection<?> range, boolean checkEmpty) {
        conditions.add(MagicConditioned.in(column, range, checkEmpty));
        return this;
    }

    public MagicJoin in(String column, Object[] range) {
        conditions.add(MagicConditioned.in(column, range, true));
        return this;
    }

    public MagicJoin in(String column, Object[] range, boolean checkEmpty) {
        conditions.add(MagicConditioned.in(column, range, checkEmpty));
        return this;
    }

    /**
     * The nested builder has its own default logic-delete setting, so its deleted = 0 filter
     * appears unless its main table is registered with hasLogicDelete false, as in main.
     */
    public MagicJoin in(String column, SubFunction func) {
        MagicJoin mj = new MagicJoin();
        func.sub(mj);
        conditions.add(MagicConditioned.in(column, mj.toSql()));
        return this;
    }

    public MagicJoin notIn(String column, SubFunction func) {
        MagicJoin mj = new MagicJoin();
        func.sub(mj);
        conditions.add(MagicConditioned.notIn(column, mj.toSql()));
        return this;
    }

    public MagicJoin notIn(String column, Collection<?> range) {
        conditions.add(MagicConditioned.notIn(column, range, true));
        return this;
    }

    public MagicJoin notIn(String column, Collection<?> range, boolean checkEmpty) {
        conditions.add(MagicConditioned.notIn(column, range, checkEmpty));
        return this;
    }

    public MagicJoin notIn(String column, Object[] range) {
        conditions.add(MagicConditioned.notIn(column, range, true));
        return this;
    }

    public MagicJoin notIn(String column, Object[] range, boolean checkEmpty) {
        conditions.add(MagicConditioned.notIn(column, range, checkEmpty));
        return this;
    }

    /**
     * The two-argument condition methods pass checkEmpty true, so a null value, an empty
     * collection or array, or a blank string silently drops the condition.
     */
    public MagicJoin eq(String column, Object val) {
        conditions.add(MagicConditioned.eq(column, val, true));
        return this;
    }

    public MagicJoin eq(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.eq(column, val, checkEmpty));
        return this;
    }

    public MagicJoin ne(String column, Object val) {
        conditions.add(MagicConditioned.ne(column, val, true));
        return this;
    }

    public MagicJoin ne(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.ne(column, val, checkEmpty));
        return this;
    }

    public MagicJoin gt(String column, Object val) {
        conditions.add(MagicConditioned.gt(column, val, true));
        return this;
    }

    public MagicJoin gt(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.gt(column, val, checkEmpty));
        return this;
    }

    public MagicJoin ge(String column, Object val) {
        conditions.add(MagicConditioned.ge(column, val, true));
        return this;
    }

    public MagicJoin ge(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.ge(column, val, checkEmpty));
        return this;
    }

    public MagicJoin lt(String column, Object val) {
        conditions.add(MagicConditioned.lt(column, val, true));
        return this;
    }

    public MagicJoin lt(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.lt(column, val, checkEmpty));
        return this;
    }

    public MagicJoin le(String column, Object val) {
        conditions.add(MagicConditioned.le(column, val, true));
        return this;
    }

    public MagicJoin le(String column, Object val, boolean checkEmpty) {
        conditions.add(MagicConditioned.le(column, val, checkEmpty));
        return this;
    }

    public MagicJoin between(String column, Object leftVal, Object rightValue) {
        conditions.add(MagicConditioned.between(column, leftVal, rightValue));
        return this;
    }

    public MagicJoin isNull(String column) {
        conditions.add(MagicConditioned.isNull(column));
        return this;
    }

    public MagicJoin isNotNull(String column) {
        conditions.add(MagicConditioned.isNotNull(column));
        return this;
    }

    /**
     * like matches anywhere ('%v%'), likeLeft only as a prefix ('v%'), and likeRight only as a
     * suffix ('%v').
     */
    public MagicJoin like(String column, String val) {
        conditions.add(MagicConditioned.like(column, val, true, true, true));
        return this;
    }

    public MagicJoin like(String column, String val, boolean checkEmpty) {
        conditions.add(MagicConditioned.like(column, val, checkEmpty, true, true));
        return this;
    }

    public MagicJoin likeLeft(String column, String val) {
        conditions.add(MagicConditioned.like(column, val, true, true, false));
        return this;
    }

    public MagicJoin likeLeft(String column, String val, boolean checkEmpty) {
        conditions.add(MagicConditioned.like(column, val, checkEmpty, true, false));
        return this;
    }

    public MagicJoin likeRight(String column, String val) {
        conditions.add(MagicConditioned.like(column, val, true, false, true));
        return this;
    }

    public MagicJoin likeRight(String column, String val, boolean checkEmpty) {
        conditions.add(MagicConditioned.like(column, val, checkEmpty, false, true));
        return this;
    }

    public MagicJoin orderBy(String... columns) {
        orderByAsc.addAll(Arrays.asList(columns));
        return this;
    }

    public MagicJoin oderByDesc(String... columns) {
        orderByDesc.addAll(Arrays.asList(columns));
        return this;
    }

    public MagicJoin logicDelete() {
        this.useLogicDelete = true;
        return this;
    }

    /**
     * noLogicDelete drops every deleted filter, the main table's included.
     */
    public MagicJoin noLogicDelete() {
        this.useLogicDelete = false;
        return this;
    }

    /**
     * logicDeleteInOn and logicDeleteInWhere exclude each other; the main table's filter stays in
     * WHERE either way.
     */
    public MagicJoin logicDeleteInOn() {
        this.logicDeleteInOn = true;
        this.logicDeleteInWhere = false;
        return this;
    }

    public MagicJoin logicDeleteInWhere() {
        this.logicDeleteInWhere = true;
        this.logicDeleteInOn = false;
        return this;
    }
}
