/*
 * Describes one table-backed record of a form and writes it to the database. save walks the attrs,
 * validates each one and copies the form values into a DataRow keyed by database column. Value
 * suppliers then override those values, and the row is inserted into tableName through the Spring
 * AnylineService bean.
 */
package com.callevex.iframe.web.design.form.config.obj;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.design.form.validate.ValidateResult;

import java.util.Map;

import org.anyline.entity.DataRow;
import org.anyline.service.AnylineService;

public class FormEntity {
    private String name;
    private String dataModelCode;
    private String tableName;
    private Map<String, FormEntityAttr> attrs;
    private String pkColumnCode;
    private String pkColumn;

    /**
     * 保存表单数据
     */
    public void save(JSONObject formData) {
        // A null or empty attrs map means no insert takes place.
        if (CollUtil.isEmpty(attrs)) {
            return;
        }
        DataRow row = new DataRow();
        // Every attr is checked before the insert, so a failed validation throws BizException and
        // nothing is written. Which failure gets reported depends on the iteration order of the
        // attrs map.
        for (FormEntityAttr attr : attrs.values()) {
            String key = attr.getName();
            // Keys missing from formData are still validated unless a supplier fills them, so
            // presence rules also run for keys that were not sent.
            Object value = formData.get(key);
            if (formData.containsKey(key) || attr.getValueSupplier() == null) {
                ValidateResult r = attr.validateAttrValue(value);
                if (!r.isPassed()) {
                    throw new BizException("校验表单值[" + key + "]失败，原因是：" + r.getMsg());
                }
            }
            // Only keys that were actually sent are copied, so an absent key leaves its column out
            // of the row instead of writing null.
            if (formData.containsKey(key)) {
                row.put(attr.getColumnName(), value);
            }
            // A supplier always wins: a primary key sent as 5 is still validated, then replaced by
            // the supplied id.
            if (attr.getValueSupplier() != null) {
                row.put(attr.getColumnName(), attr.getValueSupplier().get());
            }
        }
        AnylineService anyService = SpringUtil.getBean(AnylineService.class);
        anyService.insert(tableName, row);
    }

    public String getName() {
        return name;
    }

    public String getDataModelCode() {
        return dataModelCode;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, FormEntityAttr> getAttrs() {
        return attrs;
    }

    public String getPkColumnCode() {
        return pkColumnCode;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDataModelCode(final String dataModelCode) {
        this.dataModelCode = dataModelCode;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setAttrs(final Map<String, FormEntityAttr> attrs) {
        this.attrs = attrs;
    }

    public void setPkColumnCode(final String pkColumnCode) {
        this.pkColumnCode = pkColumnCode;
    }

    public void setPkColumn(final String pkColumn) {
        this.pkColumn = pkColumn;
    }
}
