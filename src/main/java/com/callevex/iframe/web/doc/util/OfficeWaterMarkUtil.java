/*
 * Adds a text watermark to an Office file given by path, reading srcPath and writing a new file to
 * destPath with POI. For Excel, every sheet gets a light-grey text box at a fixed cell range, with
 * xlsx and xls handled through their own drawing APIs. For Word, only docx is accepted, and the
 * watermark goes in through the header policy. Another format is rejected before any file is
 * opened, and streams and documents close through try-with-resources.
 */
package com.callevex.iframe.web.doc.util;

import com.spire.doc.FileFormat;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFTextRun;
import org.apache.poi.xwpf.model.XWPFHeaderFooterPolicy;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Word、Excel 文档水印(Apache POI)
 */
public class OfficeWaterMarkUtil {

    private OfficeWaterMarkUtil() {
    }

    /**
     * Excel(xls/xlsx): 在每个工作表上放一个浅灰色、无边框无填充的文字框
     */
    public static void setExcelWaterMark(String srcPath, String destPath, String text) throws IOException {
        // WorkbookFactory chooses xls or xlsx from the content, and the workbook is written back
        // in that same format.
        try (InputStream in = new FileInputStream(srcPath); Workbook wb = WorkbookFactory.create(in);
             OutputStream out = new FileOutputStream(destPath)) {
            for (Sheet sheet : wb) {
                Drawing<?> drawing = sheet.createDrawingPatriarch();
                ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                // Zero-based cells: the box runs from the top-left of B3 to the top-left of K13,
                // the same on every sheet.
                anchor.setCol1(1);
                anchor.setRow1(2);
                anchor.setCol2(10);
                anchor.setRow2(12);
                // The workbook's creation helper makes an anchor of the matching type, so each
                // branch's casts agree with its drawing.
                if (drawing instanceof XSSFDrawing) {
                    XSSFTextBox box = ((XSSFDrawing) drawing).createTextbox((XSSFClientAnchor) anchor);
                    box.setNoFill(true);
                    box.setText(text);
                    // Styles the first run of the first paragraph, which holds the text that
                    // setText just placed.
                    XSSFTextRun run = box.getTextParagraphs().get(0).getTextRuns().get(0);
                    run.setFontSize(36);
                    // RGB 192,192,192 is the same light grey as GREY_25_PERCENT used in the xls
                    // branch.
                    run.setFontColor(new Color(192, 192, 192));
                } else {
                    HSSFTextbox box = ((HSSFPatriarch) drawing).createTextbox((HSSFClientAnchor) anchor);
                    box.setNoFill(true);
                    box.setLineStyle(HSSFShape.LINESTYLE_NONE);
                    // An xls text box takes styled rich text instead of text runs, so size and
                    // colour go through a new workbook font, created once per sheet.
                    Font font = wb.createFont();
                    font.setFontHeightInPoints((short) 36);
                    font.setColor(IndexedColors.GREY_25_PERCENT.getIndex());
                    HSSFRichTextString string = new HSSFRichTextString(text);
                    string.applyFont(font);
                    box.setString(string);
                }
            }
            // Written once, after every sheet has its box.
            wb.write(out);
        }
    }

    /**
     * Word: 在页眉中加入文字水印。只能写出 docx,Word 97-2003(doc)格式不支持
     */
    public static void addWordWaterMark(String srcPath, String destPath, FileFormat fileFormat, String text) throws IOException {
        // Checked before any stream is opened, so an unsupported format never creates the output
        // file.
        if (FileFormat.Docx != fileFormat) {
            throw new IOException("不支持为" + fileFormat + "格式的文档添加水印");
        }
        try (InputStream in = new FileInputStream(srcPath); XWPFDocument doc = new XWPFDocument(in);
             OutputStream out = new FileOutputStream(destPath)) {
            XWPFHeaderFooterPolicy policy = doc.getHeaderFooterPolicy();
            // A document without header/footer settings has no policy, so one is created before
            // the watermark is added.
            if (null == policy) {
                policy = doc.createHeaderFooterPolicy();
            }
            policy.createWatermark(text);
            doc.write(out);
        }
    }
}
