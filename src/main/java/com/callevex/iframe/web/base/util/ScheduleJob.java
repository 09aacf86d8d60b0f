/*
 * Quartz job that reads a BaseJob from the merged job data map, looks up the Spring bean of the
 * class it names, and runs that bean as an IJob with the job's parameter. Each run produces a
 * BaseJobLog with start and end time, elapsed milliseconds, status and a timestamped text trace.
 */
package com.callevex.iframe.web.base.util;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.callevex.iframe.web.base.entity.BaseJob;
import com.callevex.iframe.web.base.entity.BaseJobLog;
import com.callevex.iframe.web.base.entity.BaseJobLogService;
import com.callevex.iframe.web.base.enums.JobLogStatus;
import com.callevex.iframe.web.config.job.IJob;

import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.StopWatch;

/**
 * 定时任务处理
 *
 */
public class ScheduleJob extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(ScheduleJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        //获取任务信息
        BaseJob baseJob = (BaseJob)context.getMergedJobDataMap().get("JOB_PARAM_KEY");
        // 任务日志服务
        BaseJobLogService jobLogService = (BaseJobLogService)SpringUtil.getBean(BaseJobLogService.class);
        // 任务日志类
        BaseJobLog jobLog = new BaseJobLog();
        jobLog.setJobId(baseJob.getJobId());
        jobLog.setJobName(baseJob.getJobName());
        jobLog.setJobClass(baseJob.getJobClass());
        jobLog.setJobParam(baseJob.getJobParam());
        jobLog.setStartTime(new Date());
        StringBuilder jobInfo = new StringBuilder();
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            log.debug("任务准备执行，任务名称：" + baseJob.getJobName());
            jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).
                append("-任务开始").append("\r\n");
            //获取spring bean
            Object target = SpringUtil.getBean(Class.forName(baseJob.getJobClass()));
            if (target != null) {
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).
                    append("-寻找到任务执行类:").append(target.getClass().getName()).
                    append("\r\n");
                // The bean must implement IJob; otherwise the cast throws ClassCastException,
                // which is also recorded as ERROR.
                IJob iJob = ((IJob)target);
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).
                    append("-准备执行run(String params)").
                    append("\r\n");
                iJob.run(baseJob.getJobParam());
                stopWatch.stop();
                // getLastTaskTimeMillis gives the elapsed time in milliseconds, which becomes
                // timeCost and the "ms" figure in the trace.
                long seconds = stopWatch.getLastTaskTimeMillis();
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).
                    append("-任务执行完成.耗时").append(seconds).append("ms").append("\r\n");
                jobLog.setTimeCost(seconds);
                jobLog.setJobStatus(JobLogStatus.SUCCESS);
                log.debug("任务执行完毕，任务名称：" + baseJob.getJobName());
            } else {
                stopWatch.stop();
                long seconds = stopWatch.getLastTaskTimeMillis();
                jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).append("-未找到任务执行类:").append(baseJob.getJobClass()).append("\r\n");
                jobInfo.append("-任务执行出错:").append(baseJob.getJobClass()).append("\r\n");
                jobLog.setTimeCost(seconds);
                jobLog.setJobStatus(JobLogStatus.ERROR);
            }
        } catch (Exception e) {
            stopWatch.stop();
            long seconds = stopWatch.getLastTaskTimeMillis();
            log.error("任务执行失败，任务名称：" + baseJob.getJobName(), e);
            jobInfo.append(DateUtil.format(new Date(), DatePattern.NORM_DATETIME_MS_FORMAT)).append(
                "-任务执行出错:").append(ExceptionUtil.stacktraceToString(e, -1)).append("\r\n");
            jobLog.setTimeCost(seconds);
            jobLog.setJobStatus(JobLogStatus.ERROR);
        } finally {
            // The finally block saves one log row per run whatever the outcome, with the
            // accumulated trace and end time.
            jobLog.setExecInfo(jobInfo.toString());
            jobLog.setEndTime(new Date());
            jobLogService.save(jobLog);
        }
    }
}
