package com.callevex.iframe.web.common.interfaces;

/**
 * 为业务数据填充流程状态
 */
public interface IWfStatusTransApi {

    /**
     * 翻译流程状态
     *
     * @param bizKey 业务主键字段
     * @param data   业务数据
     * @return 填充后的数据
     */
    Object trans(String bizKey, Object data);
}
