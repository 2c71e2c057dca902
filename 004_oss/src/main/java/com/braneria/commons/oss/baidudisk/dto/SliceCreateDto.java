/*
 * Chainable parameters for the create-file step, carrying path, size, block list and upload id.
 * isDir defaults to 0 and rType to 1, as in PreUploadDto; the other fields start as null.
 */
package com.braneria.commons.oss.baidudisk.dto;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 创建文件参数
 */
@Data
@Accessors(chain = true)
public class SliceCreateDto {

    private String path;
    private Long size;
    private Integer isDir = 0;
    private JSONArray blockList;
    private Integer rType = 1;
    private String uploadId;
    private String localCtime;
    private String localMtime;
    private Integer zipQuality;
    private String zipSign;
    private String isRevision;
    private Integer mode;
    private String exifInfo;
}
