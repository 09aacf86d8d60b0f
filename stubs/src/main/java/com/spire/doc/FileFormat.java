package com.spire.doc;

/**
 * Stand-in for the Word file format enum of the Spire.Doc library (not served by Maven Central).
 * Only the two constants the project passes to OfficeWaterMarkUtil.addWordWaterMark.
 */
public enum FileFormat {
    Doc,
    Docx
}
