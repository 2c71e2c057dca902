/*
 * Declares a single operation that sends a template-based SMS to one mobile number and reports the
 * outcome as an SmsResult.
 */
package com.braneria.commons.sms.core;

import com.braneria.commons.sms.entity.SmsResult;

import java.util.Map;

public interface SmsTemplate {

    SmsResult send(String mobile, String templateId, Map<String, String> params);
}
