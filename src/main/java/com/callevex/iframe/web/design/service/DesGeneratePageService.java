/*
 * Generates a zip of source files for one data model. generateZip checks the model and page type
 * and builds a Thymeleaf context from variables(). It then renders every template under the common
 * directory and under the page type's directory. Each rendered text is split into its path in the
 * archive and its body before the zip is sent as a download. The engine uses a
 * StringTemplateResolver in TEXT mode, so each template's content is passed straight to process.
 * javaType maps column types to the Java type names put into the field list.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.callevex.iframe.web.base.enums.HideColumns;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.design.entity.DesDataModel;
import com.callevex.iframe.web.design.entity.DesDataModelColumn;
import com.callevex.iframe.web.design.entity.DesGeneratePage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring5.SpringTemplateEngine;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.StringTemplateResolver;

/**
 * 代码生成：用数据模型的列渲染 codegen/common 与 codegen/{页面类型目录} 下的模板，打包为zip下载。
 * 模板为 Thymeleaf 文本模板，第一行是生成文件在zip中的路径
 */
@Service
public class DesGeneratePageService {

    private static final String TEMPLATE_ROOT = "classpath*:codegen/";

    @Autowired
    private DesDataModelService dataModelService;

    private final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

    private final SpringTemplateEngine engine = new SpringTemplateEngine();

    /**
     * The string resolver treats the text handed to engine.process as the template itself, not as
     * a name to load, and TEXT mode renders it as plain text.
     */
    public DesGeneratePageService() {
        StringTemplateResolver templateResolver = new StringTemplateResolver();
        templateResolver.setTemplateMode(TemplateMode.TEXT);
        engine.setTemplateResolver(templateResolver);
    }

    public void generateZip(DesGeneratePage page, HttpServletResponse response) throws IOException {
        DesDataModel model = dataModelService.getByModelCode(page.getModelCode());
        if (model == null || model.getColumns() == null) {
            throw new BizException("模型编码不存在: " + page.getModelCode());
        }
        if (page.getGenPageType() == null) {
            throw new BizException("页面生成类型不能为空");
        }
        Context context = new Context();
        context.setVariables(variables(page, model));

        List<String> paths = new ArrayList<>();
        List<InputStream> contents = new ArrayList<>();
        List<Resource> templates = new ArrayList<>();
        // classpath*: collects matches from every classpath root; common templates are added
        // before the page-type ones.
        templates.addAll(List.of(resolver.getResources(TEMPLATE_ROOT + "common/*")));
        templates.addAll(List.of(resolver.getResources(TEMPLATE_ROOT + page.getGenPageType().getTemplateDir() + "/*")));
        for (Resource template : templates) {
            String text = engine.process(IoUtil.read(template.getInputStream(), StandardCharsets.UTF_8), context);
            // The first rendered line is the target path: "src/Foo.java\npackage x;" gives path
            // "src/Foo.java" and body "package x;", and trim drops a trailing carriage return.
            int firstLineEnd = text.indexOf('\n');
            paths.add(text.substring(0, firstLineEnd).trim());
            contents.add(new ByteArrayInputStream(text.substring(firstLineEnd + 1).getBytes(StandardCharsets.UTF_8)));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // paths and contents are parallel lists, so the i-th name in the archive gets the i-th
        // rendered body.
        ZipUtil.zip(zip, paths.toArray(new String[0]), contents.toArray(new InputStream[0]));
        CommonDownloadUtil.download(model.getModelCode() + ".zip", zip.toByteArray(), response);
    }

    private Map<String, Object> variables(DesGeneratePage page, DesDataModel model) {
        // A null extendsBaseEntity counts as false, so every column then becomes a field.
        boolean extendsBaseEntity = Boolean.TRUE.equals(page.getExtendsBaseEntity());
        List<Map<String, Object>> fields = new ArrayList<>();
        for (DesDataModelColumn column : model.getColumns()) {
            if (extendsBaseEntity && HideColumns.isHideColumn(column.getColumnCode())) {
                continue;
            }
            Map<String, Object> field = new HashMap<>();
            // The column code with its first letter lowered becomes the field name, for example
            // "UserName" gives "userName".
            field.put("name", StrUtil.lowerFirst(column.getColumnCode()));
            field.put("column", column.getDbColumn());
            field.put("label", column.getColumnName());
            field.put("type", javaType(column));
            field.put("pk", column.isPrimary());
            fields.add(field);
        }
        Map<String, Object> vars = new HashMap<>();
        vars.put("page", page);
        vars.put("model", model);
        vars.put("className", model.getModelCode());
        vars.put("varName", StrUtil.lowerFirst(model.getModelCode()));
        // A package such as "com.a.b" becomes "com/a/b", and a blank package becomes an empty
        // string.
        vars.put("packagePath", StrUtil.blankToDefault(page.getPackageName(), "").replace('.', '/'));
        // A blank front path defaults to "views", and one leading slash is removed, so "/pages"
        // becomes "pages".
        vars.put("frontPath", StrUtil.removePrefix(StrUtil.blankToDefault(page.getFrontPath(), "views"), "/"));
        vars.put("extendsBaseEntity", extendsBaseEntity);
        vars.put("fields", fields);
        // The first non-key field is the label; with fields id (key) and name the label is "name",
        // and with only key fields it falls back to "id".
        vars.put("labelField", fields.stream().filter(f -> !(boolean) f.get("pk")).map(f -> f.get("name")).findFirst().orElse("id"));
        return vars;
    }

    /**
     * Types not listed here, text columns among them, map to String.
     */
    private static String javaType(DesDataModelColumn column) {
        switch (column.getColumnType()) {
            case ID:
            case BIGINT:
            case FOREIGN_KEY:
                return "Long";
            case DOUBLE:
                return "java.math.BigDecimal";
            case DATE:
            case DATETIME:
                return "java.util.Date";
            case LOGIC_DELETE:
                return "Integer";
            default:
                return "String";
        }
    }
}
