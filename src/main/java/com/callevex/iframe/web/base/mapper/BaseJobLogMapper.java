package com.callevex.iframe.web.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.iframe.web.base.entity.BaseJobLog;

/**
 * <p>
 * 计划任务日志记录 Mapper 接口
 * </p>
 *
 */
public interface BaseJobLogMapper extends BaseMapper<BaseJobLog> {

}
