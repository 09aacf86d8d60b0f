/*
 * MyBatis-Plus page object that doubles as the response body. records is hidden from JSON and
 * appears as rows instead. The constructors clamp the page number and size. setOrders turns a text
 * sort expression into OrderItem entries and filters column names through a pattern first.
 */
package com.callevex.iframe.web.common.pojo;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页请求及结果
 * <p>
 * 查询结果记录以 {@code rows} 输出，{@link #getRows()} 与 {@link #getRecords()} 为同一列表。
 *
 * @param <T> 记录类型
 */
public class PageRequest<T> extends Page<T> {

    private static final long serialVersionUID = 1L;

    /**
     * 默认每页条数
     */
    public static final long DEFAULT_SIZE = 20L;

    /**
     * 排序字段名只允许字母、数字、下划线和点
     */
    private static final String COLUMN_PATTERN = "^[A-Za-z_][A-Za-z0-9_.]*$";

    public PageRequest() {
        super(1, DEFAULT_SIZE);
    }

    private PageRequest(long current, long size) {
        // For example, of(0, 0) gives page 1 with 20 rows, and of(3, -5) gives page 3 with 20
        // rows.
        super(current < 1 ? 1 : current, size < 1 ? DEFAULT_SIZE : size);
    }

    /**
     * 构造分页请求，页码小于1时取第1页，条数小于1时取默认条数
     */
    public static <T> PageRequest<T> of(long current, long size) {
        return new PageRequest<>(current, size);
    }

    /**
     * 默认分页：第1页、默认条数、无记录
     */
    public static <T> PageRequest<T> defaultPage() {
        return new PageRequest<>();
    }

    /**
     * 记录列表（同 records）
     */
    public List<T> getRows() {
        return getRecords();
    }

    /**
     * 设置记录列表（同 records）
     */
    public void setRows(List<T> rows) {
        setRecords(rows);
    }

    /**
     * Hidden from JSON so the list is written only once, under rows.
     */
    @JsonIgnore
    @Override
    public List<T> getRecords() {
        return super.getRecords();
    }

    /**
     * 按 "col asc,col2 desc" 设置排序，未写方向时为升序；驼峰字段名转为下划线列名，非法字段名忽略
     */
    public void setOrders(String orders) {
        List<OrderItem> items = new ArrayList<>();
        // splitTrim trims each piece and drops blank ones, so "a,,b" yields two parts.
        for (String part : StrUtil.splitTrim(orders, ',')) {
            List<String> words = StrUtil.splitTrim(part, ' ');
            String column = words.get(0);
            // A name must start with a letter or underscore and contain only letters, digits,
            // underscores and dots; any other name is skipped silently.
            if (!ReUtil.isMatch(COLUMN_PATTERN, column)) {
                continue;
            }
            // For example, "createTime desc" becomes the column create_time, sorted descending.
            column = StrUtil.toUnderlineCase(column);
            // Any second word other than desc, including a misspelling, falls back to ascending,
            // and further words are ignored.
            boolean desc = words.size() > 1 && "desc".equalsIgnoreCase(words.get(1));
            items.add(desc ? OrderItem.desc(column) : OrderItem.asc(column));
        }
        // Resolves to Page.setOrders(List), which replaces any earlier orders rather than
        // appending.
        setOrders(items);
    }
}
