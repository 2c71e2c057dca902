package com.braneria.commons.sms.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 短信发送结果
 */
@Data
@Builder
public class SmsResult {

    /** 是否成功 */
    private boolean isSuccess;

    /** 响应消息 */
    private String message;
}
