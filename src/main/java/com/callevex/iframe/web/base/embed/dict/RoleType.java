/*
 * Lists the role categories as an embedded dictionary, each constant carrying the Chinese label
 * that text() returns.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * @Description 角色类型
 */
@EmbedDict("角色类型")
public enum RoleType implements IEmbedDic {
    ADMIN("管理员"),
    DEVOPS("运维人员"),
    USER("普通用户"),
    VISITOR("访客");

    private String text;

    RoleType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
