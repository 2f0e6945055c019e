package com.privera.offbeat.boot.params;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 导出参数: 转换的 namespace 与 name, 下载文件名, 以及转换参数
 */
@Data
public class OffbeatParams {
    private String namespace;
    private String name;
    private String filename;
    private Map<Object, Object> params = new HashMap<>();
}
