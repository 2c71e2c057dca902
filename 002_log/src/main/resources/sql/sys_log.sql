-- ZRunDbAppender 写入的日志表（MySQL / MariaDB）
CREATE TABLE IF NOT EXISTS sys_log (
    id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    app_id     VARCHAR(64),
    time       DATETIME(3),
    level      VARCHAR(10),
    trace_id   VARCHAR(64),
    request_id VARCHAR(64),
    user_ip    VARCHAR(64),
    request_ip VARCHAR(64),
    server_ip  VARCHAR(64),
    pid        INT,
    thread     VARCHAR(255),
    clazz      VARCHAR(255),
    method     VARCHAR(255),
    line       INT,
    message    TEXT
);
