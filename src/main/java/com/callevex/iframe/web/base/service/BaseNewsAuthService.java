/*
 * Manages the viewing-permission entries attached to a news item. It lists them with display names
 * resolved from users or roles, and it replaces a news item's whole entry set. Each entry holds a
 * scope type and a scope id. The id is looked up as a user id for personal entries and as a role
 * id for role entries.
 */
package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.PurviewType;
import com.callevex.iframe.web.base.entity.BaseNewsAuth;
import com.callevex.iframe.web.base.mapper.BaseNewsAuthMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 新闻公告查看权限 服务实现类
 * </p>
 */
@Service
public class BaseNewsAuthService extends MPJBaseServiceImpl<BaseNewsAuthMapper, BaseNewsAuth> {

    /**
     * Resolves the user ids in personal entries to employee names.
     */
    @Resource
    private BaseUserService baseUserService;

    /**
     * Resolves the role ids in role entries to role names.
     */
    @Resource
    private BaseRoleService baseRoleService;

    public List<BaseNewsAuth> listByNewsId(Long newsId){
        MPJLambdaWrapper<BaseNewsAuth> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNewsAuth::getNewsId, newsId);
        List<BaseNewsAuth> list = baseMapper.selectList(wrapper);
        // Each personal or role entry costs one extra lookup. Every entry's type must be non-null,
        // because equals is called on it.
        for (BaseNewsAuth auth : list) {
            // Only PERSONAL and ROLE entries get a display name; other types keep theirs
            // unchanged. A referenced user or role that no longer exists leaves the name unset.
            if (auth.getNewsAuthType().equals(PurviewType.PERSONAL.name())){
                auth.setName(Optional.ofNullable(baseUserService.getById(auth.getNewsScopeId())).map(u -> u.getEmpName()).orElse(null));
            }else if (auth.getNewsAuthType().equals(PurviewType.ROLE.name())){
                auth.setName(Optional.ofNullable(baseRoleService.getById(auth.getNewsScopeId())).map(r -> r.getRoleName()).orElse(null));
            }
        }
        return list;
    }

    /**
     * Removes every entry of the given news item and reports whether at least one row was deleted.
     */
    public boolean deleteByTopicId(Long newsId){
        MPJLambdaWrapper<BaseNewsAuth> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNewsAuth::getNewsId, newsId);
        return baseMapper.delete(wrapper) > 0;
    }

    /**
     * Replaces rather than appends. The news item's existing entries are deleted first, then each
     * given entry is stamped with the news id and inserted.
     */
    public boolean saveBatch(List<BaseNewsAuth> entityList,Long newsId) {
        deleteByTopicId(newsId);
        for (BaseNewsAuth baseNewsAuth : entityList) {
            baseNewsAuth.setNewsId(newsId);
        }
        return super.saveBatch(entityList);
    }

    /**
     * No conditions are set, so every entry is paged. The request object is filled in place and
     * returned.
     */
    public PageRequest pageBaseNewsAuth(PageRequest pageRequest){
        MPJLambdaWrapper<BaseNewsAuth> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    /**
     * Never reports a duplicate.
     */
    public boolean hasRepeat(BaseNewsAuth entity) {
        return false;
    }
}
