/*
 * Maps one file's metadata reply by JSON key, so field names must match the snake_case keys
 * exactly.
 */
package com.braneria.commons.oss.baidudisk.response;

import lombok.Data;

/**
 * 文件信息response
 */
@Data
public class FileInfoResponse {

    private Long fs_id;
    private String path;
    private String filename;
    private Long size;
    /** 下载地址，使用时须附加 access_token */
    private String dlink;
}
