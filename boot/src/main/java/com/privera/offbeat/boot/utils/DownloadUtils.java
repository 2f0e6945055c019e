/*
 * Builds a file-download HTTP response: the File overload opens the file and passes its stream and
 * length to the stream overload, which builds the headers and returns a 200 response whose body is
 * the stream, sent as a binary attachment.
 */
package com.privera.offbeat.boot.utils;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * 下载工具类
 */

public class DownloadUtils {

    /**
     * 下载文件
     *
     * @param file     文件
     * @param filename 文件名
     * @return ResponseEntity
     */
    @SneakyThrows
    public static ResponseEntity<InputStreamResource> download(File file, String filename) {
        // The stream opened here goes into the response body, and file.length() is used as the
        // Content-Length.
        return download(Files.newInputStream(file.toPath()), file.length(), filename);
    }

    /**
     * 下载文件
     *
     * @param stream   输入流
     * @param length   流大小
     * @param filename 文件名
     * @return ResponseEntity
     */
    @SneakyThrows
    public static ResponseEntity<InputStreamResource> download(InputStream stream, Long length, String filename) {
        String name = FilenameUtils.getBaseName(filename);
        if (StringUtils.isEmpty(name)) {
            // Covers a null filename or one with no base name, such as ".txt": a random
            // 6-character name of letters and digits is used instead.
            name = RandomStringUtils.random(6, true, true);
        }
        // For "report.pdf" the base name is "report" and the suffix is "pdf", so the header name
        // is "report.pdf", URL-encoded as UTF-8.
        String suffix = FilenameUtils.getExtension(filename);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add(HttpHeaders.CACHE_CONTROL, "no-cache,no-store,must-revalidate");
        httpHeaders.add(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + URLEncoder.encode(name + "." + suffix, StandardCharsets.UTF_8.name()));
        httpHeaders.add(HttpHeaders.PRAGMA, "no-cache");
        httpHeaders.add(HttpHeaders.EXPIRES, "0");
        // The octet-stream content type plus the attachment disposition make browsers save the
        // body rather than render it.
        return ResponseEntity.ok()
                .headers(httpHeaders)
                .contentLength(length)
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(new InputStreamResource(stream));
    }
}
