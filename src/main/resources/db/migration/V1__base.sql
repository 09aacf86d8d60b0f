-- 基础模块表：系统参数、字典、菜单、日志、用户、组织机构、部门、岗位、角色及权限
-- 列名为实体属性的下划线形式；继承 BaseEntity 的表带 create_time/create_by/modify_time/modify_by；
-- 枚举保存常量名(VARCHAR)，0/1 标志为 INT，主键为雪花ID(BIGINT)。

-- 系统参数 (BaseParam)
CREATE TABLE base_param (
    param_id        BIGINT       NOT NULL PRIMARY KEY,
    param_group     VARCHAR(100),
    param_code      VARCHAR(100),
    param_name      VARCHAR(255),
    param_value     TEXT,
    default_value   TEXT,
    param_type      VARCHAR(50),
    param_options   TEXT,
    anon_access     INT          DEFAULT 0,
    embed           INT          DEFAULT 0,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 数据字典 (BaseDict)
CREATE TABLE base_dict (
    dict_id         BIGINT       NOT NULL PRIMARY KEY,
    dict_code       VARCHAR(100),
    dict_name       VARCHAR(255),
    dict_type       VARCHAR(20),
    embed           INT          DEFAULT 0,
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 数据字典项 (BaseDictItem)；内置字典项首次保存时还没有 dict_id
CREATE TABLE base_dict_item (
    dict_item_id    BIGINT       NOT NULL PRIMARY KEY,
    dict_item_pid   BIGINT       DEFAULT 0,
    dict_id         BIGINT,
    dict_code       VARCHAR(100),
    value           VARCHAR(255),
    text            VARCHAR(255),
    ord_no          INT,
    enabled         INT          DEFAULT 1,
    embed           INT          DEFAULT 0,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 菜单 (BaseMenu)；内置菜单首次保存后才回填 menu_pid
CREATE TABLE base_menu (
    menu_id         BIGINT       NOT NULL PRIMARY KEY,
    menu_pid        BIGINT       DEFAULT 0,
    pcode           VARCHAR(100),
    menu_code       VARCHAR(100),
    menu_name       VARCHAR(255),
    url             VARCHAR(500),
    icon            VARCHAR(255),
    embed           INT          DEFAULT 0,
    enabled         INT          DEFAULT 1,
    open_type       VARCHAR(20),
    ord_no          INT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 登录日志 (BaseLogLogin)
CREATE TABLE base_log_login (
    log_login_id    BIGINT       NOT NULL PRIMARY KEY,
    user_id         BIGINT,
    login_type      VARCHAR(20),
    log_time        TIMESTAMP,
    log_ip          VARCHAR(64),
    log_os          VARCHAR(100),
    log_browser     VARCHAR(100),
    successed       INT,
    log_result      TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 操作日志 (BaseLogOpt)
CREATE TABLE base_log_opt (
    log_opt_id      BIGINT       NOT NULL PRIMARY KEY,
    user_id         BIGINT,
    opt_title       VARCHAR(255),
    request_url     VARCHAR(1000),
    http_method     VARCHAR(20),
    java_method     VARCHAR(500),
    opt_type        VARCHAR(30),
    opt_ip          VARCHAR(64),
    opt_time        TIMESTAMP,
    time_cost       BIGINT,
    successed       INT,
    response_result TEXT,
    request_content TEXT,
    opt_description TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 用户 (BaseUser)；deleted 为逻辑删除标志
CREATE TABLE base_user (
    user_id              BIGINT       NOT NULL PRIMARY KEY,
    user_name            VARCHAR(100),
    user_password        VARCHAR(100),
    password_modify_time TIMESTAMP,
    emp_name             VARCHAR(100),
    emp_code             VARCHAR(100),
    nick_name            VARCHAR(100),
    phone                VARCHAR(50),
    email                VARCHAR(255),
    gender               VARCHAR(20),
    birthday             TIMESTAMP,
    org_id               BIGINT,
    dept_id              BIGINT,
    direct_manager       BIGINT,
    user_status          VARCHAR(20),
    user_type            VARCHAR(20),
    enabled              INT          DEFAULT 1,
    valid_time           TIMESTAMP,
    invalid_time         TIMESTAMP,
    ord_no               INT,
    deleted              INT          NOT NULL DEFAULT 0,
    create_time          TIMESTAMP,
    create_by            BIGINT,
    modify_time          TIMESTAMP,
    modify_by            BIGINT
);

-- 组织机构 (BaseOrg)
CREATE TABLE base_org (
    org_id          BIGINT       NOT NULL PRIMARY KEY,
    org_pid         BIGINT       DEFAULT 0,
    org_code        VARCHAR(100),
    org_name        VARCHAR(255),
    ord_no          INT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 部门 (BaseDept)
CREATE TABLE base_dept (
    dept_id         BIGINT       NOT NULL PRIMARY KEY,
    dept_pid        BIGINT       DEFAULT 0,
    org_id          BIGINT,
    dept_name       VARCHAR(255),
    dept_code       VARCHAR(100),
    dept_full_name  VARCHAR(500),
    manager         BIGINT,
    enabled         INT          DEFAULT 1,
    virtual         INT          DEFAULT 0,
    revoked         INT          DEFAULT 0,
    revoke_time     TIMESTAMP,
    rmk             VARCHAR(500),
    ord_no          INT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 岗位 (BasePosition)
CREATE TABLE base_position (
    position_id     BIGINT       NOT NULL PRIMARY KEY,
    org_id          BIGINT,
    position_code   VARCHAR(100),
    position_name   VARCHAR(255),
    position_num    INT,
    toxic_harmful   INT,
    enabled         INT,
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 用户岗位 (BaseUserPosition)
CREATE TABLE base_user_position (
    user_position_id BIGINT      NOT NULL PRIMARY KEY,
    org_id           BIGINT,
    user_id          BIGINT,
    position_id      BIGINT
);

-- 用户下属 (BaseUserSubordinate)
CREATE TABLE base_user_subordinate (
    user_subordinate_id BIGINT   NOT NULL PRIMARY KEY,
    org_id              BIGINT,
    user_id             BIGINT,
    subordinate_id      BIGINT
);

-- 角色 (BaseRole)
CREATE TABLE base_role (
    role_id         BIGINT       NOT NULL PRIMARY KEY,
    org_id          BIGINT,
    role_name       VARCHAR(255),
    role_type       VARCHAR(20),
    enabled         INT          DEFAULT 1,
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 角色用户 (BaseRoleUser)
CREATE TABLE base_role_user (
    role_user_id    BIGINT       NOT NULL PRIMARY KEY,
    role_id         BIGINT,
    user_id         BIGINT
);

-- 角色权限 (BaseRoleAuth)；auth_code 为菜单编码或权限编码
CREATE TABLE base_role_auth (
    role_auth_id    BIGINT       NOT NULL PRIMARY KEY,
    role_id         BIGINT,
    auth_type       VARCHAR(30),
    auth_code       VARCHAR(255)
);

-- 菜单权限 (BaseAuth)
CREATE TABLE base_auth (
    auth_id         BIGINT       NOT NULL PRIMARY KEY,
    menu_id         BIGINT,
    auth_name       VARCHAR(255),
    auth_type       VARCHAR(30),
    auth_code       VARCHAR(255),
    auth_rmk        VARCHAR(500),
    ord_no          INT,
    enabled         INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
