/*
 * Page layouts offered for code generation, registered as an embedded dictionary; each constant
 * pairs the display text returned by text() with the template directory name returned by
 * getTemplateDir.
 */
package com.callevex.iframe.web.design.enums;

import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;

@EmbedDict("代码生成页面类型")
public enum GenPageType implements IEmbedDic {
    SINGLE_TREE_FORM("单表树型", "treeform"),
    SINGLE_TABLE("单表列表型", "tableform"),
    TREE_TABLE("左树右列表型", "treetable"),
    TABLE_TABLE("左列表右列表型", "tabletable");
    private String text;

    private String templateDir;
    GenPageType(String text, String templateDir) {
        this.text = text;
        this.templateDir = templateDir;
    }
    @Override
    public String text() {
        return text;
    }

    public String getTemplateDir() {
        return templateDir;
    }
}
