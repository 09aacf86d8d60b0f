/*
 * Reads API definitions stored as rows whose file path starts with "magic-api/api/" and turns them
 * into MagicApiInfo objects for single lookup, in-memory paging, flat listing and tree building.
 * queryAllApiData supplies the raw rows, leaving out the root path row and rows whose content is
 * exactly the directory marker. buildApiInfo0 converts those rows, links each to its parent by
 * name, builds each URL from its ancestors' paths and applies the search, and both pageQuery and
 * tree build on it. list converts rows on its own, without parent links or URLs. The last two
 * queries return directory rows, or every row under a given path prefix.
 */
package com.callevex.iframe.web.design.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.TreeBuilder;
import com.callevex.iframe.web.design.entity.DesMagicApi;
import com.callevex.iframe.web.design.mapper.DesMagicApiMapper;
import com.callevex.iframe.web.design.pojo.MagicApiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DesMagicApiService extends MPJBaseServiceImpl<DesMagicApiMapper, DesMagicApi> {
    /**
     * 获取指定id接口数据
     *
     * @param id 接口id
     * @return 接口信息
     */
    public MagicApiInfo getById(String id) {
        // Only rows under "magic-api/api/" that are not the root itself and not directory
        // placeholders qualify. The id is matched as a substring of the stored file content, and
        // of the rows found, the one whose own id it is is taken.
        // A missing match yields null rather than an exception, so callers must check the result.
        return this.baseMapper.selectList(
            new LambdaQueryWrapper<DesMagicApi>()
                .likeRight(DesMagicApi::getFilePath, "magic-api/api/")
                .ne(DesMagicApi::getFilePath, "magic-api/api/")
                .ne(DesMagicApi::getFileContent, "this is directory")
                .like(DesMagicApi::getFileContent, id)
        ).stream().map(MagicApiInfo::of).filter(info -> Objects.equals(id, info.getId())).findFirst().orElse(null);
    }

    /**
     * 分页查询接口
     *
     * @param page page
     * @param search 搜索关键词
     */
    public PageRequest<MagicApiInfo> pageQuery(PageRequest<MagicApiInfo> page, String search) {
        // The search is applied inside buildApiInfo0, against the name or the full parent name,
        // before directories are dropped, so the total counts only matching non-directory entries.
        List<MagicApiInfo> allApis = buildApiInfo0(search);
        allApis = allApis.stream().filter(magicApiInfo -> !magicApiInfo.isDir()).collect(Collectors.toList());

        if (CollUtil.isNotEmpty(allApis)) {
            page.setTotal(allApis.size());
            // Paging runs in memory and current is 1-based. For example, with current 3, size 10
            // and 25 entries, fromIndex is 20 and toIndex is min(30, 25) = 25, so records are
            // entries 20 to 24.
            int fromIndex = (int) ((page.getCurrent() - 1) * page.getSize());
            int toIndex = Math.min((int) (fromIndex + page.getSize()), allApis.size());
            // A page past the end still sets the total but leaves the page's records as they were
            // passed in.
            if (fromIndex < allApis.size()) {
                page.setRecords(allApis.subList(fromIndex, toIndex));
            }
        } else {
            // Only the total is reset here; records are not touched.
            page.setTotal(0L);
        }
        return page;
    }

    /**
     * 获取所有接口列表
     *
     * @param search 接口名称搜索关键字
     * @return 所有接口列表
     */
    public List<?> list(String search) {
        // Every non-directory API whose name holds the search keyword is returned; a blank search
        // returns them all.
        List<DesMagicApi> apiList = queryAllApiData();
        // The query is skipped when there are no rows, and an empty immutable list is returned.
        if(CollUtil.isEmpty(apiList)) {
            return Collections.emptyList();
        }
        // 数据转换
        List<MagicApiInfo> dataList = apiList.stream()
                .map(MagicApiInfo::of)
                .filter(magicApiInfo -> !magicApiInfo.isDir())
                .filter(magicApiInfo -> StrUtil.isBlank(search) || StrUtil.contains(magicApiInfo.getName(), search))
                .collect(Collectors.toList());
        return dataList;
    }

    /**
     * 查询接口信息
     *
     * @param search 搜索关键词
     * @return 接口信息
     */
    private List<MagicApiInfo> buildApiInfo0(String search) {
        List<DesMagicApi> allApis = queryAllApiData();
        if (CollUtil.isNotEmpty(allApis)) {
            List<MagicApiInfo> dataList = new ArrayList();
            // The map is keyed by name, so with duplicate names the later row wins and parent
            // lookups resolve to it.
            Map<String, MagicApiInfo> map = new HashMap();
            for (DesMagicApi api : allApis) {
                MagicApiInfo info = MagicApiInfo.of(api);
                dataList.add(info);
                map.put(info.getName(), info);
            }
            // This runs as a second pass because a parent may appear after its child, and every
            // entry must already be in the map before any parent is resolved.
            dataList.forEach(info -> {
                if (null != info.getParentName()) {
                    // Each non-null parent name must match a loaded entry's name, or map.get
                    // returns null here.
                    info.setParentId(map.get(info.getParentName()).getId());
                    List<String> allParentNames = info.getAllParentNames();
                    // Ancestors missing from the map are skipped, and the remaining paths are
                    // joined in the order getAllParentNames gives them. For example, ancestors
                    // with paths "sys" and "user" and an own path of "list" give "/sys/user/list".
                    String parentUrl = allParentNames.stream().map(p -> map.get(p)).filter(Objects::nonNull).map(MagicApiInfo::getPath).collect(Collectors.joining("/"));
                    info.setUrl("/" + parentUrl + "/" + info.getPath());
                } else {
                    // Top-level entries get only their own path, e.g. "/list".
                    info.setUrl("/" + info.getPath());
                }

            });
            // Filtering happens after the URLs are built, so kept entries still carry their full
            // ancestry. A match on the full parent name keeps a child even when its own name lacks
            // the keyword.
            return StrUtil.isBlank(search) ? dataList : dataList.stream().filter((menu) -> {
                if (StrUtil.isNotBlank(menu.getName()) && menu.getName().contains(search)) {
                    return true;
                } else {
                    return StrUtil.isNotBlank(menu.getFullParentName()) && menu.getFullParentName().contains(search);
                }
            }).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 构建接口树形结构
     *
     * @param search 搜索关键词
     * @return 接口树形结构
     */
    public List<?> tree(String search) {
        // 获取所有接口原始数据
        List<MagicApiInfo> dataList = buildApiInfo0(search);

        if (CollUtil.isNotEmpty(dataList)) {
            // Nodes are linked by id and parentId, and entries whose parentId is null become
            // roots.
            return TreeBuilder.builder()
                    .keyMap("id")
                    .parentKeyMap("parentId")
                    .titleMap("name")
                    .rootNodeParentKeyType(TreeBuilder.RootNodeParentKeyType.NULL)
                    .useData(dataList)
                    .tree();
        }
        // An empty source gives null, not an empty list, so callers must check for it.
        return null;
    }

    /**
     * 查询magic-api的所有接口原始数据
     *
     * @return 接口原始数据
     */
    private List<DesMagicApi> queryAllApiData() {
        // Directory placeholders are excluded only when their content equals the marker exactly.
        return baseMapper.selectList(
            new LambdaQueryWrapper<DesMagicApi>()
                .likeRight(DesMagicApi::getFilePath, "magic-api/api/")
                .ne(DesMagicApi::getFilePath, "magic-api/api/")
                .ne(DesMagicApi::getFileContent, "this is directory")
        );
    }

    /**
     * 获取所有的接口目录
     */
    public List<DesMagicApi> queryAllApiCategories() {
        // This matches any row whose content contains the marker, and unlike the other queries it
        // does not exclude the root path row.
        return baseMapper.selectList(
                new LambdaQueryWrapper<DesMagicApi>()
                        .likeRight(DesMagicApi::getFilePath, "magic-api/api/")
                        .like(DesMagicApi::getFileContent, "this is directory")
        );
    }

    /**
     * 获取指定目录下的所有接口
     *
     * @param category 目录路径前缀
     */
    public List<DesMagicApi> queryAllCategoriesApis(String category) {
        // The category is used as a raw path prefix, so directory rows and the prefix row itself
        // are included too.
        return baseMapper.selectList(
                new LambdaQueryWrapper<DesMagicApi>()
                        .likeRight( DesMagicApi::getFilePath, category)
        );
    }
}
