/*
 * Font underline styles, each holding the byte code given with its constant, which value() returns
 * unchanged.
 */
package com.privera.offbeat.extend.transfer.excel.enums;

/**
 * 字体下划线
 */
public enum FontUnderline {
    /**
     * 字体没有下划线
     */
    U_NONE((byte) 0),
    /**
     * 单下划线
     */
    U_SINGLE((byte) 1),
    /**
     * 双下划线
     */
    U_DOUBLE((byte) 2),
    /**
     * 字体会计单下划线。
     * 按照会计学下划线的约定，没有下降，跨越单个单元格宽度的线
     */
    U_SINGLE_ACCOUNTING((byte) 33),
    /**
     *  双会计下划线字体
     *  按照会计学下划线的约定，没有下降，跨越单个单元格宽度的两条线
     */
    U_DOUBLE_ACCOUNTING((byte) 34);

    /**
     * Set once in the constructor, so a constant's code never changes.
     */
    private final byte value;

    FontUnderline(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }
}
