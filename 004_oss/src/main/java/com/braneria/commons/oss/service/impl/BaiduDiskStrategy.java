/*
 * Stores files on Baidu net disk through a BaiduNetDisk client that init builds from the access
 * key, secret key and prefix. The suffix and keep-name uploads derive a path under the prefix with
 * getPath and pass it to the byte-array upload. That upload keeps the returned fs_id as refId, and
 * getDownloadUrl turns the refId back into a long to ask for a link. Delete and token failures
 * surface as OssException, while download-link failures are logged and give null.
 */
package com.braneria.commons.oss.service.impl;

import com.google.common.collect.Lists;
import com.braneria.commons.oss.baidudisk.BaiduNetDisk;
import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.exception.AccessTokenException;
import com.braneria.commons.oss.baidudisk.response.SliceCreateResponse;
import com.braneria.commons.oss.baidudisk.storage.impl.RedisStorageDao;
import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 百度网盘
 */
public class BaiduDiskStrategy extends AbstractOssStrategy {
	private static final Logger log = LoggerFactory.getLogger(BaiduDiskStrategy.class);
	/**
	 * Null until init runs; every disk operation in this class goes through it.
	 */
	private BaiduNetDisk baiduNetDisk;

	/**
	 * accessKey 即 appKey，secretKey 即 secretKey，prefix 为百度网盘目录前缀
	 */
	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		BaiduConfig baiduConfig = new BaiduConfig(); // 配置百度Api
		baiduConfig.setAppKey(properties.getAccessKey());
		baiduConfig.setSecretKey(properties.getSecretKey());
		baiduConfig.setFilePrefix(properties.getPrefix()); // 路径须服从百度网盘开发者平台里填写的路径规则
		baiduConfig.setRedirectUri("oob");
		baiduConfig.setUnit(4); // 传输最小单位
		baiduNetDisk = new BaiduNetDisk(baiduConfig, new RedisStorageDao());
		// Set only after the client is built, so an exception while building it leaves isInit
		// false.
		isInit = true;
	}

	@Override
	public void createBucket() {

	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.BAIDU_DISK;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		 // contentType is not forwarded to the disk; the fs_id from the response is stored as
		 // refId in text form.
		 SliceCreateResponse response = baiduNetDisk.getSuperFileService().upload(data,filename);
		 return UploadResult.builder()
				 .filename(filename)
				 .refId(response.getFs_id().toString())
				 .build();
	}

	@Override
	public UploadResult uploadSuffix(byte[] data, String suffix, String contentType) {
		return upload(data, getPath(properties.getPrefix(), suffix), contentType);
	}

	@Override
	public UploadResult upload(byte[] data, String name, boolean keepOriginalName, String contentType) {
		return upload(data, getPath(properties.getPrefix(), name, keepOriginalName), contentType);
	}

	@Override
	public void delete(String filename) {
		try {
			// The single name is wrapped in a list for the batch delete call; any exception,
			// checked or not, becomes an OssException carrying only its message.
			baiduNetDisk.getFileService().deleteFiles(Lists.newArrayList(filename));
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}
	
	@Override
	public String getEndpointLink() {
		return null;
	}

	@Override
	public String getDownloadUrl(String filename,String refId) {
		try {
			// A null or non-numeric refId makes Long.valueOf throw, and the catch below handles
			// it, so the caller gets null for a bad id as well as for a service failure.
			return baiduNetDisk.getFileService().getDownloadUrl(Long.valueOf(refId));
		} catch (Exception e) {
			log.error("获取百度网盘文件下载地址异常,fs_id="+refId,e);
			return null;
		}
	}
	
	/**
	 * Exchanges an authorization code for an access token; an AccessTokenException is rethrown as
	 * OssException.
	 */
	public void initAccessToken(String code) {
		try {
			baiduNetDisk.getAccessTokenService().generateAccessToken(code);
		} catch (AccessTokenException e) {
			throw new OssException("获取百度网盘访问令牌失败:[" + e.getMessage() + "]");
		}
	}
}
