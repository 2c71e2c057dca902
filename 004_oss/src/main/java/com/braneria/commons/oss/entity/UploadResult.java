/*
 * Holds an uploaded file's name and OSS resource id, built through Lombok's builder using the
 * package-private constructor.
 */
package com.braneria.commons.oss.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 上传结果类
 */
@Builder
@Data
public class UploadResult {
    // 文件名
    private String filename;

    /** oss资源id */
    private String refId;

    UploadResult(String filename,String refId){
        this.filename = filename;
        this.refId = refId;
    }
}
