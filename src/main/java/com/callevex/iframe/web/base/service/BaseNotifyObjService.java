/*
 * Reads the recipient objects attached to a notification. Paging filters by notification id and
 * then copies each row's generic notifyObj into the field that matches its type.
 * getNotifyObjListByNotifyId hands the plain rows to BaseNotifyService, which expands them into
 * users.
 */
package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNotifyObj;
import com.callevex.iframe.web.base.mapper.BaseNotifyObjMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 消息通知对象服务实现类
 *
 */
@Service
public class BaseNotifyObjService extends MPJBaseServiceImpl<BaseNotifyObjMapper, BaseNotifyObj> {

    /**
     * 分页查询消息通知对象
     *
     * @param pageRequest PageRequest
     * @return PageRequest
     */
    public PageRequest pageBaseNotifyObj(PageRequest pageRequest, BaseNotifyObj baseNotifyObj) {
        MPJLambdaWrapper<BaseNotifyObj> wrapper = new MPJLambdaWrapper<>();
        // baseNotifyObj must be non-null; a null notifyId drops the filter, so all rows are paged,
        // oldest first.
        baseMapper.selectPage(pageRequest, wrapper
            .eq(ObjectUtils.isNotEmpty(baseNotifyObj.getNotifyId()), BaseNotifyObj::getNotifyId, baseNotifyObj.getNotifyId())
            .orderByAsc(BaseNotifyObj::getCreateTime)
        );
        List<BaseNotifyObj> list = pageRequest.getRows();
        // Rows are changed in place: a USER row with notifyObj 5 gets notifyObjUser 5, and a type
        // outside the four leaves all four fields unset.
        list.forEach(item -> {
            if("USER".equals(item.getNotifyObjType())){
                item.setNotifyObjUser(item.getNotifyObj());
            }else if("ROLE".equals(item.getNotifyObjType())){
                item.setNotifyObjRole(item.getNotifyObj());
            }else if("DEPT".equals(item.getNotifyObjType())){
                item.setNotifyObjDept(item.getNotifyObj());
            }else if("POSITION".equals(item.getNotifyObjType())){
                item.setNotifyObjPosition(item.getNotifyObj());
            }
        });
        pageRequest.setRows(list);
        return pageRequest;
    }

    /**
     * 判断是否重复数据
     *
     * @param entity 实体类
     * @return 是否重复
     */
    public boolean hasRepeat(BaseNotifyObj entity) {
        // Always returns false, so no object is ever reported as a duplicate.
        return false;
    }
    
    /**
     * Returns every row for notifyId, unpaged and with no ordering applied.
     */
    public List<BaseNotifyObj> getNotifyObjListByNotifyId(Long notifyId) {
        MPJLambdaWrapper<BaseNotifyObj> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNotifyObj::getNotifyId,notifyId);
        return baseMapper.selectList(wrapper);
    }

}
