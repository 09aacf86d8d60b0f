/*
 * Post-processes magic-api script results when the script context holds an SQLModule under "db".
 * Dictionary codes in the returned rows are translated first, and then the flow-status translation
 * may replace the whole value. Rows come either directly from a returned list or from the "rows"
 * entry of a returned HashMap. Table-cached dictionary codes are rewritten with a group prefix
 * before a TransPojo class is generated; each row is then wrapped in an instance so the dictionary
 * service can fill in translated fields, which are copied back into the row.
 */
package com.callevex.iframe.web.design.config.magic;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.fhs.core.trans.vo.TransPojo;
import com.fhs.trans.service.impl.DictionaryTransService;
import com.callevex.iframe.web.common.interfaces.IWfStatusTransApi;
import com.callevex.iframe.web.config.trans.EasyTransDicCacheService;
import com.callevex.iframe.web.design.trans.DynamicTransPojoClassGenerator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.welvenex.magicapi.core.interceptor.RequestInterceptor;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;
import org.welvenex.magicapi.core.servlet.MagicHttpServletResponse;
import org.welvenex.magicapi.modules.db.SQLModule;
import org.welvenex.script.MagicScriptContext;

/**
 * 脚本请求拦截器
 * <p>主要用于使用返回之前请求结果</p>
 * <ul>
 *     <li>响应映射的结果</li>
 * </ul>
 */
@Component
public class MagicApiRequestInterceptor implements RequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(MagicApiRequestInterceptor.class);

    @Autowired
    private DictionaryTransService dictionaryTransService;

    @Autowired
    private EasyTransDicCacheService easyTransDicCacheService;

    @Autowired
    private IWfStatusTransApi wfStatusTransApi;

    @Override
    public Object preHandle(ApiInfo info, MagicScriptContext context, MagicHttpServletRequest request, MagicHttpServletResponse response) throws Exception {
        // Nothing is done before the script runs.
        return null;
    }

    @Override
    public Object postHandle(ApiInfo info, MagicScriptContext context, Object value, MagicHttpServletRequest request, MagicHttpServletResponse response) throws Exception {
        Map<String, Object> vars = context.getRootVariables();
        Object returnVal = value;
        // Without an SQLModule bound to "db", the result is returned untouched.
        if(CollUtil.isNotEmpty(vars) && vars.containsKey("db") && vars.get("db") instanceof SQLModule){
            SQLModule sqlModule = (SQLModule)vars.get("db");
            // Dictionary translation runs first and edits the rows in place, so the flow-status
            // step sees rows that are already translated.
            transDict(sqlModule, value);
            returnVal = transFlowStatus(sqlModule, value);
        }
        return returnVal;
    }

    /**
     * 转换流程状态
     *
     * @param sqlModule db模块
     * @param value 待转换的值
     * @return 被转换后的结果
     */
    private Object transFlowStatus(SQLModule sqlModule, Object value) {
        // When no field is configured, the value passes through unchanged; otherwise the API's
        // result replaces it.
        if(StrUtil.isNotBlank(sqlModule.getTransFlowStatusField())) {
            return wfStatusTransApi.trans(sqlModule.getTransFlowStatusField(), value);
        }
        return value;
    }

    /**
     * 转换字典。
     *
     * @param sqlModule db模块
     * @param value 待转换的值
     * @throws Exception 转换异常
     */
    private void transDict(SQLModule sqlModule, Object value) throws Exception {
        Map<String, String> transMap = sqlModule.getTransMap();
        Map<String,String> transNameMap = sqlModule.getTransNameMap();
        if(CollUtil.isNotEmpty(transMap)) {
            List<Map<String, Object>> rs = null;
            // A paged result is a HashMap holding its rows under "rows"; any other map shape or a
            // scalar leaves rs null and skips translation.
            if (value instanceof HashMap) {
                HashMap<String, Object> page = (HashMap<String, Object>)value;
                if(page.containsKey("rows")) {
                    rs = (List<Map<String, Object>>)page.get("rows");
                }
            }
            if (value instanceof List) {
                rs = (List<Map<String, Object>>) value;
            }
            if (CollUtil.isNotEmpty(rs)) {
                // This runs only when there are rows, so cache lookups and class generation are
                // skipped for empty results.
                completeDictCodeIfNeed(transMap);
                DynamicTransPojoClassGenerator generator = new DynamicTransPojoClassGenerator(transMap, transNameMap);
                generator.generate();
                List<Field> fields = generator.getAnnoFields();
                for(Map<String, Object> row : rs) {
                    TransPojo transPojo = generator.instance(row);
                    dictionaryTransService.transOne(transPojo, fields);
                    Map<String, String> transResult = transPojo.getTransMap();
                    if(CollUtil.isNotEmpty(transResult)) {
                        // putAll overwrites any existing row key that has the same name as a
                        // translated field.
                        row.putAll(transResult);
                    }
                }
            }
        }
    }

    /**
     * 如果字典是表预加载类型，则需要补全
     * @param transMap
     */
    private void completeDictCodeIfNeed(Map<String, String> transMap) {
        Set<String> keys = transMap.keySet();
        for(String key : keys) {
            String dictCode = transMap.get(key);
            if(easyTransDicCacheService.isTableCache(dictCode)) {
                // Replacing the value of a key that already exists leaves the key set unchanged,
                // so iterating over it stays valid; for example, a table-cached code X becomes
                // GROUP::X.
                transMap.put(key, "GROUP::" + dictCode);
            }
        }
    }


}
