/*
 * Builds a Camunda BPMN model in one pass over the parsed WorkFlowModel: the process element with
 * its end listener first, then one flow node per node of a mapped type, then sequence flows for
 * edges whose two endpoints were created. The helpers create elements in the model held by the
 * modelInstance field, which each buildFormJson call replaces before any helper runs. Gateway
 * routing depends on sorting edges before their flows are added, and condition() turns each edge's
 * condition groups into expression text.
 */
package com.callevex.iframe.web.workflow.engine.parser;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.callevex.iframe.web.workflow.core.enums.NodeExecutionListenerKeyEnum;
import com.callevex.iframe.web.workflow.engine.model.FlowItem;
import com.callevex.iframe.web.workflow.engine.model.FlowItemType;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowEdge;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowModel;
import com.callevex.iframe.web.workflow.engine.model.WorkFlowNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.BaseElement;
import org.camunda.bpm.model.bpmn.instance.ConditionExpression;
import org.camunda.bpm.model.bpmn.instance.Definitions;
import org.camunda.bpm.model.bpmn.instance.EndEvent;
import org.camunda.bpm.model.bpmn.instance.ExclusiveGateway;
import org.camunda.bpm.model.bpmn.instance.ExtensionElements;
import org.camunda.bpm.model.bpmn.instance.FlowNode;
import org.camunda.bpm.model.bpmn.instance.MultiInstanceLoopCharacteristics;
import org.camunda.bpm.model.bpmn.instance.ParallelGateway;
import org.camunda.bpm.model.bpmn.instance.Process;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.camunda.bpm.model.bpmn.instance.StartEvent;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaExecutionListener;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaProperties;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaProperty;
import org.camunda.bpm.model.bpmn.instance.camunda.CamundaTaskListener;

/**
 * Converts the designer's process JSON into a BPMN model that BpmnJsonBuilder reads back: the
 * element properties travel as camunda:properties, user tasks run once per user in the variable
 * assignee_&lt;nodeId&gt; (the start user task goes to ${initiator}), and the process end calls
 * the flwGlobalEventListener bean.
 */
public class BpmnProcessBuilder {

    /**
     * Node types missing from this map, and nodes with a null type, are skipped, and any edge
     * touching such a node is dropped as well.
     */
    private static final Map<FlowItemType, Class<? extends FlowNode>> NODE_TYPES = new HashMap<>();

    static {
        NODE_TYPES.put(FlowItemType.StartEvent, StartEvent.class);
        NODE_TYPES.put(FlowItemType.EndEvent, EndEvent.class);
        NODE_TYPES.put(FlowItemType.UserTask, UserTask.class);
        NODE_TYPES.put(FlowItemType.ConditionGateway, ExclusiveGateway.class);
        NODE_TYPES.put(FlowItemType.ParallelGateway, ParallelGateway.class);
    }

    /**
     * Shared with every helper below; it is set at the start of each build, and the helpers rely
     * on it being set.
     */
    private BpmnModelInstance modelInstance;

    public BpmnModelInstance buildFormJson(String processJson) {
        WorkFlowModel flowModel = WorkFlowModel.buildFormJson(processJson);
        // A fresh model on each call, so a model returned earlier is not changed by a later build.
        modelInstance = Bpmn.createEmptyModel();
        Definitions definitions = modelInstance.newInstance(Definitions.class);
        definitions.setTargetNamespace("http://bpmn.io/schema/bpmn");
        modelInstance.setDefinitions(definitions);

        Process process = modelInstance.newInstance(Process.class);
        // A blank or missing id falls back to process.
        String processId = StrUtil.blankToDefault(flowModel.getId(), "process");
        // BPMN ids are XML names, which cannot start with a digit
        process.setId(Character.isLetter(processId.charAt(0)) || processId.charAt(0) == '_' ? processId : "process_" + processId);
        process.setName(flowModel.getTitle());
        process.setExecutable(true);
        definitions.addChildElement(process);

        // Missing process properties become an empty object, so no configured listeners are added
        // and each property is written as the text null.
        WorkFlowModel.FlowProperties props = flowModel.getProperties() == null ? new WorkFlowModel.FlowProperties() : flowModel.getProperties();
        ExtensionElements processExt = extensionElements(process);
        // Written first on every process, ahead of any configured listeners.
        CamundaExecutionListener endListener = processExt.addExtensionElement(CamundaExecutionListener.class);
        endListener.setCamundaEvent("end");
        endListener.setCamundaDelegateExpression("${flwGlobalEventListener}");
        addExecutionListeners(processExt, props.getExecutionListenerInfo());
        // Configured listeners are stored twice: as real execution listeners above and as JSON
        // under executionListenerInfo.
        addProperties(processExt, "configInfo", props.getConfigInfo(),
                "executionListenerInfo", props.getExecutionListenerInfo(),
                "participateInfo", props.getParticipateInfo());

        // Looked up once before the loop; it decides which user task gets the initiator instead of
        // a multi-instance loop.
        WorkFlowNode startUserTask = flowModel.getStartUserTask();
        // Maps node id to the created element so edges can find their endpoints; a duplicate node
        // id replaces the earlier entry in this map.
        Map<String, FlowNode> flowNodes = new HashMap<>();
        for (WorkFlowNode node : flowModel.getNodes()) {
            Class<? extends FlowNode> type = NODE_TYPES.get(node.getType());
            if (type == null) {
                continue;
            }
            FlowNode flowNode = modelInstance.newInstance(type);
            // Node ids are used as given, unlike the process id, which gets a prefix when needed.
            flowNode.setId(node.getId());
            flowNode.setName(node.getTitle());
            process.addChildElement(flowNode);
            flowNodes.put(node.getId(), flowNode);
            // Missing node properties become an empty object, so only the element and its empty
            // properties list are written.
            WorkFlowNode.FlowNodeProperties nodeProps = node.getProperties() == null ? new WorkFlowNode.FlowNodeProperties() : node.getProperties();
            ExtensionElements ext = extensionElements(flowNode);
            addExecutionListeners(ext, nodeProps.getExecutionListenerInfo());
            if (flowNode instanceof UserTask) {
                UserTask userTask = (UserTask) flowNode;
                if (CollUtil.isNotEmpty(nodeProps.getTaskListenerInfo())) {
                    for (FlowItem.FlwNodeTaskListenerProp listener : nodeProps.getTaskListenerInfo()) {
                        CamundaTaskListener taskListener = ext.addExtensionElement(CamundaTaskListener.class);
                        // Example: COMPLETE becomes complete and ASSIGNMENT becomes assignment;
                        // StrUtil.toString turns a null key into the text null.
                        taskListener.setCamundaEvent(StrUtil.toString(listener.getKey()).toLowerCase());
                        taskListener.setCamundaDelegateExpression(beanExpression(listener.getValue()));
                    }
                }
                if (startUserTask != null && startUserTask.getId().equals(node.getId())) {
                    // The start task is single-instance with the initiator variable as assignee,
                    // so it needs no collection variable.
                    userTask.setCamundaAssignee("${initiator}");
                } else {
                    // Example: for node id n2 the loop collection is ${assignee_n2}, and each
                    // instance's element variable assignee is used as that instance's task
                    // assignee.
                    MultiInstanceLoopCharacteristics loop = modelInstance.newInstance(MultiInstanceLoopCharacteristics.class);
                    FlowItem.FlowNodeConfig config = nodeProps.getConfigInfo();
                    // Sequential only for SEQUENTIAL; a missing config or any other value gives
                    // parallel instances.
                    loop.setSequential(config != null && "SEQUENTIAL".equals(config.getUserTaskMulApproveType()));
                    loop.setCamundaCollection("${assignee_" + node.getId() + "}");
                    loop.setCamundaElementVariable("assignee");
                    userTask.setLoopCharacteristics(loop);
                    userTask.setCamundaAssignee("${assignee}");
                }
            }
            // Written after the listeners, so camunda:properties follows them inside the extension
            // elements.
            addProperties(ext, "configInfo", nodeProps.getConfigInfo(),
                    "executionListenerInfo", nodeProps.getExecutionListenerInfo(),
                    "participateInfo", nodeProps.getParticipateInfo(),
                    "buttonInfo", nodeProps.getButtonInfo(),
                    "fieldInfo", nodeProps.getFieldInfo(),
                    "taskListenerInfo", nodeProps.getTaskListenerInfo());
        }

        // an exclusive gateway takes the first flow whose condition holds: conditional flows first,
        // then by priority
        List<WorkFlowEdge> edges = flowModel.getEdges().stream()
                .sorted(Comparator.comparing((WorkFlowEdge edge) -> StrUtil.isBlank(condition(edge)) ? 1 : 0)
                        .thenComparing(WorkFlowEdge::getPriorityLevel, Comparator.reverseOrder()))
                .collect(Collectors.toList());
        // Example: two conditional edges with priorities 1 and 5 and one unconditional edge come
        // out as 5, then 1, then the unconditional one; the sort is stable, so ties keep JSON
        // order.
        for (WorkFlowEdge edge : edges) {
            // Edges naming a skipped or unknown node are dropped without error.
            FlowNode source = flowNodes.get(edge.getSourceId());
            FlowNode target = flowNodes.get(edge.getTargetId());
            if (source == null || target == null) {
                continue;
            }
            SequenceFlow flow = modelInstance.newInstance(SequenceFlow.class);
            flow.setId(edge.getId());
            flow.setName(edge.getTitle());
            process.addChildElement(flow);
            flow.setSource(source);
            flow.setTarget(target);
            // setSource and setTarget set only the references; adding to these lists makes both
            // nodes list the flow as well.
            source.getOutgoing().add(flow);
            target.getIncoming().add(flow);
            ExtensionElements ext = extensionElements(flow);
            if (edge.getProperties() != null) {
                addExecutionListeners(ext, edge.getProperties().getExecutionListenerInfo());
            }
            // The whole edge property object is stored under the single name properties, unlike
            // nodes, which use one name per list.
            addProperties(ext, "properties", edge.getProperties());
            // Every flow gets a condition, even outside gateways; an edge with none gets ${true},
            // which after the sort makes it the last branch an exclusive gateway tries.
            ConditionExpression expression = modelInstance.newInstance(ConditionExpression.class);
            // Example: a single group with days, >, 3 gives ${(days>3)}; condition() is evaluated
            // twice here, once for the test and once for the text.
            expression.setTextContent(StrUtil.isBlank(condition(edge)) ? "${true}" : "${" + condition(edge) + "}");
            flow.setConditionExpression(expression);
        }
        return modelInstance;
    }

    /**
     * OR of the AND groups, e.g. (days>3&&type=="A")||(remark.contains("x"))
     */
    private String condition(WorkFlowEdge edge) {
        // Null means unconditional; the caller treats a blank result the same way and writes
        // ${true}.
        if (edge.getProperties() == null || CollUtil.isEmpty(edge.getProperties().getConditionInfo())) {
            return null;
        }
        List<String> groups = new ArrayList<>();
        // Each inner list is an AND group; a null group is read as empty.
        for (List<FlowItem.FlwNodeConditionProp> group : edge.getProperties().getConditionInfo()) {
            List<String> items = new ArrayList<>();
            for (FlowItem.FlwNodeConditionProp item : CollUtil.emptyIfNull(group)) {
                if ("include".equals(item.getOperator())) {
                    // Example: field remark, value x gives remark.contains("x"); notInclude adds a
                    // leading !.
                    items.add(item.getField() + ".contains(\"" + item.getValue() + "\")");
                } else if ("notInclude".equals(item.getOperator())) {
                    items.add("!" + item.getField() + ".contains(\"" + item.getValue() + "\")");
                } else {
                    // Other operators are joined without spaces or quoting: field days, operator
                    // >=, value 3 gives days>=3, so a text value stays unquoted unless it already
                    // contains quotes.
                    items.add(item.getField() + item.getOperator() + item.getValue());
                }
            }
            // Groups with no items are dropped, so an edge whose groups are all empty gives an
            // empty string and is treated as unconditional.
            if (!items.isEmpty()) {
                groups.add("(" + String.join("&&", items) + ")");
            }
        }
        // Groups are joined with ||, so the flow is taken when any one group holds.
        return String.join("||", groups);
    }

    /**
     * Creates a new extension container and attaches it to the element; buildFormJson calls this
     * once per process, node and flow, so each gets exactly one.
     */
    private ExtensionElements extensionElements(BaseElement element) {
        ExtensionElements ext = modelInstance.newInstance(ExtensionElements.class);
        element.setExtensionElements(ext);
        return ext;
    }

    /**
     * Engine events (start, end, take) of the configured listeners; REJECT, CLOSE, REVOKE and DELETE
     * are published by the process service instead.
     */
    private void addExecutionListeners(ExtensionElements ext, List<FlowItem.FlwNodeExecutionListenerProp> listeners) {
        // A null list adds nothing.
        for (FlowItem.FlwNodeExecutionListenerProp listener : CollUtil.emptyIfNull(listeners)) {
            String event = StrUtil.toString(listener.getKey());
            // Only these three engine events become real listeners; other keys survive only in the
            // JSON properties.
            if (NodeExecutionListenerKeyEnum.START.getValue().equals(event) || NodeExecutionListenerKeyEnum.END.getValue().equals(event)
                    || NodeExecutionListenerKeyEnum.TAKE.getValue().equals(event)) {
                CamundaExecutionListener executionListener = ext.addExtensionElement(CamundaExecutionListener.class);
                // The enum value is lowercased to form the engine event name.
                executionListener.setCamundaEvent(event.toLowerCase());
                executionListener.setCamundaDelegateExpression(beanExpression(listener.getValue()));
            }
        }
    }

    /**
     * The listener selectors offer Spring beans by class name; they run as the bean of that class.
     */
    private String beanExpression(String className) {
        // Takes the simple name after the last dot and lowercases its first letter:
        // com.x.MyListener gives ${myListener}.
        return "${" + StrUtil.lowerFirst(StrUtil.subAfter(className, ".", true)) + "}";
    }

    /**
     * camunda:properties of name, value pairs; each value is written as JSON
     */
    private void addProperties(ExtensionElements ext, Object... nameValues) {
        // Adds a new properties element on each call; every caller in this class calls it once per
        // element.
        CamundaProperties properties = ext.addExtensionElement(CamundaProperties.class);
        // Arguments alternate name then value; an odd count fails when nameValues[i + 1] is read.
        for (int i = 0; i < nameValues.length; i += 2) {
            CamundaProperty property = modelInstance.newInstance(CamundaProperty.class);
            property.setCamundaName((String) nameValues[i]);
            // A null value is written as the text null rather than left out, so every listed name
            // is present.
            property.setCamundaValue(nameValues[i + 1] == null ? "null" : JSON.toJSONString(nameValues[i + 1]));
            properties.addChildElement(property);
        }
    }
}
