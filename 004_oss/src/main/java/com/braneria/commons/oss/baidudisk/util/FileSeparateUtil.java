/*
 * Splits file contents into fixed-size pieces and reads leading slices of them. The two separate
 * overloads cut either a file into numbered part files on disk or a byte array into in-memory
 * chunks, with the size given in megabytes. sliceFile and sliceByte instead return only the first
 * n kilobytes. Each method catches its own exceptions, prints the stack trace and returns null
 * rather than throwing.
 */
package com.braneria.commons.oss.baidudisk.util;

import cn.hutool.core.io.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSeparateUtil {

    private static final Logger log = LoggerFactory.getLogger(FileSeparateUtil.class);

    /**
     * 文件分割工具方法
     *
     * @param filePath 被分割的文件
     * @param unit MB，每个分割的文件大小
     * @return
     */
    public static List<String> separate(String filePath, Integer unit) {
        List<String> splitFiles = new ArrayList<String>();// 分割文件目录
        InputStream bis = null; // 转换流
        OutputStream bos = null; // 输出流
        try {
            File file = new File(filePath); // 目标文件
            // Size in bytes: unit 4 gives 4 * 1024 * 1024 = 4194304. The product is computed in
            // int before it is widened to long.
            long splitSize = unit * 1024 * 1024;
            // A file shorter than one piece is not copied; the result is a one-element list
            // holding the original path. A file of exactly splitSize bytes still goes through the
            // split loop.
            if (file.length() < splitSize) {
                log.info("文件小于单个分片大小，无需分片{}", file.length());
                return Arrays.asList(filePath);
            }
            bis = new BufferedInputStream(new FileInputStream(file));
            long writeByte = 0;
            int len = 0;
            byte[] bt = new byte[1024];
            String partFileName = "";
            while (-1 != (len = bis.read(bt))) {
                // 开始重新生成小文件
                if (writeByte % splitSize == 0) {
                    if (bos != null) {
                        bos.flush();// 清空缓存
                        bos.close();// 关闭流
                        splitFiles.add(partFileName);
                    }
                    // Parts are numbered from 1: a 10 MB file with unit 4 yields filePath.1.part,
                    // .2.part and .3.part, opened at byte offsets 0, 4194304 and 8388608.
                    partFileName = filePath + "." + (writeByte / splitSize + 1) + ".part";
                    bos = new BufferedOutputStream(new FileOutputStream(partFileName));
                }
                writeByte += len;
                bos.write(bt, 0, len);
            }
            bos.flush();// 清空缓存
            bos.close();// 关闭流
            bis.close();// 关闭流
            // The last part is not closed inside the loop, so it is recorded here.
            splitFiles.add(partFileName);
            log.info("文件分片成功！");
            return splitFiles;
        } catch (Exception e) {
            log.info("文件分片失败！");
            e.printStackTrace();
        } finally {
            // 出错时也关闭流
            IoUtil.close(bos);
            IoUtil.close(bis);
        }
        return null;
    }

    /**
     * 文件分割工具方法
     *
     * @param bytes 被分割的数组
     * @param unit MB，每个分割的文件大小
     * @return
     */
    public static List<byte[]> separate(byte[] bytes, Integer unit) {
        List<byte[]> splitFiles = new ArrayList<byte[]>();// 分割文件目录
        try {
            Integer splitSize = unit * 1024 * 1024;
            if (bytes.length < splitSize) {
                // The list wraps the caller's own array.
                return Arrays.asList(bytes);
            }
            // Full pieces keep the whole splitSize buffer; 10 MB with unit 4 gives two
            // 4194304-byte arrays plus a 2097152-byte tail.
            byte[] cur = new byte[splitSize];
            int curIdx = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (curIdx == splitSize) {
                    splitFiles.add(cur);
                    cur = new byte[splitSize];
                    curIdx = 0;
                }
                cur[curIdx] = bytes[i];
                curIdx++;
            }
            // 最后一片只保留实际写入的字节
            if(curIdx > 0){
                splitFiles.add(Arrays.copyOf(cur, curIdx));
            }
            return splitFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据单个分片值获取分片字节数组
     *
     * @param filePath
     * @param n
     * @return
     */
    public static byte[] sliceFile(String filePath, Integer n) {
        InputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
            // Unlike separate, n counts kilobytes, and only the start of the file is read: n = 64
            // asks for the first 65536 bytes, or the whole file if it is shorter.
            int splitSize = n * 1024;
            if (new File(filePath).length() < splitSize) {
                splitSize = (int) new File(filePath).length();
            }
            byte[] bt = new byte[splitSize];
            bis.read(bt);
            bis.close();// 关闭流
            return bt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.close(bis);
        }
    }

    /**
     * 根据单个分片值获取分片字节数组
     *
     * @param bytes 字节数字
     * @param n
     * @return
     */
    public static byte[] sliceByte(byte[] bytes, Integer n) {
        InputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            // Same sizing as sliceFile: the result holds the first min(n * 1024, bytes.length)
            // bytes in a new array.
            int splitSize = n * 1024;
            if (bytes.length < splitSize) {
                splitSize = bytes.length;
            }
            byte[] bt = new byte[splitSize];
            bis.read(bt);
            bis.close();// 关闭流
            return bt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
