/*
 * Fills a workflow status query argument of an intercepted method with the business keys that
 * match its requested flow and deal statuses. It finds the first parameter typed as
 * FlowStatusQueryParam and reads the entity class bound as that argument's generic type. From that
 * class it takes the table name, the primary key field and whether a logical-delete field exists,
 * using annotations and field names. These values and the data permission type go to the business
 * key query API. Its result and the table metadata are then written back into the same argument
 * object.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.enums.HideColumns;
import com.callevex.iframe.web.common.interfaces.IBusinessKeyQueryApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WfStatusQueryPrefillService {

    @Autowired
    private IBusinessKeyQueryApi bizKeyQueryApi;

    /**
     * At most one parameter is handled, because every path through a matching parameter ends in
     * break; a second FlowStatusQueryParam is never examined.
     */
    public void prefill(String dataPermType, Method method, Object[] args) {
        // 工作流状态查询参数预处理
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Parameter param = parameters[i];
            boolean isFlowStatusQuery = FlowStatusQueryParam.class.isAssignableFrom(param.getType());
            if (!isFlowStatusQuery) {
                continue;
            }
            FlowStatusQueryParam<?> queryParam = (FlowStatusQueryParam<?>) args[i];
            // 基础信息
            List<String> flowStatus = queryParam.get_flowStatus();
            String dealStatus = queryParam.get_dealStatus();
            // 反射获取泛型类型
            ParameterizedType pType = (ParameterizedType) queryParam.getClass().getGenericSuperclass();
            // 第一个泛型参数为实体类型
            Type type = pType.getActualTypeArguments()[0];
            Class<?> entityClass = (Class<?>) type;
            TableName tableName = entityClass.getAnnotation(TableName.class);
            // Without a TableName annotation there is no table to query, so the argument is left
            // unchanged.
            if (null == tableName) {
                break;
            }
            String entityTable = tableName.value();
            // 查询主键字段名和主键字段类型
            Field[] fields = entityClass.getDeclaredFields();
            String idColName = null;
            boolean idColIsString = false;
            boolean hasLogicDelete = false;
            for (Field field : fields) {
                // Only the first TableId field is kept, and it is the field's Java name, not a
                // column name, that is passed to the query.
                if (null == idColName) {
                    TableId tableId = field.getAnnotation(TableId.class);
                    if (null != tableId) {
                        idColName = field.getName();
                        if (String.class.isAssignableFrom(field.getType())) {
                            idColIsString = true;
                        }
                    }
                }
                if (field.getName().equals(HideColumns.DELETED.getColumnName())) {
                    hasLogicDelete = true;
                }
            }
            if (!hasLogicDelete) {
                // 判断父类是否有逻辑删除字段
                Field[] superFields = entityClass.getSuperclass().getDeclaredFields();
                for (Field field : superFields) {
                    if (field.getName().equals(HideColumns.DELETED.getColumnName())) {
                        hasLogicDelete = true;
                        break;
                    }
                }
            }

            if (null != idColName) {
                List<?> bizKeys = bizKeyQueryApi.query(flowStatus, dealStatus, dataPermType, entityTable, idColName, hasLogicDelete, idColIsString);
                queryParam.setBizKeys(bizKeys);
                // When no TableId field was found, nothing is set on the argument. The key name is
                // converted to underscore case for the main table, so orderId becomes order_id.
                queryParam.setPkColumn(StrUtil.toUnderlineCase(idColName));
                queryParam.setMainTable(entityTable);
            }
            break;
        }
    }
}
