/*
 * Lists the kinds of scope a permission can target as an embedded dictionary, with labels returned
 * by text().
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("权限范围类型")
public enum PurviewType implements IEmbedDic {
    ORG("组织机构"),
    DEPT("部门"),
    PERSONAL("用户"),
    ROLE("角色");

    private String text;

    PurviewType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
