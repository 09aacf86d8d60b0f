/*
 * Stores and queries page models, with reads by code or id cached under the "DesPageModel" cache.
 * Each save or delete evicts every entry in that cache, so cached reads never outlive a change
 * made through this service. Two duplicate checks differ: hasRepeat ignores the page's own row,
 * while isRepeat also matches its id. Saving an existing modal page goes through an explicit
 * update that detaches it from its menu. listHasMenu maps each menu id to a page that uses it.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.interfaces.IDesPageModelService;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.embed.dict.DesPageType;
import com.callevex.iframe.web.design.entity.DesPageModel;
import com.callevex.iframe.web.design.mapper.DesPageModelMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = DesPageModelService.CACHE_NAME)
public class DesPageModelService extends MPJBaseServiceImpl<DesPageModelMapper, DesPageModel> implements IDesPageModelService {
    public static final String CACHE_NAME = "DesPageModel";

    /**
     * 分页查询页面模型列表
     *
     * @param pageRequest pageRequest
     * @param searchKey   searchKey
     * @return pageRequest
     */
    public PageRequest pagePageModel(PageRequest pageRequest, String searchKey) {
        // A non-blank key matches page code or page name, and results are ordered by pageId
        // descending.
        return baseMapper.selectPage(pageRequest,
                new QueryWrapper<DesPageModel>()
                        .lambda()
                        // 页面编码
                        .like(StrUtil.isNotBlank(searchKey), DesPageModel::getPageCode, searchKey)
                        //or
                        .or()
                        // 页面名称
                        .like(StrUtil.isNotBlank(searchKey), DesPageModel::getPageName, searchKey)
                        // pageId 降序
                        .orderByDesc(DesPageModel::getPageId)
        );
    }

    /**
     * 检查页面模型是否重复
     * 按名称校验
     *
     * @param desPageModel desPageModel
     * @return boolean
     */
    public boolean hasRepeat(DesPageModel desPageModel) {
        // True when another page has the same name. When pageId is null, any page with that name
        // counts, which suits a new page.
        return baseMapper.exists(
                new LambdaQueryWrapper<DesPageModel>()
                        .eq(DesPageModel::getPageName, desPageModel.getPageName())
                        .ne(desPageModel.getPageId() != null, DesPageModel::getPageId, desPageModel.getPageId())
        );
    }

    /**
     * 从缓存中获取页面模型
     *
     * @param pageCode pageCode
     * @return DesPageModel
     */
    @Cacheable(key = "#root.methodName+'.'+#pageCode")
    public DesPageModel getByPageCode(String pageCode) {
        // The cache key is the method name plus the code, for example "getByPageCode.home", so it
        // cannot clash with getByPageId entries.
        return baseMapper.selectOne(
                new QueryWrapper<DesPageModel>()
                        .lambda()
                        .eq(DesPageModel::getPageCode, pageCode)
        );
    }

    /**
     * 从缓存中获取页面模型
     *
     * @param pageId pageId
     * @return DesPageModel
     */
    @Cacheable(key = "#root.methodName+'.'+#pageId")
    public DesPageModel getByPageId(Long pageId) {
        // Cached under keys such as "getByPageId.42".
        return getById(pageId);
    }

    /**
     * 保存实体
     * 按名称判断是否存在
     *
     * @param desPageModel desPageModel
     * @return DesPageModel
     */
    @CacheEvict(allEntries = true)
    public DesPageModel saveEntity(DesPageModel desPageModel) {
        // An existing modal page is updated field by field so that menuId can be written as null.
        // An update by id leaves null fields unchanged by default, so it could not clear the menu
        // link.
        if (ObjectUtils.isNotEmpty(desPageModel.getPageId()) && DesPageType.MODAL.equals(desPageModel.getPageType())) {
            LambdaUpdateWrapper<DesPageModel> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.eq(DesPageModel::getPageId, desPageModel.getPageId())
                    .set(DesPageModel::getMenuId, null)
                    .set(DesPageModel::getPageType, desPageModel.getPageType())
                    .set(DesPageModel::getPageName, desPageModel.getPageName())
                    .set(DesPageModel::getModelId, desPageModel.getModelId())
                    .set(DesPageModel::getModelGroup, desPageModel.getModelGroup())
                    .set(DesPageModel::getCustom, desPageModel.getCustom())
                    .set(DesPageModel::getCustomPath, desPageModel.getCustomPath());
            // Only the listed columns change here; other stored columns, such as the page code,
            // are left as they are.
            update(updateWrapper);
        } else {
            // Without an id, or for non-modal types, this inserts or updates by id.
            saveOrUpdate(desPageModel);
        }
        // The same object is returned, so on the modal path its menuId still holds whatever the
        // caller passed, even though the stored row now has null.
        return desPageModel;
    }

    /**
     * 从缓存中删除页面模型
     *
     * @param pageId pageId
     */
    @CacheEvict(allEntries = true)
    public void removeByPageId(Long pageId) {
        // Every cached entry is evicted, not only this page's, because code-keyed entries cannot
        // be found from the id alone.
        baseMapper.deleteById(pageId);
    }

    /**
     * 所有页面方案中不允许名字存在重复，包括页面标识
     *
     * @param page page
     * @return boolean
     */
    public boolean isRepeat(DesPageModel page) {
        // True when any page has the same name, or when pageId is set, any row with that id, so an
        // already stored page always counts as a repeat of itself.
        return baseMapper.exists(
                new LambdaQueryWrapper<DesPageModel>()
                        .eq(DesPageModel::getPageName, page.getPageName())
                        .or()
                        .eq(page.getPageId() != null, DesPageModel::getPageId, page.getPageId())
        );
    }

    /**
     * 查询已设置菜单信息的模型列表
     *
     * @return menuId 到 pageId 的映射
     */
    public Map<Long, Long> listHasMenu() {
        // 查询已设置菜单的页面
        List<DesPageModel> pageList = list(
                new LambdaQueryWrapper<DesPageModel>()
                        .isNotNull(DesPageModel::getMenuId)
        );
        // k:menuId, v:pageId
        return CollUtil.isNotEmpty(pageList) ?
                pageList.stream().collect(Collectors.toMap(DesPageModel::getMenuId, DesPageModel::getPageId, (p1, p2) -> p1)) :
                new HashMap<>();
    }
}
