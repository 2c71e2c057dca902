/*
 * Uploads a local file or a byte array to the cloud disk in three ordered steps: precreate with
 * the total size and per-piece MD5 list, one upload call per piece, then create to assemble the
 * pieces. The pieces come from FileSeparateUtil, split at baiduConfig.getUnit(), and the uploadid
 * returned by precreate is carried through every piece upload and the final create. The MD5 array
 * built before precreate is reused unchanged in create, so its order matches the partseq index
 * each piece is sent with. Each request URL carries a token fetched from AccessTokenService at
 * call time.
 */
package com.braneria.commons.oss.baidudisk.service;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.dto.PreUploadDto;
import com.braneria.commons.oss.baidudisk.dto.SliceCreateDto;
import com.braneria.commons.oss.baidudisk.dto.SliceUploadDto;
import com.braneria.commons.oss.baidudisk.http.RequestUtil;
import com.braneria.commons.oss.baidudisk.response.PreUploadResponse;
import com.braneria.commons.oss.baidudisk.response.SliceCreateResponse;
import com.braneria.commons.oss.baidudisk.util.FileSeparateUtil;
import com.braneria.commons.oss.baidudisk.util.Md5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperFileService {

    private static final Logger log = LoggerFactory.getLogger(SuperFileService.class);

    private BaiduConfig baiduConfig;

    private AccessTokenService accessTokenService;
    
    public SuperFileService(BaiduConfig baiduConfig, AccessTokenService accessTokenService) {
        this.baiduConfig = baiduConfig;
        this.accessTokenService = accessTokenService;
    }
    
    /**
     * 文件上传
     *
     * @param localFilePath 本地文件地址
     * @param saveFilePath  保存文件地址
     * @return
     */
    public SliceCreateResponse upload(String localFilePath, String saveFilePath) {

        log.info("开始上传文件：{} {}", localFilePath, saveFilePath);

        // 文件保存地址，未编码：每个请求各自编码一次
        String cloudPath = baiduConfig.getFilePrefix() + saveFilePath;
        // 待上传文件
        File file = new File(localFilePath);
        // 文件md5
        String contentMd5 = Md5Util.getMD5(file);
        // 文件开头切片的md5
        String sliceMd5 = Md5Util.getMD5(FileSeparateUtil.sliceFile(localFilePath, 256));
        // 分割文件
        List<String> separate = FileSeparateUtil.separate(localFilePath, baiduConfig.getUnit());
        // 分割文件的md5
        JSONArray md5Array = new JSONArray();
        // 不需要分割
        if (separate.size() == 1) {
            // Together with the loop below, this adds one MD5 per piece in piece order; if the
            // split returns no pieces, block_list stays empty.
            md5Array.add(Md5Util.getMD5(new File(separate.get(0))));
        }
        // 需要分割
        if (separate.size() > 1) {
            for (int i = 0; i < separate.size(); i++) {
                md5Array.add(Md5Util.getMD5(new File(separate.get(i))));
            }
        }

        log.info("开始预上传文件：{}", localFilePath);
        // Precreate reports the original file's length, not a sum over pieces, and sends the
        // whole-file MD5 and the slice MD5 next to the block list.
        PreUploadResponse preUploadResponse = preUpload(new PreUploadDto().
                setPath(cloudPath).
                setSize(file.length()).
                setBlockList(md5Array).
                setContentMd5(contentMd5).
                setSliceMd5(sliceMd5));
        log.debug("预上传{}", preUploadResponse.getUploadid());

        log.info("开始分片上传文件：{}", String.join(",", separate));
        // Pieces are sent in list order under the uploadid from precreate, each tagged with its
        // index as partseq.
        upload(new SliceUploadDto().
                setPath(cloudPath).
                setUploadid(preUploadResponse.getUploadid()), separate);
        // Piece files are deleted only when the file was split into several; with one piece
        // nothing is deleted. Deletion happens before create, which uses only the uploadid and
        // md5Array, and is skipped if the upload step throws.
        if (separate.size() > 1) {
            separate.forEach(filePath -> new File(filePath).delete());
        }


        log.info("开始创建文件：{}", localFilePath);
        // Create repeats the uploadid, file length and md5Array that precreate received, tying the
        // uploaded pieces to the final path cloudPath.
        SliceCreateResponse sliceCreateVo = create(new SliceCreateDto().
                setPath(cloudPath).
                setSize(file.length()).
                setUploadId(preUploadResponse.getUploadid()).
                setBlockList(md5Array)
        );
        log.debug("创建文件{}", sliceCreateVo.getPath());
        log.info("结束上传文件：{} {}", localFilePath, saveFilePath);

        return sliceCreateVo;
    }


    /**
     * 文件上传
     *
     * @param bytes        文件字节
     * @param saveFilePath 保存文件地址 e.g.:/apps/上传/a.jpg
     * @return
     */
    public SliceCreateResponse upload(byte[] bytes, String saveFilePath) {

        // The byte variant follows the file variant step for step: MD5s and split, then precreate,
        // piece uploads and create, all over in-memory data.
        log.info("开始上传文件：{}", saveFilePath);

        // 文件md5
        String contentMd5 = Md5Util.getMD5(bytes);
        // 文件开头切片的md5
        String sliceMd5 = Md5Util.getMD5(FileSeparateUtil.sliceByte(bytes, 256));
        // 分割文件
        List<byte[]> separate = FileSeparateUtil.separate(bytes, baiduConfig.getUnit());
        // 分割文件的md5
        JSONArray md5Array = new JSONArray();
        // 不需要分割
        if (separate.size() == 1) {
            md5Array.add(Md5Util.getMD5(separate.get(0)));
        }
        // 需要分割
        if (separate.size() > 1) {
            for (int i = 0; i < separate.size(); i++) {
                md5Array.add(Md5Util.getMD5(separate.get(i)));
            }
        }

        // Unlike the file variant, saveFilePath is used as the cloud path directly, with no
        // getFilePrefix() in front.
        PreUploadResponse preUploadResponse = preUpload(new PreUploadDto().setPath(saveFilePath).
                setSize((long) bytes.length).
                setBlockList(md5Array).
                setContentMd5(contentMd5).
                setSliceMd5(sliceMd5));
        // Pieces are byte arrays held in memory, so there are no temporary files to remove
        // afterwards.
        uploadBytes(new SliceUploadDto().setPath(saveFilePath).setUploadid(preUploadResponse.getUploadid()), separate);

        SliceCreateResponse sliceCreateVo = create(new SliceCreateDto().
                setPath(saveFilePath).
                setSize((long) bytes.length).
                setUploadId(preUploadResponse.getUploadid()).
                setBlockList(md5Array)
        );
        log.info("结束上传文件：{}", saveFilePath);

        return sliceCreateVo;
    }


    /**
     * 预上传
     *
     * @param preUploadDto
     * @return
     */
    private PreUploadResponse preUpload(PreUploadDto preUploadDto) {
        // The body is form text. Only path is URL-encoded, and block_list is the JSON text of the
        // MD5 array, e.g. ["<md5 of piece 0>","<md5 of piece 1>"]. The other required fields are
        // appended as their values print.
        StringBuilder requestBody = new StringBuilder();
        requestBody.append("path=").append(URLUtil.encode(preUploadDto.getPath())).
                append("&size=").append(preUploadDto.getSize()).
                append("&isdir=").append(preUploadDto.getIsDir()).
                append("&block_list=").append(preUploadDto.getBlockList().toJSONString()).
                append("&autoinit=").append(preUploadDto.getAutoInit()).
                append("&rtype=").append(preUploadDto.getRType());
        // Optional fields are appended only when non-blank, so a null or whitespace-only uploadid,
        // MD5 or timestamp leaves the field out entirely.
        if (StrUtil.isNotBlank(preUploadDto.getUploadId())) {
            requestBody.append("&uploadid=").append(preUploadDto.getUploadId());
        }
        if (StrUtil.isNotBlank(preUploadDto.getContentMd5())) {
            requestBody.append("&content-md5=").append(preUploadDto.getContentMd5());
        }
        if (StrUtil.isNotBlank(preUploadDto.getSliceMd5())) {
            requestBody.append("&slice-md5=").append(preUploadDto.getSliceMd5());
        }
        if (StrUtil.isNotBlank(preUploadDto.getLocalCtime())) {
            requestBody.append("&local_ctime=").append(preUploadDto.getLocalCtime());
        }
        if (StrUtil.isNotBlank(preUploadDto.getLocalMtime())) {
            requestBody.append("&local_mtime=").append(preUploadDto.getLocalMtime());
        }
        // The token goes in the URL query, not the body. The reply's uploadid is what the piece
        // uploads and create rely on.
        return RequestUtil.postRequest("https://pan.baidu.com/rest/2.0/xpan/file?method=precreate&access_token=" + accessTokenService.getAccessToken(), null, null, requestBody.toString()).toJavaObject(PreUploadResponse.class);
    }

    /**
     * 分片上传，完成上传
     *
     * @param uploadDto  分片对象
     * @param splitPath  分割文件地址列表
     */
    private void upload(SliceUploadDto uploadDto, List<String> splitPath) {
        // Builds one superfile2 upload URL per piece. partseq is the 0-based list index, so three
        // pieces go out as 0, 1, 2, matching the positions of their MD5s in block_list.
        for (int i = 0; i < splitPath.size(); i++) {
            try {
                StringBuilder sb = new StringBuilder();
                // The path is encoded here with URLEncoder in UTF-8, separately from the URLUtil
                // encoding used in precreate and create, and a fresh token is fetched for each
                // piece.
                String url = sb.append("https://d.pcs.baidu.com/rest/2.0/pcs/superfile2?method=upload").
                        append("&access_token=").append(accessTokenService.getAccessToken()).
                        append("&type=").append(uploadDto.getType()).
                        append("&path=").append(URLEncoder.encode(uploadDto.getPath(), "utf-8")).
                        append("&uploadid=").append(uploadDto.getUploadid()).
                        append("&partseq=").append(i).toString();
                // The piece file at this position is sent as the request payload.
                RequestUtil.requestFile(url, new File(splitPath.get(i)));
                log.info("分片上传完成：{}", splitPath.get(i));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            log.debug("正在上传分片文件{}", i);
        }
    }

    /**
     * 分片上传，完成上传
     *
     * @param uploadDto  分片对象
     * @param splitPath  分片字节列表
     */
    private void uploadBytes(SliceUploadDto uploadDto, List<byte[]> splitPath) {
        // Uses the same URL scheme and partseq numbering as upload(SliceUploadDto, List), but each
        // piece is a byte array sent straight from memory.
        for (int i = 0; i < splitPath.size(); i++) {
            try {
                StringBuilder sb = new StringBuilder();
                String url = sb.append("https://d.pcs.baidu.com/rest/2.0/pcs/superfile2?method=upload").
                        append("&access_token=").append(accessTokenService.getAccessToken()).
                        append("&type=").append(uploadDto.getType()).
                        append("&path=").append(URLEncoder.encode(uploadDto.getPath(), "utf-8")).
                        append("&uploadid=").append(uploadDto.getUploadid()).
                        append("&partseq=").append(i).toString();
                RequestUtil.requestFile(url, splitPath.get(i));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            log.debug("正在上传分片文件{}", i);
        }
    }

    /**
     * 上传文件创建
     *
     * @param sliceCreateDto 创建对象
     * @return
     */
    private SliceCreateResponse create(SliceCreateDto sliceCreateDto) {
        // 请求地址
        String url = "https://pan.baidu.com/rest/2.0/xpan/file?method=create&access_token=" + accessTokenService.getAccessToken();
        StringBuilder requestBody = new StringBuilder();
        // block_list is appended through JSONArray's JSON text. Only the path is encoded, as in
        // precreate.
        requestBody.append("path=").append(URLUtil.encode(sliceCreateDto.getPath())).
                append("&size=").append(sliceCreateDto.getSize()).
                append("&isdir=").append(sliceCreateDto.getIsDir()).
                append("&block_list=").append(sliceCreateDto.getBlockList()).
                append("&rtype=").append(sliceCreateDto.getRType()).
                append("&uploadid=").append(sliceCreateDto.getUploadId());
        // Local times, zip_sign and is_revision are added only when non-blank, and zip_quality,
        // mode and exif_info only when non-null; uploadid is always part of the body.
        if (StrUtil.isNotBlank(sliceCreateDto.getLocalCtime())) {
            requestBody.append("&local_ctime=").append(sliceCreateDto.getLocalCtime());
        }
        if (StrUtil.isNotBlank(sliceCreateDto.getLocalMtime())) {
            requestBody.append("&local_mtime=").append(sliceCreateDto.getLocalMtime());
        }
        if (sliceCreateDto.getZipQuality() != null) {
            requestBody.append("&zip_quality=").append(sliceCreateDto.getZipQuality());
        }
        if (StrUtil.isNotBlank(sliceCreateDto.getZipSign())) {
            requestBody.append("&zip_sign=").append(sliceCreateDto.getZipSign());
        }
        if (StrUtil.isNotBlank(sliceCreateDto.getIsRevision())) {
            requestBody.append("&is_revision=").append(sliceCreateDto.getIsRevision());
        }
        if (sliceCreateDto.getMode() != null) {
            requestBody.append("&mode=").append(sliceCreateDto.getMode());
        }
        // The reply is mapped to SliceCreateResponse, which both upload variants return to their
        // caller.
        if (sliceCreateDto.getExifInfo() != null) {
            requestBody.append("&exif_info=").append(sliceCreateDto.getExifInfo());
        }
        // HTTP 请求
        return RequestUtil.postRequest(url, null, null, requestBody.toString()).toJavaObject(SliceCreateResponse.class);
    }
}
