/*
 * Registers two grouped translation caches with the translation-cache framework: flow code to flow
 * name from the models, and directory id to directory name from the directories. Each cache is
 * handed a supplier rather than data, so the mapper query runs whenever the framework loads or
 * reloads that group, not when provides is called. Only the key and name columns are selected,
 * which keeps each load to two fields per row.
 */
package com.callevex.iframe.web.workflow.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.config.trans.GroupTransCache;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;
import com.callevex.iframe.web.workflow.entity.WfDirectory;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.mapper.WfDirectoryMapper;
import com.callevex.iframe.web.workflow.mapper.WfModelMapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 流程翻译缓存：流程模型(WfModel,流程编码 -> 流程名称)与流程目录(WfDirectory,目录ID -> 目录名称)
 */
@Service
public class WfTransCacheServiceProvider implements TransCacheServiceProvider {

    @Resource
    private WfModelMapper wfModelMapper;

    @Resource
    private WfDirectoryMapper wfDirectoryMapper;

    @Override
    public List<TransCache> provides() {
        List<TransCache> caches = new ArrayList<>();
        // The group name comes from the model service constant, so translations requested under
        // that name resolve flow codes; the trailing null is passed as-is for this cache's last
        // setting.
        caches.add(new GroupTransCache(WfModelService.CACHE_NAME, () -> GroupTransCache.names(wfModelMapper.selectList(
                new LambdaQueryWrapper<WfModel>().select(WfModel::getFlowCode, WfModel::getFlowName)), WfModel::getFlowCode, WfModel::getFlowName), null));
        caches.add(new GroupTransCache(WfDirectoryService.CACHE_NAME, () -> GroupTransCache.names(wfDirectoryMapper.selectList(
                new LambdaQueryWrapper<WfDirectory>().select(WfDirectory::getDirId, WfDirectory::getDirName)), WfDirectory::getDirId, WfDirectory::getDirName), null));
        return caches;
    }
}
