package com.callevex.iframe.web.common.interfaces.workflow;

import com.callevex.iframe.web.common.pojo.workflow.WfPosition;

import java.util.List;

/**
 * 工作流岗位选择
 */
public interface WfPositionApi {

    /**
     * @param orgId     机构ID
     * @param searchKey 查询关键词
     * @return 岗位列表
     */
    List<WfPosition> positionSelector(String orgId, String searchKey);
}
