package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesDatagridModel;

/**
 * <p>
 * 数据表格模型 Mapper 接口
 * </p>
 *
 */
public interface DesDatagridModelMapper extends MPJBaseMapper<DesDatagridModel> {

}
