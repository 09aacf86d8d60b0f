/*
 * Holds only nested result types for task details and has no fields of its own.
 */
package com.callevex.iframe.web.workflow.engine.modular.task.result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 任务详情结果
 */
public class FlwTaskDetailResult {

    /**
     * 审批记录
     */
    @Data
    public static class FlwProcessComment {
        private String taskId;
        private String taskName;
        private String activityId;
        private String userId;
        private String userName;
        private String operateType;
        private String operateText;
        private String comment;
        private Date approveTime;
        /**
         * Display form of approveTime, kept beside the raw Date so both are returned.
         */
        private String approveTimeFormat;
        /**
         * Starts empty, so a record without attachments serializes as an empty list unless a
         * setter replaces it.
         */
        private List<FlwProcessAttachment> attachmentList = new ArrayList<>();
    }

    /**
     * 附件
     */
    @Data
    public static class FlwProcessAttachment {
        private String attachmentName;
        private String attachmentUrl;
    }
}
