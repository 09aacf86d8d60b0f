/*
 * Queries the position table for paging, selectors and name lookup, and orders most results by
 * ordNo ascending. As the WfPositionApi implementation it serves workflow code through
 * positionSelector, which turns string ids into numeric filters and copies each row into a
 * WfPosition by matching property names. Optional filters such as search text, org id and id list
 * are added only when present, so an absent filter widens the query instead of matching nothing.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BasePosition;
import com.callevex.iframe.web.base.mapper.BasePositionMapper;
import com.callevex.iframe.web.common.interfaces.workflow.WfPositionApi;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.pojo.workflow.WfPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 职位表 服务实现类
 * </p>
 */
@Service
public class BasePositionService extends MPJBaseServiceImpl<BasePositionMapper, BasePosition> implements WfPositionApi {
    /**
     * Reports no duplicate for any position.
     */
    public boolean hasRepeat(BasePosition entity) {
        return false;
    }

    //分页查询职位信息
    public PageRequest pageBasePosition(PageRequest pageRequest, String search) {
        MPJLambdaWrapper<BasePosition> wrapper = new MPJLambdaWrapper<>();
        // An empty search adds no condition, so the page covers all positions; otherwise it
        // matches name or code.
        wrapper.and(StrUtil.isNotEmpty(search),
                wr -> wr.like(BasePosition::getPositionName,search).or().like(BasePosition::getPositionCode,search)
        ).orderByAsc(BasePosition::getOrdNo);
        baseMapper.selectPage(pageRequest,wrapper);
        return pageRequest;
    }

    /**
     * 通过机构ID查询有效的职位列表（按顺序号升序）
     *
     * @param orgId 机构ID（可为null，查询所有机构）
     * @return 返回有效职位的列表
     */
    public List<BasePosition> getPositionList(PageRequest pageRequest, Long orgId) {
        // Unlike positionSelector and pageBasePosition, this returns only rows with enabled set to
        // 1.
        List<BasePosition> list = this.list(new QueryWrapper<BasePosition>()
                .lambda()
                // 仅查询指定机构（若参数为空，默认查询所有机构）
                .eq(ObjectUtil.isNotEmpty(orgId), BasePosition::getOrgId, orgId)
                // 仅查询状态为有效的职位
                .eq(BasePosition::getEnabled, 1)
                // 按职位的顺序号升序排列
                .orderByAsc(BasePosition::getOrdNo));

        return list;
    }

    public String getNameById(String positionId) {
        // Non-numeric ids such as "abc" and ids with no row both return null, while "12" looks up
        // position 12.
        if (NumberUtil.isLong(positionId)) {
            BasePosition basePosition = this.getById(Long.valueOf(positionId));
            if (ObjectUtil.isNotEmpty(basePosition)){
                return basePosition.getPositionName();
            }
        }
        return null;
    }

    @Override
    public List<WfPosition> positionSelector(String orgId, String searchKey) {
        // Java evaluates every argument even when the condition is false, so the ternary keeps a
        // non-numeric orgId such as "" from being converted; such an orgId drops the org filter,
        // and disabled positions are included.
        LambdaQueryWrapper<BasePosition> lambdaQueryWrapper = new LambdaQueryWrapper<BasePosition>()
                .eq(NumberUtil.isLong(orgId),BasePosition::getOrgId,NumberUtil.isLong(orgId)?Convert.toLong(orgId):null)
                .like(StrUtil.isNotEmpty(searchKey),BasePosition::getPositionName,searchKey)
                .orderByAsc(BasePosition::getOrdNo);
        List<BasePosition> basePositionList=this.list(lambdaQueryWrapper);
        return  basePositionList.stream().map(
                basePosition -> BeanUtil.toBean(basePosition, WfPosition.class)
        ).collect(Collectors.toList());
    }


    /**
     * 获取所有
     *
     * @return list
     */
    public List<BasePosition> getAll() {
        // A null wrapper adds no conditions, so every row is returned in database order.
        List<BasePosition> basePositions = baseMapper.selectList(null);
        return basePositions;
    }

    public PageRequest getPositionPageByFilter(PageRequest pageRequest, Long orgId, String positionIds) {
        //处理存在的职位Id
        List<Long> positionIdList=new ArrayList<>();
        if (StrUtil.isNotEmpty(positionIds)){
            // Splits "3,,7" into [3, 7] by skipping empty segments; any non-numeric segment makes
            // Long.valueOf throw a NumberFormatException.
            positionIdList= StrUtil.split(positionIds,",").stream().filter(CharSequenceUtil::isNotEmpty).map(Long::valueOf).collect(Collectors.toList());
        }
        MPJLambdaWrapper<BasePosition> wrapper=new MPJLambdaWrapper<>();

        // An empty id list skips the IN condition entirely, so the page then covers all positions,
        // limited to orgId when it is given.
        wrapper.eq(orgId!=null,BasePosition::getOrgId,orgId)
                .in(positionIdList.size() >0,BasePosition::getPositionId,positionIdList)
                .orderByAsc(BasePosition::getOrdNo);
        baseMapper.selectPage(pageRequest,wrapper);
        return pageRequest;

    }
}
