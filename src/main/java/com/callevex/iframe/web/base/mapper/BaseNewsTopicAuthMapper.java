package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseNewsTopicAuth;

/**
 * <p>
 * 栏目编辑授权人员 Mapper 接口
 * </p>
 *
 */
public interface BaseNewsTopicAuthMapper extends MPJBaseMapper<BaseNewsTopicAuth> {

}
