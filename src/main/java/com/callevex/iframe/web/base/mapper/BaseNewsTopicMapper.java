package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNewsTopic;

/**
 * <p>
 * 信息管理栏目 Mapper 接口
 * </p>
 *
 */
public interface BaseNewsTopicMapper extends MPJBaseMapper<BaseNewsTopic> {

}
