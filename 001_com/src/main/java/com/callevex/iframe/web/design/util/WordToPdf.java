package com.callevex.iframe.web.design.util;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Word(docx) 转 PDF
 */
public final class WordToPdf {

    private WordToPdf() {
    }

    /**
     * 将 docx 内容转为 PDF 写入输出流（输出流不关闭）
     */
    public static void wordToPdf(byte[] docx, OutputStream out) throws IOException {
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docx))) {
            PdfConverter.getInstance().convert(document, out, PdfOptions.create());
        }
    }
}
