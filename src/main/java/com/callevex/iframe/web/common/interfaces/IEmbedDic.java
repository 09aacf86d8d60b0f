package com.callevex.iframe.web.common.interfaces;

/**
 * 内置字典枚举：常量名为字典项值，text()为显示文本
 */
public interface IEmbedDic {

    /**
     * @return 字典项显示文本
     */
    String text();
}
