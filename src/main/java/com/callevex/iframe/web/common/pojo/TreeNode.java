/*
 * Tree node stored as an insertion-ordered map, so it serializes as a JSON object with id, name,
 * then any extra keys in the order they were added. of() seeds id and name, and set() adds any
 * key. addChild creates the children list on first use, so a childless node has no children key.
 */
package com.callevex.iframe.web.common.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通用树节点，以 Map 形式输出：id、name、children 及通过 {@link #set(String, Object)} 设置的其他属性
 */
public class TreeNode extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String CHILDREN = "children";

    /**
     * 创建节点
     *
     * @param id   节点ID
     * @param name 节点名称
     */
    public static TreeNode of(String id, String name) {
        TreeNode node = new TreeNode();
        node.put(ID, id);
        node.put(NAME, name);
        return node;
    }

    /**
     * 设置属性
     */
    public TreeNode set(String key, Object value) {
        put(key, value);
        return this;
    }

    /**
     * 添加子节点
     */
    @SuppressWarnings("unchecked")
    public TreeNode addChild(TreeNode child) {
        ((List<TreeNode>) computeIfAbsent(CHILDREN, k -> new ArrayList<TreeNode>())).add(child);
        return this;
    }

    /**
     * 子节点列表，没有子节点时为空列表
     */
    @SuppressWarnings("unchecked")
    public List<TreeNode> getChildren() {
        // Returns an immutable empty list when there is no children key, so add children through
        // addChild. A non-list value stored under children through set() fails the cast here.
        Object children = get(CHILDREN);
        return children == null ? Collections.emptyList() : (List<TreeNode>) children;
    }
}
