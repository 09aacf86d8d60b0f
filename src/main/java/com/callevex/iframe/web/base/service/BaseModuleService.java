/*
 * Reads and writes the built-in parameter, dictionary, dictionary item and menu tables, with one
 * mapper per table. Each list method copies the mapper's result into a new ArrayList, so callers
 * can add or remove entries. Each save method passes its list to the shared saveOrUpdate helper.
 * That helper runs inside a transaction that rolls back on any exception, so a failure on one
 * entity undoes the writes made earlier in the same call.
 */
package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.entity.BaseParam;
import com.callevex.iframe.web.base.mapper.BaseDictItemMapper;
import com.callevex.iframe.web.base.mapper.BaseDictMapper;
import com.callevex.iframe.web.base.mapper.BaseMenuMapper;
import com.callevex.iframe.web.base.mapper.BaseParamMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 模块基础数据服务：内置参数、字典、菜单的查询与保存，供模块管理器及翻译缓存使用，
 * 只依赖 Mapper。保存时新记录的id写回传入的对象,查询返回可修改的列表
 */
@Service
public class BaseModuleService {

    @Resource
    private BaseParamMapper baseParamMapper;

    @Resource
    private BaseDictMapper baseDictMapper;

    @Resource
    private BaseDictItemMapper baseDictItemMapper;

    @Resource
    private BaseMenuMapper baseMenuMapper;

    public List<BaseParam> listBaseParam() {
        // A null wrapper selects every row with no condition.
        return new ArrayList<>(baseParamMapper.selectList(null));
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateBaseParams(List<BaseParam> params) {
        saveOrUpdate(baseParamMapper, params, BaseParam::getParamId);
    }

    public List<BaseDict> listBaseDic() {
        return listBaseDic(null);
    }

    /**
     * The no-argument overload passes null here, which means no filter.
     */
    public List<BaseDict> listBaseDic(Wrapper<BaseDict> wrapper) {
        return new ArrayList<>(baseDictMapper.selectList(wrapper));
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateBaseDic(List<BaseDict> dicts) {
        saveOrUpdate(baseDictMapper, dicts, BaseDict::getDictId);
    }

    public List<BaseDictItem> listBaseDicItem() {
        return listBaseDicItem(null);
    }

    public List<BaseDictItem> listBaseDicItem(Wrapper<BaseDictItem> wrapper) {
        return new ArrayList<>(baseDictItemMapper.selectList(wrapper));
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateBaseDicItem(List<BaseDictItem> items) {
        saveOrUpdate(baseDictItemMapper, items, BaseDictItem::getDictItemId);
    }

    public List<BaseMenu> listBaseMenu() {
        return new ArrayList<>(baseMenuMapper.selectList(null));
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateBaseMenu(List<BaseMenu> menus) {
        // All four save methods differ only in the mapper and the id getter they hand to the
        // helper.
        saveOrUpdate(baseMenuMapper, menus, BaseMenu::getMenuId);
    }

    /**
     * 无id的新增(生成的id写回对象),有id的按id更新
     */
    private static <T> void saveOrUpdate(BaseMapper<T> mapper, List<T> list, Function<T, Long> idGetter) {
        // A null list is a no-op. An empty list runs the loop zero times, so it writes nothing
        // either.
        if (list == null) {
            return;
        }
        for (T entity : list) {
            // The id getter decides the branch. For example, menus with ids null and 5 give one
            // insert and one updateById for id 5.
            if (idGetter.apply(entity) == null) {
                mapper.insert(entity);
            } else {
                // The returned row count is ignored, so an id that matches no row adds nothing and
                // raises nothing.
                mapper.updateById(entity);
            }
        }
    }
}
