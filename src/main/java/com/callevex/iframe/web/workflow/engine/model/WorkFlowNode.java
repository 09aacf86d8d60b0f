/*
 * A node of the designer's process graph, with its layout box and node properties. Layout is kept
 * as a top-left position plus a size; buildPosition and getCenterPosition convert between that and
 * the center point, filling in a default size from the node type when none is set. Width and
 * height are Long and halved with integer division, so an odd size loses half a unit in both
 * directions.
 */
package com.callevex.iframe.web.workflow.engine.model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 流程节点
 */
@Getter
@Setter
public class WorkFlowNode extends FlowItem {

    /**
     * 节点编码
     */
    private String code;

    /**
     * 左上角位置
     */
    private NodePosition position;

    /**
     * 大小
     */
    private NodeSize size;

    /**
     * 节点属性
     */
    private FlowNodeProperties properties;

    /**
     * Overwrites any existing size: events get 40x40, both gateway kinds 56x56, and every other
     * type, a null type included, 160x60.
     */
    public void buildDefaultSize() {
        if (getType() == FlowItemType.StartEvent || getType() == FlowItemType.EndEvent) {
            size = new NodeSize(40L, 40L);
        } else if (getType() == FlowItemType.ConditionGateway || getType() == FlowItemType.ParallelGateway) {
            size = new NodeSize(56L, 56L);
        } else {
            size = new NodeSize(160L, 60L);
        }
    }

    /**
     * 按中心点设置位置
     */
    public void buildPosition(Long centerX, Long centerY) {
        // Without this a node with no size would fail on size.getWidth below.
        if (size == null) {
            buildDefaultSize();
        }
        // Example: a UserTask centered at (300, 200) with the default 160x60 gets position (220,
        // 170); a null center coordinate fails on unboxing.
        position = new NodePosition(centerX - size.getWidth() / 2, centerY - size.getHeight() / 2);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public NodePosition getCenterPosition() {
        if (position == null || size == null) {
            // Returns the origin rather than null when layout is incomplete, so callers always get
            // a point.
            return new NodePosition(0L, 0L);
        }
        // Inverse of buildPosition: position (220, 170) with size 160x60 gives center (300, 200).
        return new NodePosition(position.getX() + size.getWidth() / 2, position.getY() + size.getHeight() / 2);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NodePosition {
        private Long x;
        private Long y;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NodeSize {
        private Long width;
        private Long height;
    }

    /**
     * Node-level properties; the builder writes each of these lists back as a camunda property
     * under the same name.
     */
    @Data
    public static class FlowNodeProperties {
        private FlowItem.FlowNodeConfig configInfo;
        private List<FlowItem.FlwNodeExecutionListenerProp> executionListenerInfo;
        private List<FlowItem.FlwNodeParticipateProp> participateInfo;
        private List<FlowItem.FlwNodeButtonProp> buttonInfo;
        private List<FlowItem.FlwNodeFieldProp> fieldInfo;
        private List<FlowItem.FlwNodeTaskListenerProp> taskListenerInfo;
    }
}
