/*
 * Describes a connection line between two flow items: source and target connectors, their ids,
 * bend points and edge properties. getPriorityLevel reads the optional priority from the nested
 * config, falling back to 0.
 */
package com.callevex.iframe.web.workflow.engine.model;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * 流程连接线
 *
 */
@Getter
@Setter
public class WorkFlowEdge extends FlowItem {

    /**
     * 源
     */
    private Connector source;

    /**
     * 目标
     */
    private Connector target;

    /**
     * 源id
     */
    private String sourceId;

    /**
     * 目标id
     */
    private String targetId;

    /**
     * 线的属性
     */
    private FlowEdgeProperties properties;

    /**
     * 线的顶点
     */
    private List<WorkFlowNode.NodePosition> vertices;

    /**
     * 获取优先级，未配置时为0
     */
    public int getPriorityLevel() {
        // Any null link in properties, configInfo or priorityLevel gives 0, so an unconfigured
        // edge ranks the same as one set to 0. The Integer is only unboxed after the null checks.
        if (getProperties() != null && getProperties().getConfigInfo() != null && getProperties().getConfigInfo().getPriorityLevel() != null) {
            return getProperties().getConfigInfo().getPriorityLevel();
        }
        return 0;
    }

    @Data
    public static class FlowEdgeProperties {

        private FlowItem.FlowEdgeConfig configInfo;

        /**
         * 条件类型
         */
        private String conditionType;
        /**
         * 条件SQL
         */
        private String conditionSql;
        /**
         * 网关条件
         */
        private List<List<FlowItem.FlwNodeConditionProp>> conditionInfo;
        /**
         * 执行监听器
         */
        private List<FlowItem.FlwNodeExecutionListenerProp> executionListenerInfo;

    }

    /**
     * cell names the item an end attaches to, and port is optional. The one-argument constructor
     * leaves port null.
     */
    @Data
    @NoArgsConstructor
    public static class Connector {
        private String cell;
        private String port;

        public Connector(String cell) {
            this.cell = cell;
        }

        public Connector(String cell, String port) {
            this.cell = cell;
            this.port = port;
        }

    }

}
