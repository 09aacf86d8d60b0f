package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesBizSnRef;

/**
 * <p>
 * 业务流水号参照表 Mapper 接口
 * </p>
 *
 */
public interface DesBizSnRefMapper extends MPJBaseMapper<DesBizSnRef> {

}
