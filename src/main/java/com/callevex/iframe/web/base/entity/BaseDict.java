/*
 * MyBatis-Plus entity for base_dict rows, with bean-validation rules on code, name and type. Its
 * items list is not a column and is filled by other code. getChildrenValues first flattens those
 * items into a map keyed by item id. It then walks parent ids one level at a time (breadth-first),
 * so it works the same on a flat list and on an assembled tree.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 数据字典
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("数据字典")
@TableName("base_dict")
public class BaseDict extends BaseEntity implements Serializable {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long dictId;

    /**
     * 字典编码
     */
    @ApiModelProperty(value = "字典编码", required = true)
    @NotBlank(message = "字典编码不能为空")
    private String dictCode;

    /**
     * 字典名称
     */
    @ApiModelProperty(value = "字典名称", required = true)
    @NotBlank(message = "字典名称不能为空")
    private String dictName;

    /**
     * 字典类型,宏定义：DicType
     */
    @ApiModelProperty(value = "字典类型", required = true)
    @NotNull(message = "字典类型不能为空")
    private DicType dictType;

    /**
     * 是否内置,1:是 0:否
     */
    @ApiModelProperty(value = "是否内置")
    private Integer embed = 0;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注")
    private String rmk;

    /**
     * 字典项,树形字典为组装后的树
     */
    @ApiModelProperty(value = "字典项")
    @TableField(exist = false)
    private List<BaseDictItem> items;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 取字典项值为value的字典项及其全部下级字典项的值；items 为平铺列表或树均可
     *
     * @param value       字典项值
     * @param includeSelf 是否包含该字典项自身的值
     * @return 字典项值列表，找不到该值时为空列表
     */
    public List<String> getChildrenValues(String value, boolean includeSelf) {
        List<String> values = new ArrayList<>();
        // With no items or a null value, the method returns an empty list instead of throwing.
        if (items == null || value == null) {
            return values;
        }
        // 先把树展开成平铺列表，再按父级ID逐层查找下级
        Map<Long, BaseDictItem> all = new LinkedHashMap<>();
        // The LinkedHashMap keeps the order in which items are first met, so results follow list
        // and tree order within each level.
        flatten(items, all);
        List<Long> levelIds = new ArrayList<>();
        // Every item whose value matches starts the first level. Duplicate values therefore all
        // count, and each is added when includeSelf is true.
        for (BaseDictItem item : all.values()) {
            if (value.equals(item.getValue())) {
                levelIds.add(item.getDictItemId());
                if (includeSelf) {
                    values.add(item.getValue());
                }
            }
        }
        // visited stops an item from being added twice. It also ends the loop if parent links form
        // a cycle.
        List<Long> visited = new ArrayList<>(levelIds);
        // Example: A(id 1), B(id 2, pid 1), C(id 3, pid 2). Asking for A's value with includeSelf
        // false: level {1} adds B, level {2} adds C, level {3} finds nothing, so the result is [B,
        // C].
        while (!levelIds.isEmpty()) {
            List<Long> nextIds = new ArrayList<>();
            for (BaseDictItem item : all.values()) {
                // Items with a null parent id are skipped. Each pass scans all items once.
                if (item.getDictItemPid() != null && levelIds.contains(item.getDictItemPid())
                        && !visited.contains(item.getDictItemId())) {
                    visited.add(item.getDictItemId());
                    nextIds.add(item.getDictItemId());
                    values.add(item.getValue());
                }
            }
            levelIds = nextIds;
        }
        return values;
    }

    /**
     * Items without an id are dropped. The first item seen with a given id wins, and its children
     * are descended only once, so a subtree reached twice is not walked again.
     */
    private static void flatten(List<BaseDictItem> list, Map<Long, BaseDictItem> all) {
        for (BaseDictItem item : list) {
            if (item.getDictItemId() != null && !all.containsKey(item.getDictItemId())) {
                all.put(item.getDictItemId(), item);
                if (item.getChildren() != null) {
                    flatten(item.getChildren(), all);
                }
            }
        }
    }
}
