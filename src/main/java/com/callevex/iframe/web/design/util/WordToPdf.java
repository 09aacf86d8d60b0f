/*
 * Converts a docx byte array to PDF with the XWPF converter and writes it to the caller's stream.
 * Every font the document asks for is replaced by one embedded SimSun face loaded from the class
 * path, keeping the size, style and colour that were requested.
 */
package com.callevex.iframe.web.design.util;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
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
     * 将 docx 内容转为 PDF 写入输出流（输出流不关闭），文字用类路径上的宋体(jimureport-font)
     */
    public static void wordToPdf(byte[] docx, OutputStream out) throws IOException, DocumentException {
        // ",0" picks the first face of the TTC collection, IDENTITY_H with EMBEDDED embeds the
        // glyphs with Unicode horizontal encoding, and the font is loaded again on each call.
        BaseFont simSun = BaseFont.createFont("jmreport/font/SIMSUN.TTC,0", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docx))) {
            PdfConverter.getInstance().convert(document, out, PdfOptions.create()
                    .fontProvider((familyName, encoding, size, style, color) -> new Font(simSun, size, style, color)));
        }
    }
}
