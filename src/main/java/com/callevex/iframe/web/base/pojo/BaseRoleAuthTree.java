/*
 * Node of a permission tree: each node holds a permission code, name and type, its own key, its
 * parent's key and a list of child nodes. The id() and pid() methods give ITreeNode callers the
 * key and parent key as plain Objects. Setters return the node itself so construction can be
 * chained, and getters read the same fields back.
 */
package com.callevex.iframe.web.base.pojo;

import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseRoleAuthTree extends BaseEntity implements Serializable, ITreeNode<BaseRoleAuthTree> {

    /**
     * 主键
     */
    private Long id;

    /**
     * 父级id
     */
    private Long pid;

    /**
     * 权限编码
     */
    private String authCode;

    /**
     * 权限名称
     */
    private String authName;

    /**
     * 节点类型
     */
    private String authType;

    /**
     * Starts as an empty list so a new node can take children at once; setChildren replaces the
     * list as given, null included.
     */
    private List<BaseRoleAuthTree> children = new ArrayList<>();

    /**
     * Hands out the Long key boxed as Object to satisfy ITreeNode; it is null until setId is
     * called.
     */
    @Override
    public Object id() {
        return id;
    }

    @Override
    public Object pid() {
        return pid;
    }

    public BaseRoleAuthTree() {
    }

    /**
     * Leaves id, pid and children at their defaults, so keys must be set afterwards if the node is
     * to be linked into a tree.
     */
    public BaseRoleAuthTree(String authCode, String authName, String authType) {
        this.authCode = authCode;
        this.authName = authName;
        this.authType = authType;
    }

    /**
     * Returns this so a node can be filled in one chain, for example new
     * BaseRoleAuthTree().setId(1L).setPid(0L).
     */
    public BaseRoleAuthTree setId(final Long id) {
        this.id = id;
        return this;
    }

    public BaseRoleAuthTree setPid(final Long pid) {
        this.pid = pid;
        return this;
    }

    public BaseRoleAuthTree setAuthCode(final String authCode) {
        this.authCode = authCode;
        return this;
    }

    public BaseRoleAuthTree setAuthName(final String authName) {
        this.authName = authName;
        return this;
    }

    public BaseRoleAuthTree setAuthType(final String authType) {
        this.authType = authType;
        return this;
    }

    public BaseRoleAuthTree setChildren(final List<BaseRoleAuthTree> children) {
        this.children = children;
        return this;
    }

    public Long getId() {
        return this.id;
    }

    public Long getPid() {
        return this.pid;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public String getAuthName() {
        return this.authName;
    }

    public String getAuthType() {
        return this.authType;
    }

    public List<BaseRoleAuthTree> getChildren() {
        return this.children;
    }
}
