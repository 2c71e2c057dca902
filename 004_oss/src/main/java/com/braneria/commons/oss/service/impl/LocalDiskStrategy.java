/*
 * Writes and deletes files on the local file system, using the given filename directly as a path,
 * relative to the working directory or absolute. Before a write or delete, checkPath requires the
 * resolved path to lie inside the configured prefix directory, unless no prefix is set. Suffix and
 * keep-name uploads build a path under the prefix with getPath and delegate to the byte-array
 * upload. Results carry only the filename, and getDownloadUrl returns null.
 */
package com.braneria.commons.oss.service.impl;

import cn.hutool.core.io.FileUtil;

import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.enumd.OssEnumd;
import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.abstractd.AbstractOssStrategy;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地磁盘
 *
 */
public class LocalDiskStrategy extends AbstractOssStrategy {
	private static final Logger log = LoggerFactory.getLogger(LocalDiskStrategy.class);

	@Override
	public void init(OssProperties properties) {
		super.init(properties);
		// No client is needed, so storing the properties is the whole setup.
		isInit = true;
	}

	@Override
	public void createBucket() {

	}
	
	@Override
	public String getEndpointLink() {
		return null;
	}
	
	@Override
	public OssEnumd getServiceType() {
		return OssEnumd.LOCAL_DISK;
	}

	@Override
	public UploadResult upload(byte[] data, String filename, String contentType) {
		checkPath(filename);
		// Hutool writes in non-append mode, so a file already at that path is replaced.
		FileUtil.writeBytes(data, new File(filename));
		return UploadResult.builder()
				.filename(filename)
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
		checkPath(filename);
		try {
			// Hutool's del removes a directory together with its contents, and a path that does
			// not exist is not treated as an error.
			FileUtil.del(new File(filename));
		} catch (Exception e) {
			throw new OssException("删除文件失败，请检查配置信息:[" + e.getMessage() + "]");
		}
	}

	@Override
	public String getDownloadUrl(String filename,String refId) {
		return null;
	}

	/**
	 * Both paths are made absolute and normalized, then compared by whole path elements, e.g. prefix
	 * "data" and filename "data/../x" or "data2/x" resolve to <cwd>/data and <cwd>/x or <cwd>/data2/x,
	 * so both are rejected.
	 */
	private void checkPath(String filename) {
		String prefix = properties.getPrefix();
		// With no prefix configured, there is no containment rule and any path is accepted.
		if (prefix == null || prefix.isEmpty()) {
			return;
		}
		Path base = Paths.get(prefix).toAbsolutePath().normalize();
		Path target = Paths.get(filename).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, and a target equal to the prefix directory
		// itself also passes.
		if (!target.startsWith(base)) {
			throw new OssException("文件路径不在存储目录内:[" + filename + "]");
		}
	}
}
