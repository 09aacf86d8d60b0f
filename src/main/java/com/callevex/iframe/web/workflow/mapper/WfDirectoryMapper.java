/*
 * Data access for WfDirectory. It inherits the CRUD and join queries of MPJBaseMapper and adds
 * none.
 */
package com.callevex.iframe.web.workflow.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.workflow.entity.WfDirectory;

public interface WfDirectoryMapper extends MPJBaseMapper<WfDirectory> {

}
