/*
 * Declares optional hooks around form validation, form saving, workflow start and task submission;
 * every method has a default body, so an implementation overrides only the stages it needs.
 */
package com.callevex.iframe.web.design.interfaces;

import com.callevex.iframe.web.common.pojo.JsonResult;

/**
 * 表单执行流程监听器
 *
 */
public interface FormExecutionListener {

    /**
     * 验证之前执行
     */
    default void beforeValidate() {
        // hook
    }

    /**
     * 自定义验证钩子，返回验证结果
     */
    default JsonResult onFormValidate() {
        // The default is an OK result, so only an override can report a failed validation.
        return JsonResult.OK();
    }

    /**
     * 表单保存前执行
     */
    default void beforeFormSave() {
        // hook
    }

    /**
     * 表单保存后执行
     */
    default void afterFormSave() {
        // hook
    }

    /**
     * 工作流发起前执行
     */
    default void beforeFlowCreate() {
        // hook
    }

    /**
     * 工作流发起后执行
     */
    default void afterFlowCreate() {
        // hook
    }

    /**
     * 任务提交前执行
     */
    default void beforeFlowSubmit() {
        // hook
    }

    /**
     * 任务提交后执行
     */
    default void afterFlowSubmit() {
        // hook
    }
}
