/*
 * Manages a directory tree stored as parent-id links, with 0 as the parent of a root. The subtree
 * and path methods load every directory with list() and walk them in memory, so each call reads
 * the whole table. Deleting removes the whole subtree in one transaction, and documents in it are
 * not touched.
 */
package com.callevex.iframe.web.doc.service;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.doc.entity.DocDirectory;
import com.callevex.iframe.web.doc.mapper.DocDirectoryMapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文档目录
 */
@Service
public class DocDirectoryService extends MPJBaseServiceImpl<DocDirectoryMapper, DocDirectory> {

    /**
     * 保存目录,未给出上级目录时为根目录
     */
    public DocDirectory saveDirectory(DocDirectory dir) {
        // A null parent becomes 0, which marks a root; saveOrUpdate then inserts or updates by
        // dirId.
        if (null == dir.getDirPid()) {
            dir.setDirPid(0L);
        }
        saveOrUpdate(dir);
        return dir;
    }

    /**
     * 目录及其所有下级目录; dirId 为空时返回全部目录
     */
    public List<DocDirectory> getDirectoryAndChildren(Long dirId) {
        List<DocDirectory> all = list();
        if (null == dirId) {
            return all;
        }
        // Starts with the directory itself; an unknown dirId gives an empty list, and the loop
        // below then adds nothing.
        List<DocDirectory> result = all.stream().filter(d -> dirId.equals(d.getDirId()))
                .collect(Collectors.toCollection(ArrayList::new));
        // the list is walked while it grows: each directory in it adds its children at the end
        for (int i = 0; i < result.size(); i++) {
            // Breadth-first order: with 1→{2,3} and 2→{4}, dirId 1 yields [1, 2, 3, 4].
            Long pid = result.get(i).getDirId();
            all.stream().filter(d -> pid.equals(d.getDirPid())).forEach(result::add);
        }
        return result;
    }

    /**
     * 删除目录及其所有下级目录
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteDirectoryAndChildren(Long dirId) {
        if (null == dirId) {
            return;
        }
        // The ids include dirId itself, so the whole subtree goes in one removeByIds call.
        List<Long> ids = getDirectoryAndChildren(dirId).stream().map(DocDirectory::getDirId).collect(Collectors.toList());
        if (!ids.isEmpty()) {
            removeByIds(ids);
        }
    }

    /**
     * 取目录,不存在时报错
     */
    public DocDirectory checkAndGet(Long dirId) {
        DocDirectory dir = getById(dirId);
        if (null == dir) {
            throw new BizException("目录[" + dirId + "]不存在");
        }
        return dir;
    }

    /**
     * 从根目录到该目录的名称路径,如 a/b/c
     */
    public String getParentFullPath(Long dirId) {
        // Maps every directory by its id, so parents can be looked up without further queries.
        Map<Long, DocDirectory> all = list().stream().collect(Collectors.toMap(DocDirectory::getDirId, Function.identity()));
        LinkedList<String> names = new LinkedList<>();
        DocDirectory dir = all.get(dirId);
        // The walk stops when a parent is not found, e.g. pid 0 for a root, or after all.size() +
        // 1 names if the links loop; c→b→a→0 gives "a/b/c", and an unknown dirId gives "".
        while (null != dir && names.size() <= all.size()) {
            names.addFirst(dir.getDirName());
            dir = all.get(dir.getDirPid());
        }
        return String.join("/", names);
    }
}
