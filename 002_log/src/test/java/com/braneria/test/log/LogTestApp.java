/*
 * Test application that collects each published OperLogEvent into a static list. Copy-on-write
 * lets request threads add events while the test thread reads them.
 */
package com.braneria.test.log;

import com.braneria.commons.core.event.OperLogEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.event.EventListener;

@SpringBootApplication
public class LogTestApp {

    public static final List<OperLogEvent> EVENTS = new CopyOnWriteArrayList<>();

    @EventListener
    public void onOperLog(OperLogEvent event) {
        EVENTS.add(event);
    }
}
