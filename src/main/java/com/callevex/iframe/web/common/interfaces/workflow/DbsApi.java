package com.callevex.iframe.web.common.interfaces.workflow;

import javax.sql.DataSource;

/**
 * 工作流使用的数据源
 */
public interface DbsApi {

    /**
     * @return 当前数据源，可能为null
     */
    DataSource getCurrentDataSource();
}
