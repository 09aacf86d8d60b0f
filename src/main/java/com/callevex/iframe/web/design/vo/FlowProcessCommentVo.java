/*
 * Lombok getters and setters hold one approval record of a workflow task: who acted, the operation
 * and the comment, the approval time in two string formats, and the attachments of that approval.
 */
package com.callevex.iframe.web.design.vo;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 流程审批意见（导出模板中 workFlowData 的一项，模板按属性名读取）
 */
@Getter
@Setter
public class FlowProcessCommentVo {

    private String taskId;

    private String taskName;

    private String activityId;

    private String userId;

    private String userName;

    private String operateType;

    private String operateText;

    private String comment;

    /**
     * 审批时间 yyyy-MM-dd HH:mm:ss
     */
    private String approveTime;

    /**
     * 审批时间 yyyy年MM月dd日
     */
    private String approveTimeFormat;

    private List<FlowTaskAttachmentVo> attachmentList;
}
