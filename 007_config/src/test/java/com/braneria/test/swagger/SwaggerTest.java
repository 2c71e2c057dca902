/*
 * Starts a full app for each request with swagger.enabled set and sends one real HTTP GET to it.
 * The tests check that the root redirects to /doc.html, that the page is served when enabled, and
 * that a fixed text replaces it when disabled.
 */
package com.braneria.test.swagger;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

class SwaggerTest {

    @SpringBootApplication
    static class App {
    }

    /**
     * Port 0 lets Spring pick a free port, which it publishes as local.server.port.
     * Try-with-resources closes the context once the response is read, so each call pays a whole
     * startup.
     */
    private HttpResponse<String> get(boolean enabled, String path) throws Exception {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
                .properties("server.port=0", "swagger.enabled=" + enabled).run()) {
            String port = context.getEnvironment().getProperty("local.server.port");
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }
    }

    @Test
    void rootRedirectsToDocPage() throws Exception {
        HttpResponse<String> root = get(true, "/");
        assertThat(root.statusCode()).isEqualTo(302);
        // Only the end of Location is checked, since the header may carry an absolute URL with the
        // random port.
        assertThat(root.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/doc.html"));
        HttpResponse<String> page = get(true, "/doc.html");
        assertThat(page.statusCode()).isEqualTo(200);
        assertThat(page.body()).contains("<html").doesNotContain("swagger已禁用");
    }

    @Test
    void disabledDocPageShowsText() throws Exception {
        assertThat(get(false, "/doc.html").body()).isEqualTo("swagger已禁用");
    }
}
