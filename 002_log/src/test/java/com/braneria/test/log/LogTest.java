/*
 * Runs the log module in a web app on a random port and checks its effects through DemoController.
 * An annotated POST publishes an OperLogEvent, which LogTestApp collects. A failing handler is
 * logged with status 1 and still answers 500. A method with logging disabled publishes nothing.
 * Each request's MDC holds trace and request data, which a Feign interceptor copies into outgoing
 * headers.
 */
package com.braneria.test.log;

import static org.assertj.core.api.Assertions.assertThat;

import com.braneria.commons.core.model.OperLogDTO;
import com.braneria.commons.log.interceptor.TraceIdFeignInterceptor;

import feign.RequestTemplate;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    MockMvc mockMvc;

    @Autowired
    TraceIdFeignInterceptor traceIdFeignInterceptor;

    @BeforeEach
    void clear() {
        // EVENTS is static and shared across tests, so it is emptied before each one; each test
        // then reads index 0 as the event of its own request.
        LogTestApp.EVENTS.clear();
    }

    @Test
    void operLogPublishesEvent(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("user_name", "alice");
        // The user_name header is expected to become operName, and the map body to become inParam
        // as JSON.
        rest.exchange("/users", HttpMethod.POST, new HttpEntity<>(Map.of("name", "bob"), headers), Map.class);
        OperLogDTO dto = LogTestApp.EVENTS.get(0).getOperLogDTO();
        assertThat(dto.getTitle()).isEqualTo("用户");
        assertThat(dto.getBusinessType()).isEqualTo(1);
        assertThat(dto.getOperatorType()).isEqualTo(1);
        assertThat(dto.getStatus()).isEqualTo(0);
        assertThat(dto.getOperIp()).isEqualTo("127.0.0.1");
        assertThat(dto.getOperUrl()).isEqualTo("/users");
        assertThat(dto.getOperName()).isEqualTo("alice");
        assertThat(dto.getMethod()).endsWith("DemoController.add");
        assertThat(dto.getRequestMethod()).isEqualTo("POST");
        assertThat(dto.getInParam()).isEqualTo("{\"name\":\"bob\"}");
        assertThat(dto.getOutParam()).contains("\"name\":\"bob\"");
        assertThat(dto.getCostTime()).isNotNull();
        assertThat(output.getOut()).contains("OperLog").contains("DemoController.add");
    }

    @Test
    void failureLoggedAndRethrown() {
        // fail carries no OperLog annotation, yet an event is still expected, with status 1 and
        // the exception text in errorMsg.
        assertThat(rest.getForEntity("/fail", String.class).getStatusCodeValue()).isEqualTo(500);
        OperLogDTO dto = LogTestApp.EVENTS.get(0).getOperLogDTO();
        assertThat(dto.getStatus()).isEqualTo(1);
        assertThat(dto.getErrorMsg()).contains("IllegalStateException: boom");
    }

    @Test
    void disabledSuccessNotLogged() {
        assertThat(rest.getForObject("/quiet", String.class)).isEqualTo("quiet");
        assertThat(LogTestApp.EVENTS).isEmpty();
    }

    @Test
    void traceIdInMdcAndForwarded() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set("traceId", "t-1");
        @SuppressWarnings("unchecked")
        Map<String, String> mdc = rest.exchange("/mdc", HttpMethod.GET, new HttpEntity<>(headers), Map.class).getBody();
        assertThat(mdc).containsEntry("traceId", "t-1").containsEntry("requestIp", "127.0.0.1")
                .containsEntry("userIp", "127.0.0.1").containsKey("requestId");
        // Without a traceId header, a fresh non-blank id is generated instead.
        assertThat(rest.getForObject("/mdc", Map.class).get("traceId")).asString().isNotBlank().isNotEqualTo("t-1");

        // MockMvc runs the request on this test thread, so the null check after it shows that the
        // MDC was cleared on completion.
        mockMvc.perform(MockMvcRequestBuilders.get("/mdc")).andExpect(MockMvcResultMatchers.status().isOk());
        assertThat(MDC.get("traceId")).isNull();

        MDC.put("traceId", "t-2");
        RequestTemplate template = new RequestTemplate();
        // The interceptor is expected to copy traceId from this thread's MDC into a traceId
        // header. The MDC is cleared right after, so "t-2" does not leak into other tests.
        traceIdFeignInterceptor.apply(template);
        MDC.clear();
        assertThat(template.headers().get("traceId")).containsExactly("t-2");
    }
}
