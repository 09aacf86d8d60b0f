package com.callevex.iframe.web.common.interfaces.workflow;

import java.util.List;

/**
 * 工作流消息通知
 */
public interface DevMessageApi {

    /**
     * 发送消息
     *
     * @param receiverIdList 接收人ID列表
     * @param subject        主题
     */
    void sendMessage(List<String> receiverIdList, String subject);
}
