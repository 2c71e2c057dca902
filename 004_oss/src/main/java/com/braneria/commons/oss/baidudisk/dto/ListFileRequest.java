/*
 * Query parameters for listing one directory page by page; method defaults to "list".
 */
package com.braneria.commons.oss.baidudisk.dto;

import lombok.Data;

/**
 * 文件列表查询参数
 */
@Data
public class ListFileRequest {

    private String method = "list";
    private String access_token;
    private String dir;
    private Integer start;
    private Integer limit;
}
