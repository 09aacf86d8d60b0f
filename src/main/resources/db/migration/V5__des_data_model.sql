-- 数据模型 (DesDataModel)；column_json 为模型列数组，cache_json 为翻译缓存配置
CREATE TABLE des_data_model (
    model_id        BIGINT       NOT NULL PRIMARY KEY,
    model_code      VARCHAR(100),
    model_name      VARCHAR(255),
    db_table        VARCHAR(100),
    old_db_table    VARCHAR(100),
    model_type      VARCHAR(20),
    synced          INT          DEFAULT 0,
    description     VARCHAR(500),
    column_json     TEXT,
    cache_json      TEXT,
    embed           INT          DEFAULT 0,
    model_group     VARCHAR(100),
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 数据模型历史 (DesDataModelHis)：每次修改前的快照
CREATE TABLE des_data_model_his (
    model_his_id    BIGINT       NOT NULL PRIMARY KEY,
    model_id        BIGINT,
    db_table        VARCHAR(100),
    old_db_table    VARCHAR(100),
    model_type      VARCHAR(20),
    description     VARCHAR(500),
    column_json     TEXT,
    embed           INT          DEFAULT 0,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 数据模型同步记录 (DesDataModelSync)：sync_sql 为执行的DDL数组
CREATE TABLE des_data_model_sync (
    model_sync_id   BIGINT       NOT NULL PRIMARY KEY,
    model_id        BIGINT,
    sync_sql        TEXT,
    create_time     TIMESTAMP,
    create_by       BIGINT,
    modify_time     TIMESTAMP,
    modify_by       BIGINT
);

-- 内置字典：是否(YesNo)
INSERT INTO base_dict (dict_id, dict_code, dict_name, dict_type, embed, rmk)
SELECT 1000000000000000501, 'YesNo', '是否', 'LIST', 1, '是否'
WHERE NOT EXISTS (SELECT 1 FROM base_dict WHERE dict_code = 'YesNo');
INSERT INTO base_dict_item (dict_item_id, dict_item_pid, dict_id, dict_code, value, text, ord_no, enabled, embed)
SELECT v.id, 0, d.dict_id, 'YesNo', v.value, v.text, v.ord_no, 1, 1
FROM (VALUES (1000000000000000502, '1', '是', 0), (1000000000000000503, '0', '否', 1)) AS v(id, value, text, ord_no)
JOIN base_dict d ON d.dict_code = 'YesNo'
WHERE NOT EXISTS (SELECT 1 FROM base_dict_item i WHERE i.dict_code = 'YesNo' AND i.value = v.value);
