/*
 * Holds OSS configurations and lazily builds one storage strategy per configuration id, all in
 * static state shared by the whole application. init must run first: it loads the properties and
 * picks the current id, which instance() without arguments then uses. instance(id) returns a
 * cached strategy, or creates and initialises one chosen by the config key. refresh swaps in new
 * properties and re-initialises the matching strategy.
 */
package com.braneria.commons.oss.factory;

import com.google.common.collect.Maps;
import com.braneria.commons.core.utils.ListUtils;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.IOssStrategy;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;
import com.braneria.commons.oss.service.impl.AliyunOssStrategy;
import com.braneria.commons.oss.service.impl.BaiduDiskStrategy;
import com.braneria.commons.oss.service.impl.LocalDiskStrategy;
import com.braneria.commons.oss.service.impl.MinioOssStrategy;
import com.braneria.commons.oss.service.impl.QcloudOssStrategy;
import com.braneria.commons.oss.service.impl.QiniuOssStrategy;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OssFactory {

    /** 全部oss的配置 */
    private static Map<Long, OssProperties> propertiesMap = Maps.newConcurrentMap();

    /** 全部oss的策略 */
    private static Map<Long, AbstractOssStrategy> strategyMap = Maps.newConcurrentMap();

    /** 当前oss配置id */
    private static Long curOssConfigId;

    /**
     * 设置当前oss配置
     *
     * @param ossConfigId
     */
    public static void setCurOssConfigId(Long ossConfigId) {
        // Only changes which configuration instance() uses; no strategy is built here.
        curOssConfigId = ossConfigId;
    }

    /**
     * 初始化oss
     */
    public static void init(List<OssProperties> properties) {
        // The map is replaced wholesale, but strategyMap keeps strategies built from earlier
        // properties.
        propertiesMap = ListUtils.toMap(properties, OssProperties::getOssConfigId);
        // The first configuration with status 0 becomes current; if none has status 0,
        // Optional.get throws NoSuchElementException.
        curOssConfigId = properties.stream().filter(propertie -> propertie.getStatus() == 0).findFirst().get().getOssConfigId();
    }

    /**
     * 刷新oss
     */
    public static void refresh(OssProperties propertie) {
        propertiesMap.put(propertie.getOssConfigId(), propertie);
        // For an id not yet cached, instance already initialises the new strategy, so init runs on
        // it a second time here.
        OssFactory.instance(propertie.getOssConfigId()).init(propertie);
    }

    /**
     * 返回OSS实例
     *
     * @return IOssStrategy 存储策略接口
     */
    public static IOssStrategy instance() {
        return instance(curOssConfigId);
    }

    /**
     * 返回OSS实例，多实例
     *
     * @param ossConfigId oss配置id
     * @return IOssStrategy 存储策略接口
     */
    public static IOssStrategy instance(Long ossConfigId) {

        // Cached strategies are returned as they are; changed properties reach them only through
        // refresh.
        if (strategyMap.containsKey(ossConfigId)) {
            return strategyMap.get(ossConfigId);
        }
        // An id with no properties gives null here, and the switch below then throws
        // NullPointerException.
        OssProperties propertie = propertiesMap.get(ossConfigId);
        // 根据类型返回实现
        switch (propertie.getConfigKey()) {
            //阿里云
            case "aliyun":
                AliyunOssStrategy aliyunOssStrategy = new AliyunOssStrategy();
                aliyunOssStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), aliyunOssStrategy);
                break;
            // 腾讯云
            case "qcloud":
                QcloudOssStrategy qcloudOssStrategy = new QcloudOssStrategy();
                qcloudOssStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), qcloudOssStrategy);
                break;
            // 百度网盘
            case "baidudisk":
                BaiduDiskStrategy baiduDiskStrategy = new BaiduDiskStrategy();
                baiduDiskStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), baiduDiskStrategy);
                break;
            // minio
            case "minio":
                MinioOssStrategy minioOssStrategy = new MinioOssStrategy();
                minioOssStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), minioOssStrategy);
                break;
            // 七牛
            case "qiniu":
                QiniuOssStrategy qiniuOssStrategy = new QiniuOssStrategy();
                qiniuOssStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), qiniuOssStrategy);
                break;
            // 本地
            case "local":
                LocalDiskStrategy localDiskStrategy = new LocalDiskStrategy();
                localDiskStrategy.init(propertie);
                strategyMap.put(propertie.getOssConfigId(), localDiskStrategy);
                break;
        }
        // For a config key that matches no case nothing was cached, so this returns null.
        return strategyMap.get(ossConfigId);
    }
}
