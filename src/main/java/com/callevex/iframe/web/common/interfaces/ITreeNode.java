package com.callevex.iframe.web.common.interfaces;

import java.util.List;

/**
 * 树节点：按pid()与id()相等组装成树
 *
 * @param <T> 节点类型
 */
public interface ITreeNode<T> {

    /**
     * @return 节点ID
     */
    Object id();

    /**
     * @return 父节点ID
     */
    Object pid();

    /**
     * @return 子节点列表
     */
    List<T> getChildren();
}
