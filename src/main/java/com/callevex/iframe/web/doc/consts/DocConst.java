/*
 * Holds one shared constant, the prefix string for standard documents.
 */
package com.callevex.iframe.web.doc.consts;

public class DocConst {

    /**
     * 标准文档的前缀
     */
    public static final String DOC_STD_PREFIX = "STD";

}
