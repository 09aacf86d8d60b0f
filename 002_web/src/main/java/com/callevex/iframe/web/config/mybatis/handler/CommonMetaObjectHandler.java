/*
 * Fills audit columns as MyBatis-Plus writes entities. Inserts get the creation and modification
 * time and user, while updates refresh only the modification pair. The user is the Sa-Token login
 * id, or 0 when none can be read.
 */
package com.callevex.iframe.web.config.mybatis.handler;

import cn.dev33.satoken.stp.StpUtil;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.callevex.iframe.web.common.embed.dict.EmbedTableColumn;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Component
public class CommonMetaObjectHandler implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        Long userId = getUserId();
        // The two timestamps come from separate DateUtil.date() calls, so on the same row they can
        // differ by a few milliseconds.
        setFieldValByName(EmbedTableColumn.CREATE_TIME.filedName(), DateUtil.date(), metaObject);
        setFieldValByName(EmbedTableColumn.MODIFY_TIME.filedName(), DateUtil.date(), metaObject);
        setFieldValByName(EmbedTableColumn.CREATE_BY.filedName(), userId, metaObject);
        setFieldValByName(EmbedTableColumn.MODIFY_BY.filedName(), userId, metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        Long userId = getUserId();
        setFieldValByName(EmbedTableColumn.MODIFY_TIME.filedName(), new Date(), metaObject);
        setFieldValByName(EmbedTableColumn.MODIFY_BY.filedName(), userId, metaObject);
    }

    /**
     * Any exception from the login lookup, such as no logged-in user for the current call, gives
     * 0L. Background or anonymous writes then still fill the user columns instead of failing.
     */
    private Long getUserId() {
        try {
            return StpUtil.getLoginIdAsLong();
        } catch (Exception e) {
            return 0L;
        }
    }

}
