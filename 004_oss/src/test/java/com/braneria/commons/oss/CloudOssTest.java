package com.braneria.commons.oss;

import static org.assertj.core.api.Assertions.assertThat;

import com.braneria.commons.oss.factory.OssFactory;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.IOssStrategy;
import com.braneria.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudOssTest {

    @TempDir
    Path dir;

    private final HttpClient http = HttpClient.newHttpClient();

    private HttpResponse<byte[]> get(String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void cloudsCreateBucketUploadServeAndDelete() throws Exception {
        // The stub is given port 0, and the port in use is read back with getPort for every
        // endpoint and expected URL.
        StubServer stub = new StubServer(0, dir.toFile()).start();
        try {
            // Each row is config key, bucket name and region; aliyun and minio use an empty
            // region, which MinioOssStrategy treats as blank and skips.
            String[][] clouds = {{"aliyun", "oss-bucket", ""}, {"qcloud", "cos-1250000000", "ap-guangzhou"},
                    {"minio", "minio-bucket", ""}, {"qiniu", "qiniu-bucket", "z0"}};
            List<OssProperties> configs = new ArrayList<>();
            for (int i = 0; i < clouds.length; i++) {
                OssProperties properties = new OssProperties();
                properties.setOssConfigId(401L + i);
                properties.setConfigKey(clouds[i][0]);
                // Status follows the row index, so only the aliyun row has status 0; strategies
                // below are fetched by config id instead.
                properties.setStatus(i);
                properties.setAccessKey("ak");
                properties.setSecretKey("sk");
                properties.setBucketName(clouds[i][1]);
                properties.setRegion(clouds[i][2]);
                properties.setPrefix("files");
                // An IPv4 host and port with no scheme, which selects the path-style and
                // direct-endpoint branches in the strategies.
                properties.setEndpoint("127.0.0.1:" + stub.getPort());
                properties.setIsHttps("N");
                configs.add(properties);
            }
            OssFactory.init(configs);
            byte[] data = "云存储".getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < clouds.length; i++) {
                IOssStrategy oss = OssFactory.instance(401L + i);
                // The stream overload is used so the path through AbstractOssStrategy's stream
                // reading is covered too.
                String suffix = oss.uploadSuffix(new ByteArrayInputStream(data), ".txt", "text/plain").getFilename();
                // With keepOriginalName true the key ends in /a.txt under a uuid directory.
                String kept = oss.upload(data, "a.txt", true, "text/plain").getFilename();
                assertThat(suffix).startsWith("files/").endsWith(".txt");
                assertThat(kept).startsWith("files/").endsWith("/a.txt");
                for (String name : List.of(suffix, kept)) {
                    String url = oss.getDownloadUrl(name, null);
                    assertThat(url).isEqualTo("http://127.0.0.1:" + stub.getPort() + "/" + clouds[i][1] + "/" + name);
                    // The provider key is attached as the assertion description, so a failure
                    // names which cloud broke.
                    assertThat(get(url).body()).as(clouds[i][0]).isEqualTo(data);
                    oss.delete(name);
                    // After delete the same URL must answer 404.
                    assertThat(get(url).statusCode()).as(clouds[i][0]).isEqualTo(404);
                }
            }
        } finally {
            stub.stop();
        }
    }
}
