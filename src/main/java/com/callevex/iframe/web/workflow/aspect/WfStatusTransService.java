/*
 * Adds per-record workflow information for the logged-in user to query results: a status text, an
 * action permission, the last operator type and the process instance id, each under one of the
 * four underscore-prefixed keys. trans first builds an index of the user's to-do process instances
 * keyed by business key. It then walks the known result shapes: a Map with rows or data, a
 * JsonResult holding a page, list or entity, or a bare list. Each batch goes to processMapList or
 * processObjectList. Both seed every record with defaults and then overwrite them from Camunda
 * history instances whose business key matches. Map rows gain entries in place, while objects are
 * replaced by instances of a generated class that carries the four extra fields.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.camunda.entity.ActHiProcInst;
import com.callevex.iframe.web.camunda.service.ActHiProcInstService;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.interfaces.IWfStatusTransApi;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.LoginUser;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.SecurityUtil;
import com.callevex.iframe.web.workflow.embed.dict.WfPermission;
import com.callevex.iframe.web.workflow.embed.dict.WfProcInstState;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.service.WfModelService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstanceQuery;
import org.camunda.bpm.engine.task.Comment;
import org.camunda.bpm.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WfStatusTransService implements IWfStatusTransApi {

    private static final Logger log = LoggerFactory.getLogger(WfStatusTransService.class);

    /**
     * Map rows receive these names as entries and objects receive them as fields of a generated
     * class, so both forms share the same keys.
     */
    private static final String ATTR_FLOW_STATUS = "_flowStatus";

    private static final String ATTR_FLOW_PERM = "_flowPermission";

    private static final String ATTR_FLOW_LASTOPERATOR_TYPE = "_flowOpType";

    private static final String ATTR_FLOW_PRO_INS_ID = "_flowProcessInstanceId";

    @Autowired
    private HistoryService historyService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private ActHiProcInstService hiProcInstService;
    @Autowired
    private WfModelService wfModelService;

    @Override
    public Object trans(String bizKey, Object data) {
        // Built once per call before any branch, so every batch below reuses the same to-do index;
        // with no logged-in user the index is empty.
        Map<String, BizRecordWfInfo> toDoBizKeys = queryToDoBizWfInfos();
        if (data instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) data;
            // 分页结果的Map形式，其中有rows
            if (map.containsKey("rows")) {
                List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("rows");
                if (CollUtil.isNotEmpty(rows)) {
                    processMapList(rows, bizKey, toDoBizKeys);
                }
            }
            if (map.containsKey("data")) {
                Object dataPart = map.get("data");
                if (dataPart instanceof Map) {
                    Map<String, Object> row = (Map<String, Object>) dataPart;
                    processMapList(Collections.singletonList(row), bizKey, toDoBizKeys);
                }
                // A list of records in the data part is processed row by row.
                if (dataPart instanceof List) {
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) dataPart;
                    if (CollUtil.isNotEmpty(rows)) {
                        processMapList(rows, bizKey, toDoBizKeys);
                    }
                }
            }
        }
        if (data instanceof JsonResult) {
            JsonResult jsonResult = (JsonResult<?>) data;
            Object resultData = jsonResult.getData();
            if (resultData instanceof PageRequest) {
                PageRequest pr = (PageRequest) resultData;
                if (CollUtil.isNotEmpty(pr.getRows())) {
                    // Object rows come back as new instances, so the new list is written into the
                    // page instead of altering the old elements.
                    List newRows = processObjectList(pr.getRows(), bizKey, toDoBizKeys);
                    pr.setRows(newRows);
                }
            }
            if (resultData instanceof List) {
                List list = (List<?>) resultData;
                if (CollUtil.isNotEmpty(list)) {
                    List newList = processObjectList(list, bizKey, toDoBizKeys);
                    jsonResult.setData(newList);
                }
            }
            if (resultData instanceof BaseEntity) {
                List list = null;
                try {
                    // A single entity is wrapped in a one-element list, and the first converted
                    // element is set back as the result data.
                    list = processObjectList(Collections.singletonList(resultData), bizKey, toDoBizKeys);
                    jsonResult.setData(list.get(0));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    throw new BizException(e.getMessage(), e);
                }
            }
        }
        if (data instanceof List) {
            List list = (List<?>) data;
            if (CollUtil.isNotEmpty(list)) {
                // Only the first element decides whether the whole list is handled as maps or as
                // objects.
                if (list.get(0) instanceof Map) {
                    List<Map<String, Object>> rows = list;
                    if (CollUtil.isNotEmpty(rows)) {
                        processMapList(rows, bizKey, toDoBizKeys);
                    }
                } else {
                    if (CollUtil.isNotEmpty(list)) {
                        List newList = processObjectList(list, bizKey, toDoBizKeys);
                        // The caller's list is refilled in place, so it must be mutable. It can
                        // end up shorter when elements share a business key, because
                        // processObjectList keeps one element per key.
                        list.clear();
                        list.addAll(newList);
                    }
                }
            }
        }
        // Returns the same object that was passed in, since every change is applied to it or to
        // its nested parts.
        return data;
    }


    /**
     * 查询待办任务
     */
    private Map<String, BizRecordWfInfo> queryToDoBizWfInfos() {
        LoginUser loginUser = SecurityUtil.getLoginUser();
        Map<String, BizRecordWfInfo> bizKeyWfMap = new HashMap<>();
        Map<String, String> processJsonMap = new HashMap<>();
        if (null != loginUser) {
            // 获取待办任务
            Map<String, String> procInstTaskMap = taskService.createTaskQuery()
                    .taskAssignee(String.valueOf(loginUser.getUserId())).list()
                    .stream().collect(Collectors.toMap(Task::getProcessInstanceId, Task::getTaskDefinitionKey, (s, s2) -> s));
            List<ActHiProcInst> insts = hiProcInstService.getUserToDoProcInsts(loginUser.getUserId());
            if (CollUtil.isNotEmpty(insts)) {
                for (ActHiProcInst inst : insts) {
                    BizRecordWfInfo info = new BizRecordWfInfo(inst);
                    info.setTaskDefKey(procInstTaskMap.get(inst.getProcInstId()));
                    info.setFlowProcessJson(getProcDef(processJsonMap, inst.getProcDefKey()));
                    // Keyed by business key, so when two to-do instances share a key the later one
                    // in the list replaces the earlier one.
                    bizKeyWfMap.put(inst.getBusinessKey(), info);
                }
            }
        }
        return bizKeyWfMap;
    }

    /**
     * 获取流程JSON定义
     */
    private String getProcDef(Map<String, String> processJsonMap, String procDefKey) {
        // processJsonMap caches results for one trans call. containsKey is used so that a missing
        // model, cached as null JSON, is not queried again.
        if (processJsonMap.containsKey(procDefKey)) {
            return processJsonMap.get(procDefKey);
        }
        String processJson = null;
        WfModel wfModel = wfModelService.queryByProcDefKey(procDefKey);
        if (null != wfModel) {
            processJson = wfModel.getProcessJson();
        }
        processJsonMap.put(procDefKey, processJson);
        return processJson;
    }

    /**
     * Declares the four workflow attributes as String fields to add to baseClass. The returned
     * generator then builds instances that copy a source object and set these values.
     */
    private ClassDynamicFieldAdder classGenerator(Class<?> baseClass) throws Exception {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put(ATTR_FLOW_STATUS, String.class.getName());
        fieldMap.put(ATTR_FLOW_PERM, String.class.getName());
        fieldMap.put(ATTR_FLOW_LASTOPERATOR_TYPE, String.class.getName());
        fieldMap.put(ATTR_FLOW_PRO_INS_ID, String.class.getName());

        ClassDynamicFieldAdder generator = new ClassDynamicFieldAdder(baseClass, fieldMap);
        generator.generate();
        return generator;
    }

    /**
     * Decision order: a record in the to-do index takes its stored permission. Otherwise a history
     * instance with delete reason REVOKE gives EDIT, and any other instance gives VIEW. With no
     * instance the record gets EDIT. For example, a record whose completed instance is not among
     * the user's to-dos gets VIEW.
     */
    private String getWfPermission(Map<String, BizRecordWfInfo> toDoBizKeys, String bizKeyValStr, HistoricProcessInstance procInst) {
        if (toDoBizKeys.containsKey(bizKeyValStr)) {
            // 判断在待办业务中是否包含该业务记录
            return toDoBizKeys.get(bizKeyValStr).getPermission().name();
        } else if (null != procInst) {
            // 判断在流程历史数据中判断是否撤销
            if (WfProcInstState.REVOKE.name().equals(procInst.getDeleteReason())) {
                return WfPermission.EDIT.name();
            }
            return WfPermission.VIEW.name();
        }
        return WfPermission.EDIT.name();
    }


    /**
     * 处理Map形式的数据列表
     */
    private void processMapList(List<Map<String, Object>> rows, String bizKey, Map<String, BizRecordWfInfo> toDoBizKeys) {
        // 用于流程历史查询
        List<String> bizKeyVals = new ArrayList<>();
        Map<String, Map<String, Object>> rowMap = new HashMap<>();
        for (Map<String, Object> row : rows) {
            // Every row needs a non-null value under bizKey, and that value is matched as a string
            // against history business keys.
            Object bizKeyVal = row.get(bizKey);
            String bizKeyValStr = bizKeyVal.toString();
            row.put(ATTR_FLOW_STATUS, StrUtil.EMPTY);
            row.put(ATTR_FLOW_PRO_INS_ID, StrUtil.EMPTY);
            // Defaults are set first, so rows without any history instance still carry all four
            // keys, with the permission decided by the to-do index alone.
            row.put(ATTR_FLOW_PERM, getWfPermission(toDoBizKeys, bizKeyValStr, null));
            row.put(ATTR_FLOW_LASTOPERATOR_TYPE, StrUtil.EMPTY);

            bizKeyVals.add(bizKeyValStr);
            // When several rows share a business key, only the last of them is in rowMap and
            // receives history values; the others keep their defaults.
            rowMap.put(bizKeyValStr, row);
        }
        // Instances arrive oldest start first, so when several match one row, the most recently
        // started one writes last and its status, permission and id remain.
        List<HistoricProcessInstance> list = queryWfProcInsts(bizKeyVals);
        if (CollUtil.isNotEmpty(list)) {
            for (HistoricProcessInstance inst : list) {
                if (rowMap.containsKey(inst.getBusinessKey())) {
                    // 获取最后一个意见中的操作类型
                    List<Comment> commonList = taskService.getProcessInstanceComments(inst.getId());
                    if (CollUtil.isNotEmpty(commonList)) {
                        // The comment with the latest time is used. Its full message must parse as
                        // a JSON object, and a missing OPERATE_TYPE key yields null.
                        Comment lastComment = commonList.stream().max(Comparator.comparing(Comment::getTime)).get();
                        JSONObject commonObject = JSONObject.parseObject(lastComment.getFullMessage());
                        rowMap.get(inst.getBusinessKey()).put(ATTR_FLOW_LASTOPERATOR_TYPE, commonObject.getString("OPERATE_TYPE"));
                    }
                    String statText = getStatText(inst);
                    rowMap.get(inst.getBusinessKey()).put(ATTR_FLOW_STATUS, statText);
                    rowMap.get(inst.getBusinessKey()).put(ATTR_FLOW_PERM, getWfPermission(toDoBizKeys, inst.getBusinessKey(), inst));
                    rowMap.get(inst.getBusinessKey()).put(ATTR_FLOW_PRO_INS_ID, inst.getId());
                }
            }
        }

    }

    /**
     * 处理对象形式的数据列表
     */
    private List processObjectList(List listData, String bizKey, Map<String, BizRecordWfInfo> toDoBizKeys) {
        try {
            // The generated class comes from the first element's class and is used for every
            // element, so the list must not be empty.
            Class<?> baseClass = listData.get(0).getClass();
            ClassDynamicFieldAdder generator = classGenerator(baseClass);
            List<String> bizKeyVals = new ArrayList<>();
            // LinkedHashMap keeps the order in which business keys were first seen, and that
            // becomes the order of the returned list. A duplicated key keeps a single entry, the
            // last instance built for it.
            Map<String, Object> rowMap = new LinkedHashMap<>();
            // 用于查询
            for (Object obj : listData) {
                JSONObject jsonObject = JSONObject.from(obj);
                Object bizKeyVal = jsonObject.get(bizKey);
                String bizKeyValStr = bizKeyVal.toString();

                bizKeyVals.add(bizKeyValStr);
                Map<String, Object> fieldValueMap = new HashMap<>();
                fieldValueMap.put(ATTR_FLOW_STATUS, StrUtil.EMPTY);
                fieldValueMap.put(ATTR_FLOW_PRO_INS_ID, StrUtil.EMPTY);
                fieldValueMap.put(ATTR_FLOW_PERM, getWfPermission(toDoBizKeys, bizKeyValStr, null));
                fieldValueMap.put(ATTR_FLOW_LASTOPERATOR_TYPE, StrUtil.EMPTY);
                // Each source object is copied into the generated class up front, so records
                // without history still come back with the default workflow fields.
                Object newObj = generator.instance(obj, fieldValueMap);
                rowMap.put(bizKeyValStr, newObj);
            }
            List<HistoricProcessInstance> list = queryWfProcInsts(bizKeyVals);
            if (CollUtil.isNotEmpty(list)) {
                for (HistoricProcessInstance inst : list) {
                    if (rowMap.containsKey(inst.getBusinessKey())) {
                        String statText = getStatText(inst);
                        Object srcObj = rowMap.get(inst.getBusinessKey());
                        Map<String, Object> fieldValueMap = new HashMap<>();
                        fieldValueMap.put(ATTR_FLOW_STATUS, statText);
                        fieldValueMap.put(ATTR_FLOW_PRO_INS_ID, inst.getId());
                        fieldValueMap.put(ATTR_FLOW_PERM, getWfPermission(toDoBizKeys, inst.getBusinessKey(), inst));

                        // 获取最后一个意见中的操作类型
                        List<Comment> commonList = taskService.getProcessInstanceComments(inst.getId());
                        if (CollUtil.isNotEmpty(commonList)) {
                            Comment lastComment = commonList.stream().max(Comparator.comparing(Comment::getTime)).get();
                            JSONObject commonObject = JSONObject.parseObject(lastComment.getFullMessage());
                            fieldValueMap.put(ATTR_FLOW_LASTOPERATOR_TYPE, commonObject.getString("OPERATE_TYPE"));
                        }

                        // The already generated object serves as the source here. The new instance
                        // replaces it under the same key, which keeps its position in the returned
                        // list.
                        Object newObj = generator.instance(srcObj, fieldValueMap);
                        rowMap.put(inst.getBusinessKey(), newObj);

                    }
                }
            }

            return new ArrayList<>(rowMap.values());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new BizException(e.getMessage(), e);
        }
    }

    private List<HistoricProcessInstance> queryWfProcInsts(List<String> bizKeyVals) {
        HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery();
        // Ascending start time lets later instances overwrite earlier ones in both process
        // methods.
        return historicProcessInstanceQuery.processInstanceBusinessKeyIn(bizKeyVals.toArray(new String[0]))
                .orderByProcessInstanceStartTime().asc().list();
    }

    /**
     * Turns an instance state into display text. The four plain states return the state name
     * itself, an externally terminated instance returns its delete reason, and any other constant
     * gives an empty string. A state that is not a WfProcInstState constant name makes valueOf
     * throw IllegalArgumentException.
     */
    public String getStatText(HistoricProcessInstance inst) {
        WfProcInstState stat = WfProcInstState.valueOf(inst.getState());
        switch (stat) {
            case ACTIVE:
            case SUSPENDED:
            case COMPLETED:
            case INTERNALLY_TERMINATED: {
                return inst.getState();
            }
            case EXTERNALLY_TERMINATED: {
                return inst.getDeleteReason();
            }
            default: {
                return StrUtil.EMPTY;
            }
        }
    }
}
