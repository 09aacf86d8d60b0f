/*
 * Service over ActHiProcInstMapper that runs the to-do process-instance query with a numeric user
 * id.
 */
package com.callevex.iframe.web.camunda.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.camunda.entity.ActHiProcInst;
import com.callevex.iframe.web.camunda.mapper.ActHiProcInstMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActHiProcInstService extends MPJBaseServiceImpl <ActHiProcInstMapper, ActHiProcInst> {

    /**
     * 根据用户ID查询待办的流程实例
     * @param userId
     * @return
     */
    public List<ActHiProcInst> getUserToDoProcInsts(Long userId){


        // The id is compared with assignee_ as its decimal string; a null userId throws
        // NullPointerException here.
        return this.baseMapper.getUserToDoProcInsts(userId.toString());

    }
}
