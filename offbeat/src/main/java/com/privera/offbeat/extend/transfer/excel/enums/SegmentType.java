package com.privera.offbeat.extend.transfer.excel.enums;

/**
 * 段类型
 */
public enum SegmentType {
    /**
     * 不循环读取
     */
    once,
    /**
     * 横向循环读取
     */
    row,
    /**
     * 纵向循环读取
     */
    col,
    /**
     * 完全循环
     */
    join,
}
