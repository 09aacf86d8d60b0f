/*
 * Pages operation-log records over a day range with an optional type and keyword, and deletes
 * either old records or all of them. The page query joins each record to its user. This exposes
 * the employee name as the operator name and lets the keyword match that name as well as the
 * title.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseLogOpt;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseLogOptMapper;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 操作日志 服务实现类
 * </p>
 */
@Service
public class BaseLogOptService extends MPJBaseServiceImpl<BaseLogOptMapper, BaseLogOpt> {

    /**
     * Returns the page the mapper fills for the request: records whose time falls in the range,
     * filtered by type when one is given, newest first.
     */
    public PageRequest pageLoginLog(PageRequest pageRequest, String search, String time1 , String time2, OptType type) {
        // A missing start falls back to a fixed early day, so in practice the range has no lower
        // limit.
        if (StrUtil.isEmpty(time1)){
            time1 = "2020-01-01";
        }

        // A missing end defaults to today.
        if (StrUtil.isEmpty(time2)){
            time2 = DateTime.now().toString("yyyy-MM-dd");
        }

        Date startTime = new Date();
        Date endTime = new Date();
        // A parse failure is only printed. Any bound that no successful parse reaches keeps the
        // current moment set above.
        try {
            startTime= new SimpleDateFormat("yyyy-MM-dd").parse(time1);
            endTime= new SimpleDateFormat("yyyy-MM-dd").parse(time2);
        }catch (ParseException e) {
            e.printStackTrace();
        }

        // The end moves to midnight after the given day, so records from any time on that day fall
        // inside between. An end day D gives an upper bound at the start of D+1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.DATE, 1); // 在传入的日期上增加一天
        endTime = calendar.getTime();

        MPJLambdaWrapper<BaseLogOpt> wrapper = new MPJLambdaWrapper<>();
        // The keyword matches a title that contains it or an employee name that starts with it.
        // Both sit in one bracketed group, so the OR cannot escape the type and time filters.
        wrapper.selectAll(BaseLogOpt.class)
                .selectAs(BaseUser::getEmpName, BaseLogOpt::getOperatorName)
                .leftJoin(BaseUser.class, BaseUser::getUserId, BaseLogOpt::getUserId)
                .eq(type != null, BaseLogOpt::getOptType, type)
                .between(BaseLogOpt::getOptTime, startTime, endTime)
                .and(StrUtil.isNotEmpty(search), cond -> cond.like(BaseLogOpt::getOptTitle, search).or().likeRight(BaseUser::getEmpName, search))
                .orderByDesc(BaseLogOpt::getOptTime);

        return baseMapper.selectPage(pageRequest, wrapper);
    }

    /**
     * 获取一条日志信息
     *
     * @param id 日志ID
     * @return 日志
     */
    public BaseLogOpt getExceptUpdate(Long id) {
        // Plain primary-key lookup with no extra filtering. It yields null when no row has this
        // id.
        BaseLogOpt baseLogOpt = baseMapper.selectById(id);
        return baseLogOpt;
    }

    /**
     * 清理日志
     *
     * @param daysBefore 几天之前的日志，为空则删除所有
     */
    public void clearLog(Integer daysBefore) {
        Date dateBefore = new Date();
        // 有值则删除指定天数之前的日志，否则删除所有
        if (daysBefore != null) {
            // With daysBefore 7, rows whose time is at or before the moment exactly seven days ago
            // are deleted. A negative value moves the cutoff into the future.
            dateBefore = DateUtil.offsetDay(new Date(), -daysBefore).toJdkDate();
            baseMapper.delete(new QueryWrapper<BaseLogOpt>().lambda().le(BaseLogOpt::getOptTime, dateBefore));
        } else {
            // 删除所有
            baseMapper.delete(null);
        }
    }
}
