/*
 * Pages, reads and deletes user-to-subordinate rows through the inherited MPJ mapper and its own
 * deleteByUserId, keeping no state between calls.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseUserSubordinate;
import com.callevex.iframe.web.base.mapper.BaseUserSubordinateMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户下属表 服务实现类
 * </p>
 *
 */
@Service
public class BaseUserSubordinateService extends MPJBaseServiceImpl<BaseUserSubordinateMapper, BaseUserSubordinate> {

    public static final String CACHE_NAME = "BaseUserSubordinate";

    /**
     * The wrapper carries no conditions, so every subordinate row is eligible; the mapper fills
     * pageRequest in place and that same object is returned.
     */
    public PageRequest pageBaseUserSubordinate(PageRequest pageRequest) {
        MPJLambdaWrapper<BaseUserSubordinate> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(BaseUserSubordinate BaseUserSubordinate) {
        return false;
    }

    /**
     * Delegates to the mapper's own deleteByUserId statement and returns the int it reports.
     */
    public int deleteByUserId(Long userId) {
        return baseMapper.deleteByUserId(userId);
    }

    /**
     * A null userId returns null rather than an empty list; otherwise every subordinate row
     * recorded for that user is returned.
     */
    public List<BaseUserSubordinate> getBaseUserSubordinateByUserId(Long userId) {
        if (ObjectUtil.isNotEmpty(userId)) {
            return baseMapper.selectList(
                   new QueryWrapper<BaseUserSubordinate>().lambda()
                       .eq(BaseUserSubordinate::getUserId, userId));
        }
        return null;
    }
}
