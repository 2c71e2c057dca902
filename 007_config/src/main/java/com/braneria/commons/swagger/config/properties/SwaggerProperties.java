package com.braneria.commons.swagger.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * swagger 配置属性
 */
@Data
@ConfigurationProperties(prefix = "swagger")
public class SwaggerProperties {

    /** 是否开启 swagger 文档页 */
    private Boolean enabled = true;
}
