/*
 * Keeps job definitions stored through BaseJobMapper in step with the Quartz scheduler via
 * ScheduleUtils. At startup, when the quartz flag in IFrameProperties is on, each stored job is
 * either registered with the scheduler or has its existing trigger refreshed. Status toggles pause
 * or resume the scheduler job before saving the new status. Saving and deleting a job write to
 * both the database and the scheduler inside one transaction. Log cleanup works out a cutoff date
 * and passes it to BaseJobLogService.
 */
package com.callevex.iframe.web.base.entity;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.callevex.iframe.web.base.enums.JobStatus;
import com.callevex.iframe.web.base.mapper.BaseJobMapper;
import com.callevex.iframe.web.base.util.ScheduleUtils;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.AopTargetUtils;
import com.callevex.iframe.web.config.job.IJob;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定时任务服务
 */
@Slf4j
@Service
public class BaseJobService extends ServiceImpl<BaseJobMapper, BaseJob> {

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private BaseJobLogService jobLogService;

    @Autowired
    private IFrameProperties iFrameProperties;

    /**
     * 项目启动时，初始化定时器
     */
    @PostConstruct
    public void init() {
        // A failure is logged and swallowed, so application startup continues. Jobs after the
        // failing one in the list are left unregistered.
        try {
            if (iFrameProperties.isEnableQuartz()) {
                List<BaseJob> scheduleJobList = baseMapper.selectList(null);
                for (BaseJob scheduleJob : scheduleJobList) {
                    // A missing trigger means the job is not yet known to this scheduler, so it is
                    // created. Otherwise its schedule is updated from the stored row.
                    CronTrigger cronTrigger = ScheduleUtils.getCronTrigger(scheduler, scheduleJob.getJobId());
                    //如果不存在，则创建
                    if (cronTrigger == null) {
                        ScheduleUtils.createScheduleJob(scheduler, scheduleJob);
                    } else {
                        ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
                    }
                }
            }

        } catch (Exception e) {
            log.error("定时任务初始化失败,请检查定时任务配置信息", e);
        }
    }

    public PageRequest<BaseJob> pageJob(PageRequest<BaseJob> pageRequest, JobStatus jobStatus, String search) {
        return baseMapper.selectPage(pageRequest, new QueryWrapper<BaseJob>().lambda()
                .eq(null != jobStatus, BaseJob::getJobStatus, jobStatus)
                .like(StrUtil.isNotEmpty(search), BaseJob::getJobName, search)
                .orderByDesc(BaseJob::getJobId)
        );
    }

    public List<JSONObject> getJavaClasses() {

        // Lists every Spring bean implementing IJob as a name/class pair. AopTargetUtils unwraps
        // proxies so that the real implementation class name is reported.
        Map<String, IJob> map = SpringUtil.getBeansOfType(IJob.class);
        List<JSONObject> classes = new ArrayList<>();
        if (CollUtil.isNotEmpty(map)) {
            map.values().forEach(v -> {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("name", v.name());
                    obj.put("class", AopTargetUtils.getTarget(v).getClass().getName());
                    classes.add(obj);
                    log.info(AopTargetUtils.getTarget(v).getClass().getName());
                } catch (Exception e) {
                    // Checked exceptions from unwrapping are rethrown unchecked, which aborts the
                    // whole listing.
                    throw new RuntimeException(e);
                }
            });
        }
        return classes;
    }

    public BaseJob changeJobStatus(Long jobId) {
        BaseJob job = ensureJobExists(jobId);
        JobStatus oldJobStatus = job.getJobStatus();
        // Any status other than RUN, including null, is treated as paused, so the job is resumed
        // and set to RUN.
        if (oldJobStatus == JobStatus.RUN) {
            ScheduleUtils.pauseJob(scheduler, jobId);
            job.setJobStatus(JobStatus.PAUSE);
        } else {
            ScheduleUtils.resumeJob(scheduler, jobId);
            job.setJobStatus(JobStatus.RUN);
        }
        this.saveOrUpdate(job);
        return job;
    }

    private BaseJob ensureJobExists(Long jobId) {
        BaseJob job = this.getById(jobId);
        if (null == job) {
            throw new BizException("jobId:" + jobId + "不存在");
        }
        return job;
    }

    public void changeJobEnabled(Long jobId) {
        BaseJob job = ensureJobExists(jobId);
        // Enabled is compared against 1. A value of 1 becomes 0, but only when the job is not in
        // RUN status; any other value becomes 1.
        if (job.getEnabled() == 1) {
            if (job.getJobStatus() == JobStatus.RUN) {
                throw new BizException("任务处于运行状态，请先停止任务再进行操作");
            }
            job.setEnabled(0);
        } else {
            job.setEnabled(1);
        }
        this.saveOrUpdate(job);
    }

    /**
     * 保存定时任务
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveJob(BaseJob job) {
        // The id is read before saveOrUpdate, because inserting fills in a generated id. This way
        // new jobs are created in Quartz and existing ones are updated.
        boolean isNew = job.getJobId() == null;
        this.saveOrUpdate(job);
        if (isNew) {
            ScheduleUtils.createScheduleJob(scheduler, job);
        } else {
            ScheduleUtils.updateScheduleJob(scheduler, job);
        }
    }

    /**
     * 保存定时任务
     */
    @Transactional(rollbackFor = Exception.class)
    public void update(BaseJob scheduleJob) {
        // The scheduler is updated before the row. An exception from either call rolls back the
        // database update.
        ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
        this.updateById(scheduleJob);
    }


    @Transactional(rollbackFor = Exception.class)
    public void delete(Long jobId) {
        BaseJob job = ensureJobExists(jobId);
        // A running job must be paused first. Its scheduler entry is removed before the database
        // row.
        if(job.getJobStatus() == JobStatus.RUN){
            throw new BizException("任务处于运行状态，请先停止任务再进行操作");
        }
        ScheduleUtils.deleteScheduleJob(scheduler, jobId);
        baseMapper.deleteById(jobId);

    }

    @Transactional(rollbackFor = Exception.class)
    public void clearLog(Long jobid, Integer daysbefore) {
        // With daysbefore null, the cutoff is now, so all of the job's logs up to this moment are
        // removed. With daysbefore 7, logs that started more than seven days ago are removed.
        Date datebefore = new Date();
        if (daysbefore != null) {
            datebefore = DateUtil.offsetDay(new Date(), -daysbefore).toJdkDate();
        }
        jobLogService.clearLog(jobid, datebefore);
    }

    /**
     * 执行一次
     */
    public void executeOnce(Long jobId) {
        // Existence is checked first, so an unknown id raises BizException instead of passing null
        // to ScheduleUtils.run.
        ensureJobExists(jobId);
        ScheduleUtils.run(scheduler, baseMapper.selectById(jobId));
    }


}
