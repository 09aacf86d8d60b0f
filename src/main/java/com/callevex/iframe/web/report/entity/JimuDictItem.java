package com.callevex.iframe.web.report.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * One row of the report engine's own dictionary item table jimu_dict_item, tied to jimu_dict by dictId.
 */
@ApiModel(value = "积木报表-数据字典项")
@TableName("jimu_dict_item")
@Data
public class JimuDictItem implements TransPojo {

    /**
     * A generated id is used when none is set on insert.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /**
     * This must hold the id of the owning jimu_dict row.
     */
    private String dictId;

    private String itemText;

    private String itemValue;

    private String description;

    private Integer sortOrder;

    private Integer status;
}
