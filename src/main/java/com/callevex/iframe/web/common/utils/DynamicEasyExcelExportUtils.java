/*
 * Exports a list of maps to an in-memory xlsx through Apache POI's streaming SXSSF workbook.
 * Column order comes from the head LinkedHashMap. Each row is looked up by the same field keys, so
 * a missing key leaves a blank cell. Booleans, and numbers that Excel holds exactly, are written
 * as native values; everything else is written as text. The workbook's temporary files are
 * disposed in finally.
 */
package com.callevex.iframe.web.common.utils;

import cn.hutool.core.io.IORuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 动态表头Excel导出
 */
public class DynamicEasyExcelExportUtils {

    /**
     * 导出xlsx：首行为表头，列顺序与 head 一致
     *
     * @param head 字段 -> 列标题
     * @param rows 每行 字段 -> 值
     * @return xlsx文件内容
     */
    public static byte[] exportExcelFile(LinkedHashMap<String, String> head, List<Map<String, Object>> rows) {
        // Taken once so that the header and every row use the same column index for a field.
        List<String> fields = new ArrayList<>(head.keySet());
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            Row headRow = sheet.createRow(0);
            for (int i = 0; i < fields.size(); i++) {
                headRow.createCell(i).setCellValue(head.get(fields.get(i)));
            }
            for (int r = 0; r < rows.size(); r++) {
                // Data starts at row 1 because row 0 holds the header.
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < fields.size(); i++) {
                    setCellValue(row.createCell(i), rows.get(r).get(fields.get(i)));
                }
            }
            // The byte array is read only after write has finished.
            workbook.write(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        } finally {
            // dispose deletes the temporary files SXSSF spills rows into, and it runs even when
            // write throws.
            workbook.dispose();
        }
    }

    private static void setCellValue(Cell cell, Object value) {
        // The cell is created but stays empty for a null value.
        if (value == null) {
            return;
        }
        if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Number && isExactInExcel((Number) value)) {
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            // Numbers longer than Excel keeps (15 digits), such as ids, stay text.
            cell.setCellValue(value.toString());
        }
    }

    /**
     * Doubles and floats pass as they are; other numbers need at most 15 significant digits. For
     * example, 123456789012345 (15 digits) is written as a number, but 1234567890123456 (16
     * digits) is written as text.
     */
    private static boolean isExactInExcel(Number value) {
        return value instanceof Double || value instanceof Float
                || new BigDecimal(value.toString()).precision() <= 15;
    }
}
