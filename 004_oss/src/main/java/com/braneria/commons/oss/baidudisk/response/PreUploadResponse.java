/*
 * Maps the pre-upload reply by JSON key; errno carries the status, and snake_case names must match
 * the keys to be filled.
 */
package com.braneria.commons.oss.baidudisk.response;

import lombok.Data;

import java.util.List;

/**
 * 预上传response
 */
@Data
public class PreUploadResponse {

    private Integer errno;
    private String path;
    private String uploadid;
    private Integer return_type;
    /** 需要上传的分片序号 */
    private List<Integer> block_list;
}
