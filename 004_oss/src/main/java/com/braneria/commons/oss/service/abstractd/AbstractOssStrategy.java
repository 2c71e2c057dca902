/*
 * Supplies the part every storage strategy shares: it keeps the configuration, builds dated object
 * paths, and funnels the stream and naming overloads into the single upload(byte[], String,
 * String) that each subclass implements. init must run before any upload, since paths and links
 * read the stored properties. Download URLs default to the endpoint link joined with the object
 * name.
 */
package com.braneria.commons.oss.service.abstractd;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.IOssStrategy;

import java.io.InputStream;
import java.util.Date;

/**
 * 对象存储策略(支持七牛、阿里云、腾讯云、minio、百度网盘、本地磁盘)
 */
public abstract class AbstractOssStrategy implements IOssStrategy {

    protected OssProperties properties;

    /**
     * Left false here; the shown subclasses set it at the end of init, once their client and
     * bucket are ready.
     */
    public boolean isInit = false;

    @Override
    public void init(OssProperties properties) {
        this.properties = properties;
    }

    @Override
    public OssProperties getProperties() {
        return properties;
    }

    /**
     * 生成文件路径：前缀/日期/uuid后缀
     */
    public String getPath(String prefix, String suffix) {
        // Yields prefix/yyyy/MM/dd/<uuid without dashes><suffix>; a blank prefix drops the first
        // segment and its slash. The suffix is appended as given, so it must carry its own dot.
        String path = DateUtil.format(new Date(), "yyyy/MM/dd") + "/" + IdUtil.fastSimpleUUID() + suffix;
        return StrUtil.isNotBlank(prefix) ? prefix + "/" + path : path;
    }

    /**
     * 生成文件路径，keepOriginalName 为 true 时保留原文件名
     */
    public String getPath(String prefix, String name, boolean keepOriginalName) {
        if (!keepOriginalName) {
            // Only the extension is kept, e.g. photo.png becomes <prefix>/yyyy/MM/dd/<uuid>.png; a
            // name with no extension ends in a bare dot.
            return getPath(prefix, "." + FileUtil.extName(name));
        }
        // The uuid becomes a directory so the original name stays unchanged without colliding with
        // earlier uploads of the same name.
        String path = DateUtil.format(new Date(), "yyyy/MM/dd") + "/" + IdUtil.fastSimpleUUID() + "/" + name;
        return StrUtil.isNotBlank(prefix) ? prefix + "/" + path : path;
    }

    @Override
    public UploadResult upload(InputStream inputStream, String filename, String contentType) {
        // The whole stream is read into memory first, so object size is bounded by the heap.
        return upload(IoUtil.readBytes(inputStream), filename, contentType);
    }

    @Override
    public UploadResult uploadSuffix(InputStream inputStream, String suffix, String contentType) {
        return uploadSuffix(IoUtil.readBytes(inputStream), suffix, contentType);
    }

    @Override
    public UploadResult uploadSuffix(byte[] data, String suffix, String contentType) {
        // The generated path is passed as the object name, so the subclass upload receives a full
        // key.
        return upload(data, getPath(properties.getPrefix(), suffix), contentType);
    }

    @Override
    public UploadResult upload(byte[] data, String name, boolean keepOriginalName, String contentType) {
        return upload(data, getPath(properties.getPrefix(), name, keepOriginalName), contentType);
    }

    /**
     * 访问站点链接：有自定义域名时用域名，否则为 协议://endpoint/桶
     */
    public String getEndpointLink() {
        // Only the exact string Y selects https; null or any other value gives http.
        String scheme = "Y".equals(properties.getIsHttps()) ? "https://" : "http://";
        String domain = properties.getDomain();
        if (StrUtil.isNotBlank(domain)) {
            // A domain that already carries a scheme is used verbatim, ignoring isHttps.
            return StrUtil.startWithAny(domain, "http://", "https://") ? domain : scheme + domain;
        }
        return scheme + properties.getEndpoint() + "/" + properties.getBucketName();
    }

    @Override
    public String getDownloadUrl(String filename, String refId) {
        // refId is not used by this default.
        return getEndpointLink() + "/" + filename;
    }
}
