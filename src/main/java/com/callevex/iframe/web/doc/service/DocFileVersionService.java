/*
 * Stores and reads DocFileVersion rows: saveVersion records each upload by copying the storage
 * result together with the caller's checksum and standard-document link. A document's versions can
 * be listed newest first or removed together by fileId.
 */
package com.callevex.iframe.web.doc.service;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.doc.entity.DocFileVersion;
import com.callevex.iframe.web.doc.mapper.DocFileVersionMapper;

import java.util.List;

import org.dromara.x.file.storage.core.FileInfo;
import org.springframework.stereotype.Service;

/**
 * 文档版本
 */
@Service
public class DocFileVersionService extends MPJBaseServiceImpl<DocFileVersionMapper, DocFileVersion> {

    /**
     * 文档的所有版本,新版本在前
     */
    public List<DocFileVersion> getAllFileVersion(Long fileId) {
        // versionId descending orders versions that share the same createTime.
        return list(new LambdaQueryWrapper<DocFileVersion>().eq(DocFileVersion::getFileId, fileId)
                .orderByDesc(DocFileVersion::getCreateTime).orderByDesc(DocFileVersion::getVersionId));
    }

    public boolean removeByFileId(Long fileId) {
        // True when at least one version row was removed; the DocFile row is left as it is.
        return remove(new LambdaQueryWrapper<DocFileVersion>().eq(DocFileVersion::getFileId, fileId));
    }

    /**
     * 记录一次上传到存储平台的文件
     */
    public DocFileVersion saveVersion(FileInfo fileInfo, Long dirId, Long fileId, long checkSum, Long stdFileId, String stdFileCode) {
        DocFileVersion version = new DocFileVersion();
        version.setFileId(fileId);
        version.setDirId(dirId);
        version.setFileName(fileInfo.getOriginalFilename());
        // getFilename is the name on the storage platform, while getOriginalFilename above is the
        // uploader's name.
        version.setStoreFilename(fileInfo.getFilename());
        version.setFileSize(fileInfo.getSize());
        version.setBasePath(fileInfo.getBasePath());
        version.setFilePath(fileInfo.getPath());
        version.setPlatform(fileInfo.getPlatform());
        // The attr map is serialized to JSON only when present, so a missing map stays null
        // instead of "null".
        version.setAttr(null == fileInfo.getAttr() ? null : JSON.toJSONString(fileInfo.getAttr()));
        version.setContentType(fileInfo.getContentType());
        version.setThFilename(fileInfo.getThFilename());
        version.setCheckSum(checkSum);
        version.setStdFileId(stdFileId);
        version.setStdFileCode(stdFileCode);
        save(version);
        return version;
    }
}
