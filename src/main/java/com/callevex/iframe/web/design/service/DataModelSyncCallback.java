package com.callevex.iframe.web.design.service;

import com.callevex.iframe.web.design.entity.DesDataModel;

/**
 * 数据模型同步回调，由其他模块实现
 */
public interface DataModelSyncCallback {

    /**
     * 数据模型和表同步成功时，一些特殊操作的回调入口
     * @param dataModel 根据此数据模型同步
     */
    void afterSyncSuccess(DesDataModel dataModel);

}
