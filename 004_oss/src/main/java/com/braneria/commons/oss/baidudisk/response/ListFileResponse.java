package com.braneria.commons.oss.baidudisk.response;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;

/**
 * @Description 查询response
 */
@Data
public class ListFileResponse {

    /**
     * Field names keep the JSON key spelling, underscores included, so each field matches its
     * response key by name.
     */
    private Integer errno;
    private String guid_info;
    private List<ListFile> list;
    private Long request_id;
    private Integer guid;


    /**
     *   fs_id   是   uint64    文件或目录在PCS的临时唯一标识ID
     * 　　path   是   string   文件或目录的绝对路径
     * 　　server_filename   是   string    文件或目录名
     * 　　size   是   uint64    文件大小（字节），默认单位为B。
     * 　　server_mtime   是   uint64    文件在服务器端创建时间
     * 　　server_ctime   是   uint64    文件在服务器端修改时间
     * 　　local_mtime   是   uint64    文件在客户端创建时间
     * 　　local_ctime   是   uint64    文件在客户端修改时间
     * 　　isdir   是   int    是否目录，0 文件、1 目录
     * 　　category   是   int    文件类型，1 视频、2 音频、3 图片、4 文档、5 应用、6 其他、7 种子 下载时，该字段无效
     * 　　md5   否   string    云端哈希（非文件真实md5）,只有是文件类型时，该字段才存在
     * 　　dir_empty   否   int    该目录是否存在子目录，只有请求参数带有web=1且该条目为目录时，该字段才存在， 0为存在， 1为不存在
     * 　　thumbs   否   object    只有请求参数带有web=1且该条目分类为图片时，该字段才存在。包含三个尺寸的缩略图URL。该URL只能下载用户自己上传的图片文件。
     * */
    @Data
    public static class ListFile{
         /**
          * Boxed types leave keys missing from the response as null instead of zero.
          */
         private Long fs_id;
         private String path;
         private String server_filename;
         private Long size;
         private Long server_mtime;
         private Long server_ctime;
         private Long local_mtime;
         private Long local_ctime;
         private Integer isdir;
         private Integer category;
         /**
          * Null for directories and for entries returned without this key.
          */
         private String md5;
         private Integer dir_empty;
         /**
          * Kept as a raw JSONObject.
          */
         private JSONObject thumbs;
    }
}
