/*
 * One app acts as both Feign client and server: /call and /quiet call the service "demo", whose
 * /headers endpoint is served by this same controller and returns the request headers it received.
 * The two client methods hit the same path; they differ only in that quietHeaders is marked with
 * FeignLog disabled.
 */
package com.braneria.test.feign;

import com.braneria.commons.feign.annotation.FeignLog;

import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@EnableFeignClients
@RestController
public class FeignTestApp {

    @FeignClient("demo")
    public interface DemoClient {
        @GetMapping("/headers")
        Map<String, String> headers();

        @FeignLog(enabled = false)
        @GetMapping("/headers")
        Map<String, String> quietHeaders();
    }

    private final DemoClient client;

    public FeignTestApp(DemoClient client) {
        this.client = client;
    }

    @GetMapping("/headers")
    public Map<String, String> headers(@RequestHeader Map<String, String> headers) {
        // Echoes back every incoming header, so callers can see what was forwarded.
        return headers;
    }

    @GetMapping("/call")
    public Map<String, String> call() {
        return client.headers();
    }

    @GetMapping("/quiet")
    public Map<String, String> quiet() {
        return client.quietHeaders();
    }
}
