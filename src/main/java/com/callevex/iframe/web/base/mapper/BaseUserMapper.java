/*
 * Adds to the generic user mapper one hand-written query that labels each user with their
 * positions.
 */
package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseUser;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 用户 Mapper 接口
 * </p>
 *
 */
public interface BaseUserMapper extends MPJBaseMapper<BaseUser> {
    /**
     * Gives each non-deleted user once, with nick_name built as "emp_name  (职位：A, B）" from
     * positions in position_id order. A user with no positions gets 暂未设置, because string_agg
     * returns null when every joined row is null. Only the selected columns are filled.
     */
    @Select("""
            SELECT
            u.user_id,
            u.emp_name AS emp_name,
                u.emp_name || '  (职位：' ||   
                COALESCE(string_agg(t2.position_name, ', ' ORDER BY t2.position_id), '暂未设置') || '）' AS nick_name  
            FROM
            base_user u
            LEFT JOIN base_user_position t1 ON t1.user_id = u.user_id
            LEFT JOIN base_position t2 ON t2.position_id = t1.position_id 
            WHERE
            u.deleted = 0 
            GROUP BY
            u.user_id,
            u.emp_name 
            ORDER BY
            u.ord_no""")
    List<BaseUser> getAllUserPosition();
}
