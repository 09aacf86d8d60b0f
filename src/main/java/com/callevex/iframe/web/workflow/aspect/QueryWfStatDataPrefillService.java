/*
 * Resolves business keys for a query parameter by workflow state. It finds the method's first
 * FlowStatusQueryParam argument and reads its entity's table, key field and logical-delete field
 * by reflection. It queries process history for matching keys and stores them on that argument.
 * Nothing is stored when the annotation lists no states, no such argument exists, or the entity
 * lacks TableName or a TableId field.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.enums.HideColumns;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.anyline.entity.DataRow;
import org.anyline.entity.DataSet;
import org.anyline.service.AnylineService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueryWfStatDataPrefillService {

    @Autowired
    private AnylineService<?> anylineService;

    /**
     * 按流程状态预先查询业务主键，填充到第一个流程状态查询参数中
     */
    public void prefill(QueryWfStatData stat, Method method, Object[] args) {
        if (ObjectUtil.isNull(stat.state()) || stat.state().length == 0) {
            return;
        }

        // 构造前置查询
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Parameter param = parameters[i];
            // Only the first parameter whose declared type is FlowStatusQueryParam or a subtype is
            // handled, since every path through the rest of the loop body ends in break.
            boolean isFlowStatusQuery = FlowStatusQueryParam.class.isAssignableFrom(param.getType());

            if (!isFlowStatusQuery) {
                continue;
            }

            FlowStatusQueryParam<?> queryParam = (FlowStatusQueryParam<?>) args[i];

            // Throws ClassCastException unless the argument's runtime class binds T directly to a
            // concrete class.
            ParameterizedType pType = (ParameterizedType) queryParam.getClass().getGenericSuperclass();
            Type type = pType.getActualTypeArguments()[0];
            Class<?> entityClass = (Class<?>) type;

            TableName tableName = entityClass.getAnnotation(TableName.class);
            if (null == tableName) {
                break;
            }
            String entityTable = tableName.value();

            // 获取主键字段及逻辑删除标识
            Field[] fields = entityClass.getDeclaredFields();
            String idColName = null;
            boolean idColIsString = false;
            boolean hasLogicDelete = false;
            // The first TableId field's Java name becomes the key name, with a note of whether it
            // is a String. The scan still covers every declared field to find the logical-delete
            // field.
            for (Field field : fields) {
                if (null == idColName) {
                    TableId tableId = field.getAnnotation(TableId.class);
                    if (null != tableId) {
                        idColName = field.getName();
                        idColIsString = String.class.isAssignableFrom(field.getType());
                    }
                }

                if (field.getName().equals(HideColumns.DELETED.getColumnName())) {
                    hasLogicDelete = true;
                }
            }


            if (!hasLogicDelete) {
                // Only one level up is searched for an inherited logical-delete field; fields
                // declared higher in the hierarchy are not seen.
                Field[] superFields = entityClass.getSuperclass().getDeclaredFields();
                for (Field field : superFields) {
                    if (field.getName().equals(HideColumns.DELETED.getColumnName())) {
                        hasLogicDelete = true;
                        break;
                    }
                }
            }

            if (null == idColName) {
                break;
            }

            WfProcInstState[] stats = stat.state();

            List<?> bizKeys = queryBizKeys(stats, entityTable, idColName, hasLogicDelete, idColIsString);
            queryParam.setBizKeys(bizKeys);
            break;
        }
    }

    private List<Object> queryBizKeys(WfProcInstState[] stats, String table, String idColumn, boolean hasLogicDelete, boolean idIsString) {
        List<Object> selectBizIds = new ArrayList<>();
        // A numeric key is parsed as a Long; a String key is kept as stored.
        DataSet dataSet = anylineService.querys(buildQuerySQL(stats, table, idColumn, hasLogicDelete));
        for (DataRow row : dataSet) {
            // For a numeric key, a business key that is not a number makes Long.valueOf throw
            // NumberFormatException, which also stops the annotated method.
            String bizKey = row.getString("business_key_");
            selectBizIds.add(idIsString ? bizKey : Long.valueOf(bizKey));
        }
        // 无匹配时放入不存在的主键，使条件查不到数据
        if (CollUtil.isEmpty(selectBizIds)) {
            // Long.MIN_VALUE (or "" for a String key) keeps the IN list non-empty, so an empty match
            // filters out every row instead of dropping the condition.
            selectBizIds.add(idIsString ? "" : Long.MIN_VALUE);
        }
        return selectBizIds;
    }


    /**
     * 构造按流程状态查询业务主键的SQL
     */
    private String buildQuerySQL(WfProcInstState[] stats, String table, String idColumn, boolean hasLogicDelete) {
        String subBizKeyQuery = buildSubBizKeyQuery(table, idColumn, hasLogicDelete);

        String bizKeyCondition = "business_key_ in (" +
                subBizKeyQuery
                + ")";
        StringJoiner joiner = new StringJoiner(" OR ", "(", ")");
        for (WfProcInstState state : stats) {
            // An externally terminated state matches rows whose state_ is EXTERNALLY_TERMINATED
            // and whose delete_reason_ holds this state's string form.
            if (state.isExTerminated()) {
                joiner.add("(state_ = '" + WfProcInstState.EXTERNALLY_TERMINATED.name() + "' AND delete_reason_ = '" + state + "')");
            } else {
                joiner.add("(state_ = '" + state + "')");
            }
        }
        String flowStatusCondition = " AND " + joiner;
        // With states A and B, neither externally terminated, and key orderId on table t_order
        // with logical delete, this gives SELECT business_key_ FROM act_hi_procinst WHERE
        // business_key_ in (SELECT order_id||'' FROM t_order WHERE deleted = 0) AND ((state_ =
        // 'A') OR (state_ = 'B')).
        return "SELECT business_key_ FROM act_hi_procinst WHERE " +
                bizKeyCondition +
                flowStatusCondition
                ;
    }


    private String buildSubBizKeyQuery(String table, String idColumn, boolean hasLogicDelete) {
        // toUnderlineCase maps the field name to a column name, for example orderId to order_id;
        // the || concatenation yields the id as text so that it compares with business_key_.
        return "SELECT " + StrUtil.toUnderlineCase(idColumn) + "||'' FROM " + table + (hasLogicDelete? " WHERE deleted = 0":"");
    }
}
