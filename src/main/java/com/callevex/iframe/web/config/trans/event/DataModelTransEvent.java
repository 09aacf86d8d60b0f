/*
 * Spring application event with a data model code as its source. On update it carries the
 * replacement translation cache; on delete it carries a remove flag. Only the two factories build
 * it, so remove is true exactly when transCache is null.
 */
package com.callevex.iframe.web.config.trans.event;

import com.callevex.iframe.web.config.trans.TransCache;

import org.springframework.context.ApplicationEvent;

/**
 * 数据模型变更后刷新(或移除)其翻译缓存分组的事件
 */
public class DataModelTransEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * 更新时的新缓存，移除时为null
     */
    private final transient TransCache transCache;

    private final boolean remove;

    private DataModelTransEvent(String modelCode, TransCache transCache, boolean remove) {
        super(modelCode);
        this.transCache = transCache;
        this.remove = remove;
    }

    /**
     * 模型保存
     */
    public static DataModelTransEvent ofUpdate(String modelCode, TransCache transCache) {
        return new DataModelTransEvent(modelCode, transCache, false);
    }

    /**
     * 模型删除
     */
    public static DataModelTransEvent ofRemove(String modelCode) {
        // Removal carries no cache, so listeners must check isRemove before using getTransCache.
        return new DataModelTransEvent(modelCode, null, true);
    }

    public String getModelCode() {
        return (String) getSource();
    }

    public TransCache getTransCache() {
        return transCache;
    }

    public boolean isRemove() {
        return remove;
    }
}
