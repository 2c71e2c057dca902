/*
 * Binds oss.configs from configuration into this bean and hands the list to OssFactory through an
 * ApplicationRunner. That runner executes only after the context has started, so the factory is
 * not initialised before startup finishes. The same bean logs every OperLogEvent published in the
 * context.
 */
package com.braneria.example.config;

import com.braneria.commons.core.event.OperLogEvent;
import com.braneria.commons.oss.factory.OssFactory;
import com.braneria.commons.oss.properties.OssProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * 启动时按 application.yml 的 oss.configs 初始化 OssFactory；监听操作日志事件
 */
@Slf4j
@Data
@Configuration
@ConfigurationProperties(prefix = "oss")
public class ExampleConfig {

    /**
     * Defaults to an empty list, so OssFactory.init still runs, with no configs, when oss.configs
     * is absent.
     */
    private List<OssProperties> configs = new ArrayList<>();

    @Bean
    public ApplicationRunner ossInit() {
        return args -> OssFactory.init(configs);
    }

    @EventListener
    public void onOperLog(OperLogEvent event) {
        log.info("收到操作日志事件: {}", event.getOperLogDTO());
    }
}
