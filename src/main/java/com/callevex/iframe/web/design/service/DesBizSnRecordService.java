/*
 * Pages through the log of issued serial numbers; DesBizSnService writes one record to this log
 * for every number it generates.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.design.entity.DesBizSnRecord;
import com.callevex.iframe.web.design.mapper.DesBizSnRecordMapper;

import org.springframework.stereotype.Component;

@Component
public class DesBizSnRecordService extends MPJBaseServiceImpl<DesBizSnRecordMapper, DesBizSnRecord> {

    /**
     * 分页查询数据
     *
     * @param pageReq  分页参数
     * @param bizSnId  业务流水号配置主键
     * @param search   搜索关键词
     */
    public PageRequest<DesBizSnRecord> pageQuery(PageRequest<DesBizSnRecord> pageReq, Long bizSnId, String search) {
        // Each filter applies only when its value is present. A null bizSnId or a blank search
        // drops that condition, so with neither you get every record, newest record id first. The
        // search matches anywhere inside the stored serial number.
        return baseMapper.selectPage(pageReq, new QueryWrapper<DesBizSnRecord>().lambda()
            .eq(null != bizSnId, DesBizSnRecord::getBizSnId, bizSnId)
            .like(StrUtil.isNotBlank(search), DesBizSnRecord::getSn, search)
            .orderByDesc(DesBizSnRecord::getBizSnRecordId));
    }

}
