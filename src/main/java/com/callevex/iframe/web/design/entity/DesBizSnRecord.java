/*
 * Maps des_biz_sn_record. Each row holds a serial number string and the id of the template it
 * belongs to, on top of the inherited BaseEntity columns.
 */
package com.callevex.iframe.web.design.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.callevex.iframe.web.common.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * des_biz_sn_record--业务流水号记录表
 * </p>
 *
 */
@Getter
@Setter
@ApiModel(value = "业务流水号记录表")
@TableName("des_biz_sn_record")
public class DesBizSnRecord extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -4559907441766218946L;

	@ApiModelProperty(value = "id")
	@TableId(type = IdType.ASSIGN_ID)
	private Long bizSnRecordId;

	/**
	 * Holds a Long of the same type as DesBizSn.bizSnId.
	 */
	@ApiModelProperty(value = "业务流水号模板编码")
	private Long bizSnId;

	@ApiModelProperty(value = "业务流水号")
	private String sn;

	/**
	 * Exposes the inherited create time under the extra bean property createdTime.
	 */
	public Date getCreatedTime() {
		return super.getCreateTime();
	}
}
