/*
 * Maps des_data_model, a data model definition whose columns and cache settings are stored as JSON
 * text in columnJson and cacheJson. Fields marked exist = false are not persisted, and their
 * getters derive values from that JSON. getColumns parses columnJson and keeps the list, and
 * getPkColumn relies on this. The cache flag getters parse cacheJson anew on every call.
 */
package com.callevex.iframe.web.design.entity;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;
import com.callevex.iframe.web.base.enums.HideColumns;
import com.callevex.iframe.web.common.embed.dict.DataModelType;
import com.callevex.iframe.web.common.entity.BaseEntity;
import com.callevex.iframe.web.design.pojo.DataModelCacheCascadeConfig;
import com.callevex.iframe.web.design.pojo.DataModelCacheListConfig;
import com.callevex.iframe.web.design.pojo.DesDataModelCacheConfig;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;

/**
 * <p>
 * des_data_model--数据模型表
 * </p>
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@ApiModel(value = "数据模型")
@TableName("des_data_model")
public class DesDataModel extends BaseEntity implements TransPojo {
	@ApiModelProperty(value = "主键,新增自动生成")
	@TableId(type = IdType.ASSIGN_ID)
	private Long modelId;
	@ApiModelProperty(value = "模型编码")
	private String modelCode;
	@ApiModelProperty(value = "模型名称", required = true)
	@NotBlank(message = "模型名称")
	private String modelName;
	@ApiModelProperty(value = "数据库表名", required = true)
	@NotBlank(message = "数据库表名")
	private String dbTable;
	@ApiModelProperty(value = "原数据库表名")
	private String oldDbTable;
	@ApiModelProperty(value = "模型类型(主子表)", required = true)
	@Trans(type = "dictionary", key = "DataModelType")
	private DataModelType modelType;
	@ApiModelProperty(value = "与数据库是否已经同步过")
	private Integer synced;
	@ApiModelProperty(value = "描述信息")
	private String description;
	@ApiModelProperty(value = "模型列的json")
	private String columnJson;
	@ApiModelProperty(value = "缓存配置")
	private String cacheJson;
	/**
	 * Defaults to 0 for a new instance.
	 */
	@ApiModelProperty(value = "是否为内置模型")
	private Integer embed = 0;
	@ApiModelProperty(value = "模型分组字典值")
	private String modelGroup;

	/**
	 * Not a table column; it is set directly or filled lazily from columnJson.
	 */
	@TableField(exist = false)
	private List<DesDataModelColumn> columns;
	@TableField(exist = false)
	private Integer cacheList;
	@TableField(exist = false)
	private Integer cacheCascade;

	/**
	 * Returns 1 only when cacheJson is non-blank and its list section has enable set to true;
	 * otherwise it returns 0. For example, a blank cacheJson gives 0.
	 */
	public Integer getCacheList() {
		if (StrUtil.isNotBlank(cacheJson)) {
			// 从配置中判断是否开启了列表查询缓存
			DesDataModelCacheConfig cacheConfig = JSON.parseObject(cacheJson,
					DesDataModelCacheConfig.class);
			DataModelCacheListConfig listConfig = cacheConfig.getList();
			if (listConfig.isEnable()) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Same scheme as getCacheList, but it reads the cascade section of cacheJson and gives 1 or 0.
	 */
	public Integer getCacheCascade() {
		if (StrUtil.isNotBlank(cacheJson)) {
			// 从配置中判断是否开启了级联查询缓存
			DesDataModelCacheConfig cacheConfig = JSON.parseObject(cacheJson,
					DesDataModelCacheConfig.class);
			DataModelCacheCascadeConfig listConfig = cacheConfig.getCascade();
			if (listConfig.isEnable()) {
				return 1;
			}
		}
		return 0;
	}

	public List<DesDataModelColumn> getColumns() {
		// 判断字段是否为空，都为空才从json转List
		if (CollUtil.isNotEmpty(this.columns)) {
			return this.columns;
		}
		if (StrUtil.isNotEmpty(columnJson)) {
			this.columns = JSONArray.parseArray(columnJson,
					DesDataModelColumn.class);
		}
		// This is still null, or an empty list, when columnJson is empty.
		return this.columns;
	}

	public List<DesDataModelColumn> getColumnsWithoutEmbedCols() {
		// 判断字段是否为空，都为空才从json转List
		if (CollUtil.isNotEmpty(this.columns)) {
			return this.columns;
		}
		// Parses into a new list that is not stored on the entity, and drops each column whose
		// code HideColumns reports as hidden.
		if (StrUtil.isNotEmpty(columnJson)) {
			List<DesDataModelColumn> columns = JSONArray.parseArray(columnJson,
					DesDataModelColumn.class);
			return columns.stream().filter(column ->
							!HideColumns.isHideColumn(column.getColumnCode()))
					.collect(Collectors.toList());
		}
		// With no cached columns and no JSON, this gives null rather than an empty list.
		return null;
	}

	public DesDataModelColumn getPkColumn() {
		// Called for its side effect of filling this.columns from columnJson before the search.
		getColumns();
		// Returns the first column flagged primary, or null when no column is primary or the list
		// is null.
		return CollUtil.findOne(this.columns, column -> column.isPrimary());
	}

}
