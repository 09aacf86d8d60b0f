package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesModelRelation;

/**
 * <p>
 * 模型关联 Mapper 接口
 * </p>
 *
 */
public interface DesModelRelationMapper extends MPJBaseMapper<DesModelRelation> {

}
