/*
 * Holds one scanned parameter definition and compares it field by field with a stored BaseParam
 * record.
 */
package com.callevex.iframe.web.module.model;

import cn.hutool.core.util.ObjectUtil;

import com.callevex.iframe.web.base.entity.BaseParam;
import com.callevex.iframe.web.common.consts.YesNo;

import lombok.Data;

/**
 * 扫描得到的内置参数
 */
@Data
public class ModuleParam {

    private String code;

    private String name;

    private String type;

    private String group;

    private String defaultValue;

    /**
     * Kept as a primitive boolean, so it defaults to false; sameToDb maps it to the record's YesNo
     * form before comparing.
     */
    private boolean anonAccess;

    private String options;

    private String description;

    /**
     * 除参数值外，各项都与数据库记录一致时为true
     */
    public boolean sameToDb(BaseParam dbParam) {
        // ObjectUtil.equals treats two nulls as equal, so a null field matches a null column; code
        // is not compared, and the record's description column is rmk.
        return ObjectUtil.equals(name, dbParam.getParamName())
                && ObjectUtil.equals(type, dbParam.getParamType())
                && ObjectUtil.equals(group, dbParam.getParamGroup())
                && ObjectUtil.equals(YesNo.ofBoolean(anonAccess), dbParam.getAnonAccess())
                && ObjectUtil.equals(options, dbParam.getParamOptions())
                && ObjectUtil.equals(defaultValue, dbParam.getDefaultValue())
                && ObjectUtil.equals(description, dbParam.getRmk());
    }
}
