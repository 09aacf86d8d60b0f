/*
 * Turns a flat list of objects into nested JSONObject trees by linking each object's key field to
 * its parent-key field, read by reflection. Callers configure which field names to read and which
 * labels to write through the chained setters, then call tree(). tree() copies the key, parent key
 * and title into a JSONObject per element, files each node in one key-to-node map, and appends it
 * to its parent's children list. Nodes whose parent key is not found in that map come back as the
 * roots.
 */
package com.callevex.iframe.web.common.utils;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.doc.entity.DocDirectory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 树构建器,通过给出的列表构建树形结构数据.
 *
 */
public class TreeBuilder {
    // 键
    private static final String KEY_LABEL = "key";
    // 父组件的键
    private static final String PARENT_KEY_LABEL = "parentKey";
    // 值
    private static final String TITLE_LABEL = "title";
    // 子组件
    private static final String CHILDREN_LABEL = "children";

    /**
     * Each call gives a fresh builder, so settings from one tree never carry into another.
     */
    public static TreeBuilder builder(){
        return new TreeBuilder();
    }

    /**
     * Sample run: a has parentId 0 and b has null, so under the default ZERO rule both are roots,
     * and their descendants nest below them by parentId.
     */
    public static void main(String[] args) {
        DocDirectory a = new DocDirectory(1L,0L,"a");
        DocDirectory a1 = new DocDirectory(2L,1L,"a-1");
        DocDirectory a2 = new DocDirectory(3L,1L,"a-2");
        DocDirectory a11 = new DocDirectory(4L,2L,"a-1-1");
        DocDirectory a12 = new DocDirectory(5L,2L,"a-1-2");
        DocDirectory a21 = new DocDirectory(6L,3L,"a-2-1");
        DocDirectory a22 = new DocDirectory(7L,3L,"a-2-2");
        DocDirectory a111 = new DocDirectory(8L,4L,"a-1-1-1");
        DocDirectory b = new DocDirectory(9L,null,"b");
        DocDirectory b1 = new DocDirectory(10L,9L,"b1");

        List<DocDirectory> list = new ArrayList<>();
        list.add(a);
        list.add(a1);
        list.add(a2);
        list.add(a11);
        list.add(a12);
        list.add(a21);
        list.add(a22);
        list.add(a111);
        list.add(b);
        list.add(b1);

        // With notRewriteAttrName, the output nodes carry the id, parentId and dirName labels
        // instead of key, parentKey and title.
        List<?> tree = TreeBuilder.builder()
                .keyMap("id")
                .parentKeyMap("parentId")
                .titleMap("dirName")
                .useData(list)
                .notRewriteAttrName()
                .tree();
        System.out.println(JSON.toJSONString(tree));
    }

    /**
     * 生成数据的原数据.
     */
    private List<?> data;
    /**
     * 指定data里面的数据键字段名.
     */
    private String keyMap;
    /**
     * 指定data里面的数据父键字段名.
     */
    private String parentKeyMap;
    /**
     * 指定data里面的数据指定作为树标题.
     */
    private String titleMap;
    /**
     * 重写生成的数据的键名称.
     * @see TreeBuilder#KEY_LABEL
     */
    private String keyLabel = KEY_LABEL;
    /**
     * 重写生成的数据父键名称.
     * @see TreeBuilder#PARENT_KEY_LABEL
     */
    private String parentKeyLabel = PARENT_KEY_LABEL;
    /**
     * 重写生成树节点标题的键名称.
     * @see TreeBuilder#TITLE_LABEL
     */
    private String titleLabel = TITLE_LABEL;
    /**
     * 重写生成树节点子节点的键名称.
     * @see TreeBuilder#CHILDREN_LABEL
     */
    private String childrenLabel = CHILDREN_LABEL;
    /**
     * 根节点的父节点类型,默认为0.
     */
    private RootNodeParentKeyType rootNodeParentKeyType = RootNodeParentKeyType.ZERO;
    /**
     * 是否不重写生成数据中的键名,默认为false.
     */
    private boolean isNotRewriteAttrNames = false;

    /**
     * The map and children lists are filled in one pass, so input order does not matter. Children
     * keep input order, but the roots come in HashMap order. Elements lacking the key field are
     * dropped. An element whose parent never shows up leaves behind a bare placeholder with only
     * children, and that placeholder is returned as a root.
     */
    public List<?> tree() {
        // 不重写自动修改为映射值
        if(isNotRewriteAttrNames) {
            // This overwrites the label fields on the builder itself, so any label set earlier is
            // lost for this and later calls. childrenLabel is left as set.
            keyLabel = keyMap;
            parentKeyLabel = parentKeyMap;
            titleLabel = titleMap;
        }

        // The labels are already rewritten by this point, even when an empty list is returned.
        if(CollUtil.isEmpty(data)) {
            return Collections.emptyList();
        }

        // 键 -> 节点数据
        Map<Object, JSONObject> pkToNode = new HashMap<>();
        
        // Any reflection or cast failure in the loop is wrapped in a BizException.
        try {
            for (Object obj : data) {
                // 获取类自身声明的属性
                Field[] fields = obj.getClass().getDeclaredFields();
                // getDeclaredFields only sees fields declared on the element's own class, so a
                // key, parent or title field inherited from a superclass is never copied.
                JSONObject item = new JSONObject();
                for (Field field : fields) {
                    if (field.getName().equals(keyMap)) {
                        field.setAccessible(true);
                        item.put(keyLabel, field.get(obj));
                    }
                    if (field.getName().equals(parentKeyMap)) {
                        field.setAccessible(true);
                        item.put(parentKeyLabel, field.get(obj));
                    }
                    if (field.getName().equals(titleMap)) {
                        field.setAccessible(true);
                        item.put(titleLabel, field.get(obj));
                    }
                }
                // The source object is always kept under the fixed label data, whatever the other
                // labels are.
                item.put("data", obj);
                if (item.containsKey(keyLabel)) {
                    Object key = item.get(keyLabel);
                    
                    // 保留此前已挂到该键节点上的子节点
                    if (pkToNode.containsKey(key)) {
                        JSONObject exists = pkToNode.get(key);
                        // If a child came first, a placeholder already holds its children list.
                        // Copying it here keeps them; for example, b1 listed before b would
                        // otherwise lose its place under b.
                        item.put(childrenLabel, exists.get(childrenLabel));
                    }
                    // A later element with the same key replaces the earlier one in the map.
                    pkToNode.put(key, item);

                    Object parentKey = item.get(parentKeyLabel);
                    // 根据不同类型的根节点的父节点键值判断是否为根节点
                    if (isRootNode(parentKey)) {
                        continue;
                    }
                    // A missing parent gets an empty placeholder, which the parent takes over when
                    // it arrives.
                    if (!pkToNode.containsKey(parentKey)) {
                        pkToNode.put(parentKey, new JSONObject());
                    }
                    JSONObject parent = pkToNode.get(parentKey);
                    if (!parent.containsKey(childrenLabel)) {
                        parent.put(childrenLabel, new ArrayList<>());
                    }
                    // Unchecked cast. A value stored under childrenLabel that is not a List makes
                    // this fail, and the failure surfaces as a BizException.
                    List<JSONObject> children = (List<JSONObject>) parent.get(childrenLabel);
                    children.add(item);
                }
            }
            // A node counts as a root when its parent key is not a map key. For null or 0 parents
            // that holds unless some element uses that value as its own key.
            return pkToNode.values().stream().filter(item -> {
                return !pkToNode.containsKey(item.get(parentKeyLabel));
            }).collect(Collectors.toList());
        } catch (Exception e) {
            throw new BizException(e.getMessage(), e);
        }
    }

    /**
     * 设置指定用作的原数据.
     * @param data 原数据.
     * @return this
     */
    public TreeBuilder useData(List<?> data){
        // The list is read only when tree() runs.
        this.data = data;
        return this;
    }

    /**
     * 设置指定data里面的数据键字段名.
     * @param keyMap 键字段名
     * @return this
     */
    public TreeBuilder keyMap(String keyMap){
        this.keyMap = keyMap;
        return this;
    }

    /**
     * 设置指定data里面的数据父键字段名.
     * @param parentKeyMap 父键字段名
     * @return this
     */
    public TreeBuilder parentKeyMap(String parentKeyMap){
        this.parentKeyMap = parentKeyMap;
        return this;
    }

    /**
     * 设置指定data里面的数据指定作为树标题.
     * @param titleMap 树标题的字段名
     * @return this
     */
    public TreeBuilder titleMap(String titleMap){
        this.titleMap = titleMap;
        return this;
    }

    /**
     * 设置生成树的键的名称.
     * @return this
     */
    public TreeBuilder keyLabel(String keyLabel){
        // This label is ignored once notRewriteAttrName has been called.
        this.keyLabel = keyLabel;
        return this;
    }

    /**
     * 设置生成树的父节点键的名称.
     * @return this
     */
    public TreeBuilder parentKeyLabel(String parentKeyLabel){
        this.parentKeyLabel = parentKeyLabel;
        return this;
    }

    /**
     * 设置生成节点标题的键的名称.
     * @return this
     */
    public TreeBuilder titleLabel(String titleLabel){
        this.titleLabel = titleLabel;
        return this;
    }

    /**
     * 设置生成树形节点的子信息的名称.
     */
    public TreeBuilder childrenLabel(String childrenLabel){
        // This is the only output label that notRewriteAttrName does not replace.
        this.childrenLabel = childrenLabel;
        return this;
    }

    /**
     * 指定根节点的父节点键类型.<br>
     * RootNodeParentKeyType.NULL: 父节点键为null.<br/>
     * RootNodeParentKeyType.ZERO: 父节点键为null或转换为int后为0.<br/>
     */
    public TreeBuilder rootNodeParentKeyType(RootNodeParentKeyType type){
        this.rootNodeParentKeyType = type;
        return this;
    }

    /**
     * 设置不重写生成树数据中的键名,调用后树节点中的键名直接使用map里面的字段名.
     */
    public TreeBuilder notRewriteAttrName(){
        // The rewrite happens inside tree(), so calling this before or after the label setters
        // gives the same result.
        this.isNotRewriteAttrNames = true;
        return this;
    }

    /**
     * 判断根据指定父key的节点是否为根节点.
     */
    private boolean isRootNode(Object parentValue){
        // 根节点判断
        if (null == parentValue){
            return true;
        }
        // Under NULL, a parent key of 0 is not a root. It gets a placeholder, and that placeholder
        // becomes the returned root.
        if (rootNodeParentKeyType == RootNodeParentKeyType.ZERO){
            try {
                // The key's text form is parsed. Long 0 gives "0" and counts as a root, while "x"
                // or a value outside int range gives false.
                return Integer.parseInt(parentValue.toString()) == 0;
            } catch (NumberFormatException e) {
                // 无法转换为int的父键不可能为0
                return false;
            }
        }
        return false;
    }

    /**
     * NULL treats only null parent keys as roots. ZERO also treats parent keys whose text parses
     * to int 0 as roots.
     */
    public enum RootNodeParentKeyType{
        NULL,ZERO
    }
}
