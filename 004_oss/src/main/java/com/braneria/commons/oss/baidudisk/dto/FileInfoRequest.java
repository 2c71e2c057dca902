/*
 * Query parameters for a file metadata lookup by ids; method defaults to "filemetas" and dlink to
 * 1.
 */
package com.braneria.commons.oss.baidudisk.dto;

import lombok.Data;

import java.util.List;

/**
 * 文件信息查询参数
 */
@Data
public class FileInfoRequest {

    private String method = "filemetas";
    private String access_token;
    private List<Long> fsids;
    /** 1 返回下载地址 */
    private Integer dlink = 1;
}
