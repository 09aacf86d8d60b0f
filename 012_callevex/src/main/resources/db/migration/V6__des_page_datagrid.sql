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

-- 首页及其角色 (BaseHomepage, BaseHomepageRole)：用户菜单(AuthService)按角色读取首页；
-- 首页的功能带来这两张表时此处不再建表
CREATE TABLE IF NOT EXISTS base_homepage (
    page_id          BIGINT       NOT NULL PRIMARY KEY,
    page_code        VARCHAR(100),
    page_name        VARCHAR(255),
    page_type        VARCHAR(30),
    can_edit         INT          DEFAULT 0,
    menu_id          BIGINT,
    page_level       INT,
    page_config_json TEXT,
    embed            INT          DEFAULT 0,
    ord_no           INT,
    rmk              VARCHAR(500),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

CREATE TABLE IF NOT EXISTS base_homepage_role (
    homepage_role_id BIGINT       NOT NULL PRIMARY KEY,
    page_id          BIGINT,
    role_id          BIGINT
);
