/*
 * Lists the shared data-permission scopes, from all data down to personal data plus a custom
 * option, as an embedded dictionary whose labels come from text().
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * @Description 常见的数据权限
 */
@EmbedDict("公共数据权限")
public enum CommonDataAuth implements IEmbedDic {
    ALL_DATA("所有数据"),
    CURRENT_ORG_DATA("本单位数据"),
    CURRENT_DEPT_DATA("本部门数据"),
    CURRENT_EMP_DATA("个人数据"),
    CUSTOM_DATA("自定义")
    ;

    private String text;

    CommonDataAuth(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }

}
