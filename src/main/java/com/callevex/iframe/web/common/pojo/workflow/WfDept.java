package com.callevex.iframe.web.common.pojo.workflow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 流程部门
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WfDept {

    /**
     * 部门ID
     */
    private String id;

    /**
     * 部门名称
     */
    private String name;

    /**
     * 上级部门ID
     */
    private String parentId;

    /**
     * 组织机构ID
     */
    private String orgId;

    /**
     * 排序号
     */
    private Integer sortCode;
}
