/*
 * MyBatis-Plus entity for base_org rows. It forms a tree through orgPid, which id() and pid()
 * expose via ITreeNode, and children is filled when the tree is assembled. toWfOrg turns an
 * organization into the workflow module's organization object.
 */
package com.callevex.iframe.web.base.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;
import com.callevex.iframe.web.common.pojo.workflow.WfOrg;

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
 * 组织机构
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("组织机构")
@TableName("base_org")
public class BaseOrg extends BaseEntity implements Serializable, ITreeNode<BaseOrg> {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long orgId;

    /**
     * 上级组织机构ID,默认为:0
     */
    @ApiModelProperty(value = "上级组织机构ID,默认为:0")
    private Long orgPid = ComConst.DEF_TREE_ROOT_ID;

    /**
     * 组织机构编码
     */
    @ApiModelProperty(value = "组织机构编码", required = true)
    @NotBlank(message = "组织机构编码不能为空")
    private String orgCode;

    /**
     * 组织机构名称
     */
    @ApiModelProperty(value = "组织机构名称", required = true)
    @NotBlank(message = "组织机构名称不能为空")
    private String orgName;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * 下级组织机构,组装树时填充
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<BaseOrg> children = new ArrayList<>();

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * The ITreeNode identity is orgId.
     */
    @Override
    public Object id() {
        return this.orgId;
    }

    /**
     * The parent id defaults to ComConst.DEF_TREE_ROOT_ID, so an organization saved without a
     * parent is top level.
     */
    @Override
    public Object pid() {
        return this.orgPid;
    }

    /**
     * 按属性名复制为流程组织机构,ID转为字符串
     */
    public WfOrg toWfOrg() {
        // Hutool BeanUtil.toBean creates a new WfOrg and copies each property whose name matches,
        // converting types where the target differs. Properties that WfOrg lacks, such as children
        // if it has no such field, are left out.
        return BeanUtil.toBean(this, WfOrg.class);
    }
}
