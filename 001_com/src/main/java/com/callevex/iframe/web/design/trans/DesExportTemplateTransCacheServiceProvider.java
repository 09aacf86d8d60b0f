package com.callevex.iframe.web.design.trans;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;
import com.callevex.iframe.web.design.entity.DesExportTemplate;
import com.callevex.iframe.web.design.mapper.DesExportTemplateMapper;
import com.callevex.iframe.web.design.service.DesExportTemplateService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 导出模板翻译缓存(DesExportTemplate，模板ID -> 模板名称)，表单模型的导出模板字段用它翻译
 */
@Component
public class DesExportTemplateTransCacheServiceProvider implements TransCacheServiceProvider {

    @Resource
    private DesExportTemplateMapper desExportTemplateMapper;

    @Override
    public List<TransCache> provides() {
        return Collections.singletonList(new TransCache() {
            @Override
            public String groupCode() {
                return DesExportTemplateService.CACHE_NAME;
            }

            @Override
            public boolean listCacheEnabled() {
                return true;
            }

            @Override
            public Map<String, String> listCache() {
                Map<String, String> map = new LinkedHashMap<>();
                desExportTemplateMapper.selectList(new LambdaQueryWrapper<DesExportTemplate>()
                                .select(DesExportTemplate::getTemplateId, DesExportTemplate::getTemplateName))
                        .forEach(t -> map.put(String.valueOf(t.getTemplateId()), t.getTemplateName()));
                return map;
            }

            @Override
            public boolean cascadeCacheEnabled() {
                return false;
            }

            @Override
            public Map<String, String> cascadeCache() {
                return new LinkedHashMap<>();
            }
        });
    }
}
