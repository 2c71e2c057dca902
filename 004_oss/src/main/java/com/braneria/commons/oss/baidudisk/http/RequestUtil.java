/*
 * Sends Baidu net disk API calls with Hutool's HTTP client and parses each reply body into a
 * fastjson object; download instead writes the body to a file. Every URL first passes through
 * resolve, which swaps a known Baidu host prefix for the baidu.api.url system property when that
 * property is set.
 */
package com.braneria.commons.oss.baidudisk.http;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 百度网盘接口请求。设置 JVM 参数 baidu.api.url（如 http://127.0.0.1:9000）时，百度的接口域名换为该地址
 */
public class RequestUtil {

    public static final String API_URL_PROPERTY = "baidu.api.url";

    /**
     * The prefixes are checked in order, and only the first one that starts the URL is replaced.
     */
    private static final String[] HOSTS = {"https://pan.baidu.com", "https://d.pcs.baidu.com", "https://openapi.baidu.com"};

    /**
     * GET 请求
     *
     * @param headers 请求头，可为 null
     * @param params  表单参数（拼入地址），可为 null
     * @param body    请求体，可为 null
     */
    public static JSONObject getRequest(String url, Map<String, String> headers, Map<String, Object> params, String body) {
        return execute(HttpRequest.get(resolve(url)), headers, params, body);
    }

    /**
     * POST 请求
     *
     * @param headers 请求头，可为 null
     * @param params  表单参数，可为 null
     * @param body    请求体（表单编码串），可为 null
     */
    public static JSONObject postRequest(String url, Map<String, String> headers, Map<String, Object> params, String body) {
        return execute(HttpRequest.post(resolve(url)), headers, params, body);
    }

    /** 以 multipart 字段 file 上传文件 */
    public static JSONObject requestFile(String url, File file) {
        return execute(HttpRequest.post(resolve(url)).form("file", file), null, null, null);
    }

    /** 以 multipart 字段 file 上传字节 */
    public static JSONObject requestFile(String url, byte[] bytes) {
        return execute(HttpRequest.post(resolve(url)).form("file", bytes, "file"), null, null, null);
    }

    /** 下载文件到 savePath */
    public static void download(String url, String savePath) {
        // Redirects are followed and a fixed User-Agent is sent. The body is written to savePath
        // rather than parsed.
        HttpRequest.get(resolve(url)).header(Header.USER_AGENT, "pan.baidu.com").setFollowRedirects(true)
                .execute().writeBody(new File(savePath));
    }

    private static JSONObject execute(HttpRequest request, Map<String, String> headers, Map<String, Object> params, String body) {
        if (headers != null) {
            request.addHeaders(headers);
        }
        if (params != null) {
            request.form(params);
        }
        if (body != null) {
            request.body(body);
        }
        // The status code is not checked; only the body is parsed.
        return JSON.parseObject(request.execute().body());
    }

    private static String resolve(String url) {
        // The property is read on every call, so a change takes effect on the next request.
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        if (StrUtil.isNotBlank(apiUrl)) {
            for (String host : HOSTS) {
                if (url.startsWith(host)) {
                    return apiUrl + url.substring(host.length());
                }
            }
        }
        // A blank property, or a URL on any other host, is returned unchanged.
        return url;
    }
}
