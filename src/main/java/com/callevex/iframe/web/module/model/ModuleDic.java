/*
 * Holds one dictionary found by scanning, with code, name, description and an ordered list of
 * value and text options; chained setters and addOption let it be built in one expression.
 */
package com.callevex.iframe.web.module.model;

import cn.hutool.core.lang.Pair;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 扫描得到的内置字典
 */
@Data
@Accessors(chain = true)
public class ModuleDic {

    /**
     * 字典编码
     */
    private String code;

    /**
     * 字典名称
     */
    private String name;

    /**
     * 字典描述
     */
    private String description;

    /**
     * 字典项(值, 文本)，按枚举声明顺序
     */
    private final List<Pair<String, String>> options = new ArrayList<>();

    /**
     * Appends rather than replaces, so a repeated key yields two options; returns this for
     * chaining.
     */
    public ModuleDic addOption(String key, String text) {
        options.add(new Pair<>(key, text));
        return this;
    }
}
