/*
 * Stores objects in Qiniu Kodo through its SDK, using a custom Region that sends every host the
 * SDK uses to the one configured endpoint. auth signs upload tokens and management calls,
 * uploadManager sends data, and bucketManager lists, creates and deletes. All three are rebuilt on
 * each init, after which the bucket is ensured and isInit set. SDK errors become OssException with
 * the cause's message.
 */
package com.braneria.commons.oss.service.impl;

import cn.hutool.core.util.ArrayUtil;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

/**
 * 七牛云
 */
public class QiniuOssStrategy extends AbstractOssStrategy {
	/**
	 * Holds the access and secret keys; signs a new upload token for each upload.
	 */
	private Auth auth;
	private UploadManager uploadManager;
	private BucketManager bucketManager;

	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		String endpoint = properties.getEndpoint();
		// 上传、资源管理、空间管理都走 endpoint
		Region region = new Region.Builder()
				.region(properties.getRegion())
				.srcUpHost(endpoint)
				.accUpHost(endpoint)
				.iovipHost(endpoint)
				.rsHost(endpoint)
				.rsfHost(endpoint)
				.apiHost(endpoint)
				.ucHost(endpoint)
				.build();
		Configuration config = new Configuration(region);
		// Only the exact value Y switches the SDK to https hosts.
		config.useHttpsDomains = "Y".equals(properties.getIsHttps());
		auth = Auth.create(properties.getAccessKey(), properties.getSecretKey());
		uploadManager = new UploadManager(config);
		bucketManager = new BucketManager(auth, config);
		createBucket();
		isInit = true;
	}

	/**
	 * 空间不存在时创建（七牛新建空间默认公开，下载地址可直接访问）
	 */
	@Override
	public void createBucket() {
		try {
			String bucketName = properties.getBucketName();
			// Existence is checked by listing every bucket name and looking for an exact match.
			if (ArrayUtil.contains(bucketManager.buckets(), bucketName)) {
				return;
			}
			// The region from properties also names where the new bucket is created.
			bucketManager.createBucket(bucketName, properties.getRegion());
		} catch (Exception e) {
			throw new OssException("创建Bucket失败, 请核对配置信息:[" + e.getMessage() + "]");
		}
	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.QINIU;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		try {
			// A fresh upload token is signed for the bucket on every call; null sends no extra
			// parameters, and the given MIME type is passed through.
			uploadManager.put(data, filename, auth.uploadToken(properties.getBucketName()), null, contentType, false);
		} catch (Exception e) {
			throw new OssException("上传文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
		return UploadResult.builder()
				.filename(filename)
				.build();
	}

	@Override
	public void delete(String filename) {
		try {
			// Any SDK exception here becomes OssException, like the other operations.
			bucketManager.delete(properties.getBucketName(), filename);
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}
}
