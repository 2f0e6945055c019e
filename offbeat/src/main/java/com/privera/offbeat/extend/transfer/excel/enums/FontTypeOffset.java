/*
 * Font offset kinds, each holding its code as a short.
 */
package com.privera.offbeat.extend.transfer.excel.enums;

public enum FontTypeOffset {
    /**
     * 字体:不是上标或下标
     */
    SS_NONE(0),
    /**
     * 字体：上标
     */
    SS_SUPER(1),
    /**
     * 字体：下标
     */
    SS_SUB(2);

    private final short value;

    /**
     * The Integer code is narrowed with shortValue.
     */
    private FontTypeOffset(Integer value) {
        this.value = value.shortValue();
    }

    public short value() {
        return value;
    }
}
