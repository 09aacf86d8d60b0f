-- 文档目录 (DocDirectory)
CREATE TABLE doc_directory (
    dir_id          BIGINT       NOT NULL PRIMARY KEY,
    dir_pid         BIGINT       DEFAULT 0,
    dir_name        VARCHAR(255),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 文档 (DocFile)；version_id 为当前版本
CREATE TABLE doc_file (
    file_id         BIGINT       NOT NULL PRIMARY KEY,
    dir_id          BIGINT,
    version_id      BIGINT,
    file_name       VARCHAR(500),
    biz_id          BIGINT,
    biz_code        VARCHAR(100),
    file_list_sign  VARCHAR(100),
    std_file_id     BIGINT,
    std_file_code   VARCHAR(100),
    archive_detail  TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
CREATE INDEX idx_doc_file_biz ON doc_file (biz_id);

-- 文档版本 (DocFileVersion)：存储平台上的文件
CREATE TABLE doc_file_version (
    version_id      BIGINT       NOT NULL PRIMARY KEY,
    file_id         BIGINT,
    dir_id          BIGINT,
    file_name       VARCHAR(500),
    store_filename  VARCHAR(500),
    file_size       BIGINT,
    base_path       VARCHAR(500),
    file_path       VARCHAR(1000),
    platform        VARCHAR(100),
    attr            TEXT,
    content_type    VARCHAR(255),
    th_filename     VARCHAR(500),
    check_sum       BIGINT,
    std_file_id     BIGINT,
    std_file_code   VARCHAR(100),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
CREATE INDEX idx_doc_file_version_file ON doc_file_version (file_id);

-- 标准文档 (DocStdDocument)
CREATE TABLE doc_std_document (
    std_file_id     BIGINT       NOT NULL PRIMARY KEY,
    std_file_code   VARCHAR(100) UNIQUE,
    std_file_name   VARCHAR(255),
    std_file_type   VARCHAR(100),
    dir_id          BIGINT,
    ord_no          INT,
    rmk             VARCHAR(500),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);
