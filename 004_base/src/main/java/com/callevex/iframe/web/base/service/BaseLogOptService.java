/*
 * Pages and purges operation log rows. The page query turns two optional yyyy-MM-dd strings into a
 * time window. It then filters by operation type and by a text search over title or operator name,
 * newest first. The purge deletes by age, or with no condition.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.entity.BaseLogOpt;
import com.callevex.iframe.web.base.mapper.BaseLogOptMapper;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * 操作日志 服务实现类
 *
 */
@Service
public class BaseLogOptService extends MPJBaseServiceImpl<BaseLogOptMapper, BaseLogOpt> {

    public PageRequest pageLoginLog(PageRequest pageRequest, String search, String time1, String time2, OptType type) {
        // A missing start falls back to a fixed early day and a missing end to today, so both
        // bounds are always set.
        if(StrUtil.isEmpty(time1)) {
          time1 = "2020-01-01";
        }
        if(StrUtil.isEmpty(time2)){
            time2 = DateTime.now().toString("yyyy-MM-dd");
        }
        Date startTime = new Date();
        Date endTime = new Date();
        // If a string fails to parse, the stack trace is printed and that bound keeps its
        // current-time initial value. Parsing stops at the first failure, so a bad start also
        // leaves the end at now.
        try {
            startTime = new SimpleDateFormat("yyyy-MM-dd").parse(time1);
            endTime = new SimpleDateFormat("yyyy-MM-dd").parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end moves one day forward, so an end of day D becomes midnight starting D+1. Records
        // from any time on day D then fall inside the BETWEEN bounds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.DATE, 1);
        endTime = calendar.getTime();
        // The search is wrapped in and(...), so its OR joins only title and operator name and
        // cannot bypass the type and time conditions.
        pageRequest = baseMapper.selectPage(pageRequest, new QueryWrapper<BaseLogOpt>().lambda()
                .eq(type != null,BaseLogOpt::getOptType,type)
                .between(BaseLogOpt::getOptTime, startTime, endTime)
                .and(StrUtil.isNotEmpty(search),wr ->wr.like(BaseLogOpt::getOptTitle, search).or().like(BaseLogOpt::getOperatorName,search))
                .orderByDesc(BaseLogOpt::getOptTime));
        return pageRequest;
    }

    /**
     * Plain lookup by id; returns null when no row matches.
     */
    public BaseLogOpt getExceptUpdate(Long id) {
        BaseLogOpt baseLogOpt = baseMapper.selectById(id);
        return baseLogOpt;
    }

    public void clearLog(Integer daysBefore) {
        Date dateBefore = new Date();
        if (daysBefore != null) {
            // Same age rule as the login log: daysBefore 30 deletes every row whose operation time
            // is at or before now minus 30 days.
            dateBefore = DateUtil.offsetDay(new Date(), -daysBefore).toJdkDate();
            baseMapper.delete(new QueryWrapper<BaseLogOpt>().lambda().le(BaseLogOpt::getOptTime, dateBefore));
        } else {
            baseMapper.delete(null);
        }
    }
}
