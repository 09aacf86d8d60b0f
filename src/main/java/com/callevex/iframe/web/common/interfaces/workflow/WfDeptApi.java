package com.callevex.iframe.web.common.interfaces.workflow;

import com.callevex.iframe.web.common.pojo.workflow.WfDept;

import java.util.List;

/**
 * 工作流部门选择
 */
public interface WfDeptApi {

    /**
     * @param orgId     机构ID
     * @param searchKey 查询关键词
     * @return 部门列表
     */
    List<WfDept> wfDeptList(String orgId, String searchKey);
}
