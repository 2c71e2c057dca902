/*
 * Boots the app on a fixed free port and calls its /call and /quiet endpoints with user_id, an
 * empty user_name and an Authorization header. Those endpoints call back into the same app through
 * a Feign client, so the echoed headers show what the outgoing call carried. The first test
 * expects user_id and Authorization to be forwarded, the empty user_name to be dropped, and a
 * FeignLog line with the URL and response to appear in stdout. The second test expects no such
 * line for a client method whose logging is turned off.
 */
package com.braneria.test.feign;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ExtendWith(OutputCaptureExtension.class)
class FeignTest {

    static int port;

    @DynamicPropertySource
    static void props(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed at once so the server can bind
        // that port, and the number is kept for the log pattern.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry.add("server.port", () -> port);
        // the load balancer resolves the service name "demo" to this instance
        registry.add("spring.cloud.discovery.client.simple.instances.demo[0].uri", () -> "http://localhost:" + port);
    }

    @Autowired
    TestRestTemplate rest;

    @SuppressWarnings("unchecked")
    private Map<String, String> get(String path) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("user_id", "7");
        headers.set("user_name", "");
        headers.set("Authorization", "Bearer abc");
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
    }

    @Test
    void forwardsContextAndLogsCall(CapturedOutput output) {
        Map<String, String> received = get("/call");
        // The test expects the echoed header names in lower case, hence the "authorization" key.
        assertThat(received).containsEntry("user_id", "7").containsEntry("authorization", "Bearer abc")
                .doesNotContainKey("user_name");
        assertThat(output.getOut()).contains("FeignLog").containsPattern("【 *\\d+】 GET http://localhost:" + port + "/headers")
                .contains("Response：{").contains("Bearer abc");
    }

    @Test
    void feignLogDisabledPrintsNothing(CapturedOutput output) {
        assertThat(get("/quiet")).containsEntry("user_id", "7");
        assertThat(output.getOut()).doesNotContain("FeignLog");
    }
}
