/*
 * Spring application event with a dictionary code as its source, plus a flag telling listeners to
 * drop rather than refresh that code's translation cache; only the two factories create it.
 */
package com.callevex.iframe.web.config.trans.event;

import org.springframework.context.ApplicationEvent;

/**
 * 字典变更后刷新(或移除)其翻译缓存的事件
 */
public class BaseDictTransEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final boolean remove;

    private BaseDictTransEvent(String dictCode, boolean remove) {
        super(dictCode);
        this.remove = remove;
    }

    /**
     * 字典新增或修改
     */
    public static BaseDictTransEvent ofUpdate(String dictCode) {
        return new BaseDictTransEvent(dictCode, false);
    }

    /**
     * 字典删除
     */
    public static BaseDictTransEvent ofRemove(String dictCode) {
        return new BaseDictTransEvent(dictCode, true);
    }

    public String getDictCode() {
        // The source is always the String given to a factory, so the cast holds.
        return (String) getSource();
    }

    public boolean isRemove() {
        return remove;
    }
}
