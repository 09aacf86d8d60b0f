package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesPageModel;

/**
 * <p>
 * 页面模型 Mapper 接口
 * </p>
 *
 */
public interface DesPageModelMapper extends MPJBaseMapper<DesPageModel> {

}
