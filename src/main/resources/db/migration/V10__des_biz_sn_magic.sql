-- 业务流水号模板 (DesBizSn)
CREATE TABLE des_biz_sn (
    biz_sn_id       BIGINT       NOT NULL PRIMARY KEY,
    template_code   VARCHAR(100),
    template_name   VARCHAR(255),
    sn_rule         VARCHAR(50),
    sn_prefix       VARCHAR(255),
    sn_time_format  VARCHAR(50),
    sn_digit        INT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
CREATE UNIQUE INDEX uk_des_biz_sn_code ON des_biz_sn (template_code);

-- 业务流水号参照表 (DesBizSnRef)：每个周期(及前缀)一个计数
CREATE TABLE des_biz_sn_ref (
    biz_sn_ref_id   BIGINT       NOT NULL PRIMARY KEY,
    biz_sn_id       BIGINT,
    sn_prefix_value VARCHAR(255),
    sn_time         VARCHAR(50),
    cur_sn          INT,
    reset_info      TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 业务流水号记录表 (DesBizSnRecord)
CREATE TABLE des_biz_sn_record (
    biz_sn_record_id BIGINT      NOT NULL PRIMARY KEY,
    biz_sn_id       BIGINT,
    sn              VARCHAR(255),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 模块配置 (DesModuleConfig)
CREATE TABLE des_module_config (
    id              BIGINT       NOT NULL PRIMARY KEY,
    module_code     VARCHAR(100),
    module_name     VARCHAR(255),
    main_model_code VARCHAR(100),
    embed           INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 模型关联 (DesModelRelation)
CREATE TABLE des_model_relation (
    model_rel_id    BIGINT       NOT NULL PRIMARY KEY,
    model_id        BIGINT,
    cascade_delete  INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 接口脚本存储 (DesMagicApi)：脚本引擎自身的存储表
CREATE TABLE magic_api_file (
    file_path       VARCHAR(512) NOT NULL PRIMARY KEY,
    file_content    TEXT
);
