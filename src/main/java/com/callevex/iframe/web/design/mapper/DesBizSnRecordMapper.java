package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesBizSnRecord;

/**
 * <p>
 * 业务流水号记录表 Mapper 接口
 * </p>
 *
 */
public interface DesBizSnRecordMapper extends MPJBaseMapper<DesBizSnRecord> {

}
