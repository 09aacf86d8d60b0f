/*
 * Built-in dictionary with a single menu open type. BaseMenu.toRouterVo sends the constant name to
 * the front end, and text() gives the label.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 菜单打开方式，常量名即保存的值
 */
@EmbedDict("菜单打开方式")
public enum MenuOpenType implements IEmbedDic {
    TAB("标签页");

    private String text;

    MenuOpenType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
