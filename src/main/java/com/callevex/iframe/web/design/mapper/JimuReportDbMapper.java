package com.callevex.iframe.web.design.mapper;

import com.github.yulichang.base.MPJBaseMapper;
import com.callevex.iframe.web.design.entity.JimuReportDb;
import com.callevex.iframe.web.design.entity.JimuReportDbField;
import com.callevex.iframe.web.design.entity.JimuReportDbParam;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 报表数据源 Mapper 接口
 * </p>
 *
 */
public interface JimuReportDbMapper extends MPJBaseMapper<JimuReportDb> {

    /**
     * The data sources with the given ids.
     */
    @Select("<script>SELECT * FROM jimu_report_db WHERE id IN "
            + "<foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    List<JimuReportDb> getDbDataSource(@Param("ids") List<String> ids);

    /**
     * The fields of a data source, as copies belonging to another one (no id, so they insert as new rows).
     */
    @Select("SELECT NULL AS id, #{newDbId} AS jimu_report_db_id, field_name, field_text, widget_type, widget_width, order_num,"
            + " search_flag, search_mode, dict_code, search_value, search_format, ext_json"
            + " FROM jimu_report_db_field WHERE jimu_report_db_id = #{srcDbId} ORDER BY order_num")
    List<JimuReportDbField> getDbFieldDataSource(@Param("srcDbId") String srcDbId, @Param("newDbId") String newDbId);

    /**
     * The parameters of a data source, as copies belonging to another one (no id, so they insert as new rows).
     */
    @Select("SELECT NULL AS id, #{newDbId} AS jimu_report_head_id, param_name, param_txt, param_value, order_num,"
            + " search_flag, widget_type, search_mode, dict_code, search_format, ext_json"
            + " FROM jimu_report_db_param WHERE jimu_report_head_id = #{srcDbId} ORDER BY order_num")
    List<JimuReportDbParam> getDbParamDataSource(@Param("srcDbId") String srcDbId, @Param("newDbId") String newDbId);
}
