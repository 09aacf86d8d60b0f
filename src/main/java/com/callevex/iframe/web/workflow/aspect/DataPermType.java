package com.callevex.iframe.web.workflow.aspect;

/**
 * 数据权限类型
 */
public enum DataPermType {

    // 数据权限-普通模式（自己经办的流程）
    NORMAL,

    // 数据权限-所有模式（自己经办的流程和所有已完成的流程）
    ALL,

    // 数据权限-管理者模式（自己经办的流程和所有已完成、运行中的流程）
    MANAGER

}
