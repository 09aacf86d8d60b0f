/*
 * Tree helpers for ITreeNode types. buildTree links a flat list into its parents' children lists
 * in one pass, using an id map. findOneById searches a built tree depth-first. getChildIds
 * collects a node's descendant ids in pre-order. buildTree changes the given nodes, so running it
 * twice on the same list adds each child twice.
 */
package com.callevex.iframe.web.common.utils;

import com.callevex.iframe.web.common.interfaces.ITreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形结构工具，节点按 id()/pid() 关联
 */
public class TreeUtil {

    /**
     * 构建树：每个节点加入 pid() 对应节点的 children；父节点不在列表中的节点为根，顺序与列表一致
     *
     * @param list 节点列表
     * @return 根节点列表
     */
    public static <T extends ITreeNode<T>> List<T> buildTree(List<T> list) {
        Map<Object, T> nodeMap = new HashMap<>();
        list.forEach(node -> nodeMap.put(node.id(), node));
        List<T> roots = new ArrayList<>();
        for (T node : list) {
            T parent = node.pid() == null ? null : nodeMap.get(node.pid());
            // parent == node covers a node whose pid equals its own id, which would otherwise
            // become its own child.
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                // Children are appended in list order, so siblings keep their input order.
                parent.getChildren().add(node);
            }
        }
        return roots;
    }

    /**
     * 获取某节点所有后代的id，先序排列；树中没有该节点时为空列表
     *
     * @param tree        树
     * @param id          节点id
     * @param includeSelf 是否包含节点自身
     * @return id列表
     */
    public static <T extends ITreeNode<T>> List<Long> getChildIds(List<T> tree, Long id, boolean includeSelf) {
        List<Long> ids = new ArrayList<>();
        // For example, the tree 1→(2→4),3 with id 1 and includeSelf gives [1, 2, 4, 3].
        T node = findOneById(tree, id);
        if (node != null) {
            if (includeSelf) {
                ids.add(id);
            }
            addChildIds(node.getChildren(), ids);
        }
        return ids;
    }

    /**
     * 在节点及其后代中查找id相等的节点，找不到返回 null
     *
     * @param tree 节点列表或树
     * @param id   节点id
     * @return 节点
     */
    public static <T extends ITreeNode<T>> T findOneById(List<T> tree, Long id) {
        if (id == null || tree == null) {
            return null;
        }
        for (T node : tree) {
            // Ids are compared with Long.equals, so a node whose id() returns an Integer never
            // matches.
            if (id.equals(node.id())) {
                return node;
            }
            T found = findOneById(node.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends ITreeNode<T>> void addChildIds(List<T> children, List<Long> ids) {
        if (children == null) {
            return;
        }
        for (T child : children) {
            // The cast requires id() to return a Long; any other type throws ClassCastException.
            ids.add((Long) child.id());
            addChildIds(child.getChildren(), ids);
        }
    }
}
