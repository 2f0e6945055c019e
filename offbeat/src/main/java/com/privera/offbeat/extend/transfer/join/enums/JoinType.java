package com.privera.offbeat.extend.transfer.join.enums;

/**
 * 关联类型
 */
public enum JoinType {
    /** 左关联 */
    left,
    /** 右关联 */
    right,
    /** 内连接 */
    inner,
    /**
     * 外连接
     */
    outer
}
