package com.callevex.iframe.web.common.interfaces;

/**
 * 构建统一数据字典翻译数据接口
 */
public interface IDictTextProvider {
    /**
     * 构建翻译数据
     * @param dictType 字典类型
     * @param value 键值
     * @return 翻译后的文本
     */
    String getDictText(String dictType,Object value);
}
