/*
 * MyBatis-Plus entity for base_dict_item rows. Each item belongs to a dictionary through dictId
 * and dictCode and points to its parent through dictItemPid. id() and pid() expose these two ids
 * through ITreeNode, and children can then be filled with the items below. children and hasChild
 * are not columns, so saving an item never writes them. A new item's children list starts empty
 * rather than null.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 数据字典项
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("数据字典项")
@TableName("base_dict_item")
public class BaseDictItem extends BaseEntity implements Serializable, ITreeNode<BaseDictItem> {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long dictItemId;

    /**
     * 上级字典项ID,默认为:0
     */
    @ApiModelProperty(value = "上级字典项ID,默认为:0")
    private Long dictItemPid = ComConst.DEF_TREE_ROOT_ID;

    /**
     * 字典ID
     */
    @ApiModelProperty(value = "字典ID")
    private Long dictId;

    /**
     * 字典编码
     */
    @ApiModelProperty(value = "字典编码", required = true)
    private String dictCode;

    /**
     * 字典项值
     */
    @ApiModelProperty(value = "字典项值", required = true)
    @NotBlank(message = "字典项值不能为空")
    private String value;

    /**
     * 字典项文本
     */
    @ApiModelProperty(value = "字典项文本", required = true)
    @NotBlank(message = "字典项文本不能为空")
    private String text;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * 启用状态,1:启用 0:停用
     */
    @ApiModelProperty(value = "启用状态")
    private Integer enabled = 1;

    /**
     * 是否内置,1:是 0:否
     */
    @ApiModelProperty(value = "是否内置")
    private Integer embed = 0;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注")
    private String rmk;

    /**
     * 下级字典项,组装树时填充
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<BaseDictItem> children = new ArrayList<>();

    /**
     * 是否有下级字典项,异步加载树时填充
     */
    @ApiModelProperty(value = "是否有下级字典项")
    @TableField(exist = false)
    private Boolean hasChild;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * The ITreeNode identity is dictItemId. It is null until an ASSIGN_ID insert gives the item
     * its id.
     */
    @Override
    public Object id() {
        return this.dictItemId;
    }

    /**
     * The parent id starts at ComConst.DEF_TREE_ROOT_ID. An item saved without an explicit parent
     * therefore sits at the top of its dictionary tree.
     */
    @Override
    public Object pid() {
        return this.dictItemPid;
    }
}
