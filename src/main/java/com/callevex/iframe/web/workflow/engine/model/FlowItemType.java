package com.callevex.iframe.web.workflow.engine.model;

/**
 * FlowNode和FlowEdge 公用的类型
 *
 */
public enum FlowItemType {

    /**
     * 开始节点
     */
    StartEvent,
    /**
     * 结束节点
     */
    EndEvent,
    /**
     * 用户任务
     */
    UserTask,
    /**
     * 条件网关
     */
    ConditionGateway,
    /**
     * 并行网关
     */
    ParallelGateway,

    /**
     * 用户网关，用来选择审批人
     */
    UserGateway,
    /**
     * 线
     */
    FlowEdge

}
