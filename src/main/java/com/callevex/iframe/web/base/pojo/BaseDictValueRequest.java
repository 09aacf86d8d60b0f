/*
 * Lombok-generated accessors carry a dictionary code, one item value and a list of dictionary
 * items that starts empty rather than null.
 */
package com.callevex.iframe.web.base.pojo;

import com.callevex.iframe.web.base.entity.BaseDictItem;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class BaseDictValueRequest {
    /**
     * 字典项值
     */
    String dictItemValue;

    /**
     * 字典编码
     */
    String dictCode;

    /**
     * 子级 编码
     */
    List<BaseDictItem> srcDictItems = new ArrayList<>();
}
