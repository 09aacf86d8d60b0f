/*
 * Built-in dictionary of dictionary types; text() returns the display label of each constant, and
 * BaseDict.dictType holds one of them.
 */
package com.callevex.iframe.web.base.embed.dict;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

/**
 * 字典类型：列表字典的字典项平铺，树形字典的字典项按父级组装成树
 */
@EmbedDict("字典类型")
public enum DicType implements IEmbedDic {
    LIST("列表"),
    TREE("树形");

    private String text;

    DicType(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return this.text;
    }
}
