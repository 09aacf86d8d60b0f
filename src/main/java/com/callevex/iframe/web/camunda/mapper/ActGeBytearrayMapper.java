/*
 * Data-access mapper for ActGeBytearray records; every operation is inherited from the base
 * mapper.
 */
package com.callevex.iframe.web.camunda.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.camunda.entity.ActGeBytearray;

public interface ActGeBytearrayMapper extends MPJBaseMapper<ActGeBytearray> {

}
