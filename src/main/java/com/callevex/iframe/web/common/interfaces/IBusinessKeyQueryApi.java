package com.callevex.iframe.web.common.interfaces;

import java.util.List;

/**
 * 按流程状态查询业务主键
 */
public interface IBusinessKeyQueryApi {

    /**
     * 查询业务主键
     *
     * @param flowStatus     流程状态
     * @param dealStatus     处理状态
     * @param dataPermType   数据权限类型
     * @param table          业务表
     * @param idColumn       主键列名
     * @param hasLogicDelete 是否有逻辑删除
     * @param idIsString     主键是否为字符串
     * @return 业务主键列表
     */
    List<?> query(List<String> flowStatus, String dealStatus, String dataPermType, String table, String idColumn,
                  boolean hasLogicDelete, boolean idIsString);
}
