/*
 * Minimal web app behind the Sa-Token tests. /login stores a LoginUser through LoginHelper and
 * returns the token; /me and /id read it back through LoginHelper. /logout removes only the
 * loginUser entry from the token session, so the token itself stays valid. The RemoteUserService
 * bean supplies a user by id when the session holds none.
 */
package com.braneria.test.satoken;

import cn.dev33.satoken.stp.StpUtil;

import com.braneria.commons.core.enums.DeviceType;
import com.braneria.commons.core.model.LoginUser;
import com.braneria.commons.core.service.RemoteUserService;
import com.braneria.commons.satoken.utils.LoginHelper;

import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class SaTokenTestApp {

    static LoginUser user(Long userId, String username) {
        LoginUser user = new LoginUser();
        user.setUserId(userId);
        user.setUsername(username);
        user.setLoginId("sys_user:" + userId);
        return user;
    }

    @Bean
    RemoteUserService remoteUserService() {
        // Builds a user named remote-<id>, so a test can tell a remote lookup apart from the user
        // stored at login.
        return userId -> user(userId, "remote-" + userId);
    }

    @GetMapping("/login")
    public String login(Long userId, String username) {
        LoginHelper.login(user(userId, username), DeviceType.PC);
        return StpUtil.getTokenValue();
    }

    @GetMapping("/me")
    public Map<String, Object> me() {
        return Map.of("user", LoginHelper.getLoginUser().getUsername(), "userId", LoginHelper.getUserId(),
                "username", LoginHelper.getUsername(), "admin", LoginHelper.isAdmin());
    }

    @GetMapping("/id")
    public Long id() {
        return LoginHelper.getUserId();
    }

    @GetMapping("/logout")
    public void logout() {
        StpUtil.getTokenSession().delete("loginUser");
    }
}
