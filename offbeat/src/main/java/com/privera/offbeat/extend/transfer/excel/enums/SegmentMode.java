package com.privera.offbeat.extend.transfer.excel.enums;

/**
 * 段模式
 */
public enum SegmentMode {
    /**
     * 不做处理
     */
    none,
    /**
     * 标题模式
     */
    title,
    /**
     * 数据模式
     */
    data,
}
