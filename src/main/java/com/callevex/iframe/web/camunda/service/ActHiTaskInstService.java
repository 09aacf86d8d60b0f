/*
 * Service for ActHiTaskInst records; every operation is inherited from the base service, and none
 * is added here.
 */
package com.callevex.iframe.web.camunda.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.camunda.entity.ActHiTaskInst;
import com.callevex.iframe.web.camunda.mapper.ActHiTaskInstMapper;

import org.springframework.stereotype.Service;

@Service
public class ActHiTaskInstService extends MPJBaseServiceImpl<ActHiTaskInstMapper, ActHiTaskInst> {

}
