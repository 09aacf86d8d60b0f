/*
 * Camunda task listener that only logs the event name, process instance id and task name of each
 * task event it is notified of, wrapping any exception raised while building that log line in a
 * BizException.
 */
package com.callevex.iframe.web.workflow.core.listener;

import com.callevex.iframe.web.common.exception.BizException;

import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FlwTestTaskListener implements TaskListener {

    private static final Logger log = LoggerFactory.getLogger(FlwTestTaskListener.class);

    @Override
    public void notify(DelegateTask delegateTask) {
        try {
            log.info(">>> 任务监听器：{}事件触发，流程id为：{}，当前活动节点为：{}",
                     delegateTask.getEventName(),
                     delegateTask.getProcessInstanceId(),
                     delegateTask.getName());
        } catch (Exception e) {
            // Only the message of the caught exception is passed on, not the exception itself.
            throw new BizException("任务监听器{}出现异常：{}", FlwTestTaskListener.class.getName(), e.getMessage());
        }
    }
}
