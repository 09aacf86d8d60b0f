/*
 * MyBatis-Plus-Join mapper for DocFile; the join queries in DocFileService go through it.
 */
package com.callevex.iframe.web.doc.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.doc.entity.DocFile;

public interface DocFileMapper extends MPJBaseMapper<DocFile> {

}
