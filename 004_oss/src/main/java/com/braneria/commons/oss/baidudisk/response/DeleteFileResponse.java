/*
 * Carries only the errno status code from a file-management reply.
 */
package com.braneria.commons.oss.baidudisk.response;

import lombok.Data;

/**
 * 文件管理response
 */
@Data
public class DeleteFileResponse {

    private Integer errno;
}
