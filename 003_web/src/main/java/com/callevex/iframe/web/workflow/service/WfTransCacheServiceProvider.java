package com.callevex.iframe.web.workflow.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;
import com.callevex.iframe.web.workflow.entity.WfDirectory;
import com.callevex.iframe.web.workflow.entity.WfModel;
import com.callevex.iframe.web.workflow.mapper.WfDirectoryMapper;
import com.callevex.iframe.web.workflow.mapper.WfModelMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        caches.add(new ListTransCache(WfModelService.CACHE_NAME) {
            @Override
            public Map<String, String> listCache() {
                Map<String, String> map = new LinkedHashMap<>();
                wfModelMapper.selectList(new LambdaQueryWrapper<WfModel>().select(WfModel::getFlowCode, WfModel::getFlowName))
                        .forEach(model -> map.put(model.getFlowCode(), model.getFlowName()));
                return map;
            }
        });
        caches.add(new ListTransCache(WfDirectoryService.CACHE_NAME) {
            @Override
            public Map<String, String> listCache() {
                Map<String, String> map = new LinkedHashMap<>();
                wfDirectoryMapper.selectList(new LambdaQueryWrapper<WfDirectory>().select(WfDirectory::getDirId, WfDirectory::getDirName))
                        .forEach(dir -> map.put(String.valueOf(dir.getDirId()), dir.getDirName()));
                return map;
            }
        });
        return caches;
    }

    private abstract static class ListTransCache implements TransCache {

        private final String groupCode;

        ListTransCache(String groupCode) {
            this.groupCode = groupCode;
        }

        @Override
        public String groupCode() {
            return groupCode;
        }

        @Override
        public boolean listCacheEnabled() {
            return true;
        }

        @Override
        public boolean cascadeCacheEnabled() {
            return false;
        }

        @Override
        public Map<String, String> cascadeCache() {
            return new LinkedHashMap<>();
        }
    }
}
