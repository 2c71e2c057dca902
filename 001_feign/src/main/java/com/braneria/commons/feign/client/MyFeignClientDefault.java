/*
 * Wraps the plain Feign HTTP client so that each call is timed and logged. The delegate runs the
 * request, then the whole response body is read into memory and logged with the request. The body
 * is then set on a rebuilt response, because logging has used up the original stream.
 */
package com.braneria.commons.feign.client;

import com.braneria.commons.core.utils.StringUtils;
import com.braneria.commons.feign.annotation.FeignLog;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;

public class MyFeignClientDefault implements Client {
    private static final Logger log = LoggerFactory.getLogger("FeignLog");

    Client.Default client;

    public MyFeignClientDefault(Client.Default client) {
        this.client = client;
    }

    @Override
    public feign.Response execute(Request request, Request.Options options) throws IOException {
        long startTime = System.currentTimeMillis();
        //调用客户端执行 HTTP 请求
        Response response = client.execute(request, options);
        //处理  Feign 的日志
        byte[] responseBytes = handleFeignLog(request, response, startTime);
        // The caller receives a copy of the response whose body is the buffered bytes.
        return response.toBuilder().body(responseBytes).build();
    }

    /**
     * 处理  Feign 的日志
     */
    private byte[] handleFeignLog(Request request, Response response, long startTime) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Elapsed time is taken here, before the response body is read, so it covers the delegate
        // call but not the body download; the number is padded to width 3.
        sb.append("【").append(StringUtils.leftPad(String.valueOf(System.currentTimeMillis() - startTime), 3)).append("】").append(" ")
                .append(request.httpMethod()).append(" ")
                .append(request.url());
        if(null!=request.body() && request.body().length>0){
            // Decoded with the platform default charset, unlike the response, which uses UTF-8.
            sb.append("\nRequest ：").append(new String(request.body()));
        }
        byte[] responseBytes = response.body() == null ? null
                : StreamUtils.copyToByteArray(response.body().asInputStream());
        if(responseBytes!=null && responseBytes.length>0){
            sb.append("\nResponse：").append(new String(responseBytes, StandardCharsets.UTF_8));
        }
        // The flag is read from the Feign interface method behind this request; by now the body is
        // already buffered, so disabling only skips the log line.
        FeignLog feignLog = request.requestTemplate().methodMetadata().method().getAnnotation(FeignLog.class);
        if (feignLog == null) {
            log.info(sb.toString());
        } else if (feignLog != null && feignLog.enabled()) {
            log.info(sb.toString());
        }
        return responseBytes;
    }
}
