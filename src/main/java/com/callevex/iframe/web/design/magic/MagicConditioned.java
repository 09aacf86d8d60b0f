/*
 * Builds single SQL condition fragments as lists of tokens, with values written inline as
 * literals. Each static factory either fills the token list or leaves it empty when the checkEmpty
 * guards reject the operand, and isCondition lets the caller skip empty ones. Values pass through
 * v, which quotes and escapes strings and formats dates. toCondition joins the tokens with spaces,
 * and the shared date formatter is used under a lock.
 */
package com.callevex.iframe.web.design.magic;

import cn.hutool.core.util.StrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 *
 * sql拼凑 条件
 *
 */
public class MagicConditioned {

    /**
     * SimpleDateFormat keeps mutable state, so v locks on this shared instance while formatting.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Tokens of one condition, joined with single spaces by toCondition. An empty list means the
     * guards dropped the condition.
     */
    private final List<String> items;

    public MagicConditioned(List<String> items) {
        this.items = items;
    }

    /**
     * False when a checkEmpty guard rejected the operand; the caller then leaves this condition
     * out.
     */
    public boolean isCondition(){
        return items.size() > 0;
    }

    public String toCondition(){
        return String.join(" ", items);
    }

    private static MagicConditioned contains(String column, Collection<?> operand, boolean checkEmpty, String operator){
        List<String> items = new ArrayList<>();
        // Example: in("id", List.of(1, 2), true) gives the tokens id, IN, (, "1, 2", ) and the
        // text "id IN ( 1, 2 )". A null or empty list with checkEmpty true gives no tokens.
        if(meetExists(operand, checkEmpty) && meetSize(operand, checkEmpty)){
            items.add(column);
            items.add(operator);
            items.add("(");
            List<String> vs = new ArrayList<>();
            for (Object o : operand) {
                vs.add(v(o));
            }
            items.add(String.join(", ", vs));
            items.add(")");
        }
        return new MagicConditioned(items);
    }

    private static MagicConditioned contains(String column, Object[] operand, boolean checkEmpty, String operator){
        List<String> items = new ArrayList<>();
        if(meetExists(operand, checkEmpty) && meetSize(operand, checkEmpty)){
            items.add(column);
            items.add(operator);
            items.add("(");
            List<String> vs = new ArrayList<>();
            for (Object o : operand) {
                vs.add(v(o));
            }
            items.add(String.join(", ", vs));
            items.add(")");
        }
        return new MagicConditioned(items);
    }

    /**
     * The subquery text is wrapped as is and checkEmpty is not consulted, so this form always
     * yields a condition.
     */
    private static MagicConditioned contains(String column, String subQuery, boolean checkEmpty, String operator){
        List<String> items = new ArrayList<>();
        items.add(column);
        items.add(operator);
        items.add("(");
        items.add(subQuery);
        items.add(")");
        return new MagicConditioned(items);
    }

    public static MagicConditioned in(String column, String subQuery){
        return contains(column, subQuery, false, "IN");
    }

    public static MagicConditioned notIn(String column, String subQuery){
        return contains(column, subQuery, false, "NOT IN");
    }

    public static MagicConditioned in(String column, Collection<?> operand, boolean checkEmpty){
        return contains(column, operand, checkEmpty, "IN");
    }

    public static MagicConditioned notIn(String column, Collection<?> operand, boolean checkEmpty){
        return contains(column, operand, checkEmpty, "NOT IN");
    }

    public static MagicConditioned in(String column, Object[] operand, boolean checkEmpty){
        return contains(column, operand, checkEmpty, "IN");
    }

    public static MagicConditioned notIn(String column, Object[] operand, boolean checkEmpty){
        return contains(column, operand, checkEmpty, "NOT IN");
    }

    public static MagicConditioned eq(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, "=");
    }

    public static MagicConditioned ne(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, "!=");
    }

    public static MagicConditioned gt(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, ">");
    }

    public static MagicConditioned ge(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, ">=");
    }

    public static MagicConditioned lt(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, "<");
    }

    public static MagicConditioned le(String column, Object operand, boolean checkEmpty){
        return compare(column, operand, checkEmpty, "<=");
    }

    /**
     * between, isNull and isNotNull have no guards and always yield a condition.
     */
    public static MagicConditioned between(String column, Object leftOperand, Object rightOperand){
        List<String> items = new ArrayList<>();
        items.add(column);
        items.add("BETWEEN");
        items.add(v(leftOperand));
        items.add("AND");
        items.add(v(rightOperand));
        return new MagicConditioned(items);
    }

    public static MagicConditioned isNull(String column){
        List<String> items = new ArrayList<>();
        items.add(column);
        items.add("IS");
        items.add("NULL");
        return new MagicConditioned(items);
    }

    public static MagicConditioned isNotNull(String column){
        List<String> items = new ArrayList<>();
        items.add(column);
        items.add("IS");
        items.add("NOT");
        items.add("NULL");
        return new MagicConditioned(items);
    }

    private static MagicConditioned compare(String column, Object operand, boolean checkEmpty, String operator){
        List<String> items = new ArrayList<>();
        // Example: eq("name", "", true) fails meetContent and yields nothing, while eq("age", 0,
        // true) passes, since only String operands are checked for blank.
        if(meetExists(operand, checkEmpty) && meetContent(operand, checkEmpty)){
            items.add(column);
            items.add(operator);
            items.add(v(operand));
        }
        return new MagicConditioned(items);
    }

    public static MagicConditioned like(String column, String operand, boolean checkEmpty, boolean likeLeft, boolean likeRight){
        List<String> items = new ArrayList<>();
        if(meetExists(operand, checkEmpty) && meetContent(operand, checkEmpty)){
            items.add(column);
            items.add("LIKE");
            // likeRight adds the leading % and likeLeft the trailing one. With both set, "ab"
            // becomes '%ab%'; with only likeLeft it becomes 'ab%'.
            items.add((likeRight ? "'%" : "'") + escape(operand) + (likeLeft ? "%'" : "'"));
        }
        return new MagicConditioned(items);
    }

    /**
     * Renders a value as an inline SQL literal. Strings are quoted with embedded quotes doubled,
     * so O'Neil becomes 'O''Neil'. Dates are quoted in the format yyyy-MM-dd HH:mm:ss.SSS.
     * Anything else uses toString, so 1L becomes 1.
     */
    public static String v(Object o) {
        if (o instanceof String) {
            return "'" + escape((String) o) + "'";
        } else if (o instanceof Date) {
            synchronized (SDF) {
                return "'" + SDF.format((Date) o) + "'";
            }
        }
        return o.toString();
    }

    // 转义字符串字面量中的单引号
    private static String escape(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * With checkEmpty false, this and the other guards always pass. With it true, they reject a
     * null operand, an empty collection or array, and a blank string.
     */
    private static boolean meetExists(Object operand, boolean checkEmpty){
        return !checkEmpty || operand != null;
    }

    private static boolean meetSize(Collection<?> collection, boolean checkEmpty){
        return !checkEmpty || collection.size() > 0;
    }

    private static boolean meetSize(Object[] arr, boolean checkEmpty){
        return !checkEmpty || arr.length > 0;
    }

    private static boolean meetContent(Object v, boolean checkEmpty){
        return !checkEmpty || !(v instanceof String) || StrUtil.isNotBlank((String) v);
    }
}
