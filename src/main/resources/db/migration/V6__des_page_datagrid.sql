-- 数据表格模型 (DesDatagridModel)
CREATE TABLE des_datagrid_model (
    datagrid_id     BIGINT       NOT NULL PRIMARY KEY,
    model_id        BIGINT,
    form_id         BIGINT,
    datagrid_code   VARCHAR(100),
    datagrid_name   VARCHAR(255),
    model_group     VARCHAR(100),
    config_json     TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 页面模型 (DesPageModel)；page_type 为 PAGE/MODAL，menu_id 为关联菜单
CREATE TABLE des_page_model (
    page_id         BIGINT       NOT NULL PRIMARY KEY,
    page_code       VARCHAR(100),
    page_name       VARCHAR(255),
    page_type       VARCHAR(20),
    menu_id         BIGINT,
    model_id        BIGINT,
    model_group     VARCHAR(100),
    custom          INT          DEFAULT 0,
    custom_path     VARCHAR(500),
    embed           INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
