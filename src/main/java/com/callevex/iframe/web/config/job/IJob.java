package com.callevex.iframe.web.config.job;

/**
 * 定时任务执行类：实现类须为Spring bean，由定时任务按类名调用
 */
public interface IJob {

    /**
     * 执行任务
     *
     * @param params 任务参数
     */
    void run(String params);

    /**
     * @return 任务名称
     */
    String name();
}
