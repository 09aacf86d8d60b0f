/*
 * Mapper for ActHiProcInst records with one hand-written query. getUserToDoProcInsts returns each
 * history process instance that has a runtime task assigned to the given user id. Only the
 * business key, definition key, instance id and state columns are selected, so the other entity
 * fields are not filled.
 */
package com.callevex.iframe.web.camunda.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.camunda.entity.ActHiProcInst;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ActHiProcInstMapper extends MPJBaseMapper<ActHiProcInst> {

    /**
     * 获取用户待办的流程实例
     * @param userId
     * @return
     */
    @Select("SELECT business_key_, proc_def_key_, proc_inst_id_, state_ FROM act_hi_procinst WHERE  " +
            "proc_inst_id_ IN  (SELECT  proc_inst_id_ FROM act_ru_task WHERE assignee_ = #{userId})")
    List<ActHiProcInst> getUserToDoProcInsts(@Param("userId") String userId);

}
