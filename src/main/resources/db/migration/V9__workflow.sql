-- 流程目录 (WfDirectory)
CREATE TABLE wf_directory (
    dir_id          BIGINT       NOT NULL PRIMARY KEY,
    dir_pid         BIGINT,
    dir_name        VARCHAR(255),
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT,
    deleted         INT          DEFAULT 0
);

-- 流程模型 (WfModel)
CREATE TABLE wf_model (
    flow_id         BIGINT       NOT NULL PRIMARY KEY,
    flow_name       VARCHAR(255),
    flow_code       VARCHAR(100) UNIQUE,
    definition_id   VARCHAR(64),
    deployment_id   VARCHAR(64),
    admin_id        VARCHAR(64),
    version_code    VARCHAR(32),
    form_type       VARCHAR(32),
    form_code       VARCHAR(100),
    dir_id          BIGINT,
    table_json      TEXT,
    form_json       TEXT,
    form_url        VARCHAR(500),
    process_json    TEXT,
    process_xml     TEXT,
    ord_no          INT,
    enabled         INT          DEFAULT 1,
    ext_json        TEXT,
    mobile_approved INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT,
    deleted         INT          DEFAULT 0
);
