-- 定时任务与运行记录表
-- 列名为实体属性的下划线形式；继承 BaseEntity 的表带 create_time/create_by/modify_time/modify_by。

-- 定时任务 (BaseJob)
CREATE TABLE base_job (
    job_id           BIGINT       NOT NULL PRIMARY KEY,
    job_name         VARCHAR(255),
    job_class        VARCHAR(500),
    job_cron         VARCHAR(100),
    job_param        TEXT,
    job_status       VARCHAR(20),
    enabled          INT          DEFAULT 1,
    rmk              VARCHAR(500),
    ord_no           BIGINT,
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 定时任务运行记录 (BaseJobLog)
CREATE TABLE base_job_log (
    job_log_id       BIGINT       NOT NULL PRIMARY KEY,
    job_id           BIGINT,
    job_name         VARCHAR(255),
    job_class        VARCHAR(500),
    job_param        TEXT,
    start_time       TIMESTAMP,
    end_time         TIMESTAMP,
    time_cost        BIGINT,
    job_status       VARCHAR(20),
    exec_info        TEXT,
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);
