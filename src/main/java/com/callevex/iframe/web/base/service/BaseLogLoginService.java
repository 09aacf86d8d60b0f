/*
 * Pages login-log entries together with the user's employee name, and deletes entries older than a
 * chosen number of days or all of them.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseLogLogin;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseLogLoginMapper;
import com.callevex.iframe.web.common.embed.dict.LoginType;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.Date;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 登录日志 服务实现类
 * </p>
 */
@Service
public class BaseLogLoginService extends MPJBaseServiceImpl<BaseLogLoginMapper, BaseLogLogin> {

    public PageRequest pageLoginLog(PageRequest pageRequest, String search, LoginType loginType) {
        MPJLambdaWrapper<BaseLogLogin>  wrapper = new MPJLambdaWrapper<>();
        // Left-joins the user table and exposes the employee name as loginName. loginType filters
        // only when non-null. A non-blank search is a prefix match on the name, for example "Li"
        // matches "Lin". Newest entries come first.
        wrapper.selectAll(BaseLogLogin.class)
               .selectAs(BaseUser::getEmpName,BaseLogLogin::getLoginName)
               .leftJoin(BaseUser.class, BaseUser::getUserId,BaseLogLogin::getUserId)
               .eq(loginType != null,BaseLogLogin::getLoginType, loginType)
               .likeRight(StrUtil.isNotBlank(search),BaseUser::getEmpName,search)
               .orderByDesc(BaseLogLogin::getLogTime);

       // Returns the page object that selectPage filled.
       return  baseMapper.selectPage(pageRequest,wrapper);

    }

    /**
     * 清理登录日志
     */
    public void clearLog(Integer daysBefore) {
        // With daysBefore 30, the cutoff is now minus 30 days and entries logged at or before it
        // are deleted. With 0, everything up to now is deleted. A null daysBefore deletes with a
        // null wrapper, which removes every row.
        Date dateBefore = new Date();
        if (daysBefore != null) {
            dateBefore = DateUtil.offsetDay(new Date(), -daysBefore).toJdkDate();
            this.baseMapper.delete(new QueryWrapper<BaseLogLogin>().lambda().le(BaseLogLogin::getLogTime, dateBefore));
        }else {
            this.baseMapper.delete(null);
        }
    }
}
