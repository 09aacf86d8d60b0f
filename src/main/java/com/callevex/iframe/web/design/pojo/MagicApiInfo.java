/*
 * Builds an API or group descriptor from one stored script row. The file path after the API root
 * gives the chain of parent groups and whether the row is a group file. The JSON header of the
 * content supplies the id, path and name. The factory of is the only place the fields are filled,
 * and the two parent-name getters read the ancestor list it sets.
 */
package com.callevex.iframe.web.design.pojo;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.design.entity.DesMagicApi;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 接口/分组信息，由脚本存储行解析：
 * 路径 magic-api/api/分组/子分组/接口.ms 或 .../分组/group.json，内容为 JSON 头(接口另有分隔线后的脚本)
 */
@Getter
@Setter
public class MagicApiInfo {

    private static final String API_ROOT = "magic-api/api/";

    private static final String GROUP_FILE = "group.json";

    private String id;

    private String parentId;

    private String name;

    private String path;

    private String url;

    /**
     * 是否分组(目录)
     */
    private boolean dir;

    /**
     * 上级分组名，自根向下
     */
    private List<String> allParentNames;

    public static MagicApiInfo of(DesMagicApi api) {
        String[] parts = StrUtil.removePrefix(api.getFilePath(), API_ROOT).split("/");
        String fileName = parts[parts.length - 1];
        MagicApiInfo info = new MagicApiInfo();
        info.setDir(GROUP_FILE.equals(fileName));
        // a group file sits in its own directory, whose parents are the group's parents
        int parents = info.isDir() ? parts.length - 2 : parts.length - 1;
        // Example: "a/b/x.ms" gives parents [a, b] and "a/b/group.json" gives [a]; a group.json
        // directly under the root gives -1, clamped to an empty list.
        info.setAllParentNames(Arrays.asList(parts).subList(0, Math.max(parents, 0)));

        JSONObject header = header(api.getFileContent());
        info.setId(header.getString("id"));
        info.setPath(header.getString("path"));
        // When the header has no name, a group is named after its directory and an API after its
        // file name without extension.
        String defaultName = info.isDir() && parts.length > 1 ? parts[parts.length - 2] : FileUtil.mainName(fileName);
        info.setName(StrUtil.blankToDefault(header.getString("name"), defaultName));
        return info;
    }

    /**
     * The JSON part of the content: all of a group file, the text before the "====" line of an API file.
     */
    private static JSONObject header(String content) {
        if (StrUtil.isBlank(content)) {
            return new JSONObject();
        }
        // The limit of 2 splits only at the first line of equal signs; a group file has none, so
        // its whole content is tried as JSON, and invalid JSON yields an empty header.
        String json = content.split("\\R=+\\R", 2)[0];
        return JSON.isValidObject(json) ? JSON.parseObject(json) : new JSONObject();
    }

    public String getParentName() {
        // An item at the root has no parent and gets null here, while getFullParentName gives an
        // empty string.
        return allParentNames.isEmpty() ? null : allParentNames.get(allParentNames.size() - 1);
    }

    public String getFullParentName() {
        return String.join("/", allParentNames);
    }
}
