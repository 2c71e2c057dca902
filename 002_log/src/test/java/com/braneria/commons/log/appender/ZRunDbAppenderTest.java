/*
 * Tests a logback appender that writes events into the sys_log table of a local MariaDB. Setup
 * creates the table from a SQL script. It then configures a fresh LoggerContext from
 * log-db-test.xml through Spring Boot's Joran configurator, so Spring-specific elements and
 * application properties resolve as in a running app. One test logs an event with a random traceId
 * and reads the row back. The other checks that an encoder yielding no bytes produces no row and
 * no error status.
 */
package com.braneria.commons.log.appender;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.encoder.EncoderBase;
import ch.qos.logback.core.read.ListAppender;
import ch.qos.logback.core.status.StatusUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.IdUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.boot.logging.LoggingInitializationContext;
import org.springframework.boot.logging.LoggingSystemProperties;
import org.springframework.mock.env.MockEnvironment;

import java.sql.*;

import static org.junit.jupiter.api.Assertions.*;

class ZRunDbAppenderTest {

    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test?useMysqlMetadata=true";
    static Connection db;
    static Logger log;

    @BeforeAll
    static void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "root", "");
        db.createStatement().execute(ResourceUtil.readUtf8Str("sql/sys_log.sql"));
        var env = new MockEnvironment().withProperty("spring.application.name", "log-db-test")
                .withProperty("spring.datasource.url", URL).withProperty("spring.datasource.username", "root");
        // as Boot loads logback-spring.xml: set PID, use its configurator; own context
        new LoggingSystemProperties(env).apply();
        // The configurator cannot be referenced directly from this package, so it is found by name
        // and its constructor is made accessible.
        var c = Class.forName("org.springframework.boot.logging.logback.SpringBootJoranConfigurator")
                .getDeclaredConstructor(LoggingInitializationContext.class);
        c.setAccessible(true);
        var jc = (JoranConfigurator) c.newInstance(new LoggingInitializationContext(env));
        // A separate LoggerContext keeps this configuration apart from the test's global logging.
        var lc = new LoggerContext();
        jc.setContext(lc);
        jc.doConfigure(ResourceUtil.getResource("log-db-test.xml"));
        log = lc.getLogger("logDbTest");
    }

    @Test
    void eventBecomesRow() throws Exception {
        var events = new ListAppender<ILoggingEvent>();
        events.start();
        log.addAppender(events);
        // A random traceId lets the query find exactly this test's row, even when the table holds
        // older rows.
        var traceId = IdUtil.fastSimpleUUID();
        MDC.put("traceId", traceId);
        log.info("hello {}", "db");
        // The MDC is cleared right after logging so the traceId does not reach later events on
        // this thread.
        MDC.clear();
        var ps = db.prepareStatement("SELECT level, message, clazz, time, pid FROM sys_log WHERE trace_id = ?");
        ps.setString(1, traceId);
        var rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("INFO", rs.getString(1));
        assertEquals("hello db", rs.getString(2));
        assertEquals(getClass().getName(), rs.getString(3));
        // The stored time must equal the event's own timestamp in milliseconds, and pid must equal
        // the running JVM's process id.
        assertEquals(events.list.get(0).getTimeStamp(), rs.getTimestamp(4).getTime());
        assertEquals(ProcessHandle.current().pid(), rs.getLong(5));
    }

    @Test
    void emptyEncoderOutputWritesNoRow() throws Exception {
        var appender = new ZRunDbAppender();
        var ctx = new LoggerContext();
        appender.setContext(ctx);
        // Reuses the connection source of the configured DB appender, so both tests write to the
        // same database.
        appender.setConnectionSource(((ZRunDbAppender) log.getAppender("DB")).getConnectionSource());
        appender.setEncoder(new EncoderBase<>() {
            public byte[] headerBytes() { return null; }
            public byte[] encode(ILoggingEvent e) { return new byte[0]; }
            public byte[] footerBytes() { return null; }
        });
        appender.start();
        long before = count();
        // After start, an event whose encoded form is empty must leave the row count unchanged and
        // add no error status to the context.
        appender.doAppend(new LoggingEvent(null, log, Level.INFO, "not written", null, null));
        assertEquals(before, count());
        assertTrue(new StatusUtil(ctx).isErrorFree(0));
    }

    static long count() throws SQLException {
        ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM sys_log");
        rs.next();
        return rs.getLong(1);
    }
}
