package com.callevex.iframe.web.design.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 流程任务附件（导出模板中的审批意见附件）
 */
@Getter
@Setter
public class FlowTaskAttachmentVo {

    /**
     * 附件名称
     */
    private String attachmentName;

    /**
     * 附件地址
     */
    private String attachmentUrl;
}
