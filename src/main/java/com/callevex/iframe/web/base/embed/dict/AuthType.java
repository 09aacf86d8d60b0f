/*
 * Lists the permission kinds as an embedded dictionary, and text() returns each constant's Chinese
 * display label to meet the IEmbedDic contract.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("权限类型")
public enum AuthType implements IEmbedDic {
    MENU("菜单权限"),
    BUTTON("公共按钮权限"),
    DATA("数据权限"),
    CUSTOM_BUTTON("自定义权限"),
    VIRTUALLY("虚拟权限");

    private String text;

    AuthType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
