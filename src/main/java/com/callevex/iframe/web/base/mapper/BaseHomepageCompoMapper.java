package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseHomepageCompo;

/**
 * <p>
 * 门户组件 Mapper 接口
 * </p>
 *
 */
public interface BaseHomepageCompoMapper extends MPJBaseMapper<BaseHomepageCompo> {

}
