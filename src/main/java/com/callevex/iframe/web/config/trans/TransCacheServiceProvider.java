package com.callevex.iframe.web.config.trans;

import java.util.List;

/**
 * 翻译缓存提供者，加载全部翻译缓存时按类型查找其bean
 */
public interface TransCacheServiceProvider {

    /**
     * @return 提供的翻译缓存分组
     */
    List<TransCache> provides();
}
