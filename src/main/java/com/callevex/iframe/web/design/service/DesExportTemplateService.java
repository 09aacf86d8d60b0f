/*
 * Renders Word and Excel export templates with business data and delivers the result as a direct
 * download, a zip archive, or a stored document. A template record points to a stored template
 * file and holds a JSON array of data sources; SQL sources are run against the injected DataSource
 * with the record's primary key, and their rows become maps bound under '<code>List',
 * '<code>ColumnList' and '<code>Map', with file_id and image_id columns turned into embedded
 * attachments and pictures. Approval comments from the Camunda process whose business key equals
 * the primary key are added under 'workFlowData'. Word templates are rendered by poi-tl's
 * XWPFTemplate with loop policies registered on a ConfigureBuilder, and Excel templates by Easypoi
 * from a temporary copy of the template file. Batch variants repeat this per record into a
 * temporary folder, zip the folder and stream the zip, and one family of overloads takes
 * caller-built data instead of SQL and can convert the Word result to PDF.
 */
package com.callevex.iframe.web.design.service;

import cn.afterturn.easypoi.entity.ImageEntity;
import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.db.Db;
import cn.hutool.db.DbUtil;
import cn.hutool.db.Entity;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.config.ConfigureBuilder;
import com.deepoove.poi.data.AttachmentType;
import com.deepoove.poi.data.Attachments;
import com.deepoove.poi.data.Pictures;
import com.deepoove.poi.plugin.table.LoopColumnTableRenderPolicy;
import com.deepoove.poi.plugin.table.LoopRowTableRenderPolicy;
import com.deepoove.poi.policy.AttachmentRenderPolicy;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.CommonDownloadUtil;
import com.callevex.iframe.web.design.entity.DesExportTemplate;
import com.callevex.iframe.web.design.entity.DesFormModel;
import com.callevex.iframe.web.design.mapper.DesExportTemplateMapper;
import com.callevex.iframe.web.design.util.WordToPdf;
import com.callevex.iframe.web.design.vo.FlowProcessCommentVo;
import com.callevex.iframe.web.design.vo.FlowTaskAttachmentVo;
import com.callevex.iframe.web.doc.service.DocumentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Workbook;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.task.Comment;
import org.dromara.x.file.storage.core.FileInfo;
import org.dromara.x.file.storage.core.FileStorageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
* <p>
* 表单导出 模板——service层
* </p>
*/
@Service
@CacheConfig(cacheNames = DesExportTemplateService.CACHE_NAME)
public class DesExportTemplateService extends MPJBaseServiceImpl<DesExportTemplateMapper, DesExportTemplate> {

    public static final String CACHE_NAME = "DesExportTemplate";

    /**
     * Resolves stored file ids to FileInfo records, bundles a business record's attachments into a
     * zip, and uploads generated files in generateExportFileByTemplateCode.
     */
    @Autowired
    DocumentService documentService;

    /**
     * Maps a form code to its form model, whose templateId selects the template used by the
     * form-based exports.
     */
    @Autowired
    DesFormModelService desFormModelService;

    /**
     * Fetches the raw bytes of templates, attachments and images for the FileInfo records that
     * documentService resolves.
     */
    @Autowired
    private FileStorageService fileStorageService;

    /**
     * Camunda history queries: finds the process instance started for a business record and lists
     * that process's historic tasks.
     */
    @Autowired
    private HistoryService historyService;

    /**
     * Supplies the process comments and the per-task attachments that make up the approval trail.
     */
    @Autowired
    private TaskService taskService;

    /**
     * JDBC source behind every SQL data source and previewSql; each use wraps it in a fresh Hutool
     * Db. Inside the data-source loops a JSONObject variable of the same name shadows it, so Db
     * instances are always created before those loops start.
     */
    @Autowired
    DataSource dataSource;

    /**
     * Pages templates for the list view. childrenValues, when non-null and non-empty, limits
     * modelGroup to those values; searchKey, when non-empty, matches code or name with LIKE inside
     * one parenthesised AND group, so the OR cannot widen past the group filter. With neither
     * filter every template is paged. Results come newest first by descending templateId.
     */
    public PageRequest pageExportTemplate(PageRequest pageRequest, String searchKey, List<String> childrenValues) {
        PageRequest page = baseMapper.selectPage(pageRequest, new QueryWrapper<DesExportTemplate>().lambda()
            .in(CollUtil.isNotEmpty(childrenValues), DesExportTemplate::getModelGroup, childrenValues)
            .and(StrUtil.isNotEmpty(searchKey), wrapper -> wrapper.like(DesExportTemplate::getTemplateCode, searchKey).or().like(DesExportTemplate::getTemplateName, searchKey)
            ).orderByDesc(DesExportTemplate::getTemplateId));
        return page;
    }

    /**
     * Name uniqueness check for saving. A new template (null id) clashes with any row of the same
     * name; an edited template excludes its own row by id, so saving it unchanged is not a clash.
     * Example: table row {id 1, name 'A'}; entity {id 1, 'A'} gives false, entity {id null, 'A'}
     * gives true, entity {id 2, 'A'} gives true.
     */
    public boolean hasRepeat(DesExportTemplate entity) {
        return baseMapper.exists(new LambdaQueryWrapper<DesExportTemplate>()
                .eq(DesExportTemplate::getTemplateName, entity.getTemplateName())
                // id不等于主键ID
                .ne(entity.getTemplateId() != null, DesExportTemplate::getTemplateId, entity.getTemplateId()));
    }

    /**
     * Looks up a template by its code through selectOne, which yields null when no row matches and
     * throws when several do, so codes must be unique. The export methods dereference the result
     * straight away, so they need a code that exists.
     */
    public DesExportTemplate getByTemplateCode(String templateCode) {
        return baseMapper.selectOne(new QueryWrapper<DesExportTemplate>().lambda().eq(DesExportTemplate::getTemplateCode, templateCode));
    }

    /**
     * Plain primary-key lookup; an unknown id returns null, which the form-based exports then
     * dereference.
     */
    public DesExportTemplate getByTemplateId(Long templateId) {
        return getById(templateId);
    }

    /**
     * Deletes one template by id and then clears the entire DesExportTemplate cache, not only the
     * entry for this id.
     */
    @CacheEvict(allEntries = true)
    public void removeByTemplateId(Long id) {
        baseMapper.deleteById(id);
    }


    public boolean isRepeat(DesExportTemplate entity) {
        return baseMapper.exists(new LambdaQueryWrapper<DesExportTemplate>()
                .eq(DesExportTemplate::getTemplateName, entity.getTemplateName())
                .or()
                .eq(entity.getTemplateId() != null, DesExportTemplate::getTemplateId, entity.getTemplateId()));
    }

    /**
     * Exports one business record as a zip. The form model found by formCode names the template;
     * it is rendered with data for primaryKey into a temporary folder that also receives the
     * record's attachment zip, and the folder is zipped and streamed. fileName sets the folder
     * prefix and, when non-empty, the rendered document's name with the template's extension kept.
     * Any Exception, including the BizExceptions raised inside, reaches the caller wrapped in a
     * BizException.
     */
    public void exportTemplate(Long primaryKey, String formCode, String fileName, HttpServletResponse resp) {
        try {
            // Deletes a zip left in the system temp directory under this export name before a new
            // export of the same name starts.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            // createTempDirectory adds a random suffix to the fileName prefix, so two exports with
            // the same name get separate working folders.
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            // 数据源处理结果
            Map<String, Object> dataSourceResultMap = new HashMap<>();
            // Form code to form model to template record; an unknown form code or a model without
            // a template fails on these dereferences and ends in the outer catch.
            DesFormModel desFormModel = desFormModelService.getByFormCode(formCode);
            DesExportTemplate desExportTemplate = getByTemplateId(desFormModel.getTemplateId());
            // The template file record supplies the extension, the original name and the storage
            // location used to download the bytes.
            FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
            // Renames the in-memory FileInfo only: fileName 'Q1' with ext 'docx' gives 'Q1.docx',
            // which names the rendered file, the Excel temp copy and the Content-Disposition
            // header.
            if (StrUtil.isNotEmpty(fileName)) {
                String str = fileName + "." + fileInfo.getExt();
                fileInfo.setOriginalFilename(str);
            }
            // The whole template is held in memory and its stream is consumed once, by whichever
            // renderer matches the template type.
            InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
            // FileNameUtil.getName drops any directory part of the original name, so the rendered
            // document lands directly inside tempFolder.
            File file = FileUtil.file(tempFolder + File.separator + FileNameUtil.getName(fileInfo.getOriginalFilename()));

            //获取业务附件并处理
            File doczip =  documentService.exportDocFileZipByBizId(primaryKey);
            if(ObjUtil.isNotNull(doczip)){
                File target = new File(tempFolder, doczip.getName());
                // REPLACE_EXISTING lets the move overwrite a file of the same name already in
                // tempFolder instead of throwing.
                Files.move(doczip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            // The rendered document goes to a file in tempFolder, not to the response; the
            // response body is the zip sent at the very end.
            OutputStream outputStream = new FileOutputStream(file);
            // One row policy and one column policy instance are shared by every '<code>List' and
            // '<code>ColumnList' tag bound in the loop below.
            LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
            // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
            LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
            // 生成一个配置器
            ConfigureBuilder builder = Configure.newBuilder();
            // Disables Spring EL so poi-tl evaluates template tags with its default expression
            // handling.
            builder.useSpringEL(false);
            // Only set for Excel templates, where Easypoi needs a real file path; they stay null
            // for Word.
            Path tempDir = null;
            Path tempFile = null;
            //工作流相关信息处理
            Map<String, Object> workFlowMap = new HashMap<>();
            String procInstId = null;
            // The process is found by business key equal to the record id as text. singleResult
            // gives null when the record never entered a workflow and throws when several
            // instances share the key.
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
            if(historicProcessInstance != null) {
                // Takes the root instance id so the comments collected belong to the top-level
                // process even when the matched instance sits below it.
                procInstId = historicProcessInstance.getRootProcessInstanceId();
            }
            // Without a process instance the workflow map stays empty but is still bound below.
            if(procInstId != null) {
                // Comments come back sorted by approval time and are stored under keys counting
                // from '1', so three comments give '1', '2' and '3' in time order.
                List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                for (Integer i = 0; i < commentList.size(); i++) {
                    workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                }
            }
            // Bound even when empty, so templates that reference workFlowData find a map instead
            // of a missing value.
            dataSourceResultMap.put("workFlowData",workFlowMap);
            //数据源数据处理
            List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
            // Created before the loop on purpose of scope: inside the loop the name dataSource is
            // the JSONObject item, so this line is the last place the injected DataSource field is
            // visible.
            Db db = DbUtil.use(dataSource);
            // Each item describes one data source with type, name, code and, for SQL items, a
            // config object holding the sql text.
            for (JSONObject dataSource : dataSourceList) {
                // SQL items are queried with the record's key and their rows bound under names
                // built from the item's code.
                if ("SQL".equals(dataSource.get("type"))) {
                    // config is serialised and reparsed so it can be read as a JSONObject whatever
                    // type fastjson produced; a missing sql entry throws here and the export ends
                    // in the outer catch.
                    String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                    // The key is written into the SQL text at every '#{primaryKey}': 'select *
                    // from t where id = #{primaryKey}' with key 42 becomes 'select * from t where
                    // id = 42'.
                    String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                    // This catch covers only SQLException from the query; conversion errors below
                    // pass through to the outer catch.
                    try {
                        // The row count picks one of three binding shapes below: none, exactly
                        // one, or several.
                        List<Entity> sqlResultList = db.query(replaceSql);
                        // Zero rows still bind an empty list and an empty map, so loop tables
                        // render with no rows and map tags resolve instead of being left
                        // unresolved.
                        if (sqlResultList.size() == 0) {
                            Map<String, Object> singleEntityMap = new HashMap<>();
                            List<Map<String, Object>> singleMapList = new ArrayList<>();
                            // 绑定模板和数据
                            builder.bind(dataSource.getString("code") + "List", policy);
                            // Naming rule for code 'order': 'orderList' feeds a row loop,
                            // 'orderColumnList' a column loop, and 'orderMap' holds the single-row
                            // fields.
                            dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                            // The same empty list object backs both the row and the column tag.
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                            // An empty map under '<code>Map' keeps nested tags such as field
                            // lookups from failing on a missing value.
                            dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                        }
                        // Exactly one row is the only case that fills '<code>Map' with data and
                        // embeds a file_id attachment.
                        if (sqlResultList.size() == 1) {
                            // The single row is flattened into a plain map so templates can
                            // address columns by name.
                            Entity entity = sqlResultList.get(0);
                            Map<String, Object> singleEntityMap = new HashMap<>();
                            List<Map<String, Object>> singleMapList = new ArrayList<>();
                            // Keys are the column names Hutool's Entity reports, so template tags
                            // must use the same spelling as the SQL result columns.
                            entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                            // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                            if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                // The column value is read through its text form; a non-numeric
                                // value throws NumberFormatException and ends the export.
                                Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                // The id is resolved through documentService so the stored file's
                                // name and location are known before download.
                                FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                // Extension is the text after the last dot: 'plan.v2.docx' gives
                                // 'docx'; a name without a dot gives the whole name, which matches
                                // neither type below.
                                String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                // The attachment is downloaded fully into memory before it is
                                // handed to poi-tl.
                                InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                // 附件使用AttachmentRenderPolicy渲染
                                builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                // Only docx and xlsx produce an attachment value; the policy bound
                                // just above stays registered with no value for other types.
                                if ("docx".equals(fileType)) {
                                    dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                } else if ("xlsx".equals(fileType)) {
                                    dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                }
                            }
                            //字段名以image_id开头时，其值为图片文件Id
                            for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                // Prefix match, so 'image_id' and 'image_id_sign' both qualify;
                                // the id stays under its key and the picture goes under key plus
                                // 'Image', e.g. image_id_sign gives image_id_signImage.
                                if (key.startsWith("image_id")) {
                                    FileInfo imageInfo = null;
                                    // Null or empty values skip the lookup, and this method then
                                    // adds no picture entry for that column.
                                    if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                        // The column text must parse as a Long; anything else
                                        // throws and ends the export.
                                        imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                    }
                                    // A null FileInfo from the lookup is treated like a missing
                                    // image.
                                    if (imageInfo != null) {
                                        // The image is downloaded once and reused for whichever
                                        // template type applies.
                                        byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                        // An empty download adds nothing, so the '<key>Image' tag
                                        // keeps no value.
                                        if (imageBytes != null && imageBytes.length > 0) {
                                            //word模式
                                            if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                // Word pictures are fixed at 120 by 80 here, with no
                                                // per-image size override.
                                                singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                //excel模式
                                                //配置定义模板
                                                ImageEntity imageEntity = new ImageEntity();
                                                // Easypoi takes the raw bytes plus a size, matching
                                                // the 120 by 80 used for Word.
                                                imageEntity.setData(imageBytes);
                                                imageEntity.setWidth(120);
                                                imageEntity.setHeight(80);
                                                // Any template type other than Word or Excel leaves
                                                // the '<key>Image' entry out.
                                                singleEntityMap.put(key + "Image", imageEntity);
                                            }
                                        }
                                    }
                                }
                            }
                            // The single row map is shared by the list, column list and map
                            // bindings, so pictures added above are visible through all three.
                            singleMapList.add(singleEntityMap);
                            // Binding the list key again after the attachment handling keeps it
                            // registered; repeated binds of one name simply register the same
                            // policy.
                            builder.bind(dataSource.getString("code") + "List", policy);
                            dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                            dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                        }
                        // Several rows: each row gets the image_id handling, but no file_id
                        // attachment and no '<code>Map' entry, so map tags resolve only when the
                        // query returns exactly one row.
                        if (sqlResultList.size() > 1) {
                            // Rows are converted in query order, so loop output follows the SQL
                            // ORDER BY.
                            List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                .map(entity -> {
                                    Map<String, Object> singleEntityMap = new HashMap<>();
                                    // Each row gets its own map; column values are copied, not
                                    // wrapped.
                                    entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                    //字段名以image_id开头时，其值为图片文件Id
                                    for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                        if (key.startsWith("image_id")) {
                                            FileInfo imageInfo = null;
                                            if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                            }
                                            if (imageInfo != null) {
                                                byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                if (imageBytes != null && imageBytes.length > 0) {
                                                    //word模式
                                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                        InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                        singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                        //excel模式
                                                        //配置定义模板
                                                        ImageEntity imageEntity = new ImageEntity();
                                                        imageEntity.setData(imageBytes);
                                                        imageEntity.setWidth(120);
                                                        imageEntity.setHeight(80);
                                                        singleEntityMap.put(key + "Image", imageEntity);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The mapped row becomes one element of '<code>List' and
                                    // '<code>ColumnList'.
                                    return singleEntityMap;
                                })
                                .collect(Collectors.toList());
                            // Both loop tags receive the same list object, so row and column
                            // tables show the same records.
                            builder.bind(dataSource.getString("code") + "List", policy);
                            dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                        }
                    } catch (SQLException e) {
                        // The message carries the data source's name and the driver message, so a
                        // failing query can be traced to its configuration entry.
                        throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                    }
                } else if ("JavaBean".equals(dataSource.get("type"))) {

                }
            }

            // Built after every source is processed so all bind calls above are part of the
            // configuration.
            Configure config = builder.build();
            // Assigned only on the Word path.
            XWPFTemplate compile = null;
            try {
                // reset drops headers and buffered output set earlier on this response before the
                // download headers go on.
                resp.reset();
                resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
                // The file name is URL-encoded for the header: 'Q1.docx' passes unchanged, Chinese
                // characters become percent escapes.
                resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileInfo.getOriginalFilename(),
                        StandardCharsets.UTF_8.name()));
                // Generic binary type, since the body may be a Word document or a zip.
                resp.setContentType("application/octet-stream");
                // The template type decides the renderer; values other than Word and Excel render
                // nothing and leave the output file empty.
                if ("Word".equals(desExportTemplate.getTemplateType())) {
                    // Compiles the template with the bound policies and renders the whole data map
                    // in one pass.
                    compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                    compile.write(outputStream);
                    compile.close();
                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                    // Easypoi loads templates from a path, so the bytes are first copied into a
                    // new temporary directory.
                    tempDir = Files.createTempDirectory("tempDir");
                    // The copy keeps the template's name, so Easypoi sees the same extension as
                    // the stored file.
                    tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                    // Files.copy fails if the target exists, which the fresh directory from the
                    // previous step rules out.
                    Files.copy(inputStream, tempFile);
                    // Built from the copied file's path; the poi-tl policies on builder play no
                    // part in Excel rendering.
                    TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                    // 调用exportExcel方法来添加数据
                    Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                    // The workbook is written into the same temp-folder file the Word branch would
                    // use.
                    workbook.write(outputStream);
                    workbook.close();
                }
                // The file is deleted before its directory because Files.delete refuses non-empty
                // directories.
                if ("Excel".equals(desExportTemplate.getTemplateType())) {
                    Files.delete(tempFile);
                    Files.delete(tempDir);
                }
            } catch (Exception e) {
                // 关闭输出流
                outputStream.flush();
                outputStream.close();
                throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
            } finally {
                // 确保输出流一定会关闭
                outputStream.flush();
                outputStream.close();
            }
            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // Hutool writes the archive next to the folder, named after it with '.zip', and the
            // folder is then deleted.
            File zip = ZipUtil.zip(tempFolder);
            FileUtil.del(tempFolder);
            // The zip is streamed on the same response whose headers were set above.
            CommonDownloadUtil.download(zip, resp);

        } catch (Exception e) {
            // Rewraps any Exception from the steps above so callers receive a BizException with
            // the original as cause.
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Exports one record straight to the response without a zip. The template is chosen by
     * templateCode and SQL data sources get the key written into their text. Unlike
     * exportTemplate, an image_id column without a stored file still gets an empty picture under
     * '<key>Image', for one row and for many. The download is named '导出数据' plus the template's
     * original file name.
     */
    public void exportTemplateByTemplateCode(Long primaryKey, String templateCode, HttpServletResponse resp) {
        // 数据源处理结果
        Map<String, Object> dataSourceResultMap = new HashMap<>();
        // An unknown code gives null, which fails on the next line.
        DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
        // The stored template file supplies the name used in the download header and for the Excel
        // temp copy.
        FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
        // Template bytes are read into memory; the stream is consumed by one render.
        InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
        // Shared by every '<code>List' tag bound in this export.
        LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
        // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
        LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
        // 生成一个配置器
        ConfigureBuilder builder = Configure.newBuilder();
        // Spring EL stays off, as in the other exports, so tags use poi-tl's default expressions.
        builder.useSpringEL(false);
        Path tempDir = null;
        Path tempFile = null;
        //工作流相关信息处理
        Map<String, Object> workFlowMap = new HashMap<>();
        String procInstId = null;
        // Same workflow lookup as the zip exports: business key equals the record id as text.
        HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
        if(historicProcessInstance != null) {
            procInstId = historicProcessInstance.getRootProcessInstanceId();
        }
        // Without a process instance, workflowData is bound as an empty map.
        if(procInstId != null) {
            List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
            for (Integer i = 0; i < commentList.size(); i++) {
                workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
            }
        }
        // workFlowData is added before data sources, so a data source whose code produced the same
        // key could not overwrite it; codes produce keys ending in List, ColumnList, Map or
        // Attachment.
        dataSourceResultMap.put("workFlowData",workFlowMap);
        //数据源数据处理
        List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
        // Created before the loop, where the name dataSource switches to the JSONObject item.
        Db db = DbUtil.use(dataSource);
        for (JSONObject dataSource : dataSourceList) {
            // Only SQL items contribute data in this method.
            if ("SQL".equals(dataSource.get("type"))) {
                // The sql text is read from the item's config object; a missing value throws and
                // escapes this method.
                String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                // Text substitution of the key, unlike exportZipByTemplateCode, which binds the
                // key as a JDBC parameter through queryByPrimaryKey.
                String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                try {
                    // SQLException here becomes a BizException naming the data source; other
                    // failures propagate as they are.
                    List<Entity> sqlResultList = db.query(replaceSql);
                    // An empty result still binds empty list and map values so every tag of this
                    // source has a value.
                    if (sqlResultList.size() == 0) {
                        Map<String, Object> singleEntityMap = new HashMap<>();
                        List<Map<String, Object>> singleMapList = new ArrayList<>();
                        // 绑定模板和数据
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                        dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                    }
                    // One row: fields, an optional file_id attachment and pictures all go into a
                    // single map bound three ways.
                    if (sqlResultList.size() == 1) {
                        Entity entity = sqlResultList.get(0);
                        Map<String, Object> singleEntityMap = new HashMap<>();
                        List<Map<String, Object>> singleMapList = new ArrayList<>();
                        // Column names become map keys exactly as Hutool reports them.
                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                        // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                        if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                            // file_id must hold a numeric id; text that is not a Long throws.
                            Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                            FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                            // Example: 'budget.xlsx' gives 'xlsx', embedded as an Excel
                            // attachment.
                            String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                            // Attachment bytes are loaded fully before poi-tl embeds them.
                            InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                            // 附件使用AttachmentRenderPolicy渲染
                            builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                            if ("docx".equals(fileType)) {
                                // '<code>Attachment' is the tag name the template must use for the
                                // embedded file.
                                dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                            } else if ("xlsx".equals(fileType)) {
                                dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                            }
                        }
                        //字段名以image_id开头时，其值为图片文件Id
                        for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                            // image_id-prefixed columns hold stored file ids; the picture is added
                            // beside them under key plus 'Image'.
                            if (key.startsWith("image_id")) {
                                FileInfo imageInfo = null;
                                // Null or empty ids skip the lookup and fall through to the
                                // empty-picture branch below.
                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                }
                                // A resolved file whose download is empty adds nothing, while a
                                // missing file gets the empty picture in the else branch.
                                if (imageInfo != null) {
                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                    if (imageBytes != null && imageBytes.length > 0) {
                                        //word模式
                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                            // Each picture reads from its own stream over the
                                            // downloaded bytes.
                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                            // Word pictures use a fixed 120 by 80 size.
                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                            //excel模式
                                            //配置定义模板
                                            ImageEntity imageEntity = new ImageEntity();
                                            imageEntity.setData(imageBytes);
                                            imageEntity.setWidth(120);
                                            imageEntity.setHeight(80);
                                            singleEntityMap.put(key + "Image", imageEntity);
                                        }
                                    }
                                } else {
                                    //image_id为空时放入空图片
                                    //word模式
                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                        // Word receives a zero-byte picture so the '<key>Image'
                                        // tag has a value when the record has no image.
                                        singleEntityMap.put(key + "Image", Pictures.ofBytes(new byte[0]).create());
                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                        //excel模式
                                        //配置定义模板
                                        ImageEntity imageEntity = new ImageEntity();
                                        // Excel receives an ImageEntity with empty data at the
                                        // usual 120 by 80 size.
                                        imageEntity.setData(new byte[0]);
                                        imageEntity.setWidth(120);
                                        imageEntity.setHeight(80);
                                        singleEntityMap.put(key + "Image", imageEntity);
                                    }
                                }
                            }
                        }
                        // The enriched row map backs the list, column and map tags alike.
                        singleMapList.add(singleEntityMap);
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                        dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                    }
                    // Several rows: each row is enriched the same way, including empty pictures,
                    // but no '<code>Map' or attachment entry is produced.
                    if (sqlResultList.size() > 1) {
                        // Row order follows the query result.
                        List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                            .map(entity -> {
                                // A new map per row keeps pictures of one row from leaking into
                                // another.
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                // Copies every column of the row into its map.
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }else{
                                            //image_id为空时放入空图片
                                            if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                singleEntityMap.put(key + "Image", Pictures.ofBytes(new byte[0]).create());
                                            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                //excel模式
                                                //配置定义模板
                                                ImageEntity imageEntity = new ImageEntity();
                                                imageEntity.setData(new byte[0]);
                                                imageEntity.setWidth(120);
                                                imageEntity.setHeight(80);
                                                singleEntityMap.put(key + "Image", imageEntity);
                                            }
                                        }
                                    }
                                }
                                // This row map becomes one element of the bound list.
                                return singleEntityMap;
                            })
                            .collect(Collectors.toList());
                        // Row and column loop tags share the same list.
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                    }
                } catch (SQLException e) {
                    // The failing data source's name goes into the message.
                    throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                }
            } else if ("JavaBean".equals(dataSource.get("type"))) {

            }
        }

        // All binds are registered by now; the configuration is only read by the Word path.
        Configure config = builder.build();
        XWPFTemplate compile = null;
        try {
            // Clears anything written to the response earlier so only the document follows.
            resp.reset();
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
            // '导出数据' is prefixed to the template's name: 'report.xlsx' is sent as
            // '导出数据report.xlsx', URL-encoded.
            resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("导出数据" + fileInfo.getOriginalFilename(),
                    StandardCharsets.UTF_8.name()));
            resp.setContentType("application/octet-stream");
            // Only Word and Excel types write a body; other types send headers and an empty body.
            if ("Word".equals(desExportTemplate.getTemplateType())) {
                // Renders the whole data map in one pass with the policies bound above.
                compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                // Word output is written straight to the servlet stream; nothing is buffered on
                // disk.
                compile.write(resp.getOutputStream());
                compile.close();
            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                // Excel needs a template file on disk, so a temporary directory is created for the
                // copy.
                tempDir = Files.createTempDirectory("tempDir");
                tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                // The copy keeps the stored name, so its extension matches the template.
                Files.copy(inputStream, tempFile);
                TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                // 调用exportExcel方法来添加数据
                Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                // The filled workbook is written directly to the response.
                workbook.write(resp.getOutputStream());
                workbook.close();
            }
            // Flushing and closing after either branch ends the response once the document is
            // complete.
            resp.getOutputStream().flush();
            resp.getOutputStream().close();
            // The file is removed before its directory, which must be empty to delete.
            if ("Excel".equals(desExportTemplate.getTemplateType())) {
                Files.delete(tempFile);
                Files.delete(tempDir);
            }
        } catch (Exception e) {
            // Failures in header setting, rendering or writing reach the caller as BizException
            // with the original as cause.
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Exports several records, each with its own template, as one zip. Every list entry must carry
     * 'templateCode' and 'primaryKey', since toString is called on both. Files are named '导出模板'
     * plus the 1-based position plus the template name, so the first entry with 'a.docx' becomes
     * '导出模板1a.docx' and entries sharing a template do not collide. SQL runs with the key bound as
     * a parameter, and attachment zips are not added. The method runs in a transaction that rolls
     * back on any Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public void exportZipByTemplateCode(List<Map<String, Object>> list, String fileName, HttpServletResponse response) throws IOException{
        // The whole batch shares this try, so one failing entry aborts the export before anything
        // is sent.
        try {
            // Clears an old zip with this export's name from the system temp directory.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            // One working folder for the whole batch; the random suffix keeps parallel exports
            // apart.
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            // Entries are processed in list order, and the index feeds the file name prefix.
            for (int index = 0; index < list.size(); index++) {
                // Each entry is a plain map; missing keys throw on toString below.
                Map<String,Object> map = list.get(index);
                // The template code selects the template for this entry only.
                String templateCode = map.get("templateCode").toString();
                // The key stays text; queryByPrimaryKey turns it into a Long when it parses as
                // one.
                String primaryKey = map.get("primaryKey").toString();
                // Looked up per entry because entries may name different templates.
                DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
                // The template's file record gives its name and storage location.
                FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
                // Bytes are fetched per entry even when entries share a template, because each
                // render consumes its stream.
                InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
                // Example: index 2 with template 'plan.docx' gives '导出模板3plan.docx'.
                File file = FileUtil.file(tempFolder + File.separator + "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                // Each entry's output file is opened before rendering and closed in the finally
                // block below.
                OutputStream outputStream = new FileOutputStream(file);
                // 数据源处理结果
                Map<String, Object> dataSourceResultMap = new HashMap<>();
                // Fresh policies and builder per entry, so binds from one template do not carry
                // into the next.
                LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
                // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
                LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
                // 生成一个配置器
                ConfigureBuilder builder = Configure.newBuilder();
                // Spring EL disabled for this entry's configuration.
                builder.useSpringEL(false);
                Path tempDir = null;
                Path tempFile = null;
                //工作流相关信息处理
                Map<String, Object> workFlowMap = new HashMap<>();
                String procInstId = null;
                // primaryKey is already a String here, so toString returns it unchanged.
                HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
                if(historicProcessInstance != null) {
                    procInstId = historicProcessInstance.getRootProcessInstanceId();
                }
                if(procInstId != null) {
                    List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                    for (Integer i = 0; i < commentList.size(); i++) {
                        workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                    }
                }
                // Each entry gets its own workflow map, bound before its data sources.
                dataSourceResultMap.put("workFlowData", workFlowMap);
                //数据源数据处理
                List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
                // A new Db wrapper per entry, created before the loop where dataSource becomes the
                // JSONObject item.
                Db db = DbUtil.use(dataSource);
                // Items of other types than SQL add nothing to this entry's data.
                for (JSONObject dataSource : dataSourceList) {
                    // type is compared exactly, so 'sql' in lower case would not match.
                    if ("SQL".equals(dataSource.get("type"))) {
                        // Only the raw sql text is read; the key is bound by queryByPrimaryKey
                        // below.
                        String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();

                        try {
                            // Each '#{primaryKey}' becomes a '?' bound to the same value, instead
                            // of text substitution as in the single-record exports.
                            List<Entity> sqlResultList = queryByPrimaryKey(db, stringSql, primaryKey);
                            // Zero rows bind empty list and map values for this source's tags.
                            if (sqlResultList.size() == 0) {
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // 绑定模板和数据
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // One row is the only case that also fills '<code>Map' and handles
                            // file_id attachments.
                            if (sqlResultList.size() == 1) {
                                Entity entity = sqlResultList.get(0);
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // Column names become map keys as reported by Hutool's Entity.
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                                if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                    // file_id must be numeric; non-numeric text throws and aborts
                                    // the batch.
                                    Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                    FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                    // The extension after the last dot chooses DOCX or XLSX
                                    // embedding; other extensions add no value.
                                    String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                    InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                    // 附件使用AttachmentRenderPolicy渲染
                                    builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                    if ("docx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                    } else if ("xlsx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                    }
                                }
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                    // image_id columns gain a '<key>Image' picture; in this method
                                    // a null or empty id adds none.
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        // The id value must parse as a Long when present.
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        // A missing FileInfo leaves the picture out.
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            // Empty downloads add no picture entry.
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The single row map is bound under list, column list and map
                                // names.
                                singleMapList.add(singleEntityMap);
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // Several rows: pictures per row, but no attachment and no '<code>Map'
                            // entry.
                            if (sqlResultList.size() > 1) {
                                // Each row becomes its own map in query order.
                                List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                    .map(entity -> {
                                        Map<String, Object> singleEntityMap = new HashMap<>();
                                        // Copies all columns of one row into its map.
                                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                        //字段名以image_id开头时，其值为图片文件Id
                                        for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                            if (key.startsWith("image_id")) {
                                                FileInfo imageInfo = null;
                                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                                }
                                                if (imageInfo != null) {
                                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                    if (imageBytes != null && imageBytes.length > 0) {
                                                        //word模式
                                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                            //excel模式
                                                            //配置定义模板
                                                            ImageEntity imageEntity = new ImageEntity();
                                                            imageEntity.setData(imageBytes);
                                                            imageEntity.setWidth(120);
                                                            imageEntity.setHeight(80);
                                                            singleEntityMap.put(key + "Image", imageEntity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The enriched row joins the list bound below.
                                        return singleEntityMap;
                                    })
                                    .collect(Collectors.toList());
                                // Row and column loops share one list object.
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                            }
                        } catch (SQLException e) {
                            // The data source's name identifies which query failed.
                            throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                        }
                    } else if ("JavaBean".equals(dataSource.get("type"))) {

                    }
                }

                // Configuration is built once all sources for this entry are bound.
                Configure config = builder.build();
                XWPFTemplate compile = null;
                try {
                    // No response headers are set per file; the response is written once, by the
                    // zip download.
                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                        compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                        compile.write(outputStream);
                        compile.close();
                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        // Excel templates are copied to a temporary file because Easypoi loads
                        // from a path.
                        tempDir = Files.createTempDirectory("tempDir");
                        tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                        Files.copy(inputStream, tempFile);
                        // Easypoi parameters from the copied path; poi-tl binds are not used.
                        TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                        // 调用exportExcel方法来添加数据
                        Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                        // The workbook is written into this entry's file in tempFolder.
                        workbook.write(outputStream);
                        workbook.close();
                    }
                    // The temp file is deleted before its directory, since only empty directories
                    // can be deleted.
                    if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        Files.delete(tempFile);
                        Files.delete(tempDir);
                    }
                } catch (Exception e) {
                    // 关闭输出流
                    outputStream.flush();
                    outputStream.close();
                    throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
                } finally {
                    // 确保输出流一定会关闭
                    outputStream.flush();
                    outputStream.close();
                }
            }

            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // Built after the loop, so the archive contains one file per entry in tempFolder.
            File zip = ZipUtil.zip(tempFolder);
            // The working folder is removed once the zip exists beside it.
            FileUtil.del(tempFolder);
            // The response receives the zip as the only download of this call.
            CommonDownloadUtil.download(zip, response);
        } catch (Exception e) {
            // Wraps any Exception from the batch in a BizException with the original as cause.
            throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
        }

    }

    /**
     * Keeps the template's own file name for the download by passing a null fileName.
     */
    public void exportTemplateByDataSource(Map<String, Object> dataMap, String templateCode, Boolean pdfMode, HttpServletResponse resp) {
        exportTemplateByDataSource(dataMap, templateCode, pdfMode, null, resp);
    }

    /**
     * Renders a template from caller-built data instead of SQL and streams the result, Word,
     * Excel, or Word converted to PDF, to the response. Each dataMap entry becomes bindings named
     * after its key: a List is turned into row maps by reading each element's declared fields, a
     * Map is used as it stands, and any other object is read like a bean. Image fields replace
     * their own value with a picture rather than adding '<key>Image'. pdfMode is unboxed and must
     * not be null, and a non-empty fileName replaces the template name in the download header.
     */
    public void exportTemplateByDataSource(Map<String, Object> dataMap, String templateCode, Boolean pdfMode, String fileName, HttpServletResponse resp) {
        // 数据源处理结果
        Map<String, Object> dataSourceResultMap = new HashMap<>();
        // The template code must exist; a null result fails on the next line outside any try.
        DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
        // Template file record for naming and download.
        FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
        // Template bytes in memory, consumed once by the chosen renderer.
        InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
        LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
        // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
        LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
        // 生成一个配置器
        ConfigureBuilder builder = Configure.newBuilder();
        // Spring EL off so tag expressions are evaluated by poi-tl's default handling.
        builder.useSpringEL(false);
        Path tempDir = null;
        Path tempFile = null;
        //数据源数据处理
        try {
            // Example: key 'items' with a list of three beans yields 'itemsList' and
            // 'itemsColumnList' of three maps; a map or bean value yields those plus 'itemsMap'.
            for (String key : dataMap.keySet()) {
                // Values may be a List, a Map or any other object; the branch below depends on the
                // runtime type.
                Object object = dataMap.get(key);
                // Lists are checked first, so a value implementing both List and Map is treated as
                // a list.
                if (object instanceof List) {
                    //值为列表时，通过反射读取每一项的字段
                    List list = (List) object;
                    // Unchecked cast: each element is reflected into a map regardless of its
                    // declared type.
                    List<Map<String, Object>> multipleMapList = (List<Map<String, Object>>) list.stream().map(obj -> {
                        Map<String, Object> singleEntityMap = new HashMap<>();
                        // getDeclaredFields covers fields declared on the element's own class,
                        // including static ones, but not inherited fields.
                        Class<?> clazz = obj.getClass();
                        Field[] fields = clazz.getDeclaredFields();

                        // Every declared field becomes one map entry keyed by the Java field name.
                        for (Field field : fields) {
                            // Lets private fields be read through reflection.
                            field.setAccessible(true);
                            try {
                                // Keys are Java field names, so a field must literally be named
                                // with the image_id or image_bytes prefix to be turned into a
                                // picture.
                                singleEntityMap.put(field.getName(), field.get(obj));
                            } catch (IllegalAccessException e) {
                                // The per-element failure is rethrown as a BizException that the
                                // outer catch wraps again.
                                throw new BizException(StrUtil.format("数据源转换出错,错误:{}", e.getMessage()));
                            }
                        }
                        //字段名以image_id开头时其值为图片文件Id，以image_bytes开头时其值为图片字节
                        for (String singleKey : singleEntityMap.keySet()) {
                            // Keys containing width or height are skipped: 'image_id_logo_width'
                            // sizes 'image_id_logo' and is not an image itself.
                            if (singleKey.startsWith("image_id") && !singleKey.contains("width") && !singleKey.contains("height")) {
                                FileInfo imageInfo = null;
                                // Null or empty ids leave the field value untouched.
                                if (singleEntityMap.get(singleKey) != null && !"".equals(singleEntityMap.get(singleKey))) {
                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(singleKey).toString()));
                                }
                                // When no stored file is found the original id value stays in
                                // place.
                                if (imageInfo != null) {
                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                    // An empty download also leaves the id value in place.
                                    if (imageBytes != null && imageBytes.length > 0) {
                                        //读取图片高宽配置
                                        Integer width = 0;
                                        // Size starts at zero, meaning no override; the defaults
                                        // are applied when the picture is built.
                                        Integer height = 0;
                                        // Example: image_id_logo with image_id_logo_width 200 and
                                        // no height gives a 200 by 80 picture; a present but null
                                        // or non-numeric size throws.
                                        if(singleEntityMap.containsKey(singleKey + "_width")){
                                            // The size is parsed from the value's text, so strings
                                            // like '200' work as well as numbers.
                                            width = Integer.valueOf(singleEntityMap.get(singleKey + "_width").toString());
                                        }
                                        // Height follows the same rule as width, with 80 as the
                                        // fallback.
                                        if(singleEntityMap.containsKey(singleKey + "_height")){
                                            height = Integer.valueOf(singleEntityMap.get(singleKey + "_height").toString());
                                        }
                                        //word模式
                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                            // The picture replaces the id under the same key, so
                                            // the template tag uses the field name itself, unlike
                                            // the SQL exports' '<key>Image'. Replacing an existing
                                            // key does not disturb the keySet loop.
                                            singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(width > 0 ? width : 120, height > 0 ? height : 80).create());
                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                            //excel模式
                                            //配置定义模板
                                            ImageEntity imageEntity = new ImageEntity();
                                            imageEntity.setData(imageBytes);
                                            // Zero or negative sizes fall back to 120 by 80 for
                                            // Excel as well.
                                            imageEntity.setWidth(width > 0 ? width : 120);
                                            imageEntity.setHeight(height > 0 ? height : 80);
                                            singleEntityMap.put(singleKey, imageEntity);
                                        }
                                    }
                                }
                            }else if(singleKey.startsWith("image_bytes")){
                                // image_bytes fields must hold a byte array or null; any other
                                // type fails this cast and ends the export.
                                byte[] imageBytes = (byte[]) singleEntityMap.get(singleKey);
                                // Empty or null byte arrays leave the field as it is.
                                if (imageBytes != null && imageBytes.length > 0) {
                                    //word模式
                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                        InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                        // Pictures from raw bytes always use the fixed 120 by 80
                                        // size; no width or height fields are read for them.
                                        singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(120, 80).create());
                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                        //excel模式
                                        //配置定义模板
                                        ImageEntity imageEntity = new ImageEntity();
                                        imageEntity.setData(imageBytes);
                                        imageEntity.setWidth(120);
                                        imageEntity.setHeight(80);
                                        singleEntityMap.put(singleKey, imageEntity);
                                    }
                                }
                            }
                        }
                        // Each element becomes one row map in the bound list.
                        return singleEntityMap;
                    }).collect(Collectors.toList());
                    // List values never get a '<key>Map' entry or a file_id attachment; only map
                    // and bean values do.
                    builder.bind(key + "List", policy);
                    dataSourceResultMap.put(key + "List", multipleMapList);
                    builder.bind(key + "ColumnList", columnPolicy);
                    dataSourceResultMap.put(key + "ColumnList", multipleMapList);
                } else if (object instanceof Map) {
                    //值为单个Map时的处理
                    List<Map<String, Object>> singleMapList = new ArrayList<>();
                    // The caller's own map is modified: picture entries replace its image id and
                    // byte values.
                    Map<String,Object> singleEntityMap = (Map<String, Object>) object;
                    // 如果有字段名file_id，则传过来的参数值就是附件Id
                    if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                        // file_id must hold a numeric id when present; null values are skipped by
                        // the check above.
                        Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                        FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                        // 'spec.docx' gives 'docx'; only docx and xlsx produce an attachment
                        // value.
                        String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                        InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                        // 附件使用AttachmentRenderPolicy渲染
                        builder.bind(key + "Attachment", new AttachmentRenderPolicy());
                        // The attachment is bound as '<key>Attachment', e.g. key 'contract' gives
                        // 'contractAttachment'.
                        if ("docx".equals(fileType)) {
                            dataSourceResultMap.put(key + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                        } else if ("xlsx".equals(fileType)) {
                            dataSourceResultMap.put(key + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                        }
                    }
                    //字段名以image_id开头时其值为图片文件Id，以image_bytes开头时其值为图片字节
                    for (String singleKey : singleEntityMap.keySet()) {
                        // Same image_id rules as for list elements, applied to the map's own
                        // entries.
                        if (singleKey.startsWith("image_id") && !singleKey.contains("width") && !singleKey.contains("height")) {
                            FileInfo imageInfo = null;
                            if (singleEntityMap.get(singleKey) != null && !"".equals(singleEntityMap.get(singleKey))) {
                                imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(singleKey).toString()));
                            }
                            if (imageInfo != null) {
                                byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                if (imageBytes != null && imageBytes.length > 0) {
                                    //读取图片高宽配置
                                    Integer width = 0;
                                    Integer height = 0;
                                    // Size entries are read from the same map, keyed as the image
                                    // key plus '_width' or '_height'.
                                    if(singleEntityMap.containsKey(singleKey + "_width")){
                                        width = Integer.valueOf(singleEntityMap.get(singleKey + "_width").toString());
                                    }
                                    if(singleEntityMap.containsKey(singleKey + "_height")){
                                        height = Integer.valueOf(singleEntityMap.get(singleKey + "_height").toString());
                                    }
                                    //word模式
                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                        InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                        // Picture replaces the id in place; missing or
                                        // non-positive sizes use 120 by 80.
                                        singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(width > 0 ? width : 120, height > 0 ? height : 80).create());
                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                        //excel模式
                                        //配置定义模板
                                        ImageEntity imageEntity = new ImageEntity();
                                        imageEntity.setData(imageBytes);
                                        imageEntity.setWidth(width > 0 ? width : 120);
                                        imageEntity.setHeight(height > 0 ? height : 80);
                                        singleEntityMap.put(singleKey, imageEntity);
                                    }
                                }
                            }
                        }else if(singleKey.startsWith("image_bytes")){
                            byte[] imageBytes = (byte[]) singleEntityMap.get(singleKey);
                            if (imageBytes != null && imageBytes.length > 0) {
                                //word模式
                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                    singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(120, 80).create());
                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                    //excel模式
                                    //配置定义模板
                                    ImageEntity imageEntity = new ImageEntity();
                                    imageEntity.setData(imageBytes);
                                    imageEntity.setWidth(120);
                                    imageEntity.setHeight(80);
                                    singleEntityMap.put(singleKey, imageEntity);
                                }
                            }
                        }
                    }
                    // The map is wrapped in a one-element list so loop tags can show it as a
                    // single row.
                    singleMapList.add(singleEntityMap);
                    builder.bind(key + "List", policy);
                    dataSourceResultMap.put(key + "List", singleMapList);
                    builder.bind(key + "ColumnList", columnPolicy);
                    dataSourceResultMap.put(key + "ColumnList", singleMapList);
                    // '<key>Map' exposes the same map for direct field tags.
                    dataSourceResultMap.put(key + "Map", singleEntityMap);
                } else {
                    //值为单个JavaBean时的处理
                    // 创建一个Map对象来存储数据
                    List<Map<String, Object>> singleMapList = new ArrayList<>();
                    // Bean values are copied into a new map, so the caller's object is not
                    // changed.
                    Map<String, Object> singleEntityMap = new HashMap<>();

                    // 获取类对象的字节码对象
                    Class<?> clazz = object.getClass();

                    // 获取所有字段信息
                    Field[] fields = clazz.getDeclaredFields();

                    // 遍历字段信息，将字段名称和值存入Map
                    for (Field field : fields) {
                        // Private bean fields become readable through reflection.
                        field.setAccessible(true); // 设置访问权限
                        // IllegalAccessException here is not wrapped per field but falls to the
                        // surrounding catch.
                        singleEntityMap.put(field.getName(), field.get(object)); // 将字段名称和值存入Map
                    }

                    // 如果有字段名file_id，则传过来的参数值就是附件Id
                    if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                        // A bean field named file_id holding a numeric id triggers attachment
                        // embedding.
                        Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                        FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                        // The extension after the last dot selects DOCX or XLSX embedding.
                        String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                        InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                        // 附件使用AttachmentRenderPolicy渲染
                        builder.bind(key + "Attachment", new AttachmentRenderPolicy());
                        if ("docx".equals(fileType)) {
                            dataSourceResultMap.put(key + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                        } else if ("xlsx".equals(fileType)) {
                            dataSourceResultMap.put(key + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                        }
                    }
                    //字段名以image_id开头时其值为图片文件Id，以image_bytes开头时其值为图片字节
                    for (String singleKey : singleEntityMap.keySet()) {
                        // image_id fields other than width and height settings become pictures in
                        // place.
                        if (singleKey.startsWith("image_id") && !singleKey.contains("width") && !singleKey.contains("height")) {
                            FileInfo imageInfo = null;
                            if (singleEntityMap.get(singleKey) != null && !"".equals(singleEntityMap.get(singleKey))) {
                                imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(singleKey).toString()));
                            }
                            if (imageInfo != null) {
                                byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                if (imageBytes != null && imageBytes.length > 0) {
                                    //读取图片高宽配置
                                    Integer width = 0;
                                    Integer height = 0;
                                    // Optional size fields follow the naming '<image key>_width'
                                    // and '<image key>_height'.
                                    if(singleEntityMap.containsKey(singleKey + "_width")){
                                        width = Integer.valueOf(singleEntityMap.get(singleKey + "_width").toString());
                                    }
                                    if(singleEntityMap.containsKey(singleKey + "_height")){
                                        height = Integer.valueOf(singleEntityMap.get(singleKey + "_height").toString());
                                    }
                                    //word模式
                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                        InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                        // Picture sized from the bean's size fields, falling back
                                        // to 120 by 80.
                                        singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(width > 0 ? width : 120, height > 0 ? height : 80).create());
                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                        //excel模式
                                        //配置定义模板
                                        ImageEntity imageEntity = new ImageEntity();
                                        imageEntity.setData(imageBytes);
                                        imageEntity.setWidth(width > 0 ? width : 120);
                                        imageEntity.setHeight(height > 0 ? height : 80);
                                        singleEntityMap.put(singleKey, imageEntity);
                                    }
                                }
                            }
                        }else if(singleKey.startsWith("image_bytes")){
                            // A bean's image_bytes field must be declared as a byte array or hold
                            // one.
                            byte[] imageBytes = (byte[]) singleEntityMap.get(singleKey);
                            if (imageBytes != null && imageBytes.length > 0) {
                                //word模式
                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                    singleEntityMap.put(singleKey, Pictures.ofStream(imageInputStream).size(120, 80).create());
                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                    //excel模式
                                    //配置定义模板
                                    ImageEntity imageEntity = new ImageEntity();
                                    imageEntity.setData(imageBytes);
                                    imageEntity.setWidth(120);
                                    imageEntity.setHeight(80);
                                    singleEntityMap.put(singleKey, imageEntity);
                                }
                            }
                        }
                    }
                    // The bean's map is bound as a one-row list and as a map, like a Map value.
                    singleMapList.add(singleEntityMap);
                    builder.bind(key + "List", policy);
                    dataSourceResultMap.put(key + "List", singleMapList);
                    builder.bind(key + "ColumnList", columnPolicy);
                    dataSourceResultMap.put(key + "ColumnList", singleMapList);
                    // '<key>Map' allows direct field tags for a single bean.
                    dataSourceResultMap.put(key + "Map", singleEntityMap);
                }
            }
        } catch (Exception e) {
            // Only the message of the original exception is kept; it is not attached as cause.
            throw new BizException(StrUtil.format("数据源转换出错,错误:{}", e.getMessage()));
        }

        // Built after every key is processed so all binds are part of the configuration.
        Configure config = builder.build();
        XWPFTemplate compile = null;
        try {
            // Clears earlier headers and output before the download headers.
            resp.reset();
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
            // Example: fileName null and template '合同.docx' gives '导出数据合同.docx'; with fileName
            // 'A-1' the header uses '导出数据A-1'.
            String exportFileName = StrUtil.isNotEmpty(fileName) ? fileName : fileInfo.getOriginalFilename();
            // PDF mode appends '.pdf' to the chosen name, e.g. '导出数据合同.docx.pdf'.
            if (pdfMode) {
                resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("导出数据" + exportFileName + ".pdf", StandardCharsets.UTF_8.name()));
            } else {
                resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("导出数据" + exportFileName, StandardCharsets.UTF_8.name()));
            }
            resp.setContentType("application/octet-stream");
            // Only Word and Excel template types write a body.
            if ("Word".equals(desExportTemplate.getTemplateType())) {
                // pdfMode applies only to Word templates in this branch.
                if (pdfMode) {
                    // The Word document is rendered into memory first because the converter takes
                    // bytes.
                    ByteArrayOutputStream wordOutputStream = new ByteArrayOutputStream();
                    compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                    compile.write(wordOutputStream);
                    // WordToPdf receives the rendered bytes and writes its output straight to the
                    // response stream.
                    WordToPdf.wordToPdf(wordOutputStream.toByteArray(), resp.getOutputStream());
                    // The template is closed after conversion; its bytes were already copied to
                    // wordOutputStream.
                    compile.close();
                } else {
                    compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                    compile.write(resp.getOutputStream());
                    compile.close();
                }
            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                // Excel templates are copied to disk because Easypoi reads templates from a path.
                tempDir = Files.createTempDirectory("tempDir");
                tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                Files.copy(inputStream, tempFile);
                // Easypoi parameters are built from the copy's path.
                TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                // 调用exportExcel方法来添加数据
                Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                // The filled workbook is written directly to the response.
                workbook.write(resp.getOutputStream());
                workbook.close();
            }
            // Flush and close after either branch so the client receives the complete file.
            resp.getOutputStream().flush();
            resp.getOutputStream().close();
            // Temp file first, then its now empty directory.
            if ("Excel".equals(desExportTemplate.getTemplateType())) {
                Files.delete(tempFile);
                Files.delete(tempDir);
            }
        } catch (Exception e) {
            // Errors from header setting, rendering, conversion or writing are wrapped with the
            // original as cause.
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Plain download: no PDF conversion and the template's own name.
     */
    public void exportTemplateByDataSource(Map<String, Object> dataMap, String templateCode, HttpServletResponse resp) {
        exportTemplateByDataSource(dataMap, templateCode, false, resp);
    }

    /**
     * Plain download under a caller-chosen name, without PDF conversion.
     */
    public void exportTemplateByDataSource(Map<String, Object> dataMap, String templateCode, String fileName, HttpServletResponse resp) {
        exportTemplateByDataSource(dataMap, templateCode, false, fileName, resp);
    }

    /**
     * Batch form of exportTemplate for many records sharing the form's single template. Every
     * record is rendered into one temporary folder as '导出模板' plus its 1-based position plus the
     * template name, and the folder is zipped and streamed. SQL gets the key written into its
     * text, and attachment zips are not added. The whole batch runs in one transaction that rolls
     * back on any Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public void exportZipByFormCode(List<Long> primaryKeyList, String formCode, String fileName, HttpServletResponse response) throws IOException {
        try {
            // Removes a zip left under this export name in the system temp directory.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            // The form decides the template once for the whole batch.
            DesFormModel desFormModel = desFormModelService.getByFormCode(formCode);
            // A form without a template fails here and aborts the batch.
            DesExportTemplate desExportTemplate = getByTemplateId(desFormModel.getTemplateId());
            // Resolved once, since every record uses the same template file.
            FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
            // Records are rendered in list order, which sets the numbering of the files.
            for (int index = 0; index < primaryKeyList.size(); index++) {
                // Downloaded again per record because each render consumes its stream.
                InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
                // Keys are Longs, so the workflow lookup and SQL text use their decimal form.
                Long primaryKey = primaryKeyList.get(index);
                // Example: the second key with template 'report.docx' is written as
                // '导出模板2report.docx'.
                File file = FileUtil.file(tempFolder + File.separator +  "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                // The output file is closed in the finally block after rendering.
                OutputStream outputStream = new FileOutputStream(file);

                // 数据源处理结果
                Map<String, Object> dataSourceResultMap = new HashMap<>();
                LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
                // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
                LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
                // 生成一个配置器
                ConfigureBuilder builder = Configure.newBuilder();
                // Each record gets its own builder with Spring EL off.
                builder.useSpringEL(false);
                Path tempDir = null;
                Path tempFile = null;
                //工作流相关信息处理
                Map<String, Object> workFlowMap = new HashMap<>();
                String procInstId = null;
                // Business key equals the record id as text; several matching instances would make
                // singleResult throw.
                HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
                if(historicProcessInstance != null) {
                    procInstId = historicProcessInstance.getRootProcessInstanceId();
                }
                if(procInstId != null) {
                    List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                    for (Integer i = 0; i < commentList.size(); i++) {
                        workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                    }
                }
                // The record's approval comments are bound before its data sources.
                dataSourceResultMap.put("workFlowData",workFlowMap);
                //数据源数据处理
                List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
                // Db is created before the loop, where dataSource turns into the JSONObject item.
                Db db = DbUtil.use(dataSource);
                for (JSONObject dataSource : dataSourceList) {
                    if ("SQL".equals(dataSource.get("type"))) {
                        String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                        // The record's key is written into every '#{primaryKey}' of the sql text.
                        String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                        try {
                            // SQLException from this query aborts the batch with the source's name
                            // in the message.
                            List<Entity> sqlResultList = db.query(replaceSql);
                            // Zero rows bind empty values so the record's document still renders.
                            if (sqlResultList.size() == 0) {
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // 绑定模板和数据
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // One row: the only case that fills '<code>Map' and handles
                            // attachments.
                            if (sqlResultList.size() == 1) {
                                Entity entity = sqlResultList.get(0);
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // All columns of the row become map entries.
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                                if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                    // Numeric file id expected; non-numeric text throws.
                                    Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                    FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                    // Extension after the last dot: 'sheet.xlsx' gives 'xlsx'.
                                    String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                    InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                    // 附件使用AttachmentRenderPolicy渲染
                                    builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                    if ("docx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                    } else if ("xlsx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                    }
                                }
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                    // image_id columns gain a '<key>Image' picture when their file
                                    // exists and is not empty.
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        // Null or empty ids add no picture in this method.
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    // Word pictures are fixed at 120 by 80.
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    // Excel images carry the same bytes and size.
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                                // One map backs list, column list and map tags.
                                singleMapList.add(singleEntityMap);
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // Several rows: per-row pictures, no attachment and no '<code>Map'.
                            if (sqlResultList.size() > 1) {
                                List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                    .map(entity -> {
                                        Map<String, Object> singleEntityMap = new HashMap<>();
                                        // Copies every column of one row.
                                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                        //字段名以image_id开头时，其值为图片文件Id
                                        for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                            if (key.startsWith("image_id")) {
                                                FileInfo imageInfo = null;
                                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                                }
                                                if (imageInfo != null) {
                                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                    if (imageBytes != null && imageBytes.length > 0) {
                                                        //word模式
                                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                            //excel模式
                                                            //配置定义模板
                                                            ImageEntity imageEntity = new ImageEntity();
                                                            imageEntity.setData(imageBytes);
                                                            imageEntity.setWidth(120);
                                                            imageEntity.setHeight(80);
                                                            singleEntityMap.put(key + "Image", imageEntity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return singleEntityMap;
                                    })
                                    .collect(Collectors.toList());
                                // Row and column loops receive the same list.
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                            }
                        } catch (SQLException e) {
                            // The data source's name identifies the failing query.
                            throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                        }
                    } else if ("JavaBean".equals(dataSource.get("type"))) {

                    }
                }

                // Configuration for this record, built after all its binds.
                Configure config = builder.build();
                XWPFTemplate compile = null;
                try {
                    // Word records render straight into their file in the shared folder.
                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                        compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                        compile.write(outputStream);
                        compile.close();
                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        // Excel records need a disk copy of the template for Easypoi.
                        tempDir = Files.createTempDirectory("tempDir");
                        tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                        Files.copy(inputStream, tempFile);
                        // Parameters from the copy's path.
                        TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                        // 调用exportExcel方法来添加数据
                        Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                        workbook.write(outputStream);
                        workbook.close();
                    }
                    // Temp file is removed before its directory.
                    if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        Files.delete(tempFile);
                        Files.delete(tempDir);
                    }
                } catch (Exception e) {
                    // 关闭输出流
                    outputStream.flush();
                    outputStream.close();
                    throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
                } finally {
                    // 确保输出流一定会关闭
                    outputStream.flush();
                    outputStream.close();
                }
            }

            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // The archive holds one document per record.
            File zip = ZipUtil.zip(tempFolder);
            // The working folder goes once the zip exists beside it.
            FileUtil.del(tempFolder);
            // The zip is the response body.
            CommonDownloadUtil.download(zip, response);
        } catch (Exception e) {
            // Any Exception becomes a BizException with the original as cause.
            throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
        }

    }

    /**
     * Batch export with one subdirectory per record. Each record's rendered document and
     * attachment zip go into a subdirectory named from fileNames when an entry is found, otherwise
     * from the template's base name with files prefixed '导出模板' and the 1-based position. All
     * subdirectories sit in one temporary folder that is zipped and streamed. SQL gets the key
     * written into its text, and the batch runs in one transaction that rolls back on any
     * Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public void exportTemplateBatchCustom(List<Long> primaryKeyList, String formCode, String fileName, Map<Long, String> fileNames, HttpServletResponse response) throws IOException {
        try {
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            // One working folder for the whole batch.
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            //定义子目录
            File exportSubDir = null;
            // The form's template is used for every record in the list.
            DesFormModel desFormModel = desFormModelService.getByFormCode(formCode);
            DesExportTemplate desExportTemplate = getByTemplateId(desFormModel.getTemplateId());
            // The file record is shared by all iterations and renamed per record below.
            FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
            // The template's original name is saved so it can be restored at the start of every
            // iteration; a custom name set for one record would otherwise carry over to the next.
            String templateFileName = fileInfo.getOriginalFilename();
            // Records are handled in list order; the index feeds the default file prefix.
            for (int index = 0; index < primaryKeyList.size(); index++) {
                // Restores the saved name before any custom name is applied.
                fileInfo.setOriginalFilename(templateFileName);
                // Fresh bytes per record since each render consumes its stream.
                InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
                // The record's key drives workflow lookup, attachment bundling and SQL
                // substitution.
                Long primaryKey = primaryKeyList.get(index);
                // Assigned in one of the three naming branches below.
                File file = null;
                // 文件名称替换
                if(ObjectUtil.isNotNull(fileNames) && !fileNames.isEmpty()){
                    String value = fileNames.get(String.valueOf(primaryKeyList.get(index)));
                    // An empty custom name falls back to the default naming in the else branch.
                    if(StrUtil.isNotEmpty(value)){
                        // The template's extension is kept: name 'Contract-7' with ext 'docx'
                        // gives subdirectory 'Contract-7' and file 'Contract-7.docx'.
                        String str = value + "." + fileInfo.getExt();
                        fileInfo.setOriginalFilename(str);
                        //创建子目录
                        exportSubDir =  new File(tempFolder,value);
                        // An existing subdirectory is reused, so records with the same custom name
                        // share it.
                        if(!exportSubDir.exists()){
                            // mkdir creates a single level, enough because tempFolder already
                            // exists.
                            exportSubDir.mkdir();
                        }
                        // With a custom name the file carries no index prefix.
                        file =  FileUtil.file(exportSubDir + File.separator + fileInfo.getOriginalFilename());
                    }else{
                        //创建子目录
                        exportSubDir =  new File(tempFolder,fileInfo.getOriginalFilename().split("\\.")[0]);
                        // Base name is the text before the first dot: 'report.v2.docx' gives
                        // folder 'report'.
                        if(!exportSubDir.exists()){
                            exportSubDir.mkdir();
                        }
                        // Records using the default folder share it and are told apart by the
                        // index prefix, e.g. '导出模板3report.docx'.
                        file = FileUtil.file(exportSubDir + File.separator + "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                    }
                }else{
                    //创建子目录
                    exportSubDir =  new File(tempFolder,fileInfo.getOriginalFilename().split("\\.")[0]);
                    // The same default folder is reused for every record when no names are
                    // supplied.
                    if(!exportSubDir.exists()){
                        exportSubDir.mkdir();
                    }
                    // Example: first record with template 'plan.docx' gives 'plan/导出模板1plan.docx'.
                    file = FileUtil.file(exportSubDir + File.separator + "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                }
                //获取业务附件并处理
                File doczip =  documentService.exportDocFileZipByBizId(primaryKey);
                // Only records whose attachments produced a zip add one to their subdirectory.
                if(ObjUtil.isNotNull(doczip)){
                    // The zip keeps the name documentService gave it.
                    File target = new File(exportSubDir, doczip.getName());
                    // A same-named zip already in the subdirectory is replaced.
                    Files.move(doczip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Opened after naming so the file lands in the record's subdirectory.
                OutputStream outputStream = new FileOutputStream(file);

                // 数据源处理结果
                Map<String, Object> dataSourceResultMap = new HashMap<>();
                LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
                // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
                LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
                // 生成一个配置器
                ConfigureBuilder builder = Configure.newBuilder();
                builder.useSpringEL(false);
                Path tempDir = null;
                Path tempFile = null;
                //工作流相关信息处理
                Map<String, Object> workFlowMap = new HashMap<>();
                String procInstId = null;
                // Business key equals the record id as text.
                HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
                if(historicProcessInstance != null) {
                    procInstId = historicProcessInstance.getRootProcessInstanceId();
                }
                if(procInstId != null) {
                    List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                    for (Integer i = 0; i < commentList.size(); i++) {
                        workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                    }
                }
                // Workflow data is bound for each record separately.
                dataSourceResultMap.put("workFlowData",workFlowMap);
                //数据源数据处理
                List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
                // Created before the loop, where dataSource becomes the JSONObject item.
                Db db = DbUtil.use(dataSource);
                for (JSONObject dataSource : dataSourceList) {
                    if ("SQL".equals(dataSource.get("type"))) {
                        String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                        // The record's key is written into the sql text at each placeholder.
                        String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                        try {
                            // SQLException aborts the batch with the source's name.
                            List<Entity> sqlResultList = db.query(replaceSql);
                            // Zero rows bind empty list and map values.
                            if (sqlResultList.size() == 0) {
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // 绑定模板和数据
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // One row fills '<code>Map' and may embed a file_id attachment.
                            if (sqlResultList.size() == 1) {
                                Entity entity = sqlResultList.get(0);
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                                if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                    // The file id must be numeric.
                                    Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                    FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                    // Only docx and xlsx extensions produce an attachment value.
                                    String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                    InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                    // 附件使用AttachmentRenderPolicy渲染
                                    builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                    if ("docx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                    } else if ("xlsx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                    }
                                }
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                    // image_id columns get a picture under key plus 'Image'.
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        // Null or empty ids are skipped without a placeholder
                                        // picture.
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The row map is bound three ways, as in the other exports.
                                singleMapList.add(singleEntityMap);
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // Several rows yield only the list bindings.
                            if (sqlResultList.size() > 1) {
                                List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                    .map(entity -> {
                                        Map<String, Object> singleEntityMap = new HashMap<>();
                                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                        //字段名以image_id开头时，其值为图片文件Id
                                        for (String key : singleEntityMap.keySet()) {
                                            if (key.startsWith("image_id")) {
                                                FileInfo imageInfo = null;
                                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                                }
                                                if (imageInfo != null) {
                                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                    if (imageBytes != null && imageBytes.length > 0) {
                                                        //word模式
                                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                            //excel模式
                                                            //配置定义模板
                                                            ImageEntity imageEntity = new ImageEntity();
                                                            imageEntity.setData(imageBytes);
                                                            imageEntity.setWidth(120);
                                                            imageEntity.setHeight(80);
                                                            singleEntityMap.put(key + "Image", imageEntity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return singleEntityMap;
                                    })
                                    .collect(Collectors.toList());
                                // Both loop tags share the multi-row list.
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                            }
                        } catch (SQLException e) {
                            throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                        }
                    } else if ("JavaBean".equals(dataSource.get("type"))) {

                    }
                }

                // This record's configuration, after all its binds.
                Configure config = builder.build();
                XWPFTemplate compile = null;
                try {
                    // Word output goes to the record's file in its subdirectory.
                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                        compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                        compile.write(outputStream);
                        compile.close();
                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        // Excel templates are copied to disk for Easypoi.
                        tempDir = Files.createTempDirectory("tempDir");
                        tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                        Files.copy(inputStream, tempFile);
                        // Parameters from the copied path.
                        TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                        // 调用exportExcel方法来添加数据
                        Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                        workbook.write(outputStream);
                        workbook.close();
                    }
                    // Temp file before directory, since the directory must be empty.
                    if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        Files.delete(tempFile);
                        Files.delete(tempDir);
                    }
                } catch (Exception e) {
                    // 关闭输出流
                    outputStream.flush();
                    outputStream.close();
                    throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
                } finally {
                    // 确保输出流一定会关闭
                    outputStream.flush();
                    outputStream.close();
                }
            }
            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // The archive keeps the subdirectory layout inside tempFolder.
            File zip = ZipUtil.zip(tempFolder);
            //删除需要打包的子目录文件夹，之后删除打包需要源目录文件夹
            FileUtil.del(exportSubDir);
            // exportSubDir refers only to the last record's folder; deleting tempFolder here
            // removes the others along with it.
            FileUtil.del(tempFolder);
            // The zip is the response body.
            CommonDownloadUtil.download(zip, response);
        } catch (Exception e) {
            // Any Exception is wrapped in a BizException with the original as cause.
            throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Renders one record with the template chosen by templateCode and stores the result through
     * documentService.upload instead of sending it. dirId, bizCode, bizId, stdFileId and
     * stdFileCode are passed through unchanged and the Long that upload returns is returned. SQL
     * gets the key written into its text, and no response is involved.
     */
    public Long generateExportFileByTemplateCode(Long primaryKey, String templateCode, Long dirId, String bizCode, Long bizId, Long stdFileId, String stdFileCode) {
        // 数据源处理结果
        Map<String, Object> dataSourceResultMap = new HashMap<>();
        // The code must exist; null fails on the next line outside the try.
        DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
        // Template file record for naming and download.
        FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
        // Template bytes, consumed once by the renderer.
        InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
        LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
        // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
        LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
        // 生成一个配置器
        ConfigureBuilder builder = Configure.newBuilder();
        builder.useSpringEL(false);
        Path tempDir = null;
        Path tempFile = null;
        //工作流相关信息处理
        Map<String, Object> workFlowMap = new HashMap<>();
        String procInstId = null;
        // Business key equals the record id as text.
        HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
        if(historicProcessInstance != null) {
            procInstId = historicProcessInstance.getRootProcessInstanceId();
        }
        if(procInstId != null) {
            List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
            for (Integer i = 0; i < commentList.size(); i++) {
                workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
            }
        }
        // Approval comments bound under workFlowData, empty when there is no process.
        dataSourceResultMap.put("workFlowData",workFlowMap);
        //数据源数据处理
        List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
        // Created before the loop, where dataSource turns into the JSONObject item.
        Db db = DbUtil.use(dataSource);
        for (JSONObject dataSource : dataSourceList) {
            if ("SQL".equals(dataSource.get("type"))) {
                String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                // Every placeholder in the sql text receives the key.
                String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                try {
                    // SQLException becomes a BizException naming the source, outside the save try
                    // below.
                    List<Entity> sqlResultList = db.query(replaceSql);
                    // Zero rows bind empty values for this source.
                    if (sqlResultList.size() == 0) {
                        Map<String, Object> singleEntityMap = new HashMap<>();
                        List<Map<String, Object>> singleMapList = new ArrayList<>();
                        // 绑定模板和数据
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                        dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                    }
                    // One row fills the map and may embed an attachment.
                    if (sqlResultList.size() == 1) {
                        Entity entity = sqlResultList.get(0);
                        Map<String, Object> singleEntityMap = new HashMap<>();
                        List<Map<String, Object>> singleMapList = new ArrayList<>();
                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                        // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                        if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                            // The file id must parse as a Long.
                            Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                            FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                            // The extension decides DOCX or XLSX embedding.
                            String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                            InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                            // 附件使用AttachmentRenderPolicy渲染
                            builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                            if ("docx".equals(fileType)) {
                                dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                            } else if ("xlsx".equals(fileType)) {
                                dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                            }
                        }
                        //字段名以image_id开头时，其值为图片文件Id
                        for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                            // image_id columns get a picture under key plus 'Image'.
                            if (key.startsWith("image_id")) {
                                FileInfo imageInfo = null;
                                // Null or empty ids are skipped.
                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                }
                                if (imageInfo != null) {
                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                    if (imageBytes != null && imageBytes.length > 0) {
                                        //word模式
                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                            //excel模式
                                            //配置定义模板
                                            ImageEntity imageEntity = new ImageEntity();
                                            imageEntity.setData(imageBytes);
                                            imageEntity.setWidth(120);
                                            imageEntity.setHeight(80);
                                            singleEntityMap.put(key + "Image", imageEntity);
                                        }
                                    }
                                }
                            }
                        }
                        // The row map backs list, column list and map tags.
                        singleMapList.add(singleEntityMap);
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                        dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                    }
                    // Several rows give only list bindings.
                    if (sqlResultList.size() > 1) {
                        List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                            .map(entity -> {
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : singleEntityMap.keySet()) {
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                                return singleEntityMap;
                            })
                            .collect(Collectors.toList());
                        // Both loop tags share the list.
                        builder.bind(dataSource.getString("code") + "List", policy);
                        dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                        builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                        dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                    }
                } catch (SQLException e) {
                    throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                }
            } else if ("JavaBean".equals(dataSource.get("type"))) {

            }
        }

        // All binds are in place before the configuration is built.
        Configure config = builder.build();
        XWPFTemplate compile = null;
        // Everything from here on is reported as a save failure.
        try {
            //创建一个临时目录
            Path tempFolder = Files.createTempDirectory("tmp");
            // Stored name is '导出数据' plus the template name, e.g. '导出数据report.docx'.
            File file = Paths.get(tempFolder.toString(), "导出数据" + fileInfo.getOriginalFilename()).toFile();
            // The rendered document is written here before upload.
            OutputStream outputStream = new FileOutputStream(file);
            // Only Word and Excel produce content; other types leave the file empty.
            if ("Word".equals(desExportTemplate.getTemplateType())) {
                compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                compile.write(outputStream);
                compile.close();
            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                // A second temporary directory holds the Excel template copy.
                tempDir = Files.createTempDirectory("tempDir");
                tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                // The copy keeps the template's name and extension.
                Files.copy(inputStream, tempFile);
                TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                // 调用exportExcel方法来添加数据
                Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                workbook.write(outputStream);
                workbook.close();
            }
            // The template copy is removed; the rendered file stays in its folder for the upload.
            if ("Excel".equals(desExportTemplate.getTemplateType())) {
                Files.delete(tempFile);
                Files.delete(tempDir);
            }
            // The file is wrapped as a MultipartFile so the regular upload path can store it.
            MultipartFile tempMultipartFile = convertToMultipartFile(file);
            // The result of upload is returned as is to the caller.
            return documentService.upload(tempMultipartFile, dirId, bizCode, bizId, stdFileId, stdFileCode);
        } catch (Exception e) {
            // Any Exception during render or upload becomes a BizException with the original as
            // cause.
            throw new BizException("文件保存失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Runs the given SQL text as it stands on the configured DataSource and returns each row as a
     * JSONObject, letting a template author inspect a query's columns. Placeholders such as
     * '#{primaryKey}' are not replaced here. SQL errors become a BizException carrying the driver
     * message.
     */
    public List<JSONObject> previewSql(String sql) {
        // A Hutool Db wrapper around the injected DataSource field.
        Db db = DbUtil.use(dataSource);
        try {
            // The whole result is loaded into memory.
            List<Entity> sqlResultList = db.query(sql);
            // Rows keep the order the query returns.
            List<JSONObject> list = sqlResultList.stream()
                .map(entity -> {
                    // Each Entity is serialised to JSON and parsed back, giving a plain JSONObject
                    // of its columns.
                    return JSON.parseObject(JSON.toJSONString(entity));
                }).collect(Collectors.toList());
            return list;
        } catch (SQLException e) {
            // Only the driver's message is kept in the BizException.
            throw new BizException(StrUtil.format("数据源执行出错,错误:{}", e.getMessage()));
        }
    }

    /**
     * Binds the key as a JDBC parameter instead of writing it into the SQL text. Each
     * '#{primaryKey}' becomes '?', and the parameter array holds one copy of the key per
     * occurrence.
     */
    private List<Entity> queryByPrimaryKey(Db db, String sql, Object primaryKey) throws SQLException {
        // Array length equals the placeholder count: 'select * from t where id = #{primaryKey} or
        // parent_id = #{primaryKey}' gives 2 slots; SQL without the placeholder gives 0 and runs
        // without parameters.
        Object[] params = new Object[StrUtil.count(sql, "#{primaryKey}")];
        // Every slot holds a Long when the key text parses as a long, e.g. '42' becomes 42L;
        // otherwise the key object is bound as given.
        Arrays.fill(params, NumberUtil.isLong(primaryKey.toString()) ? Long.valueOf(primaryKey.toString()) : primaryKey);
        // Example: the query above runs as 'select * from t where id = ? or parent_id = ?' with
        // [42L, 42L].
        return db.query(StrUtil.replace(sql, "#{primaryKey}", "?"), params);
    }

    /**
     * Builds the approval trail of one process instance: historic tasks in start order, each
     * paired with the process comments recorded on it, one FlowProcessCommentVo per comment. A
     * comment's full message must be JSON with USER_NAME, OPERATE_TYPE, OPERATE_TEXT and COMMENT
     * entries, and an empty COMMENT is shown as '无'. The list is sorted at the end by approval
     * time text in 'yyyy-MM-dd HH:mm:ss' form, which sorts lexically in time order.
     */
    public List<FlowProcessCommentVo> getFlwProcessDetailComment(String processInstanceId) {
        // 查询该流程历史任务
        List<HistoricTaskInstance> historicTaskInstanceList = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId)
            .orderByHistoricActivityInstanceStartTime().asc().list();
        // 查询该流程所有审批信息
        List<Comment> processInstanceCommentList = taskService.getProcessInstanceComments(processInstanceId);
        // 存储数据
        List<FlowProcessCommentVo> commonList = CollectionUtil.newArrayList();
        // 循环整理审批信息
        historicTaskInstanceList.forEach(historicTaskInstance -> {
            // 取出单个任务的审批信息
            List<Comment> taskCommentList = getTaskCommentList(processInstanceCommentList, historicTaskInstance.getId());
            // A task without comments contributes no entry; a task with two comments contributes
            // two, and its attachments are fetched once for each.
            taskCommentList.forEach(taskComment -> {
                // 对象存储属性赋值
                FlowProcessCommentVo flwProcessComment = new FlowProcessCommentVo();
                // 任务ID
                flwProcessComment.setTaskId(historicTaskInstance.getId());
                // 任务名称
                flwProcessComment.setTaskName(historicTaskInstance.getName());
                // 审批意见全量JSON
                JSONObject commonObject = JSONObject.parseObject(taskComment.getFullMessage());
                // 节点ID
                flwProcessComment.setActivityId(historicTaskInstance.getTaskDefinitionKey());
                // 审批人ID
                flwProcessComment.setUserId(taskComment.getUserId());
                // 审批人姓名
                flwProcessComment.setUserName(commonObject.getString("USER_NAME"));
                // 审批类型
                flwProcessComment.setOperateType(commonObject.getString("OPERATE_TYPE"));
                // 审批类型描述
                flwProcessComment.setOperateText(commonObject.getString("OPERATE_TEXT"));
                // 审批意见
                flwProcessComment.setComment(ObjectUtil.isNotEmpty(commonObject.getString("COMMENT")) ? commonObject.getString("COMMENT") : "无");
                // 审批时间
                flwProcessComment.setApproveTime(DateUtil.formatDateTime(taskComment.getTime()));
                // 审批时间格式化
                flwProcessComment.setApproveTimeFormat(new SimpleDateFormat("yyyy年MM月dd日").format(taskComment.getTime()));
                // 审批任务附件
                flwProcessComment.setAttachmentList(taskService.getTaskAttachments(historicTaskInstance.getId())
                    .stream().map(attachment -> {
                        // Only the name and URL of each Camunda attachment are carried over.
                        FlowTaskAttachmentVo flwTaskAttachmentResult = new FlowTaskAttachmentVo();
                        // 附件名称
                        flwTaskAttachmentResult.setAttachmentName(attachment.getName());
                        // 附件URL
                        flwTaskAttachmentResult.setAttachmentUrl(attachment.getUrl());
                        // Each attachment becomes one entry in the comment's attachment list.
                        return flwTaskAttachmentResult;
                    }).collect(Collectors.toList()));
                // 添加进返回结果
                commonList.add(flwProcessComment);
            });
        });
        // 对结果进行按时间升序
        commonList.sort(Comparator.comparing(FlowProcessCommentVo::getApproveTime));
        // List.sort is stable, so comments with the same second keep their task start order.
        return commonList;
    }

    /**
     * 获取任务审批信息
     *
     * @param originDataList 原始流程审批信息数据
     * @param taskId         任务ID
     * @return 该任务下的审批信息列表
     */
    public List<Comment> getTaskCommentList(List<Comment> originDataList, String taskId) {
        // A linear filter over all process comments on each call, so 10 tasks with 30 comments
        // cost 300 comparisons.
        return originDataList.stream().filter(comment -> comment.getTaskId().equals(taskId)).collect(Collectors.toList());
    }

    /**
     * Wraps a file on disk as an in-memory MultipartFile, using the file name as both part name
     * and original name.
     */
    public MultipartFile convertToMultipartFile(File file) throws IOException {
        String fileName = file.getName();
        String contentType = "application/octet-stream"; // 默认的ContentType
        InputStream inputStream = new FileInputStream(file);
        // MockMultipartFile reads the whole stream into memory when constructed.
        return new MockMultipartFile(fileName, fileName, contentType, inputStream);
    }

    /**
     * Same zip flow as exportTemplate, but the template is chosen by templateCode instead of
     * through a form model. As in exportTemplateByTemplateCode, an image_id column whose file is
     * missing gets an empty picture for a single row. The archive holds the rendered document,
     * named from fileName when given, plus the record's attachment zip.
     */
    public void exportTemplateByTemplateCodeCustom(Long primaryKey, String templateCode, String fileName, HttpServletResponse resp) {

        try {
            // Deletes a zip left under this export name in the system temp directory.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            // Working folder for the document and attachment zip.
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            // 数据源处理结果
            Map<String, Object> dataSourceResultMap = new HashMap<>();
            // The code must name an existing template.
            DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
            // File record whose name is replaced below when fileName is given.
            FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
            // Example: fileName 'Order-9' with ext 'xlsx' gives 'Order-9.xlsx' for the file and
            // header.
            if (StrUtil.isNotEmpty(fileName)) {
                String str = fileName + "." + fileInfo.getExt();
                fileInfo.setOriginalFilename(str);
            }
            // Template bytes, consumed by one render.
            InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
            // Directory parts of the name are dropped so the file lands in tempFolder.
            File file = FileUtil.file(tempFolder + File.separator + FileNameUtil.getName(fileInfo.getOriginalFilename()));

            //获取业务附件并处理
            File doczip =  documentService.exportDocFileZipByBizId(primaryKey);
            // The record's attachment zip, when there is one, joins the archive.
            if(ObjUtil.isNotNull(doczip)){
                File target = new File(tempFolder, doczip.getName());
                Files.move(doczip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            // Rendered output goes to disk; the response receives the zip later.
            OutputStream outputStream = new FileOutputStream(file);
            LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
            // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
            LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
            // 生成一个配置器
            ConfigureBuilder builder = Configure.newBuilder();
            builder.useSpringEL(false);
            Path tempDir = null;
            Path tempFile = null;
            //工作流相关信息处理
            Map<String, Object> workFlowMap = new HashMap<>();
            String procInstId = null;
            // Business key equals the record id as text.
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
            if(historicProcessInstance != null) {
                procInstId = historicProcessInstance.getRootProcessInstanceId();
            }
            if(procInstId != null) {
                List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                for (Integer i = 0; i < commentList.size(); i++) {
                    workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                }
            }
            // Bound even when empty.
            dataSourceResultMap.put("workFlowData",workFlowMap);
            //数据源数据处理
            List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
            // Created before the loop, where dataSource becomes the JSONObject item.
            Db db = DbUtil.use(dataSource);
            for (JSONObject dataSource : dataSourceList) {
                if ("SQL".equals(dataSource.get("type"))) {
                    String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();
                    // The key is written into the sql text at every placeholder.
                    String replaceSql = StrUtil.replace(stringSql, "#{primaryKey}", primaryKey.toString());

                    try {
                        // SQLException becomes a BizException naming the data source.
                        List<Entity> sqlResultList = db.query(replaceSql);
                        // Zero rows bind empty list and map values.
                        if (sqlResultList.size() == 0) {
                            Map<String, Object> singleEntityMap = new HashMap<>();
                            List<Map<String, Object>> singleMapList = new ArrayList<>();
                            // 绑定模板和数据
                            builder.bind(dataSource.getString("code") + "List", policy);
                            dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                            dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                        }
                        // One row fills '<code>Map' and may embed an attachment.
                        if (sqlResultList.size() == 1) {
                            Entity entity = sqlResultList.get(0);
                            Map<String, Object> singleEntityMap = new HashMap<>();
                            List<Map<String, Object>> singleMapList = new ArrayList<>();
                            entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                            // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                            if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                // The file id must parse as a Long.
                                Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                // The extension after the last dot selects the attachment type.
                                String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                // 附件使用AttachmentRenderPolicy渲染
                                builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                if ("docx".equals(fileType)) {
                                    dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                } else if ("xlsx".equals(fileType)) {
                                    dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                }
                            }
                            //字段名以image_id开头时，其值为图片文件Id
                            for (String key : new ArrayList<>(singleEntityMap.keySet())) {
                                // image_id columns get a '<key>Image' value, real or empty.
                                if (key.startsWith("image_id")) {
                                    FileInfo imageInfo = null;
                                    // Null or empty ids go to the empty-picture branch.
                                    if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                        imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                    }
                                    // A resolved file with empty content adds nothing; only a
                                    // missing file gets the empty picture.
                                    if (imageInfo != null) {
                                        byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                        if (imageBytes != null && imageBytes.length > 0) {
                                            //word模式
                                            if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                            } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                //excel模式
                                                //配置定义模板
                                                ImageEntity imageEntity = new ImageEntity();
                                                imageEntity.setData(imageBytes);
                                                imageEntity.setWidth(120);
                                                imageEntity.setHeight(80);
                                                singleEntityMap.put(key + "Image", imageEntity);
                                            }
                                        }
                                    } else {
                                        //image_id为空时放入空图片
                                        //word模式
                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                            // Zero-byte Word picture keeps the tag filled when the
                                            // record has no image.
                                            singleEntityMap.put(key + "Image", Pictures.ofBytes(new byte[0]).create());
                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                            //excel模式
                                            //配置定义模板
                                            ImageEntity imageEntity = new ImageEntity();
                                            // Excel gets an ImageEntity with empty data and the
                                            // standard size.
                                            imageEntity.setData(new byte[0]);
                                            imageEntity.setWidth(120);
                                            imageEntity.setHeight(80);
                                            singleEntityMap.put(key + "Image", imageEntity);
                                        }
                                    }
                                }
                            }
                            // The row map backs list, column list and map tags.
                            singleMapList.add(singleEntityMap);
                            builder.bind(dataSource.getString("code") + "List", policy);
                            dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                            dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                        }
                        // Several rows give list bindings only, with empty pictures for missing
                        // images.
                        if (sqlResultList.size() > 1) {
                            List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                .map(entity -> {
                                    Map<String, Object> singleEntityMap = new HashMap<>();
                                    entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                    //字段名以image_id开头时，其值为图片文件Id
                                    for (String key : singleEntityMap.keySet()) {
                                        if (key.startsWith("image_id")) {
                                            FileInfo imageInfo = null;
                                            if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                            }
                                            if (imageInfo != null) {
                                                byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                if (imageBytes != null && imageBytes.length > 0) {
                                                    //word模式
                                                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                        InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                        singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                        //excel模式
                                                        //配置定义模板
                                                        ImageEntity imageEntity = new ImageEntity();
                                                        imageEntity.setData(imageBytes);
                                                        imageEntity.setWidth(120);
                                                        imageEntity.setHeight(80);
                                                        singleEntityMap.put(key + "Image", imageEntity);
                                                    }
                                                }
                                            } else {
                                                //image_id为空时放入空图片
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    singleEntityMap.put(key + "Image", Pictures.ofBytes(new byte[0]).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(new byte[0]);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                    // Each enriched row joins the bound list.
                                    return singleEntityMap;
                                })
                                .collect(Collectors.toList());
                            builder.bind(dataSource.getString("code") + "List", policy);
                            dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                            builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                            dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                        }
                    } catch (SQLException e) {
                        throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                    }
                } else if ("JavaBean".equals(dataSource.get("type"))) {

                }
            }

            // Configuration is built after all binds.
            Configure config = builder.build();
            XWPFTemplate compile = null;
            try {
                // Clears prior headers and output on the response.
                resp.reset();
                resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
                // The header uses the renamed file when fileName was given.
                resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileInfo.getOriginalFilename(),
                    StandardCharsets.UTF_8.name()));
                resp.setContentType("application/octet-stream");
                // Word renders into the temp-folder file.
                if ("Word".equals(desExportTemplate.getTemplateType())) {
                    compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                    compile.write(outputStream);
                    compile.close();
                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                    // Excel needs a disk copy of the template.
                    tempDir = Files.createTempDirectory("tempDir");
                    tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                    Files.copy(inputStream, tempFile);
                    TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                    // 调用exportExcel方法来添加数据
                    Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                    workbook.write(outputStream);
                    workbook.close();
                }
                // Temp file before its directory.
                if ("Excel".equals(desExportTemplate.getTemplateType())) {
                    Files.delete(tempFile);
                    Files.delete(tempDir);
                }
            } catch (Exception e) {
                // 关闭输出流
                outputStream.flush();
                outputStream.close();
                throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
            } finally {
                // 确保输出流一定会关闭
                outputStream.flush();
                outputStream.close();
            }
            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // Zip next to the folder, then the folder is removed.
            File zip = ZipUtil.zip(tempFolder);
            FileUtil.del(tempFolder);
            // The zip is the response body.
            CommonDownloadUtil.download(zip, resp);

        } catch (Exception e) {
            // Any Exception becomes a BizException with the original as cause.
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Batch export combining per-entry templates with per-record subdirectories. Each list entry
     * supplies 'templateCode' and 'primaryKey'; its rendered document and attachment zip go into a
     * subdirectory named from fileNames or from the template's base name. SQL runs with the key
     * bound as a parameter through queryByPrimaryKey, and the batch runs in one transaction that
     * rolls back on any Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    public void exportTemplateBatchByTemplateCodeCustom(List<Map<String, Object>> list, String fileName, Map<Long, String> fileNames, HttpServletResponse response) throws IOException {
        try {
            // Removes an old zip with this export's name from the system temp directory.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + fileName + ".zip");
            // One working folder holds every entry's subdirectory.
            File tempFolder = Files.createTempDirectory(fileName).toFile();
            //定义子目录
            File exportSubDir = null;
            // Entries are handled in list order; the index feeds the default prefix.
            for (int index = 0; index < list.size(); index++) {
                Map<String,Object> map = list.get(index);
                // The template code is read as text; a missing key throws.
                String templateCode = map.get("templateCode").toString();
                // The key stays text for the SQL and workflow lookups.
                String primaryKey = map.get("primaryKey").toString();
                // Each entry may use a different template.
                DesExportTemplate desExportTemplate = getByTemplateCode(templateCode);
                // Fetched per entry, so a custom name set on one entry cannot carry over to the
                // next.
                FileInfo fileInfo = documentService.getFileByFileId(desExportTemplate.getTemplateFile());
                // Fresh template bytes per entry, consumed by its render.
                InputStream inputStream = new ByteArrayInputStream(fileStorageService.download(fileInfo).bytes());
                File file = null;
                // 文件名称替换
                if(ObjectUtil.isNotNull(fileNames) && !fileNames.isEmpty()){
                    String value = fileNames.get(primaryKey);
                    // An empty custom name falls back to the template's base name.
                    if(StrUtil.isNotEmpty(value)){
                        // The custom name keeps the template's extension, e.g. 'Case-3' with
                        // 'docx' gives 'Case-3.docx'.
                        String str = value + "." + fileInfo.getExt();
                        fileInfo.setOriginalFilename(str);
                        //创建子目录
                        exportSubDir =  new File(tempFolder,value);
                        // A subdirectory already created by an earlier entry with the same name is
                        // reused.
                        if(!exportSubDir.exists()){
                            exportSubDir.mkdir();
                        }
                        // With a custom name the file has no index prefix.
                        file =  FileUtil.file(exportSubDir + File.separator + fileInfo.getOriginalFilename());
                    }else{
                        //创建子目录
                        exportSubDir =  new File(tempFolder,fileInfo.getOriginalFilename().split("\\.")[0]);
                        // Default folder is the text before the first dot of the template name.
                        if(!exportSubDir.exists()){
                            exportSubDir.mkdir();
                        }
                        // Entries sharing the default folder are told apart by the index prefix.
                        file = FileUtil.file(exportSubDir + File.separator + "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                    }
                }else{
                    //创建子目录
                    exportSubDir =  new File(tempFolder,fileInfo.getOriginalFilename().split("\\.")[0]);
                    if(!exportSubDir.exists()){
                        exportSubDir.mkdir();
                    }
                    // Example: second entry with template 'memo.docx' gives 'memo/导出模板2memo.docx'.
                    file = FileUtil.file(exportSubDir + File.separator + "导出模板" + (index + 1) + FileNameUtil.getName(fileInfo.getOriginalFilename()));
                }
                //获取业务附件并处理
                File doczip =  documentService.exportDocFileZipByBizId(Long.valueOf(primaryKey));
                // Only entries whose attachments produced a zip add one.
                if(ObjUtil.isNotNull(doczip)){
                    // Placed in this entry's subdirectory.
                    File target = new File(exportSubDir, doczip.getName());
                    // A same-named zip already there is replaced.
                    Files.move(doczip.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Output file in the entry's subdirectory, closed in the finally block.
                OutputStream outputStream = new FileOutputStream(file);
                // 数据源处理结果
                Map<String, Object> dataSourceResultMap = new HashMap<>();
                LoopRowTableRenderPolicy policy = new LoopRowTableRenderPolicy();
                // 同理定义 LoopColumnTableRenderPolicy 用于横向展开数据
                LoopColumnTableRenderPolicy columnPolicy = new LoopColumnTableRenderPolicy();
                // 生成一个配置器
                ConfigureBuilder builder = Configure.newBuilder();
                builder.useSpringEL(false);
                Path tempDir = null;
                Path tempFile = null;
                //工作流相关信息处理
                Map<String, Object> workFlowMap = new HashMap<>();
                String procInstId = null;
                // Business key equals the entry's key text.
                HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(primaryKey.toString()).singleResult();
                if(historicProcessInstance != null) {
                    procInstId = historicProcessInstance.getRootProcessInstanceId();
                }
                if(procInstId != null) {
                    List<FlowProcessCommentVo> commentList = getFlwProcessDetailComment(procInstId);
                    for (Integer i = 0; i < commentList.size(); i++) {
                        workFlowMap.put(String.valueOf(i + 1), commentList.get(i));
                    }
                }
                // Approval comments bound before the data sources.
                dataSourceResultMap.put("workFlowData", workFlowMap);
                //数据源数据处理
                List<JSONObject> dataSourceList = JSONArray.parseArray(desExportTemplate.getDataSource(), JSONObject.class);
                // Created before the loop, where dataSource becomes the JSONObject item.
                Db db = DbUtil.use(dataSource);
                for (JSONObject dataSource : dataSourceList) {
                    if ("SQL".equals(dataSource.get("type"))) {
                        // Only the sql text is read; the key is bound below.
                        String stringSql = JSONObject.parseObject(JSONObject.toJSONString(dataSource.get("config"))).get("sql").toString();

                        try {
                            // Placeholders become '?' bound to the key, a Long when it parses as
                            // one.
                            List<Entity> sqlResultList = queryByPrimaryKey(db, stringSql, primaryKey);
                            // Zero rows bind empty list and map values.
                            if (sqlResultList.size() == 0) {
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // 绑定模板和数据
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // One row fills '<code>Map' and may embed an attachment.
                            if (sqlResultList.size() == 1) {
                                Entity entity = sqlResultList.get(0);
                                Map<String, Object> singleEntityMap = new HashMap<>();
                                List<Map<String, Object>> singleMapList = new ArrayList<>();
                                // All columns of the row become map entries.
                                entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                // 数据库中如果有字段名file_id，则传过来的参数值就是附件Id
                                if (singleEntityMap.containsKey("file_id") && singleEntityMap.get("file_id") != null) {
                                    // The file id must parse as a Long.
                                    Long fileId = Long.valueOf(singleEntityMap.get("file_id").toString());
                                    FileInfo attachmentInfo = documentService.getFileByFileId(fileId);
                                    // Extension after the last dot selects DOCX or XLSX embedding.
                                    String fileType = attachmentInfo.getOriginalFilename().substring(attachmentInfo.getOriginalFilename().lastIndexOf(".") + 1);
                                    InputStream attachmentInputStream = new ByteArrayInputStream(fileStorageService.download(attachmentInfo).bytes());
                                    // 附件使用AttachmentRenderPolicy渲染
                                    builder.bind(dataSource.getString("code") + "Attachment", new AttachmentRenderPolicy());
                                    if ("docx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.DOCX).create());
                                    } else if ("xlsx".equals(fileType)) {
                                        dataSourceResultMap.put(dataSource.getString("code") + "Attachment", Attachments.ofStream(attachmentInputStream, AttachmentType.XLSX).create());
                                    }
                                }
                                //字段名以image_id开头时，其值为图片文件Id
                                for (String key : singleEntityMap.keySet()) {
                                    if (key.startsWith("image_id")) {
                                        FileInfo imageInfo = null;
                                        if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                            imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                        }
                                        if (imageInfo != null) {
                                            byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                            if (imageBytes != null && imageBytes.length > 0) {
                                                //word模式
                                                if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                    InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                    singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                    //excel模式
                                                    //配置定义模板
                                                    ImageEntity imageEntity = new ImageEntity();
                                                    imageEntity.setData(imageBytes);
                                                    imageEntity.setWidth(120);
                                                    imageEntity.setHeight(80);
                                                    singleEntityMap.put(key + "Image", imageEntity);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The row map backs list, column list and map tags.
                                singleMapList.add(singleEntityMap);
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", singleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", singleMapList);
                                dataSourceResultMap.put(dataSource.getString("code") + "Map", singleEntityMap);
                            }
                            // Several rows yield list bindings only.
                            if (sqlResultList.size() > 1) {
                                List<Map<String, Object>> multipleMapList = sqlResultList.stream()
                                    .map(entity -> {
                                        Map<String, Object> singleEntityMap = new HashMap<>();
                                        entity.getFieldNames().stream().forEach(fieldName -> singleEntityMap.put(fieldName, entity.get(fieldName)));
                                        //字段名以image_id开头时，其值为图片文件Id
                                        for (String key : singleEntityMap.keySet()) {
                                            if (key.startsWith("image_id")) {
                                                FileInfo imageInfo = null;
                                                if (singleEntityMap.get(key) != null && !"".equals(singleEntityMap.get(key))) {
                                                    imageInfo = documentService.getFileByFileId(Long.valueOf(singleEntityMap.get(key).toString()));
                                                }
                                                if (imageInfo != null) {
                                                    byte[] imageBytes = fileStorageService.download(imageInfo).bytes();
                                                    if (imageBytes != null && imageBytes.length > 0) {
                                                        //word模式
                                                        if ("Word".equals(desExportTemplate.getTemplateType())) {
                                                            InputStream imageInputStream = new ByteArrayInputStream(imageBytes);
                                                            singleEntityMap.put(key + "Image", Pictures.ofStream(imageInputStream).size(120, 80).create());
                                                        } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                                                            //excel模式
                                                            //配置定义模板
                                                            ImageEntity imageEntity = new ImageEntity();
                                                            imageEntity.setData(imageBytes);
                                                            imageEntity.setWidth(120);
                                                            imageEntity.setHeight(80);
                                                            singleEntityMap.put(key + "Image", imageEntity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return singleEntityMap;
                                    })
                                    .collect(Collectors.toList());
                                // Row and column loops share the list.
                                builder.bind(dataSource.getString("code") + "List", policy);
                                dataSourceResultMap.put(dataSource.getString("code") + "List", multipleMapList);
                                builder.bind(dataSource.getString("code") + "ColumnList", columnPolicy);
                                dataSourceResultMap.put(dataSource.getString("code") + "ColumnList", multipleMapList);
                            }
                        } catch (SQLException e) {
                            // The data source's name is reported with the driver message.
                            throw new BizException(StrUtil.format("数据源执行出错,名称:[{}],错误:{}", dataSource.get("name"), e.getMessage()));
                        }
                    } else if ("JavaBean".equals(dataSource.get("type"))) {

                    }
                }

                // This entry's configuration, after all binds.
                Configure config = builder.build();
                XWPFTemplate compile = null;
                try {
                    // Word renders into the entry's file.
                    if ("Word".equals(desExportTemplate.getTemplateType())) {
                        compile = XWPFTemplate.compile(inputStream, config).render(dataSourceResultMap);
                        compile.write(outputStream);
                        compile.close();
                    } else if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        // Excel needs a disk copy of the template for Easypoi.
                        tempDir = Files.createTempDirectory("tempDir");
                        tempFile = Paths.get(tempDir.toString(), fileInfo.getOriginalFilename());
                        Files.copy(inputStream, tempFile);
                        // Parameters from the copied path.
                        TemplateExportParams templateExportParams = new TemplateExportParams(tempFile.toFile().getPath(), true);
                        // 调用exportExcel方法来添加数据
                        Workbook workbook = ExcelExportUtil.exportExcel(templateExportParams, dataSourceResultMap);
                        workbook.write(outputStream);
                        workbook.close();
                    }
                    // Temp file before its directory.
                    if ("Excel".equals(desExportTemplate.getTemplateType())) {
                        Files.delete(tempFile);
                        Files.delete(tempDir);
                    }
                } catch (Exception e) {
                    // 关闭输出流
                    outputStream.flush();
                    outputStream.close();
                    throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
                } finally {
                    // 确保输出流一定会关闭
                    outputStream.flush();
                    outputStream.close();
                }
            }
            if (tempFolder == null) {
                throw new BizException("导出文件为空");
            }
            // The archive keeps the per-entry subdirectories.
            File zip = ZipUtil.zip(tempFolder);
            // exportSubDir is the last entry's folder only; deleting tempFolder next removes all
            // of them.
            FileUtil.del(exportSubDir);
            FileUtil.del(tempFolder);
            // The zip is the response body.
            CommonDownloadUtil.download(zip, response);
        } catch (Exception e) {
            // Any Exception becomes a BizException with the original as cause.
            throw new BizException("文件导出失败，原因是：" + e.getMessage(), e);
        }
    }
}
