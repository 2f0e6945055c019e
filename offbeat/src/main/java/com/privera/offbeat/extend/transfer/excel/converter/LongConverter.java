/*
 * Turns a cell value into a Long, dropping any fraction, and gives null when its text cannot be
 * read as a number.
 */
package com.privera.offbeat.extend.transfer.excel.converter;

import java.math.BigDecimal;

/**
 * LongConverter类用于将不同类型的输入值转换为Long类型
 */
public class LongConverter implements Converter {
    /**
     * 将输入值转换为Long类型
     *
     * @param value   输入值，可以是任何类型的对象
     * @param pattern 未使用的参数，对于此转换器不需要
     * @return 转换后的Long值，如果输入值为null或无法转换，则返回null
     */
    @Override
    public Long converter(Object value, String pattern) {
        // 如果原始值已经是Long类型或者包含数字类型，则直接进行类型转换后返回
        if (value instanceof Number) {
            // The fraction is dropped, not rounded: 3.9 becomes 3.
            return ((Number) value).longValue();
        }
        // 尝试将值转换为Long类型，利用BigDecimal的longValue()方法可以处理浮点数到整数的转换
        try {
            // Text such as "12.7" gives 12. A null value or non-numeric text throws inside the try
            // and yields null.
            return new BigDecimal(value.toString()).longValue();
        } catch (Exception e) {
            // 如果转换失败，返回null
            return null;
        }
    }
}
