/*
 * Converts a BPMN XML definition into a WorkFlowModel of nodes and edges with layout coordinates.
 * build parses the XML with the Camunda model API and reads only the first process, whose camunda
 * property entries are decoded as JSON. It then runs a fixed order of steps: nodes, then edges
 * (edge filling looks up nodes already built), removal of nodes titled EMPTY, layout outward from
 * the start event, and defaults for the start user task. Per-run state lives in fields, so
 * concurrent build calls on one instance would interleave. Sequence-flow conditions are turned
 * into OR groups of AND items by a small string parser.
 */
package com.callevex.iframe.web.workflow.engine.parser;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.workflow.engine.model.FlowItem;
import com.callevex.iframe.web.workflow.engine.model.FlowItemType;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowEdge;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.ConditionExpression;
import org.camunda.bpm.model.bpmn.instance.EndEvent;
import org.camunda.bpm.model.bpmn.instance.ExclusiveGateway;
import org.camunda.bpm.model.bpmn.instance.FlowElement;
import org.camunda.bpm.model.bpmn.instance.ParallelGateway;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.camunda.bpm.model.bpmn.instance.StartEvent;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaProperties;

/**
 * Reads a BPMN flow definition and converts it into a workflow model.
 */
public class BpmnJsonBuilder {

    /**
     * Raw XML; build turns it into bytes with the platform default charset.
     */
    private String flowXml;
    /**
     * Recreated at the start of each build call and filled by every later step.
     */
    private WorkFlowModel flowModel;
    /**
     * Copy of the chosen process's flow elements, iterated in model order by both the node pass
     * and the edge pass.
     */
    private Collection<FlowElement> flowElements;
    /**
     * Ids of nodes on the current layout recursion path; an id is added on entry to a node and
     * removed on exit, which stops the walk at cycles.
     */
    private final Set<String> activePath = new HashSet<>();

    public BpmnJsonBuilder(String flowXml) {
        this.flowXml = flowXml;
    }

    /**
     * Returns null rather than an empty model when the definitions hold no process.
     */
    public WorkFlowModel build() {
        flowModel = new WorkFlowModel();
        BpmnModelInstance bpmnModelInstance = Bpmn.readModelFromStream(new ByteArrayInputStream(flowXml.getBytes()));
        List<org.camunda.bpm.model.bpmn.instance.Process> processList = new ArrayList<>(bpmnModelInstance.getDefinitions().getChildElementsByType(org.camunda.bpm.model.bpmn.instance.Process.class));
        if (processList.isEmpty()) {
            return null;
        }
        // Any further processes in the definitions are ignored.
        org.camunda.bpm.model.bpmn.instance.Process process = processList.get(0);
        flowElements = new ArrayList<>(process.getFlowElements());
        flowModel.setId(process.getId());
        flowModel.setTitle(process.getName());
        flowModel.setProperties(new WorkFlowModel.FlowProperties());
        // The properties lookup takes the first element, or null when the process has no extension
        // elements or camunda properties.
        CamundaProperties p = process.getExtensionElements() == null ? null : CollUtil.getFirst(process.getExtensionElements().getChildElementsByType(CamundaProperties.class));
        // Each recognised name replaces the previous value, so a repeated name keeps its last
        // entry, and unknown names are ignored; malformed JSON makes the fastjson parse throw and
        // build fails.
        if (p != null) p.getCamundaProperties().forEach((prop) ->{
            String propertyName = prop.getCamundaName();
            if (propertyName.equals("configInfo")) {
                flowModel.getProperties().setConfigInfo(JSON.parseObject(prop.getCamundaValue(), FlowItem.FlowConfig.class));
            } else if (propertyName.equals("executionListenerInfo")) {
                flowModel.getProperties().setExecutionListenerInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeExecutionListenerProp.class));
            } else if (propertyName.equals("participateInfo")) {
                flowModel.getProperties().setParticipateInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeParticipateProp.class));
            }
        });
        // Nodes must exist before edges because fillEdgeProperty resolves target nodes; empty-node
        // removal needs both lists, and layout needs the edges to find successors.
        buildFlowNodes();
        buildFlowEdges();
        excludeEmptyNode();
        buildNodesPosition();
        fillStartNodeInfo();
        return flowModel;
    }

    /**
     * Matches the exact instance type of each element, so any element type other than these five
     * produces no node.
     */
    public void buildFlowNodes() {
        flowElements.forEach((item) ->{
            if (item.getElementType().getInstanceType().equals(StartEvent.class)) {
                WorkFlowNode node = new WorkFlowNode();
                node.setType(FlowItemType.StartEvent);
                node.setShape(FlowItemType.StartEvent);
                fillNodeProperty(node, item);
                flowModel.getNodes().add(node);
            } else if (item.getElementType().getInstanceType().equals(EndEvent.class)) {
                WorkFlowNode node = new WorkFlowNode();
                node.setType(FlowItemType.EndEvent);
                node.setShape(FlowItemType.EndEvent);
                fillNodeProperty(node, item);
                flowModel.getNodes().add(node);
            } else if (item.getElementType().getInstanceType().equals(UserTask.class)) {
                WorkFlowNode node = new WorkFlowNode();
                node.setType(FlowItemType.UserTask);
                node.setShape(FlowItemType.UserTask);
                fillNodeProperty(node, item);
                flowModel.getNodes().add(node);
            }  else if (item.getElementType().getInstanceType().equals(ExclusiveGateway.class)) {
                WorkFlowNode node = new WorkFlowNode();
                node.setType(FlowItemType.ConditionGateway);
                node.setShape(FlowItemType.ConditionGateway);
                fillNodeProperty(node, item);
                flowModel.getNodes().add(node);
            } else if (item.getElementType().getInstanceType().equals(ParallelGateway.class)) {
                WorkFlowNode node = new WorkFlowNode();
                node.setType(FlowItemType.ParallelGateway);
                node.setShape(FlowItemType.ParallelGateway);
                fillNodeProperty(node, item);
                flowModel.getNodes().add(node);
            }
        });
    }

    /**
     * Only sequence flows become edges; they keep the order they have among the flow elements.
     */
    public void buildFlowEdges() {
        flowElements.forEach((item) ->{
            if (item.getElementType().getInstanceType().equals(SequenceFlow.class)) {
                WorkFlowEdge edge = new WorkFlowEdge();
                edge.setType(FlowItemType.FlowEdge);
                edge.setShape(FlowItemType.FlowEdge);
                SequenceFlow sequenceFlow = (SequenceFlow) item;
                fillEdgeProperty(edge, sequenceFlow);
                flowModel.getEdges().add(edge);
            }
        });
    }

    /**
     * Id and title come straight from the BPMN element, so a missing name leaves the title null.
     */
    public void fillNodeProperty(WorkFlowNode node, FlowElement item) {
        node.setId(item.getId());
        node.setTitle(item.getName());
        node.setProperties(new WorkFlowNode.FlowNodeProperties());
        node.buildDefaultSize();
        // Only the first camunda:properties block is read; within it a repeated name keeps its
        // last value and unrecognised names are skipped.
        if (item.getExtensionElements() != null && CollUtil.isNotEmpty(item.getExtensionElements().getChildElementsByType(CamundaProperties.class))) {
            CamundaProperties p = CollUtil.newArrayList(item.getExtensionElements().getChildElementsByType(CamundaProperties.class)).get(0);
            p.getCamundaProperties().forEach((prop) ->{
                if (prop.getCamundaName().equals("configInfo")) {
                    node.getProperties().setConfigInfo(JSON.parseObject(prop.getCamundaValue(), FlowItem.FlowNodeConfig.class));
                } else if (prop.getCamundaName().equals("executionListenerInfo")) {
                    node.getProperties().setExecutionListenerInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeExecutionListenerProp.class));
                } else if (prop.getCamundaName().equals("participateInfo")) {
                    node.getProperties().setParticipateInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeParticipateProp.class));
                } else if (prop.getCamundaName().equals("buttonInfo")) {
                    node.getProperties().setButtonInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeButtonProp.class));
                } else if (prop.getCamundaName().equals("fieldInfo")) {
                    node.getProperties().setFieldInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeFieldProp.class));
                } else if (prop.getCamundaName().equals("taskListenerInfo")) {
                    node.getProperties().setTaskListenerInfo(JSON.parseArray(prop.getCamundaValue(), FlowItem.FlwNodeTaskListenerProp.class));
                }
            });
        }
    }

    public void fillEdgeProperty(WorkFlowEdge edge, SequenceFlow sequenceFlow) {
        edge.setId(sequenceFlow.getId());
        edge.setTitle(sequenceFlow.getName());
        // Source and target ids are the BPMN element ids, matching the ids given to nodes in
        // fillNodeProperty.
        edge.setTargetId(sequenceFlow.getTarget().getId());
        edge.setSourceId(sequenceFlow.getSource().getId());
        edge.setSource(new WorkFlowEdge.Connector(edge.getSourceId()));
        // Any target that is not a node that was already built gives a null here.
        WorkFlowNode targetNode = flowModel.getNodeById(edge.getTargetId());
        if (targetNode != null && targetNode.getType().equals(FlowItemType.EndEvent)) {
            edge.setTarget(new WorkFlowEdge.Connector(edge.getTargetId()));
        } else {
            edge.setTarget(new WorkFlowEdge.Connector(edge.getTargetId()));
        }
        // A "properties" entry replaces the whole edge properties object with the parsed JSON,
        // including any condition info it carries.
        if (sequenceFlow.getExtensionElements() != null && CollUtil.isNotEmpty(sequenceFlow.getExtensionElements().getChildElementsByType(CamundaProperties.class))) {
            CamundaProperties p = CollUtil.newArrayList(sequenceFlow.getExtensionElements().getChildElementsByType(CamundaProperties.class)).get(0);
            p.getCamundaProperties().forEach((prop) ->{
                if (prop.getCamundaName().equals("properties")) {
                    edge.setProperties(JSON.parseObject(prop.getCamundaValue(), WorkFlowEdge.FlowEdgeProperties.class));
                }
            });
        }
        //没有在扩展属性中找到条件，查找原生属性
        ConditionExpression conditionExpression = sequenceFlow.getConditionExpression();
        // "${true}" counts as unconditional and yields no condition; a native expression fills
        // conditionInfo only when the extension left it empty, so the extension takes precedence.
        // Example: "${a==1}" becomes one group holding field a, operator ==, value 1.
        if (conditionExpression != null && !StrUtil.equals(conditionExpression.getTextContent(), "${true}")) {
            String conditionStr = conditionExpression.getTextContent();
            if (!StrUtil.equals(conditionStr, "${true}")) {
                if (edge.getProperties() == null) {
                    edge.setProperties(new WorkFlowEdge.FlowEdgeProperties());
                }
                if (CollUtil.isEmpty(edge.getProperties().getConditionInfo())) {
                    edge.getProperties().setConditionInfo(parserCondition(conditionStr));
                }
            }
        }

    }

    /**
     * Places the start event at (100, 50) and lays out the rest recursively; the start event is
     * used without a null check, so a model without one fails here.
     */
    public void buildNodesPosition() {
        Long centerX = 100L;
        Long centerY = 50L;
        WorkFlowNode startEventNode = flowModel.getStartEvent();
        startEventNode.buildPosition(centerX, centerY);
        buildNextNodePosition(startEventNode);
    }

    public void buildNextNodePosition(WorkFlowNode startNode) {
        List<WorkFlowNode> nextNodes = flowModel.getNextNodes(startNode);
        if (CollUtil.isNotEmpty(nextNodes)) {
            activePath.add(startNode.getId());
            WorkFlowNode.NodePosition startPosition = startNode.getCenterPosition();
            // Each level of successors sits 120 units below its parent, sharing the parent's x as
            // the centre.
            Long centerY = startPosition.getY() + 120;
            Long centerX = startPosition.getX();
            // 具有偶数个子节点，在中间补空节点
            if (NumberUtil.isEven(nextNodes.size())) {
                nextNodes.add(nextNodes.size() / 2, new WorkFlowNode());
            }
            Long step = 200L;
            // Example: two successors of a node at x=100 are padded to three, giving startX = 100
            // - 1*220 = -120; the real nodes land at -120 and 280, and the padding slot at 80 is
            // skipped.
            Long startX = centerX - nextNodes.size() / 2 * (step + 20);
            for (WorkFlowNode item : nextNodes) {
                if (item.getId() != null) {
                    // An end event that has siblings goes to a fixed x of 100 one row further down
                    // and is not recursed into; a lone end event is placed like any other node.
                    if (item.getType().equals(FlowItemType.EndEvent) && nextNodes.size() > 1) {
                        item.buildPosition(100L, centerY + 120);
                    } else if (!activePath.contains(item.getId())) {
                        item.buildPosition(startX, centerY);
                        // Nodes already on the current path are skipped, so a cycle in the
                        // sequence flows ends the walk.
                        buildNextNodePosition(item);
                    }
                }
                // Advances for padding, end events and skipped nodes too, so each of them leaves a
                // gap in the row.
                startX += step;
            }
            // Removing the id on exit means only cycles back onto the current path are cut, not
            // nodes shared between branches.
            activePath.remove(startNode.getId());
        }
    }

    //补充起始节点办理信息
    public void fillStartNodeInfo() {
        // Runs after layout, so the defaults added here do not affect positions.
        WorkFlowNode startUserNode = flowModel.getStartUserTask();
        if(startUserNode!=null){
            //1.添加发起人办理人员默认信息
            List<FlowItem.FlwNodeParticipateProp> ps = startUserNode.getProperties().getParticipateInfo();
            if(CollUtil.isEmpty(ps)){
                ps = new ArrayList<>();
            }
            // Appends the initiator entry to whatever participants were configured, so a
            // configured list keeps its entries plus this one.
            ps.add(FlowItem.FlwNodeParticipateProp.of("INITIATOR","发起人","发起人:${INITIATOR}"));
            startUserNode.getProperties().setParticipateInfo(ps);

            //2.添加发起节点配置信息
            FlowItem.FlowNodeConfig flowNodeConfig = startUserNode.getProperties().getConfigInfo();
            // A missing config is replaced by a fresh object; an existing config has its four task
            // settings overwritten with fixed values.
            if(flowNodeConfig==null) {
                flowNodeConfig = new FlowItem.FlowNodeConfig();
            }else{
                flowNodeConfig.setUserTaskType("ARTIFICIAL");
                flowNodeConfig.setUserTaskRejectType("TO_START");
                flowNodeConfig.setUserTaskMulApproveType("SEQUENTIAL");
                flowNodeConfig.setUserTaskEmptyApproveType("AUTO_COMPLETE");
            }
            startUserNode.getProperties().setConfigInfo(flowNodeConfig);
        }

    }

    /**
     * Bypasses each node titled EMPTY by pointing its incoming edges at its first successor and
     * dropping its outgoing edges; this runs before layout, so removed nodes never get positions.
     */
    public void excludeEmptyNode() {
        ListIterator<WorkFlowNode> iterator = flowModel.getNodes().listIterator();
        while (iterator.hasNext()) {
            WorkFlowNode node = iterator.next();
            if("EMPTY".equals(node.getTitle())){
                List<WorkFlowNode> nextNodes = flowModel.getNextNodes(node);
                WorkFlowNode nextNode = null;
                if (CollUtil.isNotEmpty(nextNodes)) {
                    // Only the first successor is kept; with several, all outgoing edges are still
                    // removed, so the other successors lose this route.
                    nextNode = nextNodes.get(0);
                    WorkFlowNode finalNextNode = nextNode;
                    flowModel.getIncomingEdges(node.getId()).forEach((item) -> {
                        item.setTargetId(finalNextNode.getId());
                        item.setTarget(new WorkFlowEdge.Connector(finalNextNode.getId()));
                    });
                    flowModel.getEdges().removeAll(flowModel.getOutGoingEdges(node.getId()));
                    // Removal goes through the iterator so the ongoing traversal of the node list
                    // stays valid.
                    iterator.remove();
                } else {
                    // With no successor the node and its edges stay in place and only a message is
                    // printed to standard output.
                    System.out.println("Empty节点未找到下一步节点");
                }
            }
        }

    }

    /**
     * Splits an expression into OR groups of AND items. Example: "${(a==1&&b>2)||c!=3}" gives
     * [[a==1, b>2], [c!=3]]; text that is not wrapped in "${" and "}" is split unchanged.
     */
    public List<List<FlowItem.FlwNodeConditionProp>> parserCondition(String conditionStr)  {
        List<List<FlowItem.FlwNodeConditionProp>> conditionInfo = new ArrayList<>();
        conditionStr = StrUtil.removePrefix(conditionStr, "${");
        conditionStr = StrUtil.removeSuffix(conditionStr, "}");
        List<String> conditionGroup = StrUtil.split(conditionStr, "||");
        for (String condition : conditionGroup) {
            List<FlowItem.FlwNodeConditionProp> group = new ArrayList<>();
            // Only one leading "(" and one trailing ")" are stripped per group, so nested
            // parentheses stay in the items.
            condition = StrUtil.removePrefix(condition, "(");
            condition = StrUtil.removeSuffix(condition, ")");
            List<String> items = StrUtil.split(condition,"&&");
            items.forEach((item) -> {
                FlowItem.FlwNodeConditionProp conditionProp = parserConditionItem(item);
                if (conditionProp != null) {
                    group.add(conditionProp);
                }
            });
            // A group is added even when none of its items parse, so an OR group can be empty.
            conditionInfo.add(group);
        }
        return conditionInfo;
    }

    /**
     * Returns null when the item holds neither a comparison operator nor ".contains(", and
     * parserCondition then drops it.
     */
    public FlowItem.FlwNodeConditionProp parserConditionItem(String item) {
        FlowItem.FlwNodeConditionProp conditionProp = new FlowItem.FlwNodeConditionProp();
        //比较运算符
        String[] operators = {"==","!=","<=",">=","<",">"};
        for (String operator : operators) {
            if (item.contains(operator)) {
                // Only the first two pieces are used, so a second occurrence of the operator cuts
                // off the rest of the value.
                List<String> exp = StrUtil.split(item, operator);
                conditionProp.setField(exp.get(0));
                conditionProp.setValue(exp.get(1));
                conditionProp.setOperator(operator);
                return conditionProp;
            }
        }
        //包含运算符 ${ xx.contains("yy") }  不包含 ${ !xx.contains("yy") }
        if (item.contains(".contains(")) {
            String operator = "include";
            if (item.startsWith("!")) {
                operator = "notInclude";
                item = StrUtil.removePrefix(item, "!");
            } else {
                // Together with the next line a non-negated item loses up to two trailing ")",
                // which covers a call whose group was wrapped in parentheses; a negated item loses
                // at most one.
                item = StrUtil.removeSuffix(item, ")");
            }
            item = StrUtil.removeSuffix(item, ")");
            List<String> exp = StrUtil.split(item, ".contains(");
            conditionProp.setField(exp.get(0));
            conditionProp.setValue(StrUtil.removeAll(exp.get(1),"\""));
            conditionProp.setOperator(operator);
            return conditionProp;
        }
        return null;
    }

}
