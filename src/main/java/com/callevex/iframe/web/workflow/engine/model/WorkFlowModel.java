/*
 * Parsed form of the designer's process JSON: a list of nodes and a list of edges, with graph
 * lookups done by linear scans over them. buildFormJson parses with fastjson2 and puts back empty
 * lists where parsing left null, so the navigation methods can stream without null checks. The
 * start-user-task helpers chain getStartEvent, getNextNodes and the edge filters, and the ignore
 * annotations keep those derived getters out of both Jackson and fastjson2 output.
 */
package com.callevex.iframe.web.workflow.engine.model;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * 流程模型（设计器的流程JSON）
 */
@Getter
@Setter
public class WorkFlowModel {

    private String id;

    private String title;

    private FlowProperties properties;

    /**
     * Starts empty; buildFormJson restores an empty list if parsing leaves it null.
     */
    private List<WorkFlowNode> nodes = new ArrayList<>();

    private List<WorkFlowEdge> edges = new ArrayList<>();

    /**
     * 由流程JSON构建
     */
    public static WorkFlowModel buildFormJson(String processJson) {
        // Throws on malformed JSON.
        WorkFlowModel model = JSON.parseObject(processJson, WorkFlowModel.class);
        if (model.getNodes() == null) {
            model.setNodes(new ArrayList<>());
        }
        if (model.getEdges() == null) {
            model.setEdges(new ArrayList<>());
        }
        return model;
    }

    public WorkFlowNode getNodeById(String nodeId) {
        // First match or null; nodes without an id never match, so a null nodeId also gives null.
        return nodes.stream().filter(node -> node.getId() != null && node.getId().equals(nodeId)).findFirst().orElse(null);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public WorkFlowNode getStartEvent() {
        // When the JSON has several start events only the first in list order is used; null when
        // none.
        return nodes.stream().filter(node -> node.getType() == FlowItemType.StartEvent).findFirst().orElse(null);
    }

    public List<WorkFlowNode> getNextNodes(WorkFlowNode node) {
        // Follows each outgoing edge to its target and drops edges whose target names no node;
        // results keep edge order and may repeat a node reached by two edges.
        return getOutGoingEdges(node.getId()).stream().map(edge -> getNodeById(edge.getTargetId()))
                .filter(n -> n != null).collect(Collectors.toCollection(ArrayList::new));
    }

    public List<WorkFlowEdge> getIncomingEdges(String nodeId) {
        // nodeId must not be null, since equals is called on it; edges with a null target simply
        // do not match.
        return edges.stream().filter(edge -> nodeId.equals(edge.getTargetId())).collect(Collectors.toList());
    }

    /**
     * Same rule as getIncomingEdges, keyed on the source id.
     */
    public List<WorkFlowEdge> getOutGoingEdges(String nodeId) {
        return edges.stream().filter(edge -> nodeId.equals(edge.getSourceId())).collect(Collectors.toList());
    }

    /**
     * 发起节点：开始节点之后的用户任务
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public WorkFlowNode getStartUserTask() {
        WorkFlowNode startEvent = getStartEvent();
        if (startEvent == null) {
            return null;
        }
        // The first UserTask directly after the start event, or null; gateways or other types
        // reached from the start are not followed.
        return getNextNodes(startEvent).stream().filter(node -> node.getType() == FlowItemType.UserTask).findFirst().orElse(null);
    }

    public boolean isStartUserTask(String taskDefKey) {
        WorkFlowNode startUserTask = getStartUserTask();
        // The start task's id is never null, because getNodeById only matches nodes with ids, so a
        // null taskDefKey just gives false.
        return startUserTask != null && startUserTask.getId().equals(taskDefKey);
    }

    /**
     * Process-level properties; the builder substitutes an empty instance when the JSON has none.
     */
    @Data
    public static class FlowProperties {
        private FlowItem.FlowConfig configInfo;
        private List<FlowItem.FlwNodeExecutionListenerProp> executionListenerInfo;
        private List<FlowItem.FlwNodeParticipateProp> participateInfo;
    }
}
