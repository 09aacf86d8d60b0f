/*
 * Keeps document directories, file records, version records and the stored bytes in step, using
 * the x-file-storage service for the bytes and three record services for the rows. An upload takes
 * a CRC32 of the content, resolves a storage path from the directory, stores the bytes, then saves
 * a version row and a file row whose versionId marks the current version. Reads go the other way:
 * the file row leads to its current version row, and of() rebuilds a FileInfo from both so the
 * storage service can download or delete the object. Downloads stream to the servlet response,
 * with Excel and Word files optionally watermarked through temporary files. The ONLYOFFICE save
 * callback and the zip export reuse these upload and lookup paths.
 */
package com.callevex.iframe.web.doc.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.http.HtmlUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson2.JSON;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.utils.TreeBuilder;
import com.callevex.iframe.web.common.utils.id.KindId;
import com.callevex.iframe.web.doc.config.DocumentProperties;
import com.callevex.iframe.web.doc.dto.DocFileDTO;
import com.callevex.iframe.web.doc.entity.DocDirectory;
import com.callevex.iframe.web.doc.entity.DocFile;
import com.callevex.iframe.web.doc.entity.DocFileVersion;
import com.callevex.iframe.web.doc.util.OfficeWaterMarkUtil;
import com.spire.doc.FileFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;
import org.dromara.x.file.storage.core.FileInfo;
import org.dromara.x.file.storage.core.FileStorageService;
import org.dromara.x.file.storage.core.platform.FileStorage;
import org.dromara.x.file.storage.core.platform.LocalPlusFileStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 业务文档系统 业务层
 */
@Service
public class DocumentService {

    private static final Logger log = LoggerFactory.getLogger(DocumentService.class);

    @Autowired
    private DocumentProperties documentProperties;

    @Autowired
    private FileStorageService fileStorageService;

    @Autowired
    private DocDirectoryService docDirService;

    @Autowired
    private DocFileService fileService;

    @Autowired
    private DocFileVersionService fileVersionService;


    /**
     * 设置文件存储平台
     */
    @PostConstruct
    public void setFileStoragePlatform() {
        // Runs once after injection: when no storage platform is configured, a local platform
        // named "local" is added to the returned list, rooted at the configured base path with an
        // empty domain and storage path.
        List<FileStorage> list = fileStorageService.getFileStorageList();
        if (CollUtil.isEmpty(list)) {
            LocalPlusFileStorage localPlusFileStorage = new LocalPlusFileStorage();
            localPlusFileStorage.setPlatform("local");
            localPlusFileStorage.setDomain("");
            localPlusFileStorage.setBasePath(documentProperties.getBasePath());
            localPlusFileStorage.setStoragePath("");
            list.add(localPlusFileStorage);
        }
    }


    /**
     * 删除文件目录、包括子目录及子目录下的文件
     */
    @Transactional(rollbackFor = Throwable.class)
    public void deleteDirectory(Long dirId) {
        // 查询目录下及子目录下文件
        List<DocFile> allFiles = fileService.getAllFilesByDirId(dirId);
        // Each file in the directory subtree is handled in turn: its stored objects go first (only
        // when deleteFile is enabled), then its version rows, then its file row; the directory
        // rows are removed after all files.
        if (CollUtil.isNotEmpty(allFiles)) {
            allFiles.forEach((file) -> {
                // 删除文件
                if (documentProperties.isDeleteFile()) {
                    List<DocFileVersion> versions = fileVersionService.getAllFileVersion(file.getFileId());
                    versions.forEach((version) -> {
                        // The version row alone holds the platform, base path, path and stored
                        // filename, so a FileInfo is rebuilt from it for each version to locate
                        // the object to delete.
                        FileInfo fileInfo = of(file, version);
                        fileStorageService.delete(fileInfo);
                    });
                }
                // 删除文件版本和文件记录
                fileVersionService.removeByFileId(file.getFileId());
                fileService.removeById(file.getFileId());
            });
        }
        docDirService.deleteDirectoryAndChildren(dirId);
    }

    /**
     * 获取目录树
     */
    public List<?> getDirTree(Long dirId) {
        List<DocDirectory> dirs = docDirService.getDirectoryAndChildren(dirId);
        if (CollUtil.isNotEmpty(dirs)) {
            // Nodes are keyed by dirId, linked to parents by dirPid and titled by dirName; the
            // list holds the requested directory and its descendants.
            List<?> tree = TreeBuilder.builder().keyMap("dirId").parentKeyMap("dirPid").titleMap("dirName")
                    .useData(dirs).notRewriteAttrName().tree();
            // a sub-directory's parent is not in the list, so the builder wraps it in a node made for that parent
            Map<?, ?> root = (Map<?, ?>) tree.get(0);
            // With no dirId, or when the first node is a real directory (it carries dirId), the
            // tree is returned as built; otherwise the wrapper's children are returned.
            return null == dirId || root.containsKey("dirId") ? tree : (List<?>) root.get("children");
        }
        // No directories gives an empty list, not null.
        return Collections.emptyList();
    }


    /**
     * 删除文档
     */
    @Transactional(rollbackFor = Throwable.class)
    public void deleteDocument(Long fileId) {
        // The FileInfo must be resolved before the rows are removed, because getFileInfo0 reads
        // them; it throws BizException if the file or its current version is missing, so nothing
        // is deleted then.
        FileInfo fileInfo = getFileInfo0(fileId);
        fileVersionService.removeByFileId(fileId);
        fileService.removeById(fileId);

        if (documentProperties.isDeleteFile()) {
            fileStorageService.delete(fileInfo);
        }
    }

    /**
     * 获取所有文件版本
     */
    @Transactional(rollbackFor = Throwable.class)
    public List<DocFileVersion> getAllDocFileVersion(Long fileId) {
        // Returns null when fileId is null or has no record, but an empty list when the file
        // exists with no versions.
        DocFile docFile = getDocFile(fileId);
        if (null == docFile) {
            return null;
        }
        List<DocFileVersion> existVersions = new ArrayList<>();
        List<DocFileVersion> versions = this.fileVersionService.getAllFileVersion(fileId);
        if (CollUtil.isNotEmpty(versions)) {
            versions.forEach((version) -> {
                of(docFile, version);
                existVersions.add(version);
            });
        }
        return existVersions;
    }

    /**
     * Strips at most one leading and one trailing slash from each segment, joins with "/" and
     * wraps the result in slashes, e.g. ("biz/", "/a/b") gives "/biz/a/b/"; every segment must be
     * non-null.
     */
    private String composePath(String... paths) {
        List<String> tempList = new ArrayList<>();
        for (String path : paths) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            tempList.add(path);
        }
        return "/" + String.join("/", tempList) + "/";
    }

    /**
     * 上传文档新版本
     */
    @Transactional(rollbackFor = Throwable.class)
    public void uploadVersion(MultipartFile file, Long fileId) {
        // The checksum is taken before any lookup; a failed read yields 0 rather than an
        // exception.
        long checkSum = calcFileCheckSum(file);
        DocFile docFile = fileService.getById(fileId);
        if (null == docFile) {
            throw new BizException("文件[" + fileId + "]不存在");
        }
        DocFileVersion curVersion = fileVersionService.getById(docFile.getVersionId());
        // Same CRC32 as the current version means the content is treated as unchanged: nothing is
        // stored and no version is added.
        if (Objects.equals(curVersion.getCheckSum(), checkSum)) {
            // 无修改
            return;
        }
        Long dirId = docFile.getDirId();
        String parentFullPath = getParentFullPath(dirId);
        // The new bytes go under the file's own directory path and keep the file's bizId and
        // bizCode.
        FileInfo fileInfo = fileStorageService.of(file)
                .setPath(parentFullPath)
                .setObjectId(docFile.getBizId())
                .setObjectType(docFile.getBizCode())
                .upload();
        DocFileVersion version = fileVersionService.saveVersion(fileInfo, dirId, fileId, checkSum, null, null);
        // 重新设置当前版本信息
        docFile.setVersionId(version.getVersionId());
        fileService.updateById(docFile);
    }

    /**
     * A null dirId stores under the common base path; otherwise the directory's parent path is
     * placed under the business base path, e.g. base "biz" and parent path "a/b" give "/biz/a/b/".
     */
    private String getParentFullPath(Long dirId) {
        String parentFullPath;
        if (null == dirId) {
            parentFullPath = composePath(documentProperties.getCommBasePath());
        } else {
            // Called before the path lookup; its return value is not used.
            this.docDirService.checkAndGet(dirId);
            parentFullPath = this.docDirService.getParentFullPath(dirId);
            parentFullPath = composePath(documentProperties.getBizBasePath(), parentFullPath);
        }
        return parentFullPath;
    }

    /**
     * Reads the whole upload into memory for a CRC32; on any failure the error is logged and 0 is
     * returned.
     */
    private long calcFileCheckSum(MultipartFile file) {
        // 先计算文件校验码
        try {
            byte[] bytes = file.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            return IoUtil.checksumCRC32(bais);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * 上传文档
     */
    @Transactional(rollbackFor = Throwable.class)
    public Long upload(MultipartFile file, Long dirId, String bizCode, Long bizId, Long stdFileId, String stdFileCode) {
        // 先计算文件校验码
        long checkSum = calcFileCheckSum(file);
        // 先确定文件位置
        String parentFullPath = getParentFullPath(dirId);
        // The type check needs the extension that the storage service derives, so it runs after
        // upload, and a rejected file's stored object is deleted before the BizException.
        FileInfo fileInfo = fileStorageService.of(file)
                .setPath(parentFullPath)
                .setObjectId(bizId)
                .setObjectType(bizCode)
                .upload();
        if (documentProperties.isValidFileType()) {
            String fileType = fileInfo.getExt();
            // The allowed list may hold extensions with or without the dot: "pdf" passes if the
            // list has "pdf" or ".pdf"; a file with no extension is never rejected here.
            if (StrUtil.isNotEmpty(fileType) && !documentProperties.getDocTypeList().contains(fileType)
                    && !documentProperties.getDocTypeList().contains("." + fileType)) {
                this.fileStorageService.delete(fileInfo);
                throw new BizException("文件格式不正确");
            }
        }
        // A null FileInfo from the upload returns null with no rows written.
        if (null != fileInfo) {
            {
                try {
                    // 记录此次变更
                    Long fileId = KindId.nextId();
                    DocFileVersion version = this.fileVersionService.saveVersion(fileInfo, dirId, fileId, checkSum, stdFileId, stdFileCode);
                    // 存档
                    DocFile docFile = this.fileService.saveFile(fileInfo, dirId, fileId, version.getVersionId(), stdFileId, stdFileCode);
                    return docFile.getFileId();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    // 删除本次上传文件
                    this.fileStorageService.delete(fileInfo);
                    // Rethrowing after removing the stored object makes the transaction roll back
                    // any rows already written.
                    throw new BizException(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * 下载文档
     */
    public void download(Long fileId, HttpServletResponse resp) {
        FileInfo fileInfo = getFileInfo0(fileId);
        download0(fileInfo, resp);
    }

    /**
     * 下载文档,支持附带水印(word或Excel)
     */
    public void downloadWaterMark(Long fileId, String waterMarkText, HttpServletResponse resp) {
        // A null or empty watermark text gives a plain download.
        FileInfo fileInfo = getFileInfo0(fileId);
        if (StrUtil.isNotEmpty(waterMarkText)) {
            download1(fileInfo, resp, waterMarkText);
        } else {
            download0(fileInfo, resp);
        }
    }

    public FileInfo getFileByFileId(Long fileId){
        return getFileInfo0(fileId);
    }
    /**
     * 下载文档版本
     */
    public void downloadVersion(Long versionId, HttpServletResponse resp) {
        // An empty DocFile is passed, so the FileInfo gets objectId "null" and no objectType; the
        // version row's own storage fields locate the object.
        FileInfo fileInfo = getFileVersion(new DocFile(), versionId);
        download0(fileInfo, resp);
    }

    public void download0(FileInfo fileInfo, HttpServletResponse resp) {
        try {
            // reset clears headers and buffered output set earlier; the filename is URL-encoded as
            // UTF-8, so spaces become "+".
            resp.reset();
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
            resp.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileInfo.getOriginalFilename(), StandardCharsets.UTF_8.name()));
            // Length comes from the size recorded on the version row, not from the stored object.
            resp.addHeader("Content-Length", "" + fileInfo.getSize());
            resp.setContentType("application/octet-stream");
            fileStorageService.download(fileInfo).outputStream(resp.getOutputStream());
        } catch (Exception e) {
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * Sends no Content-Length, since the watermarked output differs in size from the stored file.
     */
    public void download1(FileInfo fileInfo, HttpServletResponse resp, String waterMarkText) {
        try {
            resp.reset();
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
            resp.setHeader("Content-Disposition",
                    "attachment;filename="
                            + URLEncoder.encode(fileInfo.getOriginalFilename(), StandardCharsets.UTF_8.name()));
            resp.setContentType("application/octet-stream");
            try (OutputStream outputStream = resp.getOutputStream()) {
                fileStorageService.download(fileInfo).inputStream(in -> {
                    File tempFile = null;
                    File markedFile = null;
                    try {
                        // 根据文件类型添加水印
                        if (fileInfo.getOriginalFilename().endsWith("xlsx") || fileInfo.getOriginalFilename().endsWith("xls")) {
                            // The suffix matters because the watermark utility is given paths;
                            // "report.xlsx" gives a ".xlsx" temp file, any other match ".xls".
                            tempFile = File.createTempFile("temp-", fileInfo.getOriginalFilename().endsWith("xlsx") ? ".xlsx" : ".xls");
                            // 将原文件流写入临时文件
                            FileUtil.writeFromStream(in, tempFile);
                            // 创建带水印的临时文件
                            markedFile = File.createTempFile("marked-", fileInfo.getOriginalFilename().endsWith("xlsx") ? ".xlsx" : ".xls");
                            // 给文档添加水印
                            OfficeWaterMarkUtil.setExcelWaterMark(tempFile.getAbsolutePath(), markedFile.getAbsolutePath(), waterMarkText);
                            // 读取带水印的文件并输出到响应流
                            try (FileInputStream fis = new FileInputStream(markedFile)) {
                                IOUtils.copy(fis, outputStream);
                            }
                        } else if (fileInfo.getOriginalFilename().endsWith("doc") || fileInfo.getOriginalFilename().endsWith("docx")) {
                            // "doc" is checked first, so "a.doc" gives ".doc" and FileFormat.Doc,
                            // while "a.docx" gives ".docx" and FileFormat.Docx.
                            tempFile = File.createTempFile("temp-", fileInfo.getOriginalFilename().endsWith("doc") ? ".doc" : ".docx");
                            // 将原文件流写入临时文件
                            FileUtil.writeFromStream(in, tempFile);
                            // 创建带水印的临时文件
                            markedFile = File.createTempFile("marked-", fileInfo.getOriginalFilename().endsWith("doc") ? ".doc" : ".docx");
                            // 给文档添加水印
                            OfficeWaterMarkUtil.addWordWaterMark(tempFile.getAbsolutePath(), markedFile.getAbsolutePath(), fileInfo.getOriginalFilename().endsWith("doc") ? FileFormat.Doc : FileFormat.Docx, waterMarkText);
                            // 读取带水印的文件并输出到响应流
                            try (FileInputStream fis = new FileInputStream(markedFile)) {
                                IOUtils.copy(fis, outputStream);
                            }
                        } else {
                            // Other types are fetched by a second download and written straight to
                            // the response.
                            fileStorageService.download(fileInfo).outputStream(resp.getOutputStream());
                        }
                    } catch (Exception e1) {
                        // 将异常包装为运行时异常，以便传递到外层并被外层的catch块捕获
                        throw new RuntimeException("处理文件时发生错误: " + e1.getMessage(), e1);
                    } finally {
                        // 清理临时文件
                        if (null != tempFile) {
                            // Both temp files are removed whether the watermarking succeeded or
                            // failed.
                            tempFile.delete();
                        }
                        if (null != markedFile) {
                            markedFile.delete();
                        }
                    }
                });
            } catch (Exception e) {
                throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new BizException("文件下载失败，原因是：" + e.getMessage(), e);
        }
    }

    /**
     * 根据文件名获取 Content-Type
     */
    private String getContentType(String filename) {
        // Matches the name's ending without requiring a dot.
        if (filename.endsWith("xlsx") || filename.endsWith("xls")) {
            return "application/vnd.ms-excel";
        } else if (filename.endsWith("doc") || filename.endsWith("docx")) {
            return "application/msword";
        } else if (filename.endsWith("pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }


    /**
     * 获取预览地址
     */
    public String getPreviewUrl(Long fileId) throws Exception {
        FileInfo fileInfo = getFileInfo0(fileId);
        // The preview URL is built from the current version's original name and stored filename; a
        // missing file or version throws BizException first.
        return fileService.getPreviewUrl(fileId, fileInfo.getOriginalFilename(), fileInfo.getFilename());
    }

    /**
     * 获取预览地址
     */
    public String getVersionPreviewUrl(Long versionId) throws Exception {
        // A missing version gives null here, while getFileVersion throws.
        DocFileVersion version = fileVersionService.getById(versionId);
        if (null != version) {
            return fileService.getPreviewVersionUrl(versionId, version.getFileName(), version.getStoreFilename());
        }
        return null;
    }

    private FileInfo getFileVersion(DocFile docFile, Long versionId) {
        DocFileVersion version = fileVersionService.getById(versionId);
        if (null == version) {
            throw new BizException("文件[" + versionId + "]版本不存在！");
        }
        return of(docFile, version);
    }

    /**
     * Resolves a file id to its current version's storage location; throws BizException if either
     * row is missing.
     */
    public FileInfo getFileInfo0(Long fileId) {
        DocFile docFile = fileService.getById(fileId);
        if (null == docFile) {
            throw new BizException("文件[" + fileId + "]信息不存在！");
        }
        return getFileVersion(docFile, docFile.getVersionId());
    }

    private FileInfo of(DocFile docFile, DocFileVersion version) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setCreateTime(version.getCreateTime());
        fileInfo.setSize(version.getFileSize());
        fileInfo.setOriginalFilename(version.getFileName());
        // getSuffix returns the extension without the dot, e.g. "plan.docx" gives "docx", which is
        // the form the upload type check compares.
        fileInfo.setExt(FileNameUtil.getSuffix(version.getFileName()));
        fileInfo.setObjectId(String.valueOf(docFile.getBizId()));
        fileInfo.setObjectType(docFile.getBizCode());
        fileInfo.setBasePath(version.getBasePath());
        fileInfo.setPath(version.getFilePath());
        fileInfo.setPlatform(version.getPlatform());
        // attr is stored as JSON text on the version row and parsed back into a Dict.
        fileInfo.setAttr(JSON.parseObject(version.getAttr(), Dict.class));
        fileInfo.setFilename(version.getStoreFilename());
        fileInfo.setContentType(version.getContentType());
        fileInfo.setThFilename(version.getThFilename());
        return fileInfo;
    }

    /**
     * A null id gives null without querying.
     */
    private DocFile getDocFile(Long fileId) {
        if (null == fileId) {
            return null;
        }
        return this.fileService.getById(fileId);
    }

    /**
     * Both rows are checked before any change, so a missing file or current version leaves both
     * unchanged.
     */
    @Transactional(rollbackFor = Exception.class)
    public void changeFileName(Long fileId, String fileName, String archiveDetail) {
        DocFile docFile = this.fileService.getById(fileId);
        if (null == docFile) {
            throw new BizException("文件[" + fileId + "]信息不存在！");
        }
        Long versionId = docFile.getVersionId();
        DocFileVersion version = this.fileVersionService.getById(versionId);
        if (null == version) {
            throw new BizException("文件[" + fileId + "]版本不存在！");
        }
        docFile.setFileName(fileName);
        docFile.setArchiveDetail(archiveDetail);
        this.fileService.updateById(docFile);
        // Only the current version is renamed; earlier versions keep their old names.
        version.setFileName(fileName);
        this.fileVersionService.updateById(version);
    }

    /**
     * ONLYOFFICE回调 保存文档新版本
     *
     * @param fileId   文档ID
     * @param fileName 文件名
     */
    public void saveDocOfOnlyOffice(Long fileId, String fileName, HttpServletRequest request, HttpServletResponse response) {
        // Answers an ONLYOFFICE save callback: the body is parsed as JSON, and for save statuses
        // the edited file is fetched and passed to uploadVersion.
        PrintWriter writer = null;
        String body = "";
        try {
            writer = response.getWriter();
            // 从请求中超文本中读取数据
            Scanner scanner = new Scanner(request.getInputStream());

            // "\A" matches only at input start, so the first token is the whole body.
            scanner.useDelimiter("\\A");
            body = scanner.hasNext() ? scanner.next() : "";

            // 关闭流
            scanner.close();
        } catch (Exception ex) {
            // 返回响应
            writer.write("get request.getInputStream error:" + ex.getMessage());
            return;
        }
        // An empty body throws before any response is written.
        if (body.isEmpty()) {
            throw new RuntimeException("ONLYOFFICE回调保存请求体为空");
        }
        // 整理为json格式
        JSONObject jsonObj = JSONObject.parseObject(body);
        // 0-正在编辑 1-正在保存 2-保存完成 3-保存出错 4-关闭无变化 6-正在编辑并保存 7-强制保存出错
        int status = (int) jsonObj.get("status");
        int saved = 0;
        String key = jsonObj.get("key").toString();
        // Statuses 2, 3 and 6 carry a document url to fetch; every other status only gets the
        // reply.
        if (status == 2 || status == 3 || status == 6) {
            try {
                // 下载产生新的文件数据
                String downloadUri = HtmlUtil.unescape((String) jsonObj.get("url"));
                log.info("====下载的文件名:{}", key);
                // The edited file is written into the temp directory under the given fileName.
                File file = HttpUtil.downloadFileFromUrl(downloadUri, FileUtil.file(FileUtil.getTmpDirPath(), fileName));

                Tika tika = new Tika();
                // Tika detects the content type from the downloaded file itself, since the
                // callback supplies none.
                String contentType = tika.detect(file);

                MultipartFile cMultiFile =
                        new MockMultipartFile("file", file.getName(), contentType, new FileInputStream(file));
                // uploadVersion applies its checksum test, so a callback with unchanged content
                // adds no version.
                uploadVersion(cMultiFile, fileId);
            } catch (Exception ex) {
                saved = 1;
                log.error("文档:{}回调保存方法失败,异常信息:{}!", key, ex.getMessage());
            }
        }
        // saved stays 0 unless fetching or storing the file failed, in which case the reply
        // carries error 1.
        writer.write("{\"error\":" + saved + "}");
    }

    /**
     * 获取某一类型的模板
     */
    public DocFile getTemplateFileByBizCode(String bizCode) {
        // Returns the newest record by create time; an empty bizCode drops the filter, and with no
        // rows get(0) throws IndexOutOfBoundsException.
        DocFile file = fileService.getBaseMapper().selectList(new MPJLambdaWrapper<
                DocFile>().eq(StrUtil.isNotEmpty(bizCode), DocFile::getBizCode, bizCode).orderByDesc(DocFile::getCreateTime)).get(0);
        return file;
    }

    /**
     * 附件导出
     */
    public File exportDocFileZipByBizId(Long primaryKey) {
        try {
            // No attachments for the key gives null instead of an archive.
            List<DocFileDTO> docFileList = this.fileService.findDocFileList(primaryKey, null,null);
            if (docFileList.isEmpty()) {
                return null;
            }
            // Removes any archive left at this fixed path before a new one is built.
            FileUtil.del(FileUtil.getTmpDirPath() + File.separator + "附件.zip");
            File tempFolder = Files.createTempDirectory("附件").toFile();
            for (DocFileDTO docFileDTO : docFileList) {
                FileInfo doc = getFileInfo0(docFileDTO.getFileId());
                // Each file is named by its original filename only, so two attachments with the
                // same name leave just the later one in the folder.
                File file = FileUtil.file(tempFolder, FileNameUtil.getName(doc.getOriginalFilename()));
                byte[] fileBytes = fileStorageService.download(doc).bytes();
                // An empty or null download writes no file, so that attachment is missing from the
                // archive.
                if (fileBytes != null && fileBytes.length > 0) {
                    try (InputStream inputStream = new ByteArrayInputStream(fileBytes);
                         OutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(fileBytes);
                    }
                }
            }
            // The whole folder is zipped and the archive file returned; any failure above becomes
            // a BizException.
            return ZipUtil.zip(tempFolder);
        } catch (Exception e) {
            throw new BizException("附件导出失败，原因是：" + e.getMessage(), e);
        }
    }

}
