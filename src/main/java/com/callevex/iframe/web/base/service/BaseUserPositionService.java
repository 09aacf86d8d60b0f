/*
 * Pages and reads user-to-position rows through the inherited MPJ mapper, keeping no state of its
 * own.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.mapper.BaseUserPositionMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户岗位表 服务实现类
 * </p>
 *
 */
@Service
public class BaseUserPositionService extends MPJBaseServiceImpl<BaseUserPositionMapper, BaseUserPosition> {

    /**
     * The wrapper carries no conditions, so every position row is eligible; the mapper fills
     * pageRequest in place and that same object is returned.
     */
    public PageRequest pageBaseUserPosition(PageRequest pageRequest) {
        MPJLambdaWrapper<BaseUserPosition> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    public boolean hasRepeat(BaseUserPosition entity) {
        return false;
    }

    /**
     * A null userId returns null rather than an empty list; otherwise every position row of that
     * user is returned.
     */
    public List<BaseUserPosition> getBaseUserPositionByUserId(Long userId) {
        if (ObjectUtil.isNotEmpty(userId)) {
            return baseMapper.selectList(
                new QueryWrapper<BaseUserPosition>().lambda()
                    .eq(BaseUserPosition::getUserId, userId));
        }
        return null;
    }
}
