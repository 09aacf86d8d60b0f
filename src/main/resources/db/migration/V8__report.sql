-- 报表模块表：报表配置、报表分组、UReport 模板，以及积木报表(JimuReport)自身读写的表
-- des_* 表为项目实体 (BaseEntity 审计列)；jimu_* 表的列取自积木报表的 DAO/实体，主键为字符串。

-- 报表配置 (DesReport)
CREATE TABLE des_report (
    report_id       BIGINT       NOT NULL PRIMARY KEY,
    group_id        BIGINT,
    report_type     VARCHAR(20),
    report_name     VARCHAR(255),
    jimu_report_id  VARCHAR(64),
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 报表分组 (DesReportGroup)
CREATE TABLE des_report_group (
    group_id        BIGINT       NOT NULL PRIMARY KEY,
    group_pid       BIGINT,
    group_name      VARCHAR(255),
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- UReport 报表模板 (DesUreportXml)，xml_code 为 DbProvider 的 "db:" 文件名
CREATE TABLE des_ureport_xml (
    xml_id          BIGINT       NOT NULL PRIMARY KEY,
    xml_code        VARCHAR(255),
    xml_name        VARCHAR(255),
    xml_content     TEXT,
    model_group     VARCHAR(100),
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 积木报表
CREATE TABLE jimu_report (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    code            VARCHAR(64),
    name            VARCHAR(255),
    note            VARCHAR(255),
    status          VARCHAR(10),
    type            VARCHAR(64),
    json_str        TEXT,
    api_url         VARCHAR(255),
    thumb           TEXT,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    del_flag        INT,
    api_method      VARCHAR(10),
    api_code        VARCHAR(255),
    template        INT,
    view_count      BIGINT       DEFAULT 0,
    css_str         TEXT,
    js_str          TEXT,
    py_str          TEXT,
    tenant_id       VARCHAR(64),
    update_count    INT          DEFAULT 0,
    submit_form     INT
);

-- 积木报表数据源
CREATE TABLE jimu_report_data_source (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    name            VARCHAR(100),
    report_id       VARCHAR(64),
    code            VARCHAR(100),
    remark          VARCHAR(200),
    db_type         VARCHAR(50),
    db_driver       VARCHAR(100),
    db_url          VARCHAR(500),
    db_username     VARCHAR(100),
    db_password     VARCHAR(100),
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    connect_times   INT          DEFAULT 0,
    tenant_id       VARCHAR(64),
    type            VARCHAR(10)
);

-- 积木报表数据集
CREATE TABLE jimu_report_db (
    id                    VARCHAR(64) NOT NULL PRIMARY KEY,
    jimu_report_id        VARCHAR(64),
    create_by             VARCHAR(64),
    update_by             VARCHAR(64),
    create_time           TIMESTAMP,
    update_time           TIMESTAMP,
    db_code               VARCHAR(100),
    db_ch_name            VARCHAR(255),
    db_type               VARCHAR(10),
    db_table_name         VARCHAR(255),
    db_dyn_sql            TEXT,
    db_key                VARCHAR(64),
    tb_db_key             VARCHAR(64),
    tb_db_table_name      VARCHAR(255),
    java_type             VARCHAR(32),
    java_value            VARCHAR(255),
    api_url               VARCHAR(255),
    api_method            VARCHAR(10),
    is_page               VARCHAR(10),
    db_source             VARCHAR(255),
    db_source_type        VARCHAR(50),
    is_list               VARCHAR(10),
    json_data             TEXT,
    api_convert           VARCHAR(255),
    iz_shared_source      INT,
    jimu_shared_source_id VARCHAR(64)
);

-- 积木报表数据集字段
CREATE TABLE jimu_report_db_field (
    id                 VARCHAR(64) NOT NULL PRIMARY KEY,
    create_by          VARCHAR(64),
    create_time        TIMESTAMP,
    update_by          VARCHAR(64),
    update_time        TIMESTAMP,
    jimu_report_db_id  VARCHAR(64),
    field_name         VARCHAR(255),
    field_name_physics VARCHAR(255),
    field_text         VARCHAR(255),
    widget_type        VARCHAR(50),
    widget_width       INT,
    order_num          INT,
    search_flag        INT,
    search_mode        INT,
    dict_code          VARCHAR(255),
    search_value       VARCHAR(100),
    search_format      VARCHAR(50),
    ext_json           TEXT
);

-- 积木报表数据集参数
CREATE TABLE jimu_report_db_param (
    id                  VARCHAR(64) NOT NULL PRIMARY KEY,
    jimu_report_head_id VARCHAR(64),
    param_name          VARCHAR(255),
    param_txt           VARCHAR(255),
    param_value         VARCHAR(1000),
    order_num           INT,
    create_by           VARCHAR(64),
    create_time         TIMESTAMP,
    update_by           VARCHAR(64),
    update_time         TIMESTAMP,
    search_flag         INT,
    widget_type         VARCHAR(50),
    search_mode         INT,
    dict_code           VARCHAR(255),
    search_format       VARCHAR(50),
    ext_json            TEXT
);

-- 积木报表字典；同步写入的行没有 del_flag，按未删除(0)计
CREATE TABLE jimu_dict (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    dict_name       VARCHAR(100),
    dict_code       VARCHAR(100),
    description     VARCHAR(255),
    del_flag        INT          DEFAULT 0,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    type            INT          DEFAULT 0,
    tenant_id       VARCHAR(64)
);

-- 积木报表字典项
CREATE TABLE jimu_dict_item (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    dict_id         VARCHAR(64),
    item_text       VARCHAR(255),
    item_value      VARCHAR(255),
    description     VARCHAR(255),
    sort_order      INT,
    status          INT,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP
);

-- 积木报表分类
CREATE TABLE jimu_report_category (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    name            VARCHAR(100),
    parent_id       VARCHAR(64),
    iz_leaf         INT,
    source_type     VARCHAR(10),
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    del_flag        INT          DEFAULT 0,
    tenant_id       VARCHAR(64),
    sort_no         INT
);

-- 积木报表链接/联动
CREATE TABLE jimu_report_link (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    report_id       VARCHAR(64),
    parameter       TEXT,
    eject_type      VARCHAR(1),
    link_name       VARCHAR(255),
    api_method      VARCHAR(1),
    link_type       VARCHAR(1),
    api_url         VARCHAR(1000),
    link_chart_id   VARCHAR(64),
    requirement     VARCHAR(255)
);

-- 积木报表地图
CREATE TABLE jimu_report_map (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    label           VARCHAR(125),
    name            VARCHAR(125),
    data            TEXT,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    del_flag        VARCHAR(1),
    sys_org_code    VARCHAR(64)
);

-- 积木报表分享
CREATE TABLE jimu_report_share (
    id                  VARCHAR(64)  NOT NULL PRIMARY KEY,
    report_id           VARCHAR(64),
    preview_url         VARCHAR(1000),
    preview_lock        VARCHAR(4),
    last_update_time    TIMESTAMP,
    term_of_validity    VARCHAR(1),
    status              VARCHAR(1),
    preview_lock_status VARCHAR(1),
    share_token         VARCHAR(50)
);

-- 积木报表定时导出任务及导出日志
CREATE TABLE jimu_report_export_job (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    name            VARCHAR(100),
    begin_time      TIMESTAMP,
    end_time        TIMESTAMP,
    exec_interval   VARCHAR(100),
    report_conf     TEXT,
    last_run_time   TIMESTAMP,
    receiver_email  VARCHAR(500),
    file_sync_path  VARCHAR(500),
    status          INT,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_by       VARCHAR(64),
    update_time     TIMESTAMP,
    tenant_id       VARCHAR(64)
);

CREATE TABLE jimu_report_export_log (
    id              VARCHAR(64)  NOT NULL PRIMARY KEY,
    batch_no        VARCHAR(64),
    export_channel  VARCHAR(50),
    export_from     VARCHAR(50),
    from_id         VARCHAR(64),
    export_type     VARCHAR(50),
    report_id       VARCHAR(64),
    download_path   VARCHAR(1000),
    status          VARCHAR(20),
    err_msg         TEXT,
    create_by       VARCHAR(64),
    create_time     TIMESTAMP,
    update_time     TIMESTAMP,
    tenant_id       VARCHAR(64)
);
