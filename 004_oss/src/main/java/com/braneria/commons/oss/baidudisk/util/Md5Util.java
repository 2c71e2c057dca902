/*
 * Computes MD5 digests for a whole file or a byte array through hutool's DigestUtil; both
 * overloads return the same hex form.
 */
package com.braneria.commons.oss.baidudisk.util;

import cn.hutool.crypto.digest.DigestUtil;

import java.io.File;

public class Md5Util {

    /** 文件md5（小写十六进制） */
    public static String getMD5(File file) {
        return DigestUtil.md5Hex(file);
    }

    /** 字节md5（小写十六进制） */
    public static String getMD5(byte[] bytes) {
        return DigestUtil.md5Hex(bytes);
    }
}
