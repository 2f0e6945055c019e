/*
 * Creates and extracts ZIP archives with Apache Commons Compress. The File-target zip opens a
 * buffered output stream and delegates to the stream zip, which writes one entry per map key,
 * named by the key and filled from the mapped file. unzip reads entries in order from a stream,
 * decoding names as GBK. It places each entry under the target directory, skipping entries it
 * cannot read or that resolve outside that directory, and creates folders as needed. I/O failures
 * are logged and rethrown as RuntimeException.
 */
package com.privera.offbeat.boot.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 压缩工具类
 */

public class ZipUtils {
    private static final Logger log = LoggerFactory.getLogger(ZipUtils.class);

    public static final String ZIP_SUFFIX = ".zip";

    public static boolean isZip(String filename) {
        // The check ignores case, so "A.ZIP" returns true, and a null or blank name returns false.
        if (StringUtils.hasText(filename)) return filename.toLowerCase().endsWith(ZIP_SUFFIX);
        return false;
    }

    /**
     * 构造压缩对象
     *
     * @param files        文件
     * @param outputStream 输出流
     */
    public static void zip(Map<String, File> files, OutputStream outputStream) {
        // Closing the archive stream at the end of try-with-resources finishes the archive and
        // also closes the caller's outputStream.
        try (ArchiveOutputStream archiveOutputStream = new ZipArchiveOutputStream(outputStream)) {
            files.forEach((String name, File file) -> {
                // The map key becomes the path inside the archive, so a key such as "dir/a.txt"
                // produces a nested entry.
                ArchiveEntry archiveEntry = new ZipArchiveEntry(file, name);
                try {
                    // Each entry must be put before its data is copied and closed before the next
                    // entry is put.
                    archiveOutputStream.putArchiveEntry(archiveEntry);
                    try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                        IOUtils.copy(inputStream, archiveOutputStream);
                    }
                    archiveOutputStream.closeArchiveEntry();
                } catch (IOException e) {
                    log.error("压缩错误", e);
                    // The lambda cannot throw IOException, so it is wrapped; this stops forEach,
                    // and the outer catch, which only handles IOException, lets it pass.
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException ex) {
            // Reached when creating or closing the archive stream fails.
            log.error("压缩错误", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * 构造压缩对象
     *
     * @param files  文件
     * @param target 目标文件
     */
    public static void zip(Map<String, File> files, File target) {
        try (OutputStream outputStream = Files.newOutputStream(target.toPath());
             OutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);) {
            zip(files, bufferedOutputStream);
        } catch (Exception e) {
            log.error("压缩失败", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 解压缩文件
     *
     * @param inputStream 压缩流
     * @param target      目标地址
     */
    public static void unzip(InputStream inputStream, File target) {
        try (
                InputStream bufferedInputStream = new BufferedInputStream(inputStream);
                final ZipArchiveInputStream zipArchiveInputStream = new ZipArchiveInputStream(bufferedInputStream, "GBK")
        ) {
            ArchiveEntry archiveEntry;
            // getNextEntry returns null after the last entry, which ends the loop.
            while (Objects.nonNull(archiveEntry = zipArchiveInputStream.getNextEntry())) {
                // Entries whose data cannot be read, such as those with an unsupported method or
                // encryption, are skipped without an error.
                if (!zipArchiveInputStream.canReadEntryData(archiveEntry)) {
                    continue;
                }
                // Target "/data/out" and entry "docs/a.txt" give "/data/out/docs/a.txt".
                String name = filename(target.getAbsolutePath(), archiveEntry.getName());
                File f = new File(name);
                // 跳过路径越出目标目录的条目
                if (!f.toPath().normalize().startsWith(target.getAbsoluteFile().toPath().normalize())) {
                    // Entry "../x" gives "/data/out/../x", which normalizes to "/data/x" and so is
                    // skipped.
                    continue;
                }
                // The result of mkdirs is not checked for directory entries, unlike the parent
                // creation for files below.
                if (archiveEntry.isDirectory()) {
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                } else {
                    // Parent folders are created here because a file entry can come before its
                    // directory entry or have no directory entry at all.
                    File parent = f.getParentFile();
                    if (!parent.isDirectory()) {
                        if (!parent.mkdirs()) {
                            throw new IOException("创建文件夹失败" + parent);
                        }
                    }
                    // Existing files are overwritten, and the copy stops at the end of the current
                    // entry's data.
                    try (OutputStream o = Files.newOutputStream(f.toPath())) {
                        IOUtils.copy(zipArchiveInputStream, o);
                    }
                }
            }
        } catch (IOException e) {
            log.error("解压失败", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 构造文件名
     *
     * @param destDir 目标地址
     * @param name    文件名字
     * @return String
     */
    private static String filename(String destDir, String name) {
        // Plain concatenation without normalization, which is why the caller normalizes before the
        // containment check.
        return destDir + File.separator + name;
    }
}
