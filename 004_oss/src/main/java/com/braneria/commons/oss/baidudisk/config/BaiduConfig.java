package com.braneria.commons.oss.baidudisk.config;

import lombok.Data;

/**
 * 百度网盘应用配置
 */
@Data
public class BaiduConfig {

    /** 应用 AppKey */
    private String appKey;

    /** 应用 SecretKey */
    private String secretKey;

    /** 网盘目录前缀 */
    private String filePrefix;

    /** 授权回调地址 */
    private String redirectUri;

    /** 分片大小（MB） */
    private Integer unit;
}
