/*
 * Shared fixed ids. The tree-root parent id and the root organisation id have the same value, 0.
 */
package com.callevex.iframe.web.common.consts;

/**
 * 公共常量
 */
public final class ComConst {

    /**
     * 内置超级管理员(root)的用户ID
     */
    public static final Long DEF_ROOT_USER_ID = 1L;

    /**
     * 树形数据根节点的父ID
     */
    public static final Long DEF_TREE_ROOT_ID = 0L;

    /**
     * 超级管理员所属的根机构ID
     */
    public static final Long DEF_ROOT_ORG_ID = 0L;

    /**
     * The private constructor prevents instantiation.
     */
    private ComConst() {
    }
}
