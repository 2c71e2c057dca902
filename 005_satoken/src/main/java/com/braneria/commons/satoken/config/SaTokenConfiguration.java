/*
 * Exposes a CustomerStpLogicJwtForStyle instance as the StpLogic bean, so Sa-Token's Spring
 * integration uses it for login logic.
 */
package com.braneria.commons.satoken.config;

import cn.dev33.satoken.stp.StpLogic;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * sa-token 配置
 */
@Configuration
public class SaTokenConfiguration {

    @Bean
    public StpLogic getStpLogicJwt() {
        return new CustomerStpLogicJwtForStyle();
    }
}
