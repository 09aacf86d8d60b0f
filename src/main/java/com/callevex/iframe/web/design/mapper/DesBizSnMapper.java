package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.DesBizSn;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 业务流水号模板 Mapper 接口
 * </p>
 *
 */
public interface DesBizSnMapper extends MPJBaseMapper<DesBizSn> {

    /**
     * Reads the template row by its code and locks it until the transaction ends.
     */
    @Select("SELECT * FROM des_biz_sn WHERE template_code = #{templateCode} FOR UPDATE")
    DesBizSn selectForLock(@Param("templateCode") String templateCode);
}
