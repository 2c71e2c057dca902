/*
 * One endpoint per shared component. Login and /me go through LoginHelper, and /feign calls this
 * service through SelfClient and returns what /headers echoes. /data-scope queries
 * SysDataScopeService, the /oss endpoints pick a storage strategy from OssFactory by config id,
 * and /sql runs a query through JdbcTemplate. The final fields are injected through the
 * Lombok-generated constructor.
 */
package com.braneria.example.controller;

import cn.dev33.satoken.stp.StpUtil;

import com.braneria.commons.core.enums.DeviceType;
import com.braneria.commons.core.service.RemoteUserService;
import com.braneria.commons.mybatis.service.SysDataScopeService;
import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.factory.OssFactory;
import com.braneria.commons.oss.service.IOssStrategy;
import com.braneria.commons.oss.service.impl.BaiduDiskStrategy;
import com.braneria.commons.satoken.utils.LoginHelper;
import com.braneria.example.client.SelfClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 示例接口：每个组件一个
 */
@RestController
@RequiredArgsConstructor
public class ExampleController {

    private final RemoteUserService remoteUserService;

    private final SelfClient selfClient;

    private final SysDataScopeService sdss;

    private final JdbcTemplate jdbcTemplate;

    @GetMapping("/login")
    public String login(Long userId) {
        // With the in-memory RemoteUserService, an unknown id still yields a LoginUser, just with
        // a null username.
        LoginHelper.login(remoteUserService.getUserInfoByUserId(userId), DeviceType.PC);
        return StpUtil.getTokenValue();
    }

    @GetMapping("/me")
    public Map<String, Object> me() {
        // A HashMap is used because Map.of throws on null values, and the username can be null
        // here.
        Map<String, Object> me = new HashMap<>();
        me.put("loginUser", LoginHelper.getLoginUser());
        me.put("userId", LoginHelper.getUserId());
        me.put("username", LoginHelper.getUsername());
        me.put("isAdmin", LoginHelper.isAdmin());
        return me;
    }

    @GetMapping("/feign")
    public Map<String, String> feign() {
        // Goes out over HTTP and back into this service, so the result shows the headers as this
        // service received them from Feign.
        return selfClient.headers();
    }

    @GetMapping("/headers")
    public Map<String, String> headers(@RequestHeader Map<String, String> headers) {
        return headers;
    }

    @GetMapping("/data-scope")
    public Map<String, String> dataScope(Long roleId, Long deptId) {
        Map<String, String> map = new HashMap<>();
        map.put("roleCustom", sdss.getRoleCustom(roleId));
        map.put("deptAndChild", sdss.getDeptAndChild(deptId));
        return map;
    }

    @PostMapping("/oss/{configId}")
    public Map<String, String> upload(@PathVariable Long configId, @RequestParam MultipartFile file) throws IOException {
        IOssStrategy oss = OssFactory.instance(configId);
        // The whole file is read into memory with getBytes before it is uploaded.
        UploadResult result = oss.upload(file.getBytes(), file.getOriginalFilename(), true, file.getContentType());
        Map<String, String> map = new HashMap<>();
        map.put("filename", result.getFilename());
        map.put("refId", result.getRefId());
        // The URL comes from the filename and refId the upload returned; the same pair must be
        // passed to /oss/{configId}/url later.
        map.put("url", oss.getDownloadUrl(result.getFilename(), result.getRefId()));
        return map;
    }

    @GetMapping("/oss/{configId}/url")
    public String downloadUrl(@PathVariable Long configId, String filename, String refId) {
        return OssFactory.instance(configId).getDownloadUrl(filename, refId);
    }

    @DeleteMapping("/oss/{configId}")
    public String delete(@PathVariable Long configId, String filename) {
        OssFactory.instance(configId).delete(filename);
        return "deleted";
    }

    /**
     * The cast throws ClassCastException when the config id selects any strategy other than
     * BaiduDiskStrategy.
     */
    @GetMapping("/oss/{configId}/baidu-auth")
    public String baiduAuth(@PathVariable Long configId, String code) {
        ((BaiduDiskStrategy) OssFactory.instance(configId)).initAccessToken(code);
        return "ok";
    }

    @GetMapping("/sql")
    public Map<String, Object> sql() {
        // now() and database() are MySQL functions, so this needs a MySQL-compatible data source;
        // queryForMap requires exactly one row.
        return jdbcTemplate.queryForMap("select now() as now, database() as db");
    }
}
