/*
 * Stores and queries scheduled-job run logs through the MyBatis-Plus base mapper inherited from
 * ServiceImpl. One method deletes a job's older log rows, and the other pages logs with optional
 * filters, newest end time first.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.iframe.web.base.enums.JobLogStatus;
import com.callevex.iframe.web.base.mapper.BaseJobLogMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * 定时任务日志服务
 */
@Service
public class BaseJobLogService extends ServiceImpl<BaseJobLogMapper, BaseJobLog> {

    public void clearLog(Long jobid, Date datebefore) {
        // The cutoff is inclusive (le), so a log that started exactly at datebefore is also
        // deleted.
        baseMapper.delete(new QueryWrapper<BaseJobLog>()
                .lambda().eq(BaseJobLog::getJobId, jobid)
                .le(BaseJobLog::getStartTime, datebefore)
        );
    }

    public PageRequest<BaseJobLog> pageJobLog(PageRequest<BaseJobLog> pageRequest, Long jobId, JobLogStatus status) {
        // Each filter is skipped when its argument is null, so passing null for both jobId and
        // status pages every log row.
        return baseMapper.selectPage(pageRequest, new QueryWrapper<BaseJobLog>().lambda()
                .eq(null != jobId, BaseJobLog::getJobId, jobId)
                .eq(status != null, BaseJobLog::getJobStatus, status)
                .orderByDesc(BaseJobLog::getEndTime)
        );
    }

}
