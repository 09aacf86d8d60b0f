package com.callevex.iframe.web.report.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fhs.core.trans.vo.TransPojo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * One row of the report engine's own dictionary table jimu_dict; the id is the base dictionary id.
 */
@ApiModel(value = "积木报表-数据字典")
@TableName("jimu_dict")
@Data
public class JimuDict implements TransPojo {

    /**
     * When the id is null on insert, MyBatis-Plus generates one. Set it explicitly to keep it
     * equal to the base dictionary id.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String dictCode;

    private String dictName;

    private String description;
}
