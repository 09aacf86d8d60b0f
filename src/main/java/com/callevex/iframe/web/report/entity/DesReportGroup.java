/*
 * Maps one row of the des_report_group table to a report group, which can nest under another
 * group. The id() and pid() methods expose groupId and groupPid through ITreeNode, so generic tree
 * code can link each group to its parent. Lombok generates the accessors.
 */
package com.callevex.iframe.web.report.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 报表分组
 * </p>
 */
@ApiModel(value = "报表-报表分组")
@TableName("des_report_group")
@Data
public class DesReportGroup extends BaseEntity implements TransPojo, Serializable, ITreeNode<DesReportGroup> {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates this key on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @ApiModelProperty(value = "分组ID", position = 1)
    private Long groupId;

    /**
     * Points at the parent's groupId, and pid() returns it for tree linking.
     */
    @ApiModelProperty(value = "上级分组ID", position = 2)
    private Long groupPid;

    @ApiModelProperty(value = "分组名称", position = 3)
    private String groupName;

    @ApiModelProperty(value = "排序", position = 4)
    private Integer ordNo;

    @ApiModelProperty(value = "备注", position = 5)
    private String rmk;

    @Override
    public Object id() {
        return groupId;
    }

    @Override
    public Object pid() {
        return groupPid;
    }

    /**
     * This list is not a column and starts empty, so a group without subgroups has an empty list
     * rather than null.
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<DesReportGroup> children = new ArrayList<>();

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
