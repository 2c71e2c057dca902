/*
 * Query parameters for listing a path recursively: method is "listall", recursion defaults to 1,
 * and start and limit page the results.
 */
package com.braneria.commons.oss.baidudisk.dto;

import lombok.Data;

/**
 * 递归文件列表查询参数
 */
@Data
public class ListFileRecursionRequest {

    private String method = "listall";
    private String access_token;
    private String path;
    private Integer recursion = 1;
    private Integer start;
    private Integer limit;
}
