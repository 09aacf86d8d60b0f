package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesDataModel;

/**
 * <p>
 * 数据模型 Mapper 接口
 * </p>
 *
 */
public interface DesDataModelMapper extends MPJBaseMapper<DesDataModel> {

}
