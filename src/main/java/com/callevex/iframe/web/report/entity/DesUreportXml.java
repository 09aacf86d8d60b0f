/*
 * Maps one row of the des_ureport_xml table through MyBatis-Plus, holding a report definition's
 * code, name, content, group, sort order and remark, plus two URL fields that are never stored.
 * Equality, hashing and text form are value-based over these nine fields and ignore anything
 * inherited from BaseEntity. The canEqual check keeps equals symmetric when a subclass overrides
 * it.
 */
package com.callevex.iframe.web.report.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(value = "Ureport报表实体")
@TableName("des_ureport_xml")
public class DesUreportXml extends BaseEntity implements Serializable, TransPojo {


    /**
     * With ASSIGN_ID, MyBatis-Plus fills in a generated ID on insert when this field is left null.
     */
    @ApiModelProperty("id")
    @TableId(type = IdType.ASSIGN_ID)
    private Long xmlId;

    @ApiModelProperty("报表编码")
    private String xmlCode;

    @ApiModelProperty("报表名称")
    private String xmlName;

    @ApiModelProperty("报表内容")
    private String xmlContent;


    /**
     * Stores a value of the DesReportGroup dictionary. The Trans annotation lets that value be
     * translated through the dictionary, and the controller's page filter expands the same
     * dictionary's subtree.
     */
    @ApiModelProperty("模型分组")
    @Trans(type = "dictionary", key = "DesReportGroup")
    private String modelGroup;

    @ApiModelProperty("排序")
    private Integer ordNo;

    @ApiModelProperty("备注")
    private String rmk;

    /**
     * Not a column, so it is neither read from nor written to the table; it keeps only whatever
     * value code sets on the object.
     */
    @TableField(exist = false)
    private String previewUrl;

    /**
     * Also not a column; like previewUrl, it lives only on the object.
     */
    @TableField(exist = false)
    private String designUrl;

    public Long getXmlId() {
        return xmlId;
    }

    public String getXmlCode() {
        return xmlCode;
    }

    public String getXmlName() {
        return xmlName;
    }

    public String getXmlContent() {
        return xmlContent;
    }

    public String getModelGroup() {
        return modelGroup;
    }

    public Integer getOrdNo() {
        return ordNo;
    }

    public String getRmk() {
        return rmk;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDesignUrl() {
        return designUrl;
    }

    public void setXmlId(Long xmlId) {
        this.xmlId = xmlId;
    }

    public void setXmlCode(String xmlCode) {
        this.xmlCode = xmlCode;
    }

    public void setXmlName(String xmlName) {
        this.xmlName = xmlName;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public void setModelGroup(String modelGroup) {
        this.modelGroup = modelGroup;
    }

    public void setOrdNo(Integer ordNo) {
        this.ordNo = ordNo;
    }

    public void setRmk(String rmk) {
        this.rmk = rmk;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setDesignUrl(String designUrl) {
        this.designUrl = designUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared in a fixed order, id first. Each comparison treats two nulls as
        // equal and a null against a value as different.
        if (o == this) return true;
        if (!(o instanceof DesUreportXml)) return false;
        final DesUreportXml other = (DesUreportXml) o;
        // Asking the other object's canEqual means that if a subclass overrides canEqual to reject
        // plain instances, equals returns false in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$xmlId = this.getXmlId();
        final Object other$xmlId = other.getXmlId();
        if (this$xmlId == null ? other$xmlId != null : !this$xmlId.equals(other$xmlId)) return false;
        final Object this$ordNo = this.getOrdNo();
        final Object other$ordNo = other.getOrdNo();
        if (this$ordNo == null ? other$ordNo != null : !this$ordNo.equals(other$ordNo)) return false;
        final Object this$xmlCode = this.getXmlCode();
        final Object other$xmlCode = other.getXmlCode();
        if (this$xmlCode == null ? other$xmlCode != null : !this$xmlCode.equals(other$xmlCode)) return false;
        final Object this$xmlName = this.getXmlName();
        final Object other$xmlName = other.getXmlName();
        if (this$xmlName == null ? other$xmlName != null : !this$xmlName.equals(other$xmlName)) return false;
        final Object this$xmlContent = this.getXmlContent();
        final Object other$xmlContent = other.getXmlContent();
        if (this$xmlContent == null ? other$xmlContent != null : !this$xmlContent.equals(other$xmlContent))
            return false;
        final Object this$modelGroup = this.getModelGroup();
        final Object other$modelGroup = other.getModelGroup();
        if (this$modelGroup == null ? other$modelGroup != null : !this$modelGroup.equals(other$modelGroup))
            return false;
        final Object this$rmk = this.getRmk();
        final Object other$rmk = other.getRmk();
        if (this$rmk == null ? other$rmk != null : !this$rmk.equals(other$rmk)) return false;
        // The two non-column URL fields count too, so two objects loaded from the same row differ
        // once one of them has a URL set.
        final Object this$previewUrl = this.getPreviewUrl();
        final Object other$previewUrl = other.getPreviewUrl();
        if (this$previewUrl == null ? other$previewUrl != null : !this$previewUrl.equals(other$previewUrl))
            return false;
        final Object this$designUrl = this.getDesignUrl();
        final Object other$designUrl = other.getDesignUrl();
        if (this$designUrl == null ? other$designUrl != null : !this$designUrl.equals(other$designUrl)) return false;
        return true;
    }

    /**
     * Subclasses that add state can override this to refuse comparison with DesUreportXml
     * instances that lack that state.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DesUreportXml;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result * 59 plus its hash, with 43 standing for null. With every
        // field null, the first two steps give 1*59+43 = 102 and 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $xmlId = this.getXmlId();
        // Uses the same nine fields as equals, so equal objects always hash alike. Int overflow
        // simply wraps around.
        result = result * PRIME + ($xmlId == null ? 43 : $xmlId.hashCode());
        final Object $ordNo = this.getOrdNo();
        result = result * PRIME + ($ordNo == null ? 43 : $ordNo.hashCode());
        final Object $xmlCode = this.getXmlCode();
        result = result * PRIME + ($xmlCode == null ? 43 : $xmlCode.hashCode());
        final Object $xmlName = this.getXmlName();
        result = result * PRIME + ($xmlName == null ? 43 : $xmlName.hashCode());
        final Object $xmlContent = this.getXmlContent();
        result = result * PRIME + ($xmlContent == null ? 43 : $xmlContent.hashCode());
        final Object $modelGroup = this.getModelGroup();
        result = result * PRIME + ($modelGroup == null ? 43 : $modelGroup.hashCode());
        final Object $rmk = this.getRmk();
        result = result * PRIME + ($rmk == null ? 43 : $rmk.hashCode());
        final Object $previewUrl = this.getPreviewUrl();
        result = result * PRIME + ($previewUrl == null ? 43 : $previewUrl.hashCode());
        final Object $designUrl = this.getDesignUrl();
        result = result * PRIME + ($designUrl == null ? 43 : $designUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The full report content is included, so printing or logging an entity writes out the
        // whole stored report text.
        return "DesUreportXml(xmlId=" + this.getXmlId() + ", xmlCode=" + this.getXmlCode() + ", xmlName=" + this.getXmlName() + ", xmlContent=" + this.getXmlContent() + ", modelGroup=" + this.getModelGroup() + ", ordNo=" + this.getOrdNo() + ", rmk=" + this.getRmk() + ", previewUrl=" + this.getPreviewUrl() + ", designUrl=" + this.getDesignUrl() + ")";
    }
}
