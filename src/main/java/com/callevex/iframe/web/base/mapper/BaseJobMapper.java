package com.callevex.iframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.iframe.web.base.entity.BaseJob;

/**
 * <p>
 * 平台计划任务 Mapper 接口
 * </p>
 *
 */
public interface BaseJobMapper extends BaseMapper<BaseJob> {

}
