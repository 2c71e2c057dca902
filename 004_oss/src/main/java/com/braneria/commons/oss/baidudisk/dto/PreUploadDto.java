/*
 * Chainable parameters for pre-upload: target path, size and the per-slice MD5 list. The defaults
 * describe a plain file, with autoInit set to 1 and renaming on a path conflict.
 */
package com.braneria.commons.oss.baidudisk.dto;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 预上传参数
 */
@Data
@Accessors(chain = true)
public class PreUploadDto {

    private String path;
    private Long size;
    /** 0 文件 */
    private Integer isDir = 0;
    /** 分片md5列表 */
    private JSONArray blockList;
    private Integer autoInit = 1;
    /** 1 路径冲突时重命名 */
    private Integer rType = 1;
    private String uploadId;
    private String contentMd5;
    private String sliceMd5;
    private String localCtime;
    private String localMtime;
}
