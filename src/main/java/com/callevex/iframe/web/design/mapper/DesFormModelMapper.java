package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesFormModel;

/**
 * <p>
 * 表单模型 Mapper 接口
 * </p>
 *
 */
public interface DesFormModelMapper extends MPJBaseMapper<DesFormModel> {

}
