/*
 * Endpoints for the log tests: an annotated insert that echoes the name, a handler that always
 * throws, one with operation logging disabled, and one that returns the current thread's MDC map.
 */
package com.braneria.test.log.controller;

import com.braneria.commons.log.annotation.OperLog;
import com.braneria.commons.log.enums.BusinessType;
import com.braneria.commons.log.enums.OperatorType;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DemoController {

    @OperLog(title = "用户", businessType = BusinessType.INSERT, operatorType = OperatorType.MANAGE)
    @PostMapping("/users")
    public Map<String, Object> add(@RequestBody Map<String, Object> user) {
        return Map.of("id", 1, "name", user.get("name"));
    }

    @GetMapping("/fail")
    public String fail() {
        throw new IllegalStateException("boom");
    }

    @OperLog(enabled = false)
    @GetMapping("/quiet")
    public String quiet() {
        return "quiet";
    }

    @GetMapping("/mdc")
    public Map<String, String> mdc() {
        // Returns a copy, so the response shows the MDC as it stood during the request.
        return MDC.getCopyOfContextMap();
    }
}
