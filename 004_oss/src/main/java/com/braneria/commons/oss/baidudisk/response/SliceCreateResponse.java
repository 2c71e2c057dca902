/*
 * Maps the reply to the final create call, giving the stored file's id, path, size and md5.
 */
package com.braneria.commons.oss.baidudisk.response;

import lombok.Data;

/**
 * 创建文件response
 */
@Data
public class SliceCreateResponse {

    private Integer errno;
    private Long fs_id;
    private String path;
    private Long size;
    private String md5;
}
