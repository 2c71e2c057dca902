/*
 * Chainable parameters for one slice upload: path, upload id, and a type that defaults to
 * "tmpfile".
 */
package com.braneria.commons.oss.baidudisk.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 分片上传参数
 */
@Data
@Accessors(chain = true)
public class SliceUploadDto {

    private String path;
    private String uploadid;
    private String type = "tmpfile";
}
