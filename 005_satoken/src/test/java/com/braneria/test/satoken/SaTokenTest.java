/*
 * Drives the test app over real HTTP on a random port to check three things: login issues a JWT,
 * the LoginHelper getters read the user from the token session or from request headers, and a
 * request with no identity fails. The properties give Sa-Token a JWT secret. They also make Spring
 * put the exception message into the error body, which the second test compares.
 */
package com.braneria.test.satoken;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"sa-token.jwt-secret-key=test-secret", "server.error.include-message=always"})
class SaTokenTest {

    @Autowired
    TestRestTemplate rest;

    // Headers are passed as name, value pairs, so the count must be even; an odd count makes the
    // last name read past the array.
    private ResponseEntity<Map> get(String path, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.set(headers[i], headers[i + 1]);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), Map.class);
    }

    @Test
    void loginIssuesJwtCarryingUser() {
        // A JWT is header, payload and signature joined by dots, which is why the split must give
        // exactly three parts.
        String token = rest.getForObject("/login?userId=1&username=admin", String.class);
        assertThat(token.split("\\.")).hasSize(3);
        // The body is read into a raw Map, so the JSON number comes back as Integer 1, not Long 1.
        assertThat(get("/me", "satoken", token).getBody()).containsEntry("user", "admin")
                .containsEntry("userId", 1).containsEntry("username", "admin").containsEntry("admin", true);
        // context headers come before the token
        assertThat(get("/me", "satoken", token, "user_id", "5", "user_name", "bob").getBody())
                .containsEntry("userId", 5).containsEntry("username", "bob").containsEntry("admin", false);
        // without the session's user, RemoteUserService answers
        get("/logout", "satoken", token);
        // The test app's RemoteUserService names every user remote-<id>, so the id 1 still held by
        // the token yields remote-1.
        assertThat(get("/me", "satoken", token).getBody()).containsEntry("user", "remote-1");
    }

    @Test
    void userIdWithoutHeaderOrTokenFails() {
        ResponseEntity<Map> response = get("/id");
        assertThat(response.getStatusCodeValue()).isEqualTo(500);
        assertThat(response.getBody().get("message")).isEqualTo("获取登陆用户ID失败");
    }
}
