/*
 * Builds the three Baidu net disk services from one config and token store. The token service is
 * created first because the upload and file services each receive it, so all three share one token
 * source. Lombok getters expose each service.
 */
package com.braneria.commons.oss.baidudisk;

import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.service.AccessTokenService;
import com.braneria.commons.oss.baidudisk.service.FileService;
import com.braneria.commons.oss.baidudisk.service.SuperFileService;
import com.braneria.commons.oss.baidudisk.storage.StorageDaoI;

import lombok.Getter;

/**
 * 百度网盘客户端：授权、分片上传、文件操作
 */
@Getter
public class BaiduNetDisk {

    private final AccessTokenService accessTokenService;

    private final SuperFileService superFileService;

    private final FileService fileService;

    public BaiduNetDisk(BaiduConfig baiduConfig, StorageDaoI storageDao) {
        this.accessTokenService = new AccessTokenService(baiduConfig, storageDao);
        this.superFileService = new SuperFileService(baiduConfig, accessTokenService);
        this.fileService = new FileService(baiduConfig, accessTokenService);
    }
}
