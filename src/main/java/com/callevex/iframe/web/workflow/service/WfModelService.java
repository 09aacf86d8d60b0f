/*
 * Stores workflow models and links them to the Camunda repository. Model rows are paged, looked
 * up, enabled or disabled through MyBatis-Plus. deploy turns a model's process JSON into BPMN XML,
 * deploys it through RepositoryService, and writes the resulting definition id, deployment id,
 * version label and XML back to the row. downVersion repoints a model at the previous engine
 * version of its definition. Lookups by flow code and flow id are cached in the WfModel cache, and
 * every method here marked @CacheEvict clears the whole cache so cached models are not left stale.
 * Three selectors describe Spring listener beans as name/desc/class maps.
 */
package com.callevex.iframe.web.workflow.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.workflow.aspect.FlwListener;
import com.callevex.iframe.web.workflow.core.listener.FlwGlobalCustomEventListener;
import com.callevex.iframe.web.workflow.engine.parser.BpmnProcessBuilder;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.mapper.WfModelMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.delegate.ExecutionListener;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.camunda.bpm.engine.repository.Deployment;
import org.camunda.bpm.engine.repository.DeploymentBuilder;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@CacheConfig(cacheNames = "WfModel")
public class WfModelService extends MPJBaseServiceImpl<WfModelMapper, WfModel> {

    @Resource
    private RepositoryService repositoryService;

    public static final String CACHE_NAME = "WfModel";

    /**
     * The directory filter is added only when childrenIds is non-empty, so a null or empty list
     * pages over models in all directories. The code-or-name LIKE pair is nested inside and(...)
     * so its OR cannot bypass the directory filter. Results are sorted by ordNo, then createTime,
     * both descending (the false argument).
     */
    public PageRequest pagePageModel(PageRequest pageRequest, String searchKey, List<Long> childrenIds) {
        return baseMapper.selectPage(pageRequest,
                new QueryWrapper<WfModel>().lambda()
                        .in(CollUtil.isNotEmpty(childrenIds), WfModel::getDirId, childrenIds)
                        .and(StrUtil.isNotEmpty(searchKey) ,w -> w.like(StrUtil.isNotBlank(searchKey) ,WfModel::getFlowCode,searchKey).or()
                                .like(StrUtil.isNotBlank(searchKey) ,WfModel::getFlowName,searchKey))
                        .orderBy(true, false
                                , WfModel::getOrdNo
                                , BaseEntity::getCreateTime));
    }

    /**
     * An empty or null list adds no condition, so the check then covers every model row.
     */
    public boolean existModelByDirId(List<Long> dirIds) {
        return baseMapper.exists(new QueryWrapper<WfModel>().lambda()
                .in(CollUtil.isNotEmpty(dirIds), WfModel::getDirId, dirIds));
    }

    /**
     * Same rule as the directory name check: a new model (null flowId) conflicts with any row of
     * that name, while an existing model ignores its own row.
     */
    public boolean hasRepeat(WfModel entity) {
        return baseMapper.exists(
                new LambdaQueryWrapper<WfModel>()
                        .eq(WfModel::getFlowName, entity.getFlowName())
                        .ne(entity.getFlowId() != null, WfModel::getFlowId, entity.getFlowId())
        );
    }

    /**
     * The key joins the method name and argument; for example, flowCode "LEAVE" caches under
     * "getByFlowCode.LEAVE". transProcessJson runs before the value is cached, so cached instances
     * already carry its effect.
     */
    @Cacheable(key = "#root.methodName+'.'+#flowCode")
    public WfModel getByFlowCode(String flowCode) {
        WfModel wfModel = baseMapper.selectOne(new QueryWrapper<WfModel>().lambda()
                .eq(WfModel::getFlowCode, flowCode));
        if (wfModel != null) {
            wfModel.transProcessJson();
        }
        return wfModel;
    }

    @Cacheable(key = "#root.methodName+'.'+#flowId")
    public WfModel getByFlowId(Long flowId) {
        WfModel wfModel = getById(flowId);
        if (wfModel != null) {
            wfModel.transProcessJson();
        }
        return wfModel;
    }


    /**
     * saveOrUpdate inserts or updates depending on the entity's id. The same instance passed in is
     * returned.
     */
    @CacheEvict(allEntries = true)
    public WfModel saveEntity(WfModel entity) {
        saveOrUpdate(entity);
        return entity;
    }

    /**
     * Only the model row is deleted; deployments already made in the engine are not touched here.
     */
    @CacheEvict(allEntries = true)
    public void removeByFlowId(Long id) {
        baseMapper.deleteById(id);
    }

    /**
     * Unlike hasRepeat, the conditions are joined with OR. When flowId is set, the entity's own
     * row matches, so any saved model is reported as existing. With a null flowId, only the name
     * is compared.
     */
    public boolean isRepeat(WfModel entity) {
        return baseMapper.exists(
                new LambdaQueryWrapper<WfModel>()
                        .eq(WfModel::getFlowName,entity.getFlowName())
                        .or()
                        .eq(entity.getFlowId() != null ,WfModel::getFlowId,entity.getFlowId())
        );
    }

    /**
     * Unlike getByFlowCode, this returns only enabled models (enabled = 1), is not cached and does
     * not call transProcessJson.
     */
    public WfModel findByCode(String wfModelCode) {
        WfModel wfModel = baseMapper.selectOne(new QueryWrapper<WfModel>().lambda()
                .eq(WfModel::getFlowCode, wfModelCode)
                .eq(WfModel::getEnabled,1));
        return wfModel;
    }

    /**
     * Runs in a transaction that rolls back on any exception. A model without process JSON is
     * rejected before any engine call. Engine failures (ProcessEngineException) are rethrown as
     * BizException carrying the flow id and the engine message.
     */
    @CacheEvict(allEntries = true)
    @Transactional(rollbackFor = Exception.class)
    public void deploy(WfModel wfModel) {
        try {
            String processJson = wfModel.getProcessJson();
            if (ObjectUtil.isEmpty(processJson)) {
                throw new BizException("请先完成流程设计，名称为：{}", wfModel.getFlowName());
            }
            // The JSON design is built into a BPMN model and serialized. The XML is deployed as
            // the single resource "<flowName>.bpmn", and the same XML is saved on the row below.
            BpmnModelInstance bpmnModelInstance = new BpmnProcessBuilder().buildFormJson(processJson);

            String flowXml = Bpmn.convertToString(bpmnModelInstance);
            System.out.println(flowXml);
            // 创建一个部署构建器
            DeploymentBuilder deploymentBuilder = repositoryService
                    .createDeployment()
                    .addString(wfModel.getFlowName() + ".bpmn", flowXml)
                    .name(wfModel.getFlowName());

            Deployment deploy = deploymentBuilder.deploy();
            // singleResult expects exactly one definition in the new deployment, which matches the
            // single resource added above.
            ProcessDefinition processDefinition = repositoryService
                    .createProcessDefinitionQuery()
                    .deploymentId(deploy.getId())
                    .singleResult();
            wfModel.setDefinitionId(processDefinition.getId());
            wfModel.setDeploymentId(processDefinition.getDeploymentId());
            // The label comes from the engine's version number; for example, a third deployment of
            // the same key gives "V3.0".
            wfModel.setVersionCode(StrUtil.format("V{}.0", processDefinition.getVersion()));
            wfModel.setProcessXml(flowXml);
            updateById(wfModel);
        } catch (ProcessEngineException e) {
            throw new BizException("模型部署异常，id值为：{}，原因为：{}", wfModel.getFlowId(), ExceptionUtil.getMessage(e));
        }
    }

    /**
     * The flag is written directly by id without loading the row. findByCode and validModel read
     * it: 0 blocks use, 1 allows it.
     */
    @CacheEvict(allEntries = true)
    public void disableModel(Long modelId) {
        update(new LambdaUpdateWrapper<WfModel>().eq(WfModel::getFlowId, modelId).set(WfModel::getEnabled, 0));
    }

    @CacheEvict(allEntries = true)
    public void enableModel(Long modelId) {
        update(new LambdaUpdateWrapper<WfModel>().eq(WfModel::getFlowId, modelId).set(WfModel::getEnabled, 1));
    }

    /**
     * Repoints a deployed model at the previous version of its definition without creating a new
     * deployment. For example, if the current definition is version 4, the definition with the
     * same key and version 3 is looked up. Its deployment must still exist; then the row takes
     * that definition id and deployment id, the label "V3.0", and XML regenerated from the
     * engine's stored BPMN model. Models that were never deployed, and version 1, are rejected.
     */
    @CacheEvict(allEntries = true)
    public void downVersion(WfModel wfModel) {
        String definitionId = wfModel.getDefinitionId();
        String deploymentId = wfModel.getDeploymentId();
        if (ObjectUtil.hasEmpty(definitionId, deploymentId)) {
            throw new BizException("请先完成模型设计，名称为：{}", wfModel.getFlowName());
        }
        ProcessDefinition currentProcessDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionId(definitionId).singleResult();
        if(ObjectUtil.isEmpty(currentProcessDefinition)){
            throw new BizException("模型的流程定义不存在，id值为：{}", wfModel.getFlowId());
        }
        Integer currentProcessDefinitionVersion = currentProcessDefinition.getVersion();
        if(currentProcessDefinitionVersion == 1){
            throw new BizException("当前模型无历史版本，id值为：{}", wfModel.getFlowId());
        }
        ProcessDefinition preVersionProcessDefinition = repositoryService.createProcessDefinitionQuery()
                .processDefinitionKey(currentProcessDefinition.getKey())
                .processDefinitionVersion(currentProcessDefinition.getVersion() - 1)
                .singleResult();
        if(ObjectUtil.isEmpty(preVersionProcessDefinition)){
            throw new BizException("当前模型上一版本流程定义数据不存在，id值为：{}", wfModel.getFlowId());
        }
        Deployment preVersionDeployment = repositoryService.createDeploymentQuery().deploymentId(preVersionProcessDefinition.getDeploymentId()).singleResult();
        if (ObjectUtil.isEmpty(preVersionDeployment)) {
            throw new BizException("当前模型上一版本流程部署数据不存在，id值为：{}", wfModel.getFlowId());
        }
        wfModel.setDefinitionId(preVersionProcessDefinition.getId());
        wfModel.setDeploymentId(preVersionProcessDefinition.getDeploymentId());
        wfModel.setVersionCode(StrUtil.format("V{}.0", preVersionProcessDefinition.getVersion()));
        wfModel.setProcessXml(Bpmn.convertToString(repositoryService.getBpmnModelInstance(preVersionProcessDefinition.getId())));
        updateById(wfModel);
    }

    public List<Map<String, String>> executionListenerSelector() {
        List<Map<String, String>> listenerList = new ArrayList<>();
        Map<String, ExecutionListener> executionListenerMap = SpringUtil.getBeansOfType(ExecutionListener.class);
        if (ObjectUtil.isNotEmpty(executionListenerMap)) {
            Collection<ExecutionListener> values = executionListenerMap.values();
            listenerList.addAll(values.stream().map(executionListener -> {
                Map<String, String> listenerMap = new HashMap<>();
                FlwListener flwListenerAnno = executionListener.getClass().getAnnotation(FlwListener.class);
                if (ObjectUtil.isNotNull(flwListenerAnno)) {
                    listenerMap.put("name", flwListenerAnno.name());
                    listenerMap.put("desc", flwListenerAnno.desc());
                } else {
                    listenerMap.put("name", executionListener.getClass().getSimpleName());
                    listenerMap.put("desc", "");
                }
                listenerMap.put("class", executionListener.getClass().getName());
                return listenerMap;
            }).collect(Collectors.toList()));
        }
        return listenerList;
    }

    /**
     * Same mapping as executionListenerSelector, applied to FlwGlobalCustomEventListener beans.
     */
    public List<Map<String, String>> executionListenerSelectorForCustomEvent() {
        Map<String, FlwGlobalCustomEventListener> executionListenerMap = SpringUtil.getBeansOfType(FlwGlobalCustomEventListener.class);
        if (ObjectUtil.isNotEmpty(executionListenerMap)) {
            Collection<FlwGlobalCustomEventListener> values = executionListenerMap.values();
            return values.stream().map(executionListener -> {
                Map<String, String> listenerMap = new HashMap<>();
                FlwListener flwListenerAnno = executionListener.getClass().getAnnotation(FlwListener.class);
                if (ObjectUtil.isNotNull(flwListenerAnno)) {
                    listenerMap.put("name", flwListenerAnno.name());
                    listenerMap.put("desc", flwListenerAnno.desc());
                } else {
                    listenerMap.put("name", executionListener.getClass().getSimpleName());
                    listenerMap.put("desc", "");
                }
                listenerMap.put("class", executionListener.getClass().getName());
                return listenerMap;
            }).collect(Collectors.toList());
        }
        return CollectionUtil.newArrayList();
    }


    /**
     * Same mapping as executionListenerSelector, applied to TaskListener beans.
     */
    public List<Map<String, String>> taskListenerSelector() {
        Map<String, TaskListener> taskListenerMap = SpringUtil.getBeansOfType(TaskListener.class);
        if (ObjectUtil.isNotEmpty(taskListenerMap)) {
            Collection<TaskListener> values = taskListenerMap.values();
            return values.stream().map(taskListener -> {
                Map<String, String> listenerMap = new HashMap<>();
                FlwListener flwListenerAnno = taskListener.getClass().getAnnotation(FlwListener.class);
                if (ObjectUtil.isNotNull(flwListenerAnno)) {
                    listenerMap.put("name", flwListenerAnno.name());
                    listenerMap.put("desc", flwListenerAnno.desc());
                } else {
                    listenerMap.put("name", taskListener.getClass().getSimpleName());
                    listenerMap.put("desc", "");
                }
                listenerMap.put("class", taskListener.getClass().getName());
                return listenerMap;
            }).collect(Collectors.toList());
        }
        return CollectionUtil.newArrayList();
    }

    /**
     * A usable model must have all four of process JSON, process XML, definition id and deployment
     * id, which deploy sets together, and must be enabled. Otherwise a BizException names the
     * model.
     */
    public WfModel validModel(Long modelId) {
        WfModel wfModel = getById(modelId);
        if (ObjectUtil.hasEmpty(wfModel.getProcessJson(), wfModel.getProcessXml(), wfModel.getDefinitionId(), wfModel.getDeploymentId())) {
            throw new BizException("模型数据错误，名称为：{}", wfModel.getFlowName());
        }
        if (wfModel.getEnabled() == 0) {
            throw new BizException("模型未启用，名称为：{}", wfModel.getFlowName());
        }
        return wfModel;
    }


    /**
     * This and the following lookups pass straight to custom mapper queries, with no caching or
     * eviction.
     */
    public WfModel queryByProcDefKey(String procDefKey){
        return baseMapper.queryByProcDefKey(procDefKey);
    }

    public List<String> getProcessDefinitionKeysInMobileApproved(){
        return baseMapper.getProcessDefinitionKeysInMobileApproved();
    }

    public List<String> getTaskDefinitionKeysInMobileApproved() {
        return baseMapper.getTaskDefinitionKeysInMobileApproved();
    }

    public Map<String, String> getWfInfoByProcDefId(String processDefinitionId) {
        return baseMapper.getWfInfoByProcDefId(processDefinitionId);
    }
}
