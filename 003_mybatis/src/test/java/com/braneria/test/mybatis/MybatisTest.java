/*
 * Starts a non-web context with stub user and data-scope services and checks that the mybatis
 * module picks them up. RemoteServiceHolder must expose the same user service bean, and the
 * SysDataScopeService bean named sdss must answer through the stub data-scope service. A second
 * test opens a p6spy-wrapped in-memory H2 connection and expects the SQL to be logged on one line.
 */
package com.braneria.test.mybatis;

import static org.assertj.core.api.Assertions.assertThat;

import com.braneria.commons.core.model.LoginUser;
import com.braneria.commons.core.service.RemoteDataScopeService;
import com.braneria.commons.core.service.RemoteServiceHolder;
import com.braneria.commons.core.service.RemoteUserService;
import com.braneria.commons.mybatis.service.SysDataScopeService;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ExtendWith(OutputCaptureExtension.class)
class MybatisTest {

    @SpringBootApplication
    static class App {

        @Bean
        RemoteDataScopeService remoteDataScopeService() {
            return new RemoteDataScopeService() {
                public String getDeptsByRoleId(Long roleId) {
                    return "dept-of-role-" + roleId;
                }

                public String getDeptAndChild(Long deptId) {
                    // Gives a traceable result, so 2 yields "2,20".
                    return deptId + "," + (deptId * 10);
                }
            };
        }

        @Bean
        RemoteUserService remoteUserService() {
            // Returns an empty user; the test checks only the bean's identity.
            return userId -> new LoginUser();
        }
    }

    @Autowired
    @Qualifier("sdss")
    SysDataScopeService sdss;

    @Autowired
    RemoteUserService remoteUserService;

    @Test
    void dataScopeFromServiceBeans() {
        // The same instance shows that the bean was handed to RemoteServiceHolder at startup.
        assertThat(RemoteServiceHolder.getUserService()).isSameAs(remoteUserService);
        assertThat(sdss.getRoleCustom(3L)).isEqualTo("dept-of-role-3");
        assertThat(sdss.getDeptAndChild(2L)).isEqualTo("2,20");
    }

    @Test
    void sqlLoggedOnOneLine(CapturedOutput output) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:p6spy:h2:mem:t")) {
            // The newline and indent are expected to appear as a single space after "select 1",
            // with a bracketed number before the statement.
            connection.createStatement().execute("select 1\n   from dual");
        }
        assertThat(output.getOut()).contains("SqlLog").containsPattern("【 *\\d+】 select 1 from dual");
    }
}
