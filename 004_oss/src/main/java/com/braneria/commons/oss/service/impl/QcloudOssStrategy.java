package com.braneria.commons.oss.service.impl;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;

/**
 * PLACEHOLDER: to be written on the service's SDK.
 */
public class QcloudOssStrategy extends AbstractOssStrategy {

	@Override
	public void createBucket() {
		throw new UnsupportedOperationException();
	}

	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.QCLOUD;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public UploadResult uploadSuffix(byte[] data, String suffix, String contentType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public UploadResult upload(byte[] data, String name, boolean keepOriginalName, String contentType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(String filename) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getEndpointLink() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDownloadUrl(String filename, String refId) {
		throw new UnsupportedOperationException();
	}
}
