/*
 * Pages and purges login log rows through the inherited mapper. One query filters by login type
 * and login name; the other deletes by age, or with no condition at all.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseLogLogin;
import com.callevex.iframe.web.base.mapper.BaseLogLoginMapper;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * 登录日志 服务实现类
 *
 */
@Service
public class BaseLogLoginService extends MPJBaseServiceImpl<BaseLogLoginMapper, BaseLogLogin> {

    public PageRequest pageLoginLog(PageRequest pageRequest, String search, LoginType loginType) {
        MPJLambdaWrapper<BaseLogLogin> wrapper = new MPJLambdaWrapper<>();
        // Each condition is added only when its flag holds, so a null loginType and a blank search
        // list every row, newest log time first. search is a substring match on the login name.
        wrapper.eq(loginType != null, BaseLogLogin::getLoginType, loginType)
                .like(StrUtil.isNotBlank(search), BaseLogLogin::getLoginName, search)
                .orderByDesc(BaseLogLogin::getLogTime);
        return baseMapper.selectPage(pageRequest, wrapper);
    }

    public void clearLog(Integer daysBefore) {
        Date dateBefore = new Date();
        if (daysBefore != null) {
            // With daysBefore 7, the cutoff is now minus seven days, and rows logged at or before
            // that instant are deleted.
            dateBefore = DateUtil.offsetDay(new Date(), -daysBefore).toJdkDate();
            baseMapper.delete(new QueryWrapper<BaseLogLogin>().lambda().le(BaseLogLogin::getLogTime, dateBefore));
        } else {
            // With no day count, the delete is issued without any condition.
            baseMapper.delete(null);
        }
    }
}
