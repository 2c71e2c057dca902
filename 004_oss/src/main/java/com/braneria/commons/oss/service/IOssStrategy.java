/*
 * Sets the contract each storage backend implements. The shown implementations build their client
 * and set their init flag in init, so init runs before uploads. Each upload returns an
 * UploadResult, and its filename or refId is later passed back to delete or getDownloadUrl.
 */
package com.braneria.commons.oss.service;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.properties.OssProperties;

import java.io.InputStream;

/**
 * <p>
 * 文件上传策略
 * </p>
 *
 */
public interface IOssStrategy {
	
	/**
	 * 初始化存储配置
	 */
	void init(OssProperties ossProperties);
	
	OssProperties getProperties();
	
	void createBucket();
	
	OssEnumd getServiceType();
	
	UploadResult upload(byte[] content, String filename, String contentType);
	
    UploadResult uploadSuffix(byte[] data, String suffix, String contentType);
	
	UploadResult upload(InputStream inputStream, String filename, String contentType);
	
    UploadResult uploadSuffix(InputStream inputStream, String suffix, String contentType);
	
    UploadResult upload(byte[] data, String name, boolean keepOriginalName, String contentType);
    
	void delete(String filename);
	
	String getDownloadUrl(String filename,String refId);
}
