/*
 * Generic subordinate mapper plus one bulk delete by user.
 */
package com.callevex.iframe.web.base.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.base.entity.BaseUserSubordinate;

import org.apache.ibatis.annotations.Delete;

/**
 * <p>
 * 下属非正式下属 Mapper 接口
 * </p>
 *
 */
public interface BaseUserSubordinateMapper extends MPJBaseMapper<BaseUserSubordinate> {
    /**
     * Removes every row with this user_id and returns the number of rows removed, or zero when
     * none match.
     */
    @Delete("delete from base_user_subordinate where user_id = #{userId}")
    int deleteByUserId(Long userId);
}
