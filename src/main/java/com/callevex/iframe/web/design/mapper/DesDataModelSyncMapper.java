package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesDataModelSync;

/**
 * <p>
 * 数据模型同步记录 Mapper 接口
 * </p>
 *
 */
public interface DesDataModelSyncMapper extends MPJBaseMapper<DesDataModelSync> {

}
