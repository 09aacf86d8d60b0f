/*
 * Reads wf_model together with Camunda engine tables. Mobile keys come from definitions or tasks
 * linked to models with mobile_approved = 1. The task list has one entry per task instance, so
 * keys can repeat. getWfInfoByProcDefId returns the name under key name, or null when nothing
 * matches.
 */
package com.callevex.iframe.web.workflow.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.workflow.entity.WfModel;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface WfModelMapper extends MPJBaseMapper<WfModel> {

    /**
     * Only process_json is selected, so the other fields of the result stay null. The subquery
     * takes the highest version_ for the key among rows with deleted = 0.
     */
    @Select("SELECT process_json FROM wf_model WHERE definition_id = " +
            "(SELECT id_ FROM act_re_procdef WHERE key_ = #{procDefKey} AND deleted = 0 ORDER BY version_ DESC LIMIT 1)")
    WfModel queryByProcDefKey(@Param("procDefKey") String procDefKey);

    /**
     * 获取允许在移动端加载的流程定义key集合
     *
     * @return 流程定义key集合
     */
    @Select("select key_ as definition_key from act_re_procdef where deployment_id_ in (select deployment_id from wf_model where mobile_approved = 1)")
    List<String> getProcessDefinitionKeysInMobileApproved();

    /**
     * 获取允许在移动端加载的任务定义key集合
     *
     * @return 任务定义key集合
     */
    @Select("select task_def_key_ as definition_key from act_hi_taskinst where proc_def_id_ in (select definition_id from wf_model where mobile_approved = 1)")
    List<String> getTaskDefinitionKeysInMobileApproved();

    /**
     * 根据流程定义ID获取流程名称
     *
     * @return 流程名称
     */
    @Select("select name_ as name from act_re_procdef where id_ = #{processDefinitionId} LIMIT 1")
    Map<String, String> getWfInfoByProcDefId(@Param("processDefinitionId") String processDefinitionId);

}
