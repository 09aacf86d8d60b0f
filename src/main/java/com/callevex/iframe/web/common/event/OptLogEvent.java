/*
 * Spring application event that wraps an operation-log object of any type as its source for
 * listeners.
 */
package com.callevex.iframe.web.common.event;

import org.springframework.context.ApplicationEvent;

/**
 * 操作日志事件，事件源为操作日志实体
 */
public class OptLogEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public OptLogEvent(Object optLog) {
        super(optLog);
    }
}
