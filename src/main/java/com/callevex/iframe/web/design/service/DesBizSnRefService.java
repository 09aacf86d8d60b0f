/*
 * Reads and pages the counter rows that DesBizSnService uses to issue serial numbers. Each row
 * holds the last number issued for one configuration and time value, and under the prefix-and-time
 * rule also for one prefix value.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesBizSnRef;
import com.callevex.iframe.web.design.mapper.DesBizSnRefMapper;

import org.springframework.stereotype.Component;

@Component
public class DesBizSnRefService extends MPJBaseServiceImpl<DesBizSnRefMapper, DesBizSnRef> {

    /**
     * Looks up a counter by configuration and time value only, ignoring the prefix. A null result
     * makes generateBizSN create a new counter that starts at 1.
     */
    public DesBizSnRef findBySnTime(Long bizSnId, String snTime) {
        return baseMapper.selectOne(new QueryWrapper<DesBizSnRef>().lambda()
            .eq(DesBizSnRef::getBizSnId, bizSnId)
            .eq(DesBizSnRef::getSnTime, snTime)
        );
    }

    /**
     * Narrows the lookup by the resolved prefix, so under the prefix-and-time rule each prefix in
     * a period keeps its own counter.
     */
    public DesBizSnRef findBySnPrefixAndTime(Long bizSnId, String snPrefix, String snTime) {
        return baseMapper.selectOne(new QueryWrapper<DesBizSnRef>().lambda()
            .eq(DesBizSnRef::getBizSnId, bizSnId)
            .eq(DesBizSnRef::getSnPrefixValue, snPrefix)
            .eq(DesBizSnRef::getSnTime, snTime)
        );
    }

    /**
     * 分页查询数据
     *
     * @param pageReq  分页参数
     * @param bizSnId  业务流水号配置主键
     * @param search   搜索关键词
     */
    public PageRequest<DesBizSnRef> pageQuery(PageRequest<DesBizSnRef> pageReq, Long bizSnId, String search) {
        // A null bizSnId or a blank search skips that filter. The search matches any part of the
        // time value, and the newest counter comes first.
        return baseMapper.selectPage(pageReq, new QueryWrapper<DesBizSnRef>().lambda()
            .eq(null != bizSnId, DesBizSnRef::getBizSnId, bizSnId)
            .like(StrUtil.isNotBlank(search), DesBizSnRef::getSnTime, search)
            .orderByDesc(DesBizSnRef::getBizSnRefId));
    }

}
