/*
 * Logs each p6spy statement to the "SqlLog" logger at info level as bracketed elapsed time plus
 * single-line SQL.
 */
package com.braneria.commons.mybatis.p6spy;

import com.p6spy.engine.spy.appender.MessageFormattingStrategy;
import com.braneria.commons.core.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于输出sql日志与耗时
 */
public class MyP6SpyLogger implements MessageFormattingStrategy {
    private final static Logger log = LoggerFactory.getLogger("SqlLog");

    @Override
    public String formatMessage(int connectionId, String now, long elapsed, String category, String prepared, String sql,
                                String url) {
        StringBuilder sb = new StringBuilder();
        // Pads the elapsed time to width 3 so the brackets line up.
        sb.append("【").append(StringUtils.leftPad(String.valueOf(elapsed), 3)).append("】 ");
        // Collapses each whitespace run, newlines included, into one space, keeping a statement on
        // one log line.
        sb.append(sql.replaceAll("[\\s]+", " "));
        handleSqlLog(sb.toString());
        return sb.toString();
    }

    private void handleSqlLog(String msg) {
        log.info(msg);
    }
}
