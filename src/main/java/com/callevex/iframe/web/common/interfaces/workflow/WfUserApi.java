package com.callevex.iframe.web.common.interfaces.workflow;

import com.callevex.iframe.web.common.pojo.workflow.WfUser;

import java.util.List;

/**
 * 工作流用户查询
 */
public interface WfUserApi {

    /**
     * @param userId 用户ID
     * @return 用户，不存在时不抛异常
     */
    WfUser getUserByIdWithoutException(String userId);

    /**
     * @param userIdList 用户ID列表
     * @return 用户列表，不存在时不抛异常
     */
    List<WfUser> getUserListByIdListWithoutException(List<String> userIdList);

    /**
     * @param userId 用户ID
     * @return 用户，不存在时抛出异常
     */
    WfUser getUserByIdWithException(String userId);

    /**
     * @param orgIdList 机构ID列表
     * @return 用户ID列表
     */
    List<String> getUserIdListByOrgIdList(List<String> orgIdList);

    /**
     * @param deptIdList 部门ID列表
     * @return 用户ID列表
     */
    List<String> getUserIdListByDeptIdList(List<String> deptIdList);

    /**
     * @param positionIdList 岗位ID列表
     * @return 用户ID列表
     */
    List<String> getUserIdListByPositionIdList(List<String> positionIdList);

    /**
     * 按上级级别逐级向上查找上级，级别为-1时一直查到顶
     *
     * @param userIdList      已找到的上级ID
     * @param userId          当前用户ID
     * @param orgId           机构ID
     * @param supervisorLevel 上级级别
     * @return 上级(idList为上级ID列表)
     */
    WfUser getSupervisorIdBySupervisorLevel(List<String> userIdList, String userId, String orgId, String supervisorLevel);

    /**
     * @param orgId     机构ID
     * @param deptId    部门ID
     * @param searchKey 查询关键词
     * @return 用户列表
     */
    List<WfUser> wfUserList(String orgId, String deptId, String searchKey);

    /**
     * @param userId   用户ID
     * @param orgId    机构ID
     * @param endLevel 结束级别
     * @return 各级上级ID列表
     */
    List<String> getMulSupervisorIdListByEndLevel(String userId, String orgId, String endLevel);
}
