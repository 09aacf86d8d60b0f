package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseDept;

/**
 * <p>
 * 部门机构 Mapper 接口
 * </p>
 *
 */
public interface BaseDeptMapper extends MPJBaseMapper<BaseDept> {

}
