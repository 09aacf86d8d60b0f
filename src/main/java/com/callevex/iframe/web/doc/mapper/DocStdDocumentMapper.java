/*
 * MyBatis-Plus-Join mapper for DocStdDocument; all queries come from the inherited base.
 */
package com.callevex.iframe.web.doc.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.doc.entity.DocStdDocument;

public interface DocStdDocumentMapper extends MPJBaseMapper<DocStdDocument> {

}
