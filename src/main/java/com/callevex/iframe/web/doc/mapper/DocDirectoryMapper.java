/*
 * MyBatis-Plus-Join mapper for DocDirectory; CRUD and join queries are inherited.
 */
package com.callevex.iframe.web.doc.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.doc.entity.DocDirectory;

public interface DocDirectoryMapper extends MPJBaseMapper<DocDirectory> {

}
