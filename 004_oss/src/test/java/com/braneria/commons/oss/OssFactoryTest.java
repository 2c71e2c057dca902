/*
 * Checks the factory and the local-disk strategy through the IOssStrategy interface. The status-0
 * config becomes the default instance, uploads land on disk under the configured prefix whichever
 * overload is used, and names escaping the prefix are refused. The second test shows that
 * refreshing a config reuses the cached strategy object and only swaps its properties. Both tests
 * call the static OssFactory.init, so each sets up the factory anew.
 */
package com.braneria.commons.oss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.braneria.commons.oss.exception.OssException;
import com.braneria.commons.oss.factory.OssFactory;
import com.braneria.commons.oss.properties.OssProperties;
import com.braneria.commons.oss.service.IOssStrategy;
import com.braneria.commons.oss.service.impl.LocalDiskStrategy;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class OssFactoryTest {

    /**
     * Local configs need only id, status and prefix; for local disk the prefix is also the
     * directory the files are written under.
     */
    static OssProperties local(long id, int status, String prefix) {
        OssProperties properties = new OssProperties();
        properties.setOssConfigId(id);
        properties.setConfigKey("local");
        properties.setStatus(status);
        properties.setPrefix(prefix);
        return properties;
    }

    private byte[] read(String path) throws Exception {
        return Files.readAllBytes(Path.of(path));
    }

    @Test
    void localDiskUploadsDeletesAndRefusesOutsidePrefix() throws Exception {
        // Relative, as in the example's config: read against the working directory.
        String prefix = "target/local-oss";
        // The single config has status 0, so it is also the no-argument default below.
        OssFactory.init(List.of(local(101, 0, prefix)));
        IOssStrategy oss = OssFactory.instance();
        assertThat(oss).isInstanceOf(LocalDiskStrategy.class);
        byte[] data = "hello".getBytes(StandardCharsets.UTF_8);

        // A plain upload takes a full path already under the prefix; the returned filename is that
        // path.
        String plain = oss.upload(data, prefix + "/a.txt", "text/plain").getFilename();
        // Generated names come from getPath and still start with the prefix.
        String suffix = oss.uploadSuffix(data, ".txt", "text/plain").getFilename();
        String stream = oss.upload(new ByteArrayInputStream(data), prefix + "/b.txt", "text/plain").getFilename();
        String streamSuffix = oss.uploadSuffix(new ByteArrayInputStream(data), ".txt", "text/plain").getFilename();
        String kept = oss.upload(data, "photo.png", true, "image/png").getFilename();
        // false keeps only the extension, so the name ends in .png but not /photo.png.
        String renamed = oss.upload(data, "photo.png", false, "image/png").getFilename();
        for (String path : List.of(plain, suffix, stream, streamSuffix, kept, renamed)) {
            assertThat(path).startsWith(prefix);
            // Each returned name is read straight from disk, so filename is a real path relative
            // to the working directory.
            assertThat(read(path)).isEqualTo(data);
        }
        assertThat(suffix).endsWith(".txt");
        assertThat(kept).endsWith("/photo.png");
        assertThat(renamed).endsWith(".png").doesNotEndWith("/photo.png");

        oss.delete(plain);
        assertThat(Path.of(plain)).doesNotExist();

        // The dot-dot segment would climb out of the prefix to target/evil.txt; the upload must
        // fail and leave no file there.
        String outside = prefix + "/../evil.txt";
        assertThatThrownBy(() -> oss.upload(data, outside, "text/plain")).isInstanceOf(OssException.class);
        assertThat(Path.of("target/evil.txt")).doesNotExist();
        // 同名开头的相邻目录不在存储目录内
        assertThatThrownBy(() -> oss.upload(data, prefix + "2/a.txt", "text/plain")).isInstanceOf(OssException.class);
        assertThat(Path.of(prefix + "2/a.txt")).doesNotExist();
    }

    @Test
    void initPicksStatusZeroAndRefreshReinitsCachedStrategy() {
        // Status 1 comes first and status 0 second, so the default is picked by status, not list
        // order.
        OssFactory.init(List.of(local(201, 1, "one"), local(202, 0, "two")));
        assertThat(OssFactory.instance().getProperties().getOssConfigId()).isEqualTo(202L);
        IOssStrategy first = OssFactory.instance(201L);
        // Repeated lookups by id return the same cached strategy object.
        assertThat(OssFactory.instance(201L)).isSameAs(first);

        // Refresh with the same id re-initialises the existing object in place, so a caller
        // already holding it sees the new prefix.
        OssFactory.refresh(local(201, 1, "three"));
        assertThat(OssFactory.instance(201L)).isSameAs(first);
        assertThat(first.getProperties().getPrefix()).isEqualTo("three");
    }
}
