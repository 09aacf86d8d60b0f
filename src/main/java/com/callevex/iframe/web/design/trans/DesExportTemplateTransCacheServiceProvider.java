/*
 * Registers one translation cache, named by DesExportTemplateService's cache name, that maps
 * export template ids to template names. The lambda runs the query each time the cache invokes it
 * rather than at registration.
 */
package com.callevex.iframe.web.design.trans;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.config.trans.GroupTransCache;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;
import com.callevex.iframe.web.design.entity.DesExportTemplate;
import com.callevex.iframe.web.design.mapper.DesExportTemplateMapper;
import com.callevex.iframe.web.design.service.DesExportTemplateService;

import java.util.Collections;
import java.util.List;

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
        // Only the id and name columns are selected, which are the two getters passed to
        // GroupTransCache.names.
        return Collections.singletonList(new GroupTransCache(DesExportTemplateService.CACHE_NAME, () -> GroupTransCache.names(
                desExportTemplateMapper.selectList(new LambdaQueryWrapper<DesExportTemplate>()
                        .select(DesExportTemplate::getTemplateId, DesExportTemplate::getTemplateName)),
                DesExportTemplate::getTemplateId, DesExportTemplate::getTemplateName), null));
    }
}
