/*
 * Scheduled job that asks the notify service for the per-user notification records now due, saves
 * them in one batch, and logs the elapsed time under its display name. The params argument is not
 * used.
 */
package com.callevex.iframe.web.base.task;

import com.callevex.iframe.web.base.entity.BaseNotifyUser;
import com.callevex.iframe.web.base.service.BaseNotifyService;
import com.callevex.iframe.web.base.service.BaseNotifyUserService;
import com.callevex.iframe.web.config.job.IJob;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BaseNotifyJob implements IJob {
    private static final Logger log = LoggerFactory.getLogger(BaseNotifyJob.class);

    @Resource
    private BaseNotifyService baseNotifyService;

    @Resource
    private BaseNotifyUserService baseNotifyUserService;

    @Override
    public void run(String params) {
        long startTime = System.currentTimeMillis();
        // 获取即将需要通知到个人的所有通知
        List<BaseNotifyUser> list = baseNotifyService.generateNotifyList();
        // saveOrUpdateBatch updates records whose id already exists and inserts the others; an
        // empty list saves nothing.
        baseNotifyUserService.saveOrUpdateBatch(list);
        log.info("【{}】执行完成,耗时:{}ms", this.name(), (System.currentTimeMillis() - startTime));
    }

    @Override
    public String name() {
        // This name labels the completion log line in run.
        return "通知管理定时任务";
    }

}
