package com.callevex.iframe.web.workflow.core.listener;

import cn.hutool.core.util.ObjectUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class FlwTodoEventListener {
    private static final Logger log = LoggerFactory.getLogger(FlwTodoEventListener.class);
    private static final String CLIENT_SUBSCRIBE_PRFIX = "/workflow";
    private static final String CLIENT_SUBSCRIBE_PATH = "/todo";
    private SimpMessagingTemplate simpMessagingTemplate;

    @Autowired
    public FlwTodoEventListener(SimpMessagingTemplate simpMessagingTemplate) {
        this.simpMessagingTemplate = simpMessagingTemplate;
        // The prefix is set on the injected template instance, so any other holder of that same
        // instance sees the changed setting too.
        this.simpMessagingTemplate.setUserDestinationPrefix(CLIENT_SUBSCRIBE_PRFIX);
    }

    @Async(value = "ComAsyncExecutor")
    @EventListener(TodoEvent.class)
    public void workFlowTodoEvent(TodoEvent todoEvent) {
        List<String> userLs = todoEvent.getUserList();
        if (ObjectUtil.isNotEmpty(userLs)) {
            for (String userId : userLs) {
                // the full destination /workflow/{userId}/todo: other senders reset the shared prefix
                simpMessagingTemplate.convertAndSend(CLIENT_SUBSCRIBE_PRFIX + "/" + userId + CLIENT_SUBSCRIBE_PATH,
                                                     todoEvent.getTodoTaskResult());
            }
        }
    }
}
