/*
 * Lists the kinds of home page as an embedded dictionary, each constant holding the Chinese label
 * that text() returns for display.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * @description 首页页面类型
 */
@EmbedDict("首页页面类型")
public enum HomePageType implements IEmbedDic {

    SYS_HOME_PAGE("系统首页"),
    TOPIC_HOME_PAGE("栏目首页"),
    OTHER("其他")
    ;

    private String text;

    HomePageType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }

}
