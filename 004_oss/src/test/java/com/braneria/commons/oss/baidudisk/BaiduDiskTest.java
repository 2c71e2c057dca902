package com.braneria.commons.oss.baidudisk;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.http.HttpUtil;

import com.braneria.commons.core.utils.SpringUtils;
import com.braneria.commons.oss.baidudisk.config.BaiduConfig;
import com.braneria.commons.oss.baidudisk.response.ListFileResponse.ListFile;
import com.braneria.commons.oss.baidudisk.service.FileService;
import com.braneria.commons.oss.baidudisk.storage.impl.RedisStorageDao;
import com.braneria.commons.oss.entity.UploadResult;
import com.braneria.commons.oss.factory.OssFactory;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.impl.BaiduDiskStrategy;
import com.braneria.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class BaiduDiskTest {

    @TempDir
    Path dir;

    @Test
    void tokenByCodeThenSlicedUploadLinkListSearchDownloadDelete() throws Exception {
        // The stub writes into the JUnit temp directory, which later also receives the downloaded
        // copy.
        StubServer stub = new StubServer(0, dir.toFile()).start();
        String api = "http://127.0.0.1:" + stub.getPort();
        // Set before the run and cleared in finally so it does not carry over to other tests in
        // the same JVM.
        System.setProperty("baidu.api.url", api);
        try {
            // A minimal Spring context supplies the StringRedisTemplate and the SpringUtils bean
            // lookup that RedisUtils relies on; the test body runs inside it.
            new ApplicationContextRunner()
                    .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, SpringUtils.class))
                    .withPropertyValues("spring.redis.host=127.0.0.1", "spring.redis.port=6379")
                    .run(ctx -> run(api));
        } finally {
            System.clearProperty("baidu.api.url");
            stub.stop();
        }
    }

    private void run(String api) throws Exception {
        OssProperties properties = new OssProperties();
        properties.setOssConfigId(301L);
        properties.setConfigKey("baidudisk");
        properties.setStatus(0);
        // For this store the app key and secret go in the access and secret key fields.
        properties.setAccessKey("app-key");
        properties.setSecretKey("app-secret");
        // Here the prefix is an absolute disk path, and listFileRecursion below searches from it.
        properties.setPrefix("/apps/test");
        OssFactory.init(List.of(properties));
        BaiduDiskStrategy oss = (BaiduDiskStrategy) OssFactory.instance(301L);

        // HttpUtil.get returns the response body, which is passed as the authorization code.
        oss.initAccessToken(HttpUtil.get(api + "/oauth/2.0/authorize?response_type=code&client_id=app-key&redirect_uri=oob"));
        // 4 × 1024 × 1024 + 1000 = 4,195,304 bytes, just past 4 MiB, so it cannot fit in a single
        // 4 MiB block.
        byte[] data = RandomUtil.randomBytes(4 * 1024 * 1024 + 1000);
        UploadResult result = oss.uploadSuffix(data, ".bin", "application/octet-stream");
        String path = result.getFilename();
        // The link needs both the path and refId; refId is the numeric fs_id, as the Long.valueOf
        // checks below show.
        assertThat(HttpUtil.downloadBytes(oss.getDownloadUrl(path, result.getRefId()))).isEqualTo(data);

        // 使用服务以同一 Redis 中的 token 直接调用 FileService
        FileService files = new BaiduNetDisk(new BaiduConfig(), new RedisStorageDao()).getFileService();
        // Parent directory and bare name are split from the path as strings, not looked up on the
        // disk.
        String parent = new File(path).getParent();
        String name = new File(path).getName();
        assertThat(files.listFile(parent)).extracting(ListFile::getPath).containsExactly(path);
        assertThat(files.listFileRecursion("/apps/test")).extracting(ListFile::getPath).contains(path);
        // Search results are matched by fs_id, which must equal the refId returned by the upload.
        assertThat(files.searchFile(parent, name)).extracting(ListFile::getFs_id).containsExactly(Long.valueOf(result.getRefId()));
        assertThat(HttpUtil.downloadBytes(files.getDownloadUrl(path))).isEqualTo(data);
        // Downloads by fs_id into the temp directory, where the file must appear under its own
        // name with identical bytes.
        files.download(Long.valueOf(result.getRefId()), dir.toString());
        assertThat(Files.readAllBytes(dir.resolve(name))).isEqualTo(data);

        oss.delete(path);
        // After delete the directory lists empty, and the strategy returns no link for the old
        // path.
        assertThat(files.listFile(parent)).isEmpty();
        assertThat(oss.getDownloadUrl(path, result.getRefId())).isNull();

        // 非 ASCII 与空格的文件名：预上传、分片与创建是同一路径
        UploadResult named = oss.upload(data, "报告 1.bin", true, "application/octet-stream");
        // The stored path must equal the returned filename exactly and keep the spaced, non-ASCII
        // name.
        assertThat(files.fileInfo(Long.valueOf(named.getRefId())).getPath()).isEqualTo(named.getFilename()).endsWith("/报告 1.bin");
        assertThat(HttpUtil.downloadBytes(oss.getDownloadUrl(named.getFilename(), named.getRefId()))).isEqualTo(data);
    }
}
