/*
 * Reads news topics in two ways: a full list of enabled topics, and a paged list that can be
 * filtered by name, both ordered by topic id ascending.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNewsTopic;
import com.callevex.iframe.web.base.mapper.BaseNewsTopicMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 新闻主题服务实现类
 *
 */
@Service
public class BaseNewsTopicService extends MPJBaseServiceImpl<BaseNewsTopicMapper, BaseNewsTopic> {

    /**
     * 获得主题列表
     * @return List<BaseNewsTopic>>
     */
    public List<BaseNewsTopic> getTopic(){
        // Only topics whose enabled flag equals 1 are returned; any other value, including 0,
        // excludes the topic.
        MPJLambdaWrapper<BaseNewsTopic> wrapper = new MPJLambdaWrapper<>();
        return baseMapper.selectList(wrapper
            .eq(BaseNewsTopic::getEnabled, 1)
            .orderByAsc(BaseNewsTopic::getTopicId)
        );
    }

    /**
     * 分页查询主题
     *
     * @param pageRequest PageRequest
     * @return PageRequest
     */
    public PageRequest pageBaseNewsTopic(PageRequest pageRequest, String search) {
        MPJLambdaWrapper<BaseNewsTopic> wrapper = new MPJLambdaWrapper<>();
        // The name filter is added only when search has a non-whitespace character, and like wraps
        // it in %, so the search "news" matches "Company news". A blank search pages all topics.
        baseMapper.selectPage(pageRequest, wrapper.like(StrUtil.isNotBlank(search), BaseNewsTopic::getTopicName,search).orderByAsc(BaseNewsTopic::getTopicId));
        return pageRequest;
    }

    /**
     * 判断是否重复数据
     *
     * @param entity 实体类
     * @return 是否重复
     */
    public boolean hasRepeat(BaseNewsTopic entity) {
        // Always returns false, so no topic is ever reported as a duplicate.
        return false;
    }

}
