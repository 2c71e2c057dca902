/*
 * Serializable record of one operation-log entry: the module and business type, who called and
 * from which address, the request method and URL, the input and output parameters, the status and
 * error message, when it ran and its duration in milliseconds.
 */
package com.braneria.commons.core.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 操作日志
 */
@Data
public class OperLogDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 模块标题 */
    private String title;

    /** 业务类型 */
    private Integer businessType;

    /** 操作人类别 */
    private Integer operatorType;

    /** 操作状态 */
    private Integer status;

    /** 请求方法 */
    private String method;

    /** 请求方式 */
    private String requestMethod;

    /** 操作人员 */
    private String operName;

    /** 请求url */
    private String operUrl;

    /** 操作地址 */
    private String operIp;

    /** 请求参数 */
    private String inParam;

    /** 返回参数 */
    private String outParam;

    /** 错误消息 */
    private String errorMsg;

    /** 操作时间 */
    private Date createTime;

    /** 耗时（毫秒） */
    private Long costTime;
}
