/*
 * Stores objects in a MinIO server through the MinIO Java client, pointed at the configured
 * endpoint with the chosen scheme. init builds the client, ensures the bucket, then sets isInit. A
 * newly made bucket gets a JSON policy from getPolicy so its objects can be read without
 * credentials, while an existing bucket keeps whatever policy it has. Client failures surface as
 * OssException with the cause's message.
 */
package com.braneria.commons.oss.service.impl;

import cn.hutool.core.util.StrUtil;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.enumd.PolicyType;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;

import io.minio.BucketExistsArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.SetBucketPolicyArgs;

import java.io.ByteArrayInputStream;

/**
 * minio
 */
public class MinioOssStrategy extends AbstractOssStrategy {
	/**
	 * Built in init; a later init replaces it.
	 */
	private MinioClient client;

	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		MinioClient.Builder builder = MinioClient.builder()
				.endpoint(("Y".equals(properties.getIsHttps()) ? "https://" : "http://") + properties.getEndpoint())
				.credentials(properties.getAccessKey(), properties.getSecretKey());
		// 未配置域时由客户端向服务查询桶所在的域
		if (StrUtil.isNotBlank(properties.getRegion())) {
			builder.region(properties.getRegion());
		}
		client = builder.build();
		createBucket();
		isInit = true;
	}

	/**
	 * 桶不存在时创建，并设为公共只读，下载地址才可直接访问
	 */
	@Override
	public void createBucket() {
		try {
			String bucketName = properties.getBucketName();
			// An existing bucket returns early, so its policy is never changed here.
			if (client.bucketExists(BucketExistsArgs.builder().bucket(bucketName).build())) {
				return;
			}
			client.makeBucket(MakeBucketArgs.builder().bucket(bucketName).build());
			// The policy is set only on the create path, right after makeBucket.
			client.setBucketPolicy(SetBucketPolicyArgs.builder()
					.bucket(bucketName)
					.config(getPolicy(bucketName, PolicyType.READ))
					.build());
		} catch (Exception e) {
			throw new OssException("创建Bucket失败, 请核对配置信息:[" + e.getMessage() + "]");
		}
	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.MINIO;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		try {
			client.putObject(PutObjectArgs.builder()
					.bucket(properties.getBucketName())
					.object(filename)
					.stream(new ByteArrayInputStream(data), data.length, -1)
					.contentType(contentType)
					.build());
		} catch (Exception e) {
			throw new OssException("上传文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
		// Only the object key is set in the result; refId stays unset.
		return UploadResult.builder()
				.filename(filename)
				.build();
	}

	@Override
	public void delete(String filename) {
		try {
			client.removeObject(RemoveObjectArgs.builder().bucket(properties.getBucketName()).object(filename).build());
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}

	/**
	 * 桶策略：任何人可按 policyType 读、写桶内对象
	 */
	private static String getPolicy(String bucketName, PolicyType policyType) {
		// A switch expression over the enum must cover every PolicyType constant, so adding a
		// constant without a case fails compilation.
		String actions = switch (policyType) {
			case READ -> "\"s3:GetObject\"";
			case WRITE -> "\"s3:PutObject\",\"s3:DeleteObject\"";
			case READ_WRITE -> "\"s3:GetObject\",\"s3:PutObject\",\"s3:DeleteObject\"";
		};
		return "{\"Version\":\"2012-10-17\",\"Statement\":[{\"Effect\":\"Allow\",\"Principal\":{\"AWS\":[\"*\"]},"
				+ "\"Action\":[" + actions + "],\"Resource\":[\"arn:aws:s3:::" + bucketName + "/*\"]}]}";
	}
}
