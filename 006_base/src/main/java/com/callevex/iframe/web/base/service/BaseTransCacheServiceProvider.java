package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.callevex.iframe.web.base.entity.BaseDept;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseDeptMapper;
import com.callevex.iframe.web.base.mapper.BaseUserMapper;
import com.callevex.iframe.web.common.utils.CascadeUtil;
import com.callevex.iframe.web.config.trans.TransCache;
import com.callevex.iframe.web.config.trans.TransCacheServiceProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 基础数据翻译缓存：用户(BaseUser,用户ID -> 员工姓名)与部门(BaseDept,部门ID -> 部门名称,
 * 级联为 上级部门/.../部门名称)。每次加载时从数据库读取,因此刷新分组即可取到最新数据
 */
@Service
public class BaseTransCacheServiceProvider implements TransCacheServiceProvider {

    public static final String GROUP_BASE_USER = "BaseUser";

    public static final String GROUP_BASE_DEPT = "BaseDept";

    @Resource
    private BaseUserMapper baseUserMapper;

    @Resource
    private BaseDeptMapper baseDeptMapper;

    @Override
    public List<TransCache> provides() {
        List<TransCache> caches = new ArrayList<>();
        caches.add(new UserTransCache());
        caches.add(new DeptTransCache());
        return caches;
    }

    /**
     * 用户：用户ID -> 员工姓名
     */
    private class UserTransCache implements TransCache {

        @Override
        public String groupCode() {
            return GROUP_BASE_USER;
        }

        @Override
        public boolean listCacheEnabled() {
            return true;
        }

        @Override
        public Map<String, String> listCache() {
            Map<String, String> map = new LinkedHashMap<>();
            List<BaseUser> users = baseUserMapper.selectList(new LambdaQueryWrapper<BaseUser>()
                    .select(BaseUser::getUserId, BaseUser::getEmpName)
                    .orderByAsc(BaseUser::getOrdNo));
            users.forEach(user -> map.put(String.valueOf(user.getUserId()), user.getEmpName()));
            return map;
        }

        @Override
        public boolean cascadeCacheEnabled() {
            return false;
        }

        @Override
        public Map<String, String> cascadeCache() {
            return new LinkedHashMap<>();
        }
    }

    /**
     * 部门：部门ID -> 部门名称,级联为 上级部门/.../部门名称
     */
    private class DeptTransCache implements TransCache {

        @Override
        public String groupCode() {
            return GROUP_BASE_DEPT;
        }

        @Override
        public boolean listCacheEnabled() {
            return true;
        }

        @Override
        public Map<String, String> listCache() {
            Map<String, String> map = new LinkedHashMap<>();
            listDepts().forEach(dept -> map.put(String.valueOf(dept.getDeptId()), dept.getDeptName()));
            return map;
        }

        @Override
        public boolean cascadeCacheEnabled() {
            return true;
        }

        @Override
        public Map<String, String> cascadeCache() {
            List<BaseDept> depts = listDepts();
            List<CascadeUtil.CascadeItem> items = new ArrayList<>();
            depts.forEach(dept -> items.add(new CascadeUtil.CascadeItem(dept.getDeptId(), dept.getDeptPid(), dept.getDeptName())));
            CascadeUtil.cascade(items, "/");
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = 0; i < depts.size(); i++) {
                map.put(String.valueOf(depts.get(i).getDeptId()), items.get(i).getCascadeText());
            }
            return map;
        }

        private List<BaseDept> listDepts() {
            return baseDeptMapper.selectList(new LambdaQueryWrapper<BaseDept>()
                    .select(BaseDept::getDeptId, BaseDept::getDeptPid, BaseDept::getDeptName)
                    .orderByAsc(BaseDept::getOrdNo));
        }
    }
}
