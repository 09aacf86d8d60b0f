/*
 * Finds which business-record ids the logged-in user may see by building one SQL query over the
 * Camunda process-instance history and running it through AnylineService. buildQuerySQL joins
 * several parts: a permission clause from getDataPermSQL, a business_key_ subquery over the
 * business table from buildSubBizKeyQuery, and optional flow-state and to-do/done filters. query
 * turns the matching business_key_ values into Long or String ids. An empty result is replaced by
 * a single placeholder id, so the returned list is never empty.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.iframe.web.common.interfaces.IBusinessKeyQueryApi;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.workflow.embed.dict.WfDealStatus;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.anyline.entity.DataRow;
import org.anyline.entity.DataSet;
import org.anyline.service.AnylineService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 业务表查询方法
 */
@Component
public class BusinessKeyQueryService implements IBusinessKeyQueryApi {

    @Autowired
    private AnylineService<?> anylineService;

    /**
     * dataPermType must be blank or the exact name of a DataPermType constant; any other text
     * makes valueOf throw IllegalArgumentException.
     */
    @Override
    public List<?> query(final List<String> flowStatus, final String dealStatus, final String dataPermType,
                      final String table, final String idColumn,
                      final boolean hasLogicDelete, final boolean idIsString) {
        String permTypeStr = dataPermType;
        if (StrUtil.isBlank(dataPermType)){
            permTypeStr = DataPermType.NORMAL.name();
        }
        DataPermType permType = DataPermType.valueOf(permTypeStr);
        List<Long> longSelectBizIds = new ArrayList<>();
        List<String> strSelectBizIds = new ArrayList<>();
        DataSet dataSet = anylineService.querys(buildQuerySQL(permType, flowStatus, dealStatus, table,
                idColumn, hasLogicDelete));
        for (DataRow row : dataSet) {
            String bizKey = row.getString("business_key_");
            if (idIsString){
                strSelectBizIds.add(bizKey);
            }else {
                // For numeric ids each business_key_ must parse as a long; a non-numeric or null
                // key throws NumberFormatException.
                longSelectBizIds.add(Long.valueOf(bizKey));
            }
        }
        // 如果实际查询到的id为空，为了避免全部查出来，这里设置一个默认的值
        if (CollUtil.isEmpty(longSelectBizIds)){
            // Both lists are padded separately, but only the one matching idIsString is returned;
            // for example, with idIsString false and no rows the result is [Long.MIN_VALUE].
            longSelectBizIds.add(Long.MIN_VALUE);
        }
        if (CollUtil.isEmpty(strSelectBizIds)){
            strSelectBizIds.add("");
        }

        return idIsString ? strSelectBizIds:longSelectBizIds;
    }

    /**
     * 构造数据权限SQL
     * @param permType
     * @return
     */
    private String getDataPermSQL(DataPermType permType){

        // With no logged-in user, or a root user, the permission clause is empty, so every
        // instance whose business key is in the table qualifies.
        LoginUser loginUser = SecurityUtil.getLoginUser();
        // 超管/匿名用户不做数据权限过滤
        if (null == loginUser || loginUser.isRoot() ){
            return "";
        }

        // 普通权限，只看自己经办的流程
        switch (permType){
            case NORMAL:
                return "proc_inst_id_ in (SELECT DISTINCT proc_inst_id_ FROM act_hi_taskinst WHERE assignee_ = '" +
                        loginUser.getUserId() + "') AND ";
            // 所有权限，所有已完成的 + 自己经办的流程
            case ALL:
                return "proc_inst_id_ in (SELECT DISTINCT proc_inst_id_ FROM act_hi_taskinst WHERE assignee_ = '" +
                        loginUser.getUserId() + "' UNION " +
                        "SELECT DISTINCT proc_inst_id_ FROM act_hi_procinst WHERE state_ = 'COMPLETED') AND ";
            // 主管权限，所有已完成和运行中的 + 自己经办的流程
            case MANAGER:
                // MANAGER widens ALL to COMPLETED or ACTIVE instances; the OR sits inside the
                // second SELECT's WHERE, so the UNION is not affected.
                return "proc_inst_id_ in (SELECT DISTINCT proc_inst_id_ FROM act_hi_taskinst WHERE assignee_ = '" +
                        loginUser.getUserId() + "' UNION " +
                        "SELECT DISTINCT proc_inst_id_ FROM act_hi_procinst WHERE " +
                        "state_ = 'COMPLETED' or state_ = 'ACTIVE') AND ";

            default:
                return "";
        }
    }


    /**
     *
     * 构建业务表的过滤SQL
     * @return
     */
    private String buildQuerySQL(DataPermType permType, List<String> flowStatus, String dealStatus,
                                 final String table,  final String idColumn,
                                 boolean hasLogicDelete){

        LoginUser loginUser = SecurityUtil.getLoginUser();
        String subBizKeyQuery = buildSubBizKeyQuery(table, idColumn, hasLogicDelete);
        String bizKeyCondition = "business_key_ in (" + subBizKeyQuery + ")";

        String flowStatusCondition = "";
        // 筛选流程状态
        if (CollUtil.isNotEmpty(flowStatus)) {

            StringJoiner joiner = new StringJoiner(" OR ", "(", ")");

            for (String state : flowStatus) {
                // 转义单引号，防止SQL注入
                String safeState = StrUtil.replace(state, "'", "''");
                // Entries for which isExTerminated is true match EXTERNALLY_TERMINATED instances
                // whose delete_reason_ equals the entry; other entries are compared with state_
                // directly.
                if (WfProcInstState.isExTerminated(state)) {
                    joiner.add("(state_ = '" + WfProcInstState.EXTERNALLY_TERMINATED.name() + "' AND delete_reason_ = '" + safeState + "')");
                } else {
                    joiner.add("(state_ = '" + safeState +  "')");
                }
            }

            // The outer parentheses keep the ORs from binding with the surrounding ANDs; for
            // example, [ACTIVE, COMPLETED] gives AND ((state_ = 'ACTIVE') OR (state_ =
            // 'COMPLETED')).
            flowStatusCondition = " AND " + joiner;
        }

        String dealStatusCondition = "";
        // 待办或者已办逻辑
        if (null != loginUser && StrUtil.isNotBlank(dealStatus)) {
            // This fragment has no leading space, but it always follows text ending in ')', which
            // SQL accepts.
            dealStatusCondition = "AND proc_inst_id_ in (";
            // DEAL selects done work, meaning instances with a finished history task
            // (delete_reason_ set) assigned to the user; any other value selects to-do work,
            // meaning instances with a runtime task assigned to the user.
            if (WfDealStatus.DEAL.name().equals(dealStatus)) {
                dealStatusCondition += "SELECT DISTINCT proc_inst_id_ FROM act_hi_taskinst WHERE delete_reason_ is not null and " +
                        "assignee_ = '" + loginUser.getUserId() + "'";
            } else {
                dealStatusCondition += "SELECT DISTINCT proc_inst_id_ FROM act_ru_task " +
                        "WHERE assignee_ = '" + loginUser.getUserId() + "'";
            }
            dealStatusCondition += ")";
        }


        StringBuilder sqlBuilder  = new StringBuilder();
        // Order matters: the permission clause is empty or ends in AND, and the business-key
        // condition must come next so the later fragments can begin with AND.
        sqlBuilder.append("SELECT business_key_ FROM act_hi_procinst WHERE ");
        sqlBuilder.append(this.getDataPermSQL(permType));
        sqlBuilder.append(bizKeyCondition);
        sqlBuilder.append(flowStatusCondition);
        sqlBuilder.append(dealStatusCondition);

        return sqlBuilder.toString();
    }

    /**
     * 构造子查询SQL
     * @param table
     * @param idColumn
     * @param hasLogicDelete
     * @return
     */
    private String buildSubBizKeyQuery(final String table,  final String idColumn, boolean hasLogicDelete){
        // idColumn is turned from camelCase into snake_case, and ||'' makes the id text for
        // comparison with business_key_; for example, userId on t_user gives SELECT user_id||''
        // FROM t_user WHERE deleted = 0.
        return "SELECT " + StrUtil.toUnderlineCase(idColumn) + "||'' FROM "
                + table + (hasLogicDelete? " WHERE deleted = 0" : "");
    }

}
