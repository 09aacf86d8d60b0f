/*
 * Pages homepages by name and saves them. A menu stays linked only to topic-type homepages.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.HomePageType;
import com.callevex.iframe.web.base.entity.BaseHomepage;
import com.callevex.iframe.web.base.mapper.BaseHomepageMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 首页信息 服务实现类
 * </p>
 *
 */
@Service
public class BaseHomepageService extends MPJBaseServiceImpl<BaseHomepageMapper, BaseHomepage> {

    public PageRequest pageHomepage(PageRequest pageRequest, String searchKey) {
        MPJLambdaWrapper<BaseHomepage> wrapper = new MPJLambdaWrapper<>();
        // A blank key adds no name filter. Results are ordered by ordNo.
        wrapper.like(StrUtil.isNotBlank(searchKey), BaseHomepage::getPageName, searchKey);
        wrapper.orderByAsc(BaseHomepage::getOrdNo);
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(BaseHomepage entity) {
        return false;
    }

    public void saveOrUpdateData(BaseHomepage entity) {
        // Any type other than TOPIC_HOME_PAGE, including a null type, has its menuId cleared
        // before the save.
        HomePageType pageType = entity.getPageType();
        // 非专题首页不关联菜单
        if(pageType != HomePageType.TOPIC_HOME_PAGE){
           entity.setMenuId(null);
        }
        // Inserts or updates depending on whether the entity has an id.
        this.saveOrUpdate(entity);
    }
}
