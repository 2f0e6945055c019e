/*
 * Turns a cell value into text. Numbers go through DecimalFormat when a pattern is given and are
 * otherwise written in plain notation, dates with a pattern go through DateFormatUtils, and other
 * values or any formatting failure fall back to toString.
 */
package com.privera.offbeat.extend.transfer.excel.converter;

import com.privera.offbeat.utils.DateFormatUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * 字符串转换器类
 * 该类负责将各种数据类型的值转换为字符串类型。
 * 主要用于处理数字和日期类型，并根据传入的格式模式(pattern)进行定制化的字符串转换。
 * 如果转换过程中出现异常，将返回原始值的字符串表示形式。
 */
public class StringConverter implements Converter {

    /**
     * 将给定的值转换为字符串
     * 该方法支持数字和日期类型的转换，并根据提供的格式模式进行转换。
     *
     * @param value   待转换的值
     * @param pattern 数据格式，用于处理数字和日期的字符串表示
     * @return 转换后的字符串
     */
    @Override
    public String converter(Object value, String pattern) {
        // Without a pattern, a Double 1.0E10 comes out as "10000000000". An invalid pattern, or
        // text BigDecimal cannot parse such as "NaN", reaches the catch.
        try {
            // 处理数字类型
            if (value instanceof Number) {
                // 如果是数字且格式有效，使用DecimalFormat进行格式化
                if (StringUtils.hasText(pattern)) {
                    DecimalFormat format = new DecimalFormat(pattern);
                    // The value is widened to double first, so pattern "0.00" turns 3.14159 into
                    // "3.14".
                    return format.format(((Number) value).doubleValue());
                } else {
                    // 如果格式无效，使用BigDecimal保持精度，避免科学计数法
                    return new BigDecimal(value.toString()).toPlainString();
                }
            } else if (value instanceof Date && StringUtils.hasText(pattern)) {
                // 处理日期类型
                return DateFormatUtils.format((Date) value, pattern);
            }
        } catch (Exception e) {
            // 转换出现异常时，尝试返回原始值的字符串表示形式
            return value.toString();
        }
        // 对于其他类型或格式无效的情况，返回原始值的字符串表示形式
        return value.toString();
    }
}
