/*
 * Builds path-like labels such as A/B/C for a flat list of id/pid items. cascade first indexes the
 * items by id. For each item it then walks the parent links upward, prepends each text, and stores
 * the joined result in that item's cascadeText.
 */
package com.callevex.iframe.web.common.utils;

import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 级联文本工具，生成“祖先/…/自身”形式的文本
 */
public class CascadeUtil {

    /**
     * 级联项
     */
    public static class CascadeItem {
        private final Object id;
        private final Object pid;
        private final String text;
        /**
         * The only field written after construction; cascade sets it.
         */
        private String cascadeText;

        public CascadeItem(Object id, Object pid, String text) {
            this.id = id;
            this.pid = pid;
            this.text = text;
        }

        /**
         * 级联文本，{@link #cascade(List, String)} 之前为 null
         */
        public String getCascadeText() {
            return cascadeText;
        }
    }

    /**
     * 按 pid 向上查找祖先，为每一项填充级联文本；祖先不在列表中时到此为止
     *
     * @param items 级联项
     * @param sep   分隔符
     */
    public static void cascade(List<CascadeItem> items, String sep) {
        Map<Object, CascadeItem> itemMap = new HashMap<>();
        // With duplicate ids the last item wins, so parent lookups resolve to it.
        items.forEach(item -> itemMap.put(item.id, item));
        for (CascadeItem item : items) {
            LinkedList<String> texts = new LinkedList<>();
            // The visited ids stop the walk on a cycle in the parent links.
            Set<Object> visited = new HashSet<>();
            CascadeItem current = item;
            // For example, A (pid null), B (pid A) and C (pid B) joined with "/" give C the text
            // "A/B/C"; a pid not in the list ends the walk at that item.
            while (current != null && visited.add(current.id)) {
                // A null text adds an empty segment, so the result may look like "A//C".
                texts.addFirst(StrUtil.nullToEmpty(current.text));
                current = current.pid == null ? null : itemMap.get(current.pid);
            }
            item.cascadeText = String.join(sep, texts);
        }
    }
}
