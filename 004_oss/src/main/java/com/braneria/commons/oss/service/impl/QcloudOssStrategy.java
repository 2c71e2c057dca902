/*
 * Stores objects in Tencent Cloud COS through its SDK client, configured so requests go to the
 * configured endpoint instead of the provider's default hosts. init sets region, protocol and
 * endpoint handling, builds the client, ensures the bucket and then sets isInit. For an IPv4
 * endpoint a resolver sends every request straight to that endpoint. Bucket creation, upload and
 * delete wrap SDK errors in OssException with the cause's message.
 */
package com.braneria.commons.oss.service.impl;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.StrUtil;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.endpoint.EndpointBuilder;
import com.qcloud.cos.endpoint.EndpointResolver;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.CannedAccessControlList;
import com.qcloud.cos.model.CreateBucketRequest;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.region.Region;

import java.io.ByteArrayInputStream;

/**
 * 腾讯云
 */
public class QcloudOssStrategy extends AbstractOssStrategy {
	private COSClient client;

	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		String endpoint = properties.getEndpoint();
		// The region value from properties is passed directly into the client configuration.
		ClientConfig config = new ClientConfig(new Region(properties.getRegion()));
		config.setHttpProtocol("Y".equals(properties.getIsHttps()) ? HttpProtocol.https : HttpProtocol.http);
		// 访问域名为 桶.endpoint
		config.setEndpointBuilder(new EndpointBuilder() {
			@Override
			public String buildGeneralApiEndpoint(String bucketName) {
				// For an IP endpoint this builds a host like b.127.0.0.1:9000, which the resolver
				// below replaces.
				return bucketName + "." + endpoint;
			}

			@Override
			public String buildGetServiceApiEndpoint() {
				// Calls not tied to a bucket go to the bare endpoint.
				return endpoint;
			}
		});
		// endpoint 为 IP（如本机）时请求直接发往 endpoint，桶由 Host 头指明
		if (Validator.isIpv4(StrUtil.subBefore(endpoint, ":", false))) {
			// Both resolvers ignore the host built above and return the endpoint, so the
			// bucket-prefixed names take effect only for non-IP endpoints.
			config.setEndpointResolver(new EndpointResolver() {
				@Override
				public String resolveGeneralApiEndpoint(String generalApiEndpoint) {
					return endpoint;
				}

				@Override
				public String resolveGetServiceApiEndpoint(String getServiceApiEndpoint) {
					return endpoint;
				}
			});
		}
		// The client is rebuilt on each init from the access and secret keys and the configuration
		// above.
		client = new COSClient(new BasicCOSCredentials(properties.getAccessKey(), properties.getSecretKey()), config);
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
			// An existing bucket returns early, so its access control list is never changed here.
			if (client.doesBucketExist(bucketName)) {
				return;
			}
			CreateBucketRequest request = new CreateBucketRequest(bucketName);
			request.setCannedAcl(CannedAccessControlList.PublicRead);
			client.createBucket(request);
		} catch (Exception e) {
			throw new OssException("创建Bucket失败, 请核对配置信息:[" + e.getMessage() + "]");
		}
	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.QCLOUD;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		try {
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType(contentType);
			// Length is declared from the array so the upload size is known before sending.
			metadata.setContentLength(data.length);
			client.putObject(properties.getBucketName(), filename, new ByteArrayInputStream(data), metadata);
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
			client.deleteObject(properties.getBucketName(), filename);
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}
}
