package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesExportTemplate;

/**
 * <p>
 * 导出模板 Mapper 接口
 * </p>
 *
 */
public interface DesExportTemplateMapper extends MPJBaseMapper<DesExportTemplate> {

}
