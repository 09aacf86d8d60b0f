/*
 * Service for base_menu built on MPJBaseServiceImpl. It lists menus by order number, assembles
 * them into a tree with TreeUtil and derives subtree ids from that tree. saveBaseMenu and
 * deleteById both rely on those subtree ids. Each call that needs the tree reloads every menu from
 * the database.
 */
package com.callevex.iframe.web.base.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.mapper.BaseMenuMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.TreeUtil;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 菜单 服务实现类
 * </p>
 */
@Service
public class BaseMenuService extends MPJBaseServiceImpl<BaseMenuMapper, BaseMenu> {

    /**
     * 按顺序号查询全部菜单,含停用菜单
     */
    public List<BaseMenu> listAllByOrder() {
        // Sorted ascending by ordNo only; menus with the same ordNo keep whatever order the
        // database returns.
        return baseMapper.selectList(new LambdaQueryWrapper<BaseMenu>().orderByAsc(BaseMenu::getOrdNo));
    }

    /**
     * 全部菜单的树
     */
    public List<BaseMenu> tree() {
        // The tree is built from all menus, including disabled ones, so subtree checks see every
        // menu.
        return TreeUtil.buildTree(listAllByOrder());
    }

    /**
     * 获取菜单的全部下级菜单id,includeSelf 决定是否包含自身id
     */
    public List<Long> getChildrenIds(Long menuId, boolean includeSelf) {
        // Loads and builds the whole tree on every call, then takes the ids under menuId from it.
        return TreeUtil.getChildIds(tree(), menuId, includeSelf);
    }

    /**
     * 菜单编码是否已被其他菜单使用
     */
    public boolean hasRepeat(BaseMenu entity) {
        // For a new menu, any row with the same code is a conflict. For an existing menu, its own
        // row is excluded through the conditional ne, so saving it unchanged does not clash with
        // itself.
        return baseMapper.exists(new LambdaQueryWrapper<BaseMenu>()
                .eq(BaseMenu::getMenuCode, entity.getMenuCode())
                .ne(entity.getMenuId() != null, BaseMenu::getMenuId, entity.getMenuId()));
    }

    /**
     * 保存菜单：菜单编码不能重复,上级菜单不能是自己或自己的下级；
     * 上级菜单存在时,上级菜单编码随之更新
     */
    public BaseMenu saveBaseMenu(BaseMenu entity) {
        // The code is checked before the parent rules, so a duplicate code is reported first.
        if (hasRepeat(entity)) {
            throw new BizException("菜单编码[{}]已存在", entity.getMenuCode());
        }
        // Example: moving menu 5 under its child 7. getChildrenIds(5, true) contains 5 and 7, so
        // the save is rejected. Setting menuPid to 5 itself is rejected the same way.
        if (entity.getMenuId() != null && entity.getMenuPid() != null) {
            List<Long> childrenIds = getChildrenIds(entity.getMenuId(), true);
            if (childrenIds.contains(entity.getMenuPid())) {
                throw new BizException("上级菜单不能是自己或自己的下级");
            }
        }
        // pcode is refreshed from the parent row only when such a row exists. When no row has that
        // id, pcode is saved as sent.
        if (entity.getMenuPid() != null) {
            BaseMenu parent = baseMapper.selectById(entity.getMenuPid());
            if (parent != null) {
                entity.setPcode(parent.getMenuCode());
            }
        }
        // MyBatis-Plus saveOrUpdate inserts when menuId is null. Otherwise it updates the row with
        // that id, or inserts it if no such row exists.
        this.saveOrUpdate(entity);
        return entity;
    }

    /**
     * 删除菜单及其全部下级菜单
     *
     * @param menuId 菜单id
     * @return 删除的菜单数
     */
    @Transactional(rollbackFor = Exception.class)
    public int deleteById(Long menuId) {
        // The list includes the menu itself. An empty result deletes nothing and returns 0 without
        // a delete statement.
        List<Long> ids = getChildrenIds(menuId, true);
        if (ids.isEmpty()) {
            return 0;
        }
        // All ids are removed in one batch; because the method is transactional, any exception
        // rolls the batch back.
        return baseMapper.deleteBatchIds(ids);
    }
}
