/*
 * Resolves a Spring resource location pattern, including wildcards, into matching resources. An
 * I/O failure is logged and returned as an empty array, so callers can iterate without a null
 * check.
 */
package com.privera.offbeat.utils;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 资源工具类
 */
@Slf4j
public class ResourceUtils {

    /**
     * 读取文件
     *
     * @param path 文件夹
     * @return 文件列表
     */
    public static Resource[] getFiles(String path) {
        try {
            return new PathMatchingResourcePatternResolver().getResources(path);
        } catch (IOException e) {
            log.warn("读取文件夹:{}未读取到配置文件", path);
            return new Resource[0];
        }
    }
}
