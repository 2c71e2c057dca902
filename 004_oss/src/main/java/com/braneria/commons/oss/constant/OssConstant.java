/*
 * Shared key strings and ids for the OSS module; BAIDU_DISK_ACCESSTOKEN is built on the sys_oss:
 * prefix and is the cache key RedisStorageDao uses.
 */
package com.braneria.commons.oss.constant;

import java.util.Arrays;
import java.util.List;

public class OssConstant {

    public static final String SYS_OSS_KEY = "sys_oss:";

    public static final String OSS_CONFIG_KEY = "OssConfig";

    public static final String PEREVIEW_LIST_RESOURCE_KEY = "sys.oss.previewListResource";

    public static final String BAIDU_DISK_ACCESSTOKEN = SYS_OSS_KEY + "baidudisk_accesstoken";

    public static final List<Integer> SYSTEM_DATA_IDS = Arrays.asList(1, 2, 3, 4);
}
