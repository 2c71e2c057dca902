package com.braneria.commons.oss.enumd;

/**
 * 对象存储服务类型
 */
public enum OssEnumd {

    /** 阿里云 */
    ALIYUN,

    /** 腾讯云 */
    QCLOUD,

    /** 七牛云 */
    QINIU,

    /** minio */
    MINIO,

    /** 百度网盘 */
    BAIDU_DISK,

    /** 本地磁盘 */
    LOCAL_DISK
}
