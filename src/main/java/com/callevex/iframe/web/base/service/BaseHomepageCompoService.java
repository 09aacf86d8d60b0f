/*
 * Pages and lists homepage components, using MyBatis-Plus join wrappers on the component table.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseHomepageCompo;
import com.callevex.iframe.web.base.mapper.BaseHomepageCompoMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 首页部件表 服务实现类
 * </p>
 *
 */
@Service
        public class BaseHomepageCompoService extends MPJBaseServiceImpl<BaseHomepageCompoMapper, BaseHomepageCompo> {

    public PageRequest pageHomepageCompo(PageRequest  pageRequest, String searchKey) {
        MPJLambdaWrapper<BaseHomepageCompo> wrapper= new MPJLambdaWrapper<>();
        // A non-empty key matches either the component name or the path with LIKE. Both conditions
        // sit in one AND group, so later conditions apply to both. An empty key adds no filter.
        wrapper.and(StrUtil.isNotEmpty(searchKey), wr -> wr.like(BaseHomepageCompo::getCompoName, searchKey)
                .or()
                .like(BaseHomepageCompo::getCompoPath, searchKey)
        );
        // selectPage fills the given page object, which is then returned.
        baseMapper.selectPage(pageRequest,wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(BaseHomepageCompo entity) {
        // Always false, so no duplicate check is made for components.
        return false;
    }

    /**
     * 获取部件列表
     */
    public List<BaseHomepageCompo> getHomepageCompoList() {
        MPJLambdaWrapper<BaseHomepageCompo> wrapper = new MPJLambdaWrapper<>();
        // Returns every component, ordered by ordNo.
        wrapper.orderByAsc(BaseHomepageCompo::getOrdNo);
        return this.list(wrapper);
    }
}
