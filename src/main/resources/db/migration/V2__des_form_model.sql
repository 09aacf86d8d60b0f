-- 表单模型 (DesFormModel)
CREATE TABLE des_form_model (
    form_id         BIGINT       NOT NULL PRIMARY KEY,
    model_id        BIGINT,
    template_id     BIGINT,
    form_code       VARCHAR(100),
    form_name       VARCHAR(255),
    custom          INT          DEFAULT 0,
    custom_path     VARCHAR(500),
    flow_code       VARCHAR(100),
    config_json     TEXT,
    embed           INT          DEFAULT 0,
    model_group     VARCHAR(100),
    description     VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
