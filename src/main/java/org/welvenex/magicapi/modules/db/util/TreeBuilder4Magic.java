/*
 * Builds a forest of nested JSON objects from flat rows by linking each row to its parent through
 * configurable key fields. The fluent setters configure field names, the data and the root rule,
 * and tree() does the work in one pass over the rows. A shared map from key to node lets a child
 * arrive before its parent: a placeholder holds the children until the parent row replaces it.
 */
package org.welvenex.magicapi.modules.db.util;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.exception.BizException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 树结构生成器,链式的依次定义各个字段的源字段名以及要转换成的目标字段名.
 */
public class TreeBuilder4Magic {

    private static final String KEY_LABEL = "key";
    private static final String PARENT_KEY_LABEL = "parentKey";
    private static final String CHILDREN_LABEL = "children";

    /**
     * Source field names read from each row; keyLabel and parentKeyLabel are the names these
     * values are copied to.
     */
    private String keyMap;
    private String parentKeyMap;
    private String keyLabel = KEY_LABEL;
    private String parentKeyLabel = PARENT_KEY_LABEL;
    private String childrenLabel = CHILDREN_LABEL;
    private List<Map<String, Object>> data;
    private RootNodeParentKeyType rootNodeParentKeyType = RootNodeParentKeyType.ZERO;
    private boolean isNotRewriteAttrNames;

    public static TreeBuilder4Magic builder() {
        return new TreeBuilder4Magic();
    }

    public List<Map<String, Object>> tree() {
        // With notRewriteAttrName the values stay under their source names, so the labels are
        // replaced here, before any row is read.
        if (isNotRewriteAttrNames) {
            this.keyLabel = keyMap;
            this.parentKeyLabel = parentKeyMap;
        }

        if (CollUtil.isEmpty(data)) {
            return Collections.emptyList();
        }

        // Maps each key to its node; it may also hold placeholders for parents that have not been
        // seen yet.
        Map<Object, JSONObject> map = new HashMap<>();
        try {
            for (Map<String, Object> row : data) {
                JSONObject item = new JSONObject(row);
                if (row.containsKey(keyMap)) {
                    item.put(keyLabel, row.get(keyMap));
                }
                if (row.containsKey(parentKeyMap)) {
                    item.put(parentKeyLabel, row.get(parentKeyMap));
                }

                // Rows without a key are dropped from the result.
                if (item.containsKey(keyLabel)) {
                    Object key = item.get(keyLabel);
                    // Takes over the children gathered by an earlier placeholder. Example: rows
                    // {id:2,pid:1} then {id:1,pid:0} leave placeholder 1 holding [row 2], which
                    // row 1 then inherits.
                    if (map.containsKey(key)) {
                        JSONObject exists = map.get(key);
                        item.put(childrenLabel, exists.get(childrenLabel));
                    }
                    map.put(key, item);
                    Object parentKey = item.get(parentKeyLabel);
                    // Children of a root are not attached to anything; they become top-level nodes
                    // through the filter at the end.
                    if (!this.isRootNode(parentKey)) {
                        if (!map.containsKey(parentKey)) {
                            map.put(parentKey, new JSONObject());
                        }
                        JSONObject parent = map.get(parentKey);
                        if (!parent.containsKey(childrenLabel)) {
                            parent.put(childrenLabel, new ArrayList<JSONObject>());
                        }
                        List<JSONObject> children = (List<JSONObject>) parent.get(childrenLabel);
                        children.add(item);
                    }
                }
            }
            // Top-level nodes are those whose parent key is not itself a key in the map. In the
            // example, row 2 is dropped because 1 is a key, and row 1 is kept because 0 is not.
            return map.values().stream().filter(jsonObject -> !map.containsKey(jsonObject.get(parentKeyLabel))).collect(Collectors.toList());
        } catch (Exception e) {
            // Any failure, such as a non-numeric parent key under ZERO, is rethrown as
            // BizException with the same message.
            throw new BizException(e.getMessage(), e);
        }
    }


    public TreeBuilder4Magic useData(List<Map<String, Object>> data) {
        this.data = data;
        return this;
    }

    public TreeBuilder4Magic keyMap(String keyMap) {
        this.keyMap = keyMap;
        return this;
    }

    public TreeBuilder4Magic parentKeyMap(String parentKeyMap) {
        this.parentKeyMap = parentKeyMap;
        return this;
    }

    public TreeBuilder4Magic keyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
        return this;
    }

    public TreeBuilder4Magic parentKeyLabel(String parentKeyLabel) {
        this.parentKeyLabel = parentKeyLabel;
        return this;
    }

    public TreeBuilder4Magic childrenLabel(String childrenLabel) {
        this.childrenLabel = childrenLabel;
        return this;
    }

    public TreeBuilder4Magic rootNodeParentKeyType(RootNodeParentKeyType type) {
        this.rootNodeParentKeyType = type;
        return this;
    }

    public TreeBuilder4Magic notRewriteAttrName() {
        this.isNotRewriteAttrNames = true;
        return this;
    }


    /**
     * A null parent always means a root. Under ZERO, a parent whose text parses to 0 also counts
     * as a root.
     */
    private boolean isRootNode(Object parentValue) {
        if (null == parentValue) {
            return true;
        }
        if (rootNodeParentKeyType == RootNodeParentKeyType.ZERO) {
            return Long.parseLong(parentValue.toString()) == 0;
        }
        return false;
    }


    /**
     * Chooses which parent value marks a root node.
     */
    public enum RootNodeParentKeyType {
        /**
         * null
         */
        NULL,// then the parentValue just be null object

        /**
         * 0
         */
        ZERO
    }
}
