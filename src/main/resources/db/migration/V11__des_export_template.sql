-- 导出模板 (DesExportTemplate)：Word/Excel 模板文件(文档ID)及其数据源(JSON)
CREATE TABLE des_export_template (
    template_id     BIGINT       NOT NULL PRIMARY KEY,
    template_code   VARCHAR(100),
    template_name   VARCHAR(255),
    template_type   VARCHAR(20),
    template_file   BIGINT,
    data_source     TEXT,
    model_group     VARCHAR(100),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
CREATE UNIQUE INDEX uk_des_export_template_code ON des_export_template (template_code);
