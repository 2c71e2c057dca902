package com.braneria.commons.oss.properties;

import lombok.Data;

/**
 * OSS 存储配置
 */
@Data
public class OssProperties {

    /** 配置id */
    private Long ossConfigId;

    /** 配置key：aliyun、qcloud、baidudisk、minio、qiniu、local */
    private String configKey;

    /** 状态（0 为当前使用的配置） */
    private Integer status;

    /** accessKey */
    private String accessKey;

    /** 秘钥 */
    private String secretKey;

    /** 桶名称 */
    private String bucketName;

    /** 前缀 */
    private String prefix;

    /** 访问站点 */
    private String endpoint;

    /** 自定义域名 */
    private String domain;

    /** 域 */
    private String region;

    /** 是否https（Y=是） */
    private String isHttps;
}
