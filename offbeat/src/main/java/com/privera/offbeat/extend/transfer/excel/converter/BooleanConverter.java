/*
 * Converts a Boolean, a number or text to a Boolean.
 */
package com.privera.offbeat.extend.transfer.excel.converter;

/**
 * BooleanConverter类用于将不同类型的输入值转换为Boolean类型
 */
public class BooleanConverter implements Converter {
    /**
     * 将输入值转换为Boolean类型：数字非0为true，文本"true"(忽略大小写)为true
     *
     * @param value   输入值
     * @param pattern 未使用的参数
     * @return 转换后的Boolean值
     */
    @Override
    public Boolean converter(Object value, String pattern) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Example: 0.0 gives false and 0.5 gives true, since the comparison uses the double
            // value.
            return ((Number) value).doubleValue() != 0;
        }
        // Boolean.valueOf gives false for any text except "true" in any case, so the text "yes" or
        // "1" is false. A null value throws here.
        return Boolean.valueOf(value.toString().trim());
    }
}
