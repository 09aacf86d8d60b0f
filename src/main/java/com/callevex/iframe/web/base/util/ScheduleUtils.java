/*
 * Wraps Quartz scheduler calls for BaseJob records. The job key and the trigger key both come from
 * "TASK_" plus the job id, so one job id maps to one Quartz job and one trigger. Create, update
 * and run attach the BaseJob under JOB_PARAM_KEY for ScheduleJob to read. Every SchedulerException
 * is rethrown as a BizException whose message starts with the failed operation. The update, run,
 * pause, resume and delete methods all address these keys, so the job must have been created
 * first.
 */
package com.callevex.iframe.web.base.util;

import com.callevex.iframe.web.base.entity.BaseJob;
import com.callevex.iframe.web.base.enums.JobStatus;
import com.callevex.iframe.web.common.exception.BizException;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * 定时任务工具：以任务ID在 Quartz 中登记 ScheduleJob 及其 cron 触发器，任务信息放在 BaseJob.JOB_PARAM_KEY 下
 */
public class ScheduleUtils {

    /**
     * Example: job 42 becomes "TASK_42" for both its job key and its trigger key, each in the
     * default group.
     */
    private static final String JOB_NAME = "TASK_";

    private static JobKey jobKey(Long jobId) {
        return JobKey.jobKey(JOB_NAME + jobId);
    }

    private static TriggerKey triggerKey(Long jobId) {
        return TriggerKey.triggerKey(JOB_NAME + jobId);
    }

    /**
     * 获取任务的 cron 触发器，未登记时为 null
     */
    public static CronTrigger getCronTrigger(Scheduler scheduler, Long jobId) {
        try {
            // Quartz returns null when no trigger has this key. Every trigger created here comes
            // from cronTrigger, so the cast holds for those.
            return (CronTrigger) scheduler.getTrigger(triggerKey(jobId));
        } catch (SchedulerException e) {
            throw new BizException("获取定时任务触发器失败:" + e.getMessage());
        }
    }

    /**
     * 创建定时任务，暂停状态的任务创建后即暂停
     */
    public static void createScheduleJob(Scheduler scheduler, BaseJob job) {
        try {
            // The job detail itself carries no data. The BaseJob travels in the trigger's data
            // map.
            scheduler.scheduleJob(JobBuilder.newJob(ScheduleJob.class).withIdentity(jobKey(job.getJobId())).build(), cronTrigger(job));
            // A paused job is still registered with its trigger and then paused, so resumeJob can
            // restart it without recreating it.
            if (job.getJobStatus() == JobStatus.PAUSE) {
                scheduler.pauseJob(jobKey(job.getJobId()));
            }
        } catch (SchedulerException e) {
            throw new BizException("创建定时任务失败:" + e.getMessage());
        }
    }

    /**
     * 更新定时任务的 cron 与任务信息
     */
    public static void updateScheduleJob(Scheduler scheduler, BaseJob job) {
        try {
            // Replaces the trigger under the same key with the new cron and BaseJob data, leaving
            // the job detail as it is. The pause is applied again so that a job saved as paused
            // stays paused.
            scheduler.rescheduleJob(triggerKey(job.getJobId()), cronTrigger(job));
            if (job.getJobStatus() == JobStatus.PAUSE) {
                scheduler.pauseJob(jobKey(job.getJobId()));
            }
        } catch (SchedulerException e) {
            throw new BizException("更新定时任务失败:" + e.getMessage());
        }
    }

    /**
     * 立即执行一次
     */
    public static void run(Scheduler scheduler, BaseJob job) {
        try {
            JobDataMap dataMap = new JobDataMap();
            // This data map goes on the one-off trigger that triggerJob creates, so this run reads
            // the passed BaseJob.
            dataMap.put(BaseJob.JOB_PARAM_KEY, job);
            scheduler.triggerJob(jobKey(job.getJobId()), dataMap);
        } catch (SchedulerException e) {
            throw new BizException("执行定时任务失败:" + e.getMessage());
        }
    }

    public static void pauseJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.pauseJob(jobKey(jobId));
        } catch (SchedulerException e) {
            throw new BizException("暂停定时任务失败:" + e.getMessage());
        }
    }

    public static void resumeJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.resumeJob(jobKey(jobId));
        } catch (SchedulerException e) {
            throw new BizException("恢复定时任务失败:" + e.getMessage());
        }
    }

    public static void deleteScheduleJob(Scheduler scheduler, Long jobId) {
        try {
            // Quartz's deleteJob also removes the triggers attached to the job.
            scheduler.deleteJob(jobKey(jobId));
        } catch (SchedulerException e) {
            throw new BizException("删除定时任务失败:" + e.getMessage());
        }
    }

    /**
     * cron 触发器，任务信息放在触发器数据中(ScheduleJob 读取合并后的数据)
     */
    private static CronTrigger cronTrigger(BaseJob job) {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put(BaseJob.JOB_PARAM_KEY, job);
        // An invalid cron text makes cronSchedule throw a runtime exception. That exception is not
        // a SchedulerException, so callers receive it without the BizException wrapping.
        return TriggerBuilder.newTrigger().withIdentity(triggerKey(job.getJobId()))
                .withSchedule(CronScheduleBuilder.cronSchedule(job.getJobCron())).usingJobData(dataMap).build();
    }
}
