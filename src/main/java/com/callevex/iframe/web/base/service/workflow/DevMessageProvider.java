/*
 * Accepts workflow message requests and discards them: sendMessage takes the receiver ids and
 * subject and performs no action.
 */
package com.callevex.iframe.web.base.service.workflow;

import com.callevex.iframe.web.common.interfaces.workflow.DevMessageApi;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 消息任务API
 *
 */
@Component
public class DevMessageProvider implements DevMessageApi {
    @Override
    public void sendMessage(List<String> receiverIdList, String subject) {
        // Ignore devMessage
    }
}
