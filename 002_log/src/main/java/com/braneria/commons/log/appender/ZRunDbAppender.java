/*
 * A Logback database appender that writes each logging event as one row of the sys_log table. The
 * configured encoder first turns the event into JSON. Each column in tableFiledMap is then looked
 * up in that JSON under its camelCase name and bound in map order. Both the column list and the
 * placeholders of the INSERT statement come from the same map, so they always stay aligned.
 */
package com.braneria.commons.log.appender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.db.DBAppenderBase;
import ch.qos.logback.core.encoder.Encoder;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.braneria.commons.core.utils.DateUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义logback 的DbAppender 以MySQL实现参考
 */
public class ZRunDbAppender extends DBAppenderBase<ILoggingEvent> {

    private static final String SYS_LOG_TABLENAME = "sys_log";
    /**
     * 表字段
     */
    private static final Map<String, String> tableFiledMap = Maps.newLinkedHashMap();

    static {
        // Insertion order fixes both the column order in the SQL and the parameter index. A column
        // is only treated differently when its type is "DateTime"; every other type, "String" or
        // "Integer", is bound with setObject.
        tableFiledMap.put("app_id", "String");
        tableFiledMap.put("time", "DateTime");
        tableFiledMap.put("level", "String");
        tableFiledMap.put("trace_id", "String");
        tableFiledMap.put("request_id", "String");
        tableFiledMap.put("user_ip", "String");
        tableFiledMap.put("request_ip", "String");
        tableFiledMap.put("server_ip", "String");
        tableFiledMap.put("pid", "Integer");
        tableFiledMap.put("thread", "String");
        tableFiledMap.put("clazz", "String");
        tableFiledMap.put("method", "String");
        tableFiledMap.put("line", "Integer");
        tableFiledMap.put("message", "String");
    }

    /**
     * Must be set, through setEncoder in the Logback configuration, before events arrive. Its
     * output must be a JSON object whose keys are the camelCase column names.
     */
    protected Encoder<ILoggingEvent> encoder = null;

    public void setEncoder(Encoder<ILoggingEvent> encoder) {
        this.encoder = encoder;
    }

    @Override
    protected Method getGeneratedKeysMethod() {
        return null;
    }

    @Override
    protected String getInsertSQL() {
        // With the 14 columns above this builds INSERT INTO sys_log(`app_id`,`time`,…,`message`)
        // VALUES (?,…,?), with 14 placeholders.
        List<String> fields = new ArrayList<>(tableFiledMap.keySet());
        StringBuilder insertSQL = new StringBuilder();
        insertSQL.append("INSERT INTO ");
        insertSQL.append(SYS_LOG_TABLENAME);
        insertSQL.append("(");
        for (int i = 0; i < fields.size(); i++) {
            insertSQL.append("`" + fields.get(i) + "`");
            if (i != fields.size() - 1) {
                insertSQL.append(",");
            }
        }
        insertSQL.append(") VALUES (");
        for (int i = 0; i < fields.size(); i++) {
            insertSQL.append("?");
            if (i != fields.size() - 1) {
                insertSQL.append(",");
            }
        }
        insertSQL.append(")");
        return insertSQL.toString();
    }

    @Override
    protected void subAppend(ILoggingEvent eventObject, Connection connection, PreparedStatement statement) throws Throwable {

        byte[] bytes = encoder.encode(eventObject);
        // An event that encodes to nothing is dropped without running the statement.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        String jsonLog = new String(bytes, "UTF-8");
        JSONObject jsonObject = JSON.parseObject(jsonLog);
        int i = 0;
        for (Map.Entry<String, String> entry : tableFiledMap.entrySet()) {
            // For example, "trace_id" is looked up as "traceId". A key absent from the JSON yields
            // null, which is then bound as the column value.
            Object value = jsonObject.get(StrUtil.toCamelCase(entry.getKey()));

            if (entry.getValue().equalsIgnoreCase("DateTime")) {
                // JDBC parameter indexes start at 1, so column i goes to index i + 1.
                statement.setTimestamp(i + 1, new Timestamp(DateUtils.parseDate(value).getTime()));
            } else {
                statement.setObject(i + 1, value);
            }
            i++;
        }
        statement.executeUpdate();
    }

    /**
     * Left empty because the whole event is stored by the single insert in subAppend.
     */
    @Override
    protected void secondarySubAppend(ILoggingEvent eventObject, Connection connection, long eventId) throws Throwable {

    }

}
