/*
 * Pairs the name used for matching with the file's disk path.
 */
package com.privera.offbeat.extend.transfer.excel;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 待导入的文件: 名称(用于匹配)与磁盘路径
 */
@Data
@AllArgsConstructor
public class FileMeta {
    private String name;
    private String path;
}
