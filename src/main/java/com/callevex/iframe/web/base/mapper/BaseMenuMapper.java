package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseMenu;

/**
 * <p>
 * 菜单 Mapper 接口
 * </p>
 *
 */
public interface BaseMenuMapper extends MPJBaseMapper<BaseMenu> {

}
