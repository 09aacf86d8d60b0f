package com.callevex.iframe.web.base.pojo;

import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * Excel导出请求：从 api 取数据，按 fields 的顺序与标题导出
 */
@Data
public class ExportExcelRequest {

    /**
     * 取数接口地址
     */
    @NotBlank(message = "接口地址不能为空")
    private String api;

    /**
     * 导出方式：current 当前页, all 全部, selected 选中
     */
    private String mode;

    /**
     * 取数接口参数
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * 当前页(current 方式)
     */
    private PageRequest<?> pageRequest;

    /**
     * 选中行的主键(selected 方式)
     */
    private List<Long> ids;

    /**
     * 主键字段
     */
    private String keyField;

    /**
     * 导出列
     */
    @NotEmpty(message = "导出列不能为空")
    private List<ExportField> fields;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 导出列：字段与标题
     */
    @Data
    public static class ExportField {

        /**
         * Name of the data field that fills this column; a column is exported for each entry in
         * fields.
         */
        private String field;

        /**
         * Header text shown above this column in the exported sheet.
         */
        private String title;
    }
}
