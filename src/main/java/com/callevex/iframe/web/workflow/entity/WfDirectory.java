/*
 * Maps a row of wf_directory and makes it a tree node. id() and pid() pass dirId and dirPid to
 * ITreeNode, so tree-building code can place each directory under its parent. WfModel.dirId points
 * at these rows. The children list is not a column and is filled only when such a tree is built.
 */
package com.callevex.iframe.web.workflow.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.common.interfaces.ITreeNode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ApiModel("流程目录")
@TableName("wf_directory")
public class WfDirectory extends BaseEntity implements TransPojo, Serializable, ITreeNode<WfDirectory> {

    private static final long serialVersionUID = 5462208315198596169L;

    /**
     * Tree key of this node; it stays null until an id is assigned on insert.
     */
    @Override
    public Object id() {
        return this.dirId;
    }

    /**
     * Parent key read through the tree contract; it returns dirPid unchanged, so a missing parent
     * stays null.
     */
    @Override
    public Object pid() {
        return this.dirPid;
    }

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the id on insert when the field is null.
     */
    @ApiModelProperty("id")
    @TableId(type = IdType.ASSIGN_ID)
    private Long dirId;

    @ApiModelProperty("父目录id")
    private Long dirPid;

    @ApiModelProperty("目录名称")
    private String dirName;

    @ApiModelProperty("顺序号")
    private Integer ordNo;

    @ApiModelProperty("备注")
    private String rmk;

    /**
     * exist = false keeps this out of SQL. The field starts as an empty list, so getChildren
     * returns non-null unless setChildren was given null.
     */
    @ApiModelProperty(hidden = true)
    @TableField(exist = false)
    private List<WfDirectory> children = new ArrayList<>();

    public Long getDirId() {
        return this.dirId;
    }

    public Long getDirPid() {
        return this.dirPid;
    }

    public String getDirName() {
        return this.dirName;
    }

    public Integer getOrdNo() {
        return this.ordNo;
    }

    public String getRmk() {
        return this.rmk;
    }

    public List<WfDirectory> getChildren() {
        return this.children;
    }

    public void setDirId(final Long dirId) {
        this.dirId = dirId;
    }

    public void setDirPid(final Long dirPid) {
        this.dirPid = dirPid;
    }

    public void setDirName(final String dirName) {
        this.dirName = dirName;
    }

    public void setOrdNo(final Integer ordNo) {
        this.ordNo = ordNo;
    }

    public void setRmk(final String rmk) {
        this.rmk = rmk;
    }

    public void setChildren(final List<WfDirectory> children) {
        this.children = children;
    }
}
