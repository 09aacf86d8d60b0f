-- 首页、首页组件、新闻与栏目、通知表
-- 列名为实体属性的下划线形式；继承 BaseEntity 的表带 create_time/create_by/modify_time/modify_by。

-- 首页 (BaseHomepage)
CREATE TABLE base_homepage (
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

-- 首页角色 (BaseHomepageRole)
CREATE TABLE base_homepage_role (
    homepage_role_id BIGINT       NOT NULL PRIMARY KEY,
    page_id          BIGINT,
    role_id          BIGINT
);

-- 首页组件 (BaseHomepageCompo)
CREATE TABLE base_homepage_compo (
    compo_id         BIGINT       NOT NULL PRIMARY KEY,
    compo_name       VARCHAR(255),
    compo_path       VARCHAR(500),
    embed            INT          DEFAULT 0,
    ord_no           INT,
    rmk              VARCHAR(500),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 新闻栏目 (BaseNewsTopic)
CREATE TABLE base_news_topic (
    topic_id         BIGINT       NOT NULL PRIMARY KEY,
    topic_name       VARCHAR(255),
    view_browse_rec  INT          DEFAULT 0,
    show_publish     INT          DEFAULT 0,
    embed            INT          DEFAULT 0,
    enabled          INT          DEFAULT 0,
    ord_no           INT,
    rmk              VARCHAR(500),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 栏目管理员 (BaseNewsTopicAuth)
CREATE TABLE base_news_topic_auth (
    topic_auth_id    BIGINT       NOT NULL PRIMARY KEY,
    topic_id         BIGINT,
    topic_admin_id   BIGINT,
    topic_admin_type VARCHAR(30)
);

-- 新闻 (BaseNews)
CREATE TABLE base_news (
    news_id          BIGINT       NOT NULL PRIMARY KEY,
    topic_id         BIGINT,
    news_title       VARCHAR(500),
    publish_by       BIGINT,
    publish_time     TIMESTAMP,
    publish_status   INT          DEFAULT 0,
    topped           INT,
    top_days         INT,
    picture_news     INT          DEFAULT 0,
    picture_id       BIGINT,
    news_type        VARCHAR(30),
    news_content     TEXT,
    file_id          BIGINT,
    ord_no           INT,
    rmk              VARCHAR(500),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 新闻浏览权限 (BaseNewsAuth)
CREATE TABLE base_news_auth (
    news_auth_id     BIGINT       NOT NULL PRIMARY KEY,
    news_id          BIGINT,
    news_scope_id    BIGINT,
    news_auth_type   VARCHAR(30)
);

-- 新闻浏览记录 (BaseNewsBrowse)
CREATE TABLE base_news_browse (
    browse_id        BIGINT       NOT NULL PRIMARY KEY,
    news_id          BIGINT,
    browse_by        BIGINT,
    browse_time      TIMESTAMP,
    browse_from      VARCHAR(100),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 通知设置 (BaseNotify)
CREATE TABLE base_notify (
    notify_id         BIGINT       NOT NULL PRIMARY KEY,
    model_group       VARCHAR(100),
    org_id            BIGINT,
    notify_title      VARCHAR(500),
    notify_content    TEXT,
    notify_policy     VARCHAR(100),
    notify_sql        TEXT,
    msg               INT,
    sms               INT,
    mail              INT,
    lead_remind       INT,
    lead_days         BIGINT,
    lag_remind        INT,
    lag_days          BIGINT,
    read_never_remind INT,
    enabled           INT          DEFAULT 1,
    hyperlink         VARCHAR(1000),
    custom_obj        INT          DEFAULT 0,
    custom_obj_type   VARCHAR(30),
    rmk               VARCHAR(500),
    create_time       TIMESTAMP,
    create_by         BIGINT,
    modify_time       TIMESTAMP,
    modify_by         BIGINT
);

-- 通知对象 (BaseNotifyObj)
CREATE TABLE base_notify_obj (
    notify_obj_id    BIGINT       NOT NULL PRIMARY KEY,
    org_id           BIGINT,
    notify_id        BIGINT,
    notify_obj       BIGINT,
    notify_obj_type  VARCHAR(30),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);

-- 用户通知 (BaseNotifyUser)
CREATE TABLE base_notify_user (
    notify_user_id   BIGINT       NOT NULL PRIMARY KEY,
    notify_id        BIGINT,
    org_id           BIGINT,
    notify_title     VARCHAR(500),
    notify_time      TIMESTAMP,
    notify_content   TEXT,
    notify_user      BIGINT,
    readed           INT          DEFAULT 0,
    read_time        TIMESTAMP,
    send_time        TIMESTAMP,
    hyperlink        VARCHAR(1000),
    msg              INT,
    sms              INT,
    mail             INT,
    rmk              VARCHAR(500),
    create_time      TIMESTAMP,
    create_by        BIGINT,
    modify_time      TIMESTAMP,
    modify_by        BIGINT
);
