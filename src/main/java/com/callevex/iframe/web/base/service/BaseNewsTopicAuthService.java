/*
 * Manages the rows that grant administrators on a news topic, each row pairing a topic id with an
 * admin id and an admin type. Reading by topic attaches a display name, looked up through the org,
 * user, role or dept service that the admin type selects. Saving replaces a topic's whole set by
 * deleting its rows before inserting the new list. Paging runs an unfiltered query into the
 * caller's page object.
 */
package com.callevex.iframe.web.base.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.embed.dict.PurviewType;
import com.callevex.iframe.web.base.entity.BaseNewsTopicAuth;
import com.callevex.iframe.web.base.mapper.BaseNewsTopicAuthMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 新闻主题权限服务实现类
 *
 */
@Service
public class BaseNewsTopicAuthService extends MPJBaseServiceImpl<BaseNewsTopicAuthMapper, BaseNewsTopicAuth> {

    /**
     * The four services below turn topicAdminId into a display name in listByTopicId, one service
     * per admin type.
     */
    @Resource
    private BaseOrgService baseOrgService;
    @Resource
    private BaseUserService baseUserService;
    @Resource
    private BaseRoleService baseRoleService;
    @Resource
    private BaseDeptService baseDeptService;

    /**
     * 按照主题Id，查询管理员数据
     * @return List<BaseNewsTopicAuth>>
     */
    public List<BaseNewsTopicAuth> listByTopicId(Long topicId){
        MPJLambdaWrapper<BaseNewsTopicAuth> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNewsTopicAuth::getTopicId, topicId);
        List<BaseNewsTopicAuth> list = baseMapper.selectList(wrapper);
        // The type is compared by calling equals on it, so every row needs a non-null
        // topicAdminType; a topic with no rows returns an empty list and runs no lookups.
        for (BaseNewsTopicAuth auth : list) {
            // Each row's admin type selects which service supplies the display name; a type
            // matching none of the four leaves the name unset. An admin id with no matching
            // record also leaves the name unset.
            if (auth.getTopicAdminType().equals(PurviewType.ORG.name())){
                auth.setName(Optional.ofNullable(baseOrgService.getById(auth.getTopicAdminId())).map(o -> o.getOrgName()).orElse(null));
            }else if (auth.getTopicAdminType().equals(PurviewType.PERSONAL.name())){
                auth.setName(Optional.ofNullable(baseUserService.getById(auth.getTopicAdminId())).map(u -> u.getEmpName()).orElse(null));
            }else if (auth.getTopicAdminType().equals(PurviewType.ROLE.name())){
                auth.setName(Optional.ofNullable(baseRoleService.getById(auth.getTopicAdminId())).map(r -> r.getRoleName()).orElse(null));
            }else if (auth.getTopicAdminType().equals(PurviewType.DEPT.name())){
                auth.setName(Optional.ofNullable(baseDeptService.getById(auth.getTopicAdminId())).map(d -> d.getDeptName()).orElse(null));
            }
        }
        return list;
    }

    /**
     * 清除主题Id下的所有信息
     * @return boolean
     */
    public boolean deleteByTopicId(Long topicId){
        MPJLambdaWrapper<BaseNewsTopicAuth> wrapper = new MPJLambdaWrapper<>();
        wrapper.eq(BaseNewsTopicAuth::getTopicId, topicId);
        // Returns true only when at least one row was removed; a topic with no rows gives false.
        return baseMapper.delete(wrapper) > 0;
    }

    /**
     * 保存主题权限
     * @param entityList
     * @param newsId
     * @return
     */
    public boolean saveBatch(List<BaseNewsTopicAuth> entityList, Long newsId) {
        // 所有的先删除再保存
        deleteByTopicId(newsId);
        // Stamps newsId as the topic id on each caller-supplied entity, overwriting any value it
        // held, so every inserted row belongs to the topic just cleared.
        for (BaseNewsTopicAuth baseNewsTopicAuth : entityList) {
            baseNewsTopicAuth.setTopicId(newsId);
        }
        // The insert runs after the delete, so calling twice with the same list leaves one copy of
        // each row, not two.
        return super.saveBatch(entityList);
    }

    /**
     * 分页查询新闻主题权限
     *
     * @param pageRequest PageRequest
     * @return PageRequest
     */
    public PageRequest pageBaseNewsTopicAuth(PageRequest pageRequest) {
        MPJLambdaWrapper<BaseNewsTopicAuth> wrapper = new MPJLambdaWrapper<>();
        // The wrapper carries no condition, so every row is paged; selectPage fills the passed
        // pageRequest, which is handed back.
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    /**
     * 判断是否重复数据
     *
     * @param entity 实体类
     * @return 是否重复
     */
    public boolean hasRepeat(BaseNewsTopicAuth entity) {
        // Always returns false, so no entity is ever reported as a duplicate.
        return false;
    }

}
