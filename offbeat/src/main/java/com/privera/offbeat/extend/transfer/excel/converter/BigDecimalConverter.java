/*
 * Converts a value to BigDecimal, returning a BigDecimal input unchanged and null when the text is
 * not a number.
 */
package com.privera.offbeat.extend.transfer.excel.converter;

import java.math.BigDecimal;

/**
 * BigDecimalConverter类用于将不同类型的输入值转换为BigDecimal类型
 */
public class BigDecimalConverter implements Converter {
    /**
     * 将输入值转换为BigDecimal类型
     *
     * @param value   输入值
     * @param pattern 未使用的参数
     * @return 转换后的BigDecimal值，无法转换时返回null
     */
    @Override
    public BigDecimal converter(Object value, String pattern) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            // Other values go through their trimmed text; for example, " 12.50 " becomes 12.50
            // with scale 2. A null value throws inside the try and so also yields null.
            return new BigDecimal(value.toString().trim());
        } catch (Exception e) {
            return null;
        }
    }
}
