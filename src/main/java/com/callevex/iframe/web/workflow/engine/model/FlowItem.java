/*
 * Base class for the nodes and edges of the designer's process JSON, holding id, title, type and
 * shape, and nesting the config and property types those elements carry. The Flw*Prop subclasses
 * share key, label and value from FlwProp and differ only by type, so each property list in the
 * JSON parses into its own element class. BpmnProcessBuilder reads these settings to build the
 * BPMN model and also writes them back as JSON into camunda:properties.
 */
package com.callevex.iframe.web.workflow.engine.model;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 流程节点与连接线的公共属性，以及节点、连接线、流程的配置类型
 */
@Getter
@Setter
public class FlowItem {

    /**
     * id
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 类型
     */
    private FlowItemType type;

    /**
     * 图形
     */
    private FlowItemType shape;

    /**
     * 流程配置
     */
    @Data
    public static class FlowConfig {
        /**
         * 流程标题模板，如 {initiatorName}的请假申请
         */
        private String processTitleTemplate;
        /**
         * 流程摘要模板
         */
        private String processAbstractTemplate;
    }

    /**
     * 节点配置
     */
    @Data
    public static class FlowNodeConfig {
        /**
         * 任务类型：ARTIFICIAL 人工，AUTO_COMPLETE 自动通过
         */
        private String userTaskType;
        /**
         * 驳回方式，如 TO_START
         */
        private String userTaskRejectType;
        /**
         * 多人审批方式：SEQUENTIAL 依次审批，其余为并行
         */
        private String userTaskMulApproveType;
        /**
         * 审批人为空时：AUTO_COMPLETE 自动通过
         */
        private String userTaskEmptyApproveType;
    }

    /**
     * 连接线配置
     */
    @Data
    public static class FlowEdgeConfig {
        /**
         * 优先级
         */
        private Integer priorityLevel;
    }

    /**
     * 条件：字段、运算符（== != <= >= < > include notInclude）、值
     */
    @Data
    public static class FlwNodeConditionProp {
        /**
         * Used as the left operand in the condition text as given, for example days.
         */
        private String field;
        /**
         * Placed between field and value with no spaces unless it is include or notInclude, which
         * become a contains call.
         */
        private String operator;
        /**
         * Pasted into the expression unquoted for comparison operators and inside double quotes
         * for include and notInclude.
         */
        private String value;
    }

    /**
     * 键/名称/值 形式的配置项
     */
    @Data
    @NoArgsConstructor
    public static class FlwProp {
        /**
         * For execution and task listener entries this holds the event name that the builder
         * matches and lowercases.
         */
        private String key;
        private String label;
        /**
         * For listener entries this is a class name, which the builder turns into a bean
         * expression from its simple name.
         */
        private String value;
    }

    /**
     * 参与者：key为类型（INITIATOR、USER、ORG、DEPT、ROLE、POSITION、SUPERVISOR、SQL），value为id（逗号分隔）或SQL
     */
    public static class FlwNodeParticipateProp extends FlwProp {
        /**
         * Static factory because FlwProp has only a no-args constructor and setters; fills all
         * three fields in one call.
         */
        public static FlwNodeParticipateProp of(String key, String label, String value) {
            FlwNodeParticipateProp prop = new FlwNodeParticipateProp();
            prop.setKey(key);
            prop.setLabel(label);
            prop.setValue(value);
            return prop;
        }
    }

    /**
     * 执行监听：key为事件（NodeExecutionListenerKeyEnum），value为监听器类名
     */
    public static class FlwNodeExecutionListenerProp extends FlwProp {
    }

    /**
     * 任务监听：key为事件（NodeTaskListenerKeyEnum），value为监听器类名
     */
    public static class FlwNodeTaskListenerProp extends FlwProp {
    }

    /**
     * 按钮：key为按钮，value为其配置（如选人SQL）
     */
    public static class FlwNodeButtonProp extends FlwProp {
    }

    /**
     * 字段：key为字段，value为 FieldInfoValueType
     */
    public static class FlwNodeFieldProp extends FlwProp {
    }
}
