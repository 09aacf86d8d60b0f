/*
 * Counts and pages the read records of news items, where each record is one view of one item by
 * one user.
 */
package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNewsBrowse;
import com.callevex.iframe.web.base.mapper.BaseNewsBrowseMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 新闻阅读记录 服务实现类
 * </p>
 */
@Service
public class BaseNewsBrowseService extends MPJBaseServiceImpl<BaseNewsBrowseMapper, BaseNewsBrowse> {

    /**
     * Counts the rows for the news item, so repeated reads by the same user are each counted.
     */
    public Long countByNewsId(Long newsId){
        MPJLambdaWrapper<BaseNewsBrowse> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNewsBrowse::getNewsId, newsId);
        return baseMapper.selectCount(wrapper);
    }


    /**
     * Pages all read records with no filter, filling the given request in place.
     */
    public PageRequest pageBaseNewsBrowse(PageRequest pageRequest){
        MPJLambdaWrapper<BaseNewsBrowse> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    /**
     * Always false, so no record counts as a duplicate.
     */
    public boolean hasRepeat(BaseNewsBrowse entity) {
        return false;
    }
}
