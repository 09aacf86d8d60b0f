package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesDataModelHis;

/**
 * <p>
 * 数据模型历史 Mapper 接口
 * </p>
 *
 */
public interface DesDataModelHisMapper extends MPJBaseMapper<DesDataModelHis> {

}
