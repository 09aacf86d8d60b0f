/*
 * Reads and writes BaseAuth permission definitions attached to menus, using the join-capable
 * MyBatis-Plus service base. It lists them by ordNo, checks whether a menu has any or already has
 * a code, and replaces one auth type's entries for a menu in a single transaction.
 */
package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.embed.dict.AuthType;
import com.callevex.iframe.web.base.entity.BaseAuth;
import com.callevex.iframe.web.base.mapper.BaseAuthMapper;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * (BaseAuth)表服务实现类
 *
 */
@Service
public class BaseAuthService extends MPJBaseServiceImpl<BaseAuthMapper, BaseAuth> {
    public List<BaseAuth> listAllByOrder(){
        return this.baseMapper.selectList(new LambdaQueryWrapper<BaseAuth>().orderByAsc(BaseAuth::getOrdNo));
    }

    public boolean hasAuth(Long menuId){
        List<BaseAuth> auths =baseMapper.selectList(new LambdaQueryWrapper<BaseAuth>().eq(BaseAuth::getMenuId,menuId));
        // True when at least one entry exists for the menu id.
        if(auths != null && auths.size() != 0){
            return true;
        }
          return false;
    }

    /**
     * Delete and saves share one transaction rolled back on any exception, so a failed save keeps
     * the old entries. authType only selects what is deleted; each saved entry just gets menuId
     * set.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveMenuAuth(Long menuId,AuthType authType,List<BaseAuth>  auths){
        //删除原有权限
        baseMapper.delete(new LambdaQueryWrapper<BaseAuth>()
                .eq(BaseAuth::getMenuId,menuId)
                .eq(BaseAuth::getAuthType,authType));
        //保存新的权限
        for (BaseAuth auth:auths){
            auth.setMenuId(menuId);
            this.saveOrUpdate(auth);
        }
    }

    public List<BaseAuth> getMenuAuth(Long menuId,String authType){
        List<BaseAuth> auths=baseMapper.selectList(new LambdaQueryWrapper<BaseAuth>()
                .eq(BaseAuth::getMenuId,menuId)
                .eq(BaseAuth::getAuthType,authType));
        return auths;
    }

    public boolean checkMenuAuth(Long menuId,String authCode){
        // True when the menu already has an entry with this code; a count of 1 gives true.
        boolean hasSameBaseAuth =
                this.count(new LambdaQueryWrapper<BaseAuth>()
                .eq(BaseAuth::getMenuId,menuId)
                .eq(BaseAuth::getAuthCode,authCode))>0;
        return  hasSameBaseAuth;
    }

}
