/*
 * Maps rows of the base_dept table through MyBatis-Plus, checks required fields with Bean
 * Validation, and exposes each department as a tree node through id() and pid(). The children list
 * is not stored; it is there for code that builds the tree from those two values. toWfDept()
 * copies the department into the workflow module's WfDept shape.
 */
package com.callevex.iframe.web.base.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;
import com.callevex.iframe.web.common.pojo.workflow.WfDept;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * BaseDept
 * </p>
 */
@Data
@ApiModel("部门")
@TableName("base_dept")
public class BaseDept extends BaseEntity implements Serializable, ITreeNode<BaseDept> {

    /**
     * 主键,新增自动生成
     */
    @ApiModelProperty(value = "主键,新增自动生成")
    @TableId(type = IdType.ASSIGN_ID)
    private Long deptId;

    /**
     * 上级部门ID,默认为:0
     */
    @ApiModelProperty(value = "上级部门ID,默认为:0")
    private Long deptPid = ComConst.DEF_TREE_ROOT_ID;

    /**
     * 组织机构ID
     */
    @ApiModelProperty(value = "组织机构ID", required = true)
    @NotNull(message = "组织机构不能为空")
    private Long orgId;

    /**
     * 部门名称
     */
    @ApiModelProperty(value = "部门名称", required = true)
    @NotBlank(message = "部门名称不能为空")
    private String deptName;

    /**
     * 部门编码
     */
    @ApiModelProperty(value = "部门编码", required = true)
    @NotBlank(message = "部门编码不能为空")
    private String deptCode;

    /**
     * 部门全称
     */
    @ApiModelProperty(value = "部门全称", required = true)
    private String deptFullName;

    /**
     * 部门主管
     */
    @ApiModelProperty(value = "部门主管")
    private Long manager;

    /**
     * 启用状态
     */
    @ApiModelProperty(value = "启用状态")
    private Integer enabled = 1;

    /**
     * 是否虚拟部门,默认为否
     */
    @ApiModelProperty(value = "是否虚拟部门,默认为否")
    private Integer virtual = 0;

    /**
     * 是否撤销，默认为否
     */
    @ApiModelProperty(value = "是否撤销，默认为否")
    private Integer revoked = 0;

    /**
     * 撤销时间
     */
    @ApiModelProperty(value = "撤销时间")
    @JsonFormat(pattern = "yyyy-MM-dd")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date revokeTime;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注")
    private String rmk;

    /**
     * 顺序号
     */
    @ApiModelProperty(value = "顺序号")
    private Integer ordNo;

    /**
     * Marked as not a table column and hidden from API docs; it starts as an empty list, so
     * tree-building code can add children without a null check.
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<BaseDept> children = new ArrayList<>();

    /**
     * Excluded as a table column so MyBatis-Plus does not try to map it.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Returns deptId, which stays null on a new object until the ASSIGN_ID strategy fills it at
     * insert.
     */
    @Override
    public Object id() {
        return this.deptId;
    }

    /**
     * Unless set, deptPid holds ComConst.DEF_TREE_ROOT_ID, so a department with no parent given
     * sits under the tree root.
     */
    @Override
    public Object pid() {
        return this.deptPid;
    }

    /**
     * Converts the IDs with toString(), so deptId and orgId must be non-null, as must deptPid if
     * it was overwritten with null. ordNo is passed as an Integer and may be null.
     */
    public WfDept toWfDept() {
        return WfDept.builder()
                .id(deptId.toString())
                .name(deptName)
                .parentId(deptPid.toString())
                .orgId(orgId.toString())
                .sortCode(ordNo)
                .build();
    }

}
