/*
 * Wraps the cloud-disk file REST endpoints for listing a folder, listing recursively, reading file
 * metadata, searching, deleting and downloading. Every public entry point gets a token from
 * AccessTokenService. It either sets the token on a request DTO, which BeanUtil turns into the
 * query string, or appends it to the URL itself. RequestUtil returns each reply as a fastjson
 * JSONObject, which is mapped onto a response class. Downloads and download links all go through
 * fileInfo to get a dlink, then append the token again before use.
 */
package com.braneria.commons.oss.baidudisk.service;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.braneria.commons.core.exception.ServiceException;
import com.braneria.commons.core.utils.JsonUtils;
import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.dto.FileInfoRequest;
import com.braneria.commons.oss.baidudisk.dto.ListFileRecursionRequest;
import com.braneria.commons.oss.baidudisk.dto.ListFileRequest;
import com.braneria.commons.oss.baidudisk.http.RequestUtil;
import com.braneria.commons.oss.baidudisk.response.DeleteFileResponse;
import com.braneria.commons.oss.baidudisk.response.FileInfoResponse;
import com.braneria.commons.oss.baidudisk.response.ListFileResponse;
import com.braneria.commons.oss.baidudisk.util.BeanUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileService {

    private static final Logger log = LoggerFactory.getLogger(FileService.class);

    private BaiduConfig baiduConfig;

    private AccessTokenService accessTokenService;

    public FileService(BaiduConfig baiduConfig, AccessTokenService accessTokenService) {
        this.baiduConfig = baiduConfig;
        this.accessTokenService = accessTokenService;
    }

    /**
     * 获取文件列表
     *
     * @param dir 目录地址 e.g.:/apps/上传
     * @return
     */
    public List<ListFileResponse.ListFile> listFile(String dir) {
        List<ListFileResponse.ListFile> files = new ArrayList<>();
        ListFileRequest listFileRequest = new ListFileRequest();
        // The token is read once and reused for every page of this listing.
        listFileRequest.setAccess_token(accessTokenService.getAccessToken());
        listFileRequest.setDir(dir);
        int pageIndex = 0;
        int pageSize = 10000;
        // Pages by offset: start is pageIndex * pageSize, so requests ask for 0, 10000, 20000 and
        // so on. The first null or empty page ends the loop, so a folder of 12000 entries takes
        // three calls, returning 10000, then 2000, then nothing.
        while (true) {
            listFileRequest.setStart(pageIndex * pageSize);
            listFileRequest.setLimit(pageSize);
            List<ListFileResponse.ListFile> curPageFiles = listFile(listFileRequest);
            if (!CollectionUtil.isNotEmpty(curPageFiles)) {
                break;
            }
            files.addAll(curPageFiles);
            pageIndex++;
        }
        return files;
    }


    /**
     * 获取文件列表
     *
     * @param listFileRequest
     * @return
     */
    public List<ListFileResponse.ListFile> listFile(ListFileRequest listFileRequest) {
        // The DTO's fields, token included, become the query string. The parsed list is returned
        // as is, and the paging loops read null or empty as the last page.
        JSONObject response = RequestUtil.getRequest("https://pan.baidu.com/rest/2.0/xpan/file?" + BeanUtil.toQueryString(listFileRequest), null, null, null);
        return response.toJavaObject(ListFileResponse.class).getList();
    }

    /**
     * 递归查询文件列表
     *
     * @param dir 目录地址 e.g.:/apps/上传
     * @return
     */
    public List<ListFileResponse.ListFile> listFileRecursion(String dir) {
        List<ListFileResponse.ListFile> files = new ArrayList<>();
        ListFileRecursionRequest listFileRequest = new ListFileRecursionRequest();
        listFileRequest.setAccess_token(accessTokenService.getAccessToken());
        listFileRequest.setPath(dir);
        int pageIndex = 0;
        // Recursive listing uses the same offset loop with pages of 1000, against the multimedia
        // endpoint through listFileRecursion(ListFileRecursionRequest).
        int pageSize = 1000;
        while (true) {
            listFileRequest.setStart(pageIndex * pageSize);
            listFileRequest.setLimit(pageSize);
            List<ListFileResponse.ListFile> curPageFiles = listFileRecursion(listFileRequest);
            if (!CollectionUtil.isNotEmpty(curPageFiles)) {
                break;
            }
            files.addAll(curPageFiles);
            pageIndex++;
        }
        return files;
    }

    /**
     * 获取文件列表
     *
     * @param listFileRequest
     * @return
     */
    public List<ListFileResponse.ListFile> listFileRecursion(ListFileRecursionRequest listFileRequest) {
        JSONObject response = RequestUtil.getRequest("https://pan.baidu.com/rest/2.0/xpan/multimedia?" + BeanUtil.toQueryString(listFileRequest), null, null, null);
        return response.toJavaObject(ListFileResponse.class).getList();
    }

    /**
     * 下载文件
     *
     * @param fsid
     * @param saveDir
     */
    public void download(Long fsid, String saveDir) {
        // A single id is wrapped in a one-element list and sent through the batch path.
        download(Arrays.asList(fsid), saveDir);
    }

    /**
     * 下载文件
     *
     * @param fsids
     * @param saveDir
     */
    public void download(List<Long> fsids, String saveDir) {
        // One metadata request covers all ids. Each returned entry is then downloaded in turn to
        // saveDir plus the separator plus its filename, with the token added to its dlink.
        List<FileInfoResponse> fileInfos = fileInfo(fsids);
        for (int i = 0; i < fileInfos.size(); i++) {
            String dlink = fileInfos.get(i).getDlink() + "&access_token=" + accessTokenService.getAccessToken();
            RequestUtil.download(dlink, saveDir + File.separator + fileInfos.get(i).getFilename());
        }
    }

    /**
     * 获取文件信息
     *
     * @param fsid
     */
    public FileInfoResponse fileInfo(Long fsid) {
        // Returns the first entry, or null when the reply holds none; getDownloadUrl(Long) turns
        // that null into ServiceException.
        List<FileInfoResponse> list = fileInfo(Arrays.asList(fsid));
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取文件信息
     *
     * @param fsids
     * @return
     */
    public List<FileInfoResponse> fileInfo(List<Long> fsids) {
        FileInfoRequest fileInfoRequest = new FileInfoRequest();
        fileInfoRequest.setFsids(fsids);
        fileInfoRequest.setAccess_token(accessTokenService.getAccessToken());
        return fileInfo(fileInfoRequest);
    }

    /**
     * 获取文件信息
     *
     * @param fileInfoRequest
     * @return
     */
    public List<FileInfoResponse> fileInfo(FileInfoRequest fileInfoRequest) {
        JSONObject result = RequestUtil.getRequest("https://pan.baidu.com/rest/2.0/xpan/multimedia?" + BeanUtil.toQueryString(fileInfoRequest), null, null, null);
        // The reply's list array is mapped straight to FileInfoResponse, and the dlink and
        // filename from here feed the download methods.
        return result.getJSONArray("list").toJavaList(FileInfoResponse.class);
    }

    /**
     * 搜索文件列表
     *
     * @param dir 网盘内搜索范围
     * @param key 搜索关键字
     * @return
     */
    public List<ListFileResponse.ListFile> searchFile(String dir, String key) {
        // dir and key are concatenated into the URL as given, and the matching entries come back
        // in the ListFileResponse shape.
        return RequestUtil.getRequest("https://pan.baidu.com/rest/2.0/xpan/file?method=search&access_token=" + accessTokenService.getAccessToken() + "&dir=" + dir + "&key=" + key, null, null, null).toJavaObject(ListFileResponse.class).getList();
    }

    /**
     * 删除文件列表
     *
     * @param files
     * @return
     */
    public Boolean deleteFiles(List<String> files) {
        // Each path is made absolute with a leading slash, e.g. apps/a.jpg becomes /apps/a.jpg;
        // paths already starting with / are kept.
        files = files.stream().map(file -> {
            if (!file.startsWith("/")) {
                return "/" + file;
            }
            return file;
        }).collect(Collectors.toList());
        // The body is filelist set to the JSON array of paths, then async=0, and the whole string
        // goes through HttpUtil.encodeParams with UTF-8 before posting.
        String requestBody = "filelist=" + JsonUtils.toJsonString(files);
        requestBody += "&async=0";
        String requestBodyUtf8 = HttpUtil.encodeParams(requestBody, Charset.forName("utf-8"));
        DeleteFileResponse response = RequestUtil.postRequest("https://pan.baidu.com/rest/2.0/xpan/file?method=filemanager&opera=delete&access_token=" + accessTokenService.getAccessToken(), null, null, requestBodyUtf8).toJavaObject(DeleteFileResponse.class);
        // Only errno 0 counts as success; any other errno returns false.
        return response.getErrno().equals(0);
    }

    public String getDownloadUrl(Long fsId) {
        FileInfoResponse fileInfoResponse = fileInfo(fsId);
        if (fileInfoResponse == null) {
            throw new ServiceException("文件不存在");
        }
        return fileInfoResponse.getDlink() + "&access_token=" + accessTokenService.getAccessToken();
    }

    public String getDownloadUrl(String fileName) {
        File file = new File(fileName);
        // fileName is a remote path: its fs_id is taken from the search in its parent folder, from
        // the entry whose path is fileName; no such entry raises ServiceException.
        List<ListFileResponse.ListFile> listFiles = searchFile(file.getParent(), file.getName());
        Long fsId = CollectionUtil.emptyIfNull(listFiles).stream().filter(f -> fileName.equals(f.getPath()))
                .findFirst().orElseThrow(() -> new ServiceException("文件不存在")).getFs_id();
        FileInfoResponse fileInfoResponse = fileInfo(fsId);
        // The fs_id found by the search is resolved through fileInfo to get its dlink, and the
        // token is appended just as in getDownloadUrl(Long).
        return fileInfoResponse.getDlink() + "&access_token=" + accessTokenService.getAccessToken();
    }
}
