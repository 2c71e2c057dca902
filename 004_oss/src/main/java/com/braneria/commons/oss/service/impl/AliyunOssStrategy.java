/*
 * Stores objects in Alibaba Cloud OSS through its Java SDK client, built in init from the shared
 * properties. init then ensures the bucket exists and only afterwards sets isInit, so a failed
 * bucket step leaves the flag false. Bucket creation, uploads and deletes wrap any SDK failure in
 * OssException carrying the cause's message.
 */
package com.braneria.commons.oss.service.impl;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.comm.Protocol;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.CreateBucketRequest;
import com.aliyun.oss.model.ObjectMetadata;
import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;

import java.io.ByteArrayInputStream;

/**
 * 阿里云
 */
public class AliyunOssStrategy extends AbstractOssStrategy {
	/**
	 * Built in init; a later init replaces it.
	 */
	private OSS client;

	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		ClientBuilderConfiguration configuration = new ClientBuilderConfiguration();
		configuration.setProtocol("Y".equals(properties.getIsHttps()) ? Protocol.HTTPS : Protocol.HTTP);
		// endpoint 为 IP（如本机）时桶放在路径里访问，否则用 桶.endpoint 域名
		configuration.setSLDEnabled(Validator.isIpv4(StrUtil.subBefore(properties.getEndpoint(), ":", false)));
		// The endpoint is passed without a scheme; the protocol comes from the configuration set
		// above.
		client = new OSSClientBuilder().build(properties.getEndpoint(), properties.getAccessKey(), properties.getSecretKey(), configuration);
		createBucket();
		isInit = true;
	}

	/**
	 * 桶不存在时创建，公共读，下载地址才可直接访问
	 */
	@Override
	public void createBucket() {
		try {
			String bucketName = properties.getBucketName();
			// An existing bucket is left untouched, including its access settings.
			if (client.doesBucketExist(bucketName)) {
				return;
			}
			CreateBucketRequest request = new CreateBucketRequest(bucketName);
			request.setCannedACL(CannedAccessControlList.PublicRead);
			client.createBucket(request);
		} catch (Exception e) {
			throw new OssException("创建Bucket失败, 请核对配置信息:[" + e.getMessage() + "]");
		}
	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.ALIYUN;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		try {
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType(contentType);
			// Length is taken from the byte array, so the upload size is declared before any bytes
			// are sent.
			metadata.setContentLength(data.length);
			client.putObject(properties.getBucketName(), filename, new ByteArrayInputStream(data), metadata);
		} catch (Exception e) {
			throw new OssException("上传文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
		// Only the object key is set in the result; refId stays unset for this store.
		return UploadResult.builder()
				.filename(filename)
				.build();
	}

	@Override
	public void delete(String filename) {
		try {
			client.deleteObject(properties.getBucketName(), filename);
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}
}
