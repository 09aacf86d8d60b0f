/*
 * Data-access mapper for ActHiTaskInst records; every operation is inherited from the base mapper.
 */
package com.callevex.iframe.web.camunda.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.camunda.entity.ActHiTaskInst;

public interface ActHiTaskInstMapper extends MPJBaseMapper<ActHiTaskInst> {

}
