/*
 * Fills audit columns whenever MyBatis-Plus writes an entity. On insert, it fills both create and
 * modify time and both user columns through fillStrategy, which only sets a field that is still
 * null. On update, it overwrites only the modify columns. Both paths take the user id from
 * getUserId.
 */
package com.callevex.iframe.web.config.mybatis.handler;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.callevex.iframe.web.common.embed.dict.EmbedTableColumn;
import com.callevex.iframe.web.common.interfaces.LoginUserId;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 自动完成各表的创建/修改时间及创建/修改人字段的填充
 */
@Component
public class CommonMetaObjectHandler implements MetaObjectHandler {

    @Autowired
    LoginUserId loginUserId;


    @Override
    public void insertFill(MetaObject metaObject) {
        Long userId = getUserId();
        // Each DateUtil.date() call reads the clock separately, so create and modify times can
        // differ by a few milliseconds.
        fillStrategy(metaObject, EmbedTableColumn.CREATE_TIME.filedName(), DateUtil.date());
        fillStrategy(metaObject, EmbedTableColumn.MODIFY_TIME.filedName(), DateUtil.date());
        // The same userId is used for creator and modifier, so a new row starts with both set to
        // whoever inserted it.
        fillStrategy(metaObject, EmbedTableColumn.CREATE_BY.filedName(), userId);
        fillStrategy(metaObject, EmbedTableColumn.MODIFY_BY.filedName(), userId);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        // Update sets only the modify fields, over any value they held; create time and creator stay
        // as they were.
        Long userId = getUserId();
        setFieldValByName(EmbedTableColumn.MODIFY_TIME.filedName(), DateUtil.date(), metaObject);
        setFieldValByName(EmbedTableColumn.MODIFY_BY.filedName(), userId, metaObject);
    }

    private Long getUserId() {
        // A null field falls back to 0 instead of throwing, so fills still happen when no
        // LoginUserId is injected.
        if(loginUserId != null){
            return loginUserId.loginUserId();
        }
        return 0L;
    }
}
