/*
 * Converts a raw cell value to a target DataType by looking up a converter in a static registry.
 * The value and an optional pattern are passed straight to that converter. Null input and
 * unregistered types both come back as null.
 */
package com.privera.offbeat.utils;

import com.privera.offbeat.extend.transfer.excel.converter.BigDecimalConverter;
import com.privera.offbeat.extend.transfer.excel.converter.BooleanConverter;
import com.privera.offbeat.extend.transfer.excel.converter.Converter;
import com.privera.offbeat.extend.transfer.excel.converter.DatetimeConverter;
import com.privera.offbeat.extend.transfer.excel.converter.IntegerConverter;
import com.privera.offbeat.extend.transfer.excel.converter.LongConverter;
import com.privera.offbeat.extend.transfer.excel.converter.StringConverter;
import com.privera.offbeat.extend.transfer.excel.enums.DataType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * 转换工具类
 */
@Slf4j
public class ConverterUtils {
    /**
     * Filled once in the static block and never changed afterwards; Double shares the BigDecimal
     * converter class, so Double columns yield whatever BigDecimalConverter produces.
     */
    private static Map<DataType, Converter> converters = new HashMap<>();

    static {
        converters.put(DataType.Boolean, new BooleanConverter());
        converters.put(DataType.String, new StringConverter());
        converters.put(DataType.BigDecimal, new BigDecimalConverter());
        converters.put(DataType.Integer, new IntegerConverter());
        converters.put(DataType.Long, new LongConverter());
        converters.put(DataType.Double, new BigDecimalConverter());
        converters.put(DataType.Datetime, new DatetimeConverter());
    }

    /**
     * 转换
     *
     * @param type    数据类型
     * @param value   待转换值
     * @param pattern 转换方式
     * @return 转换后的值
     */
    public static Object converter(DataType type, Object value, String pattern) {
        // Null values return before the lookup, so converters never receive null.
        if (value == null) {
            return null;
        }
        Converter converter = converters.get(type);
        if (Optional.ofNullable(converter).isPresent()) {
            return converter.converter(value, pattern);
        } else {
            // An unsupported type is only logged at info level and then falls through to null.
            // Callers cannot tell this apart from a null input.
            log.info("不支持类型:{}", type);
        }
        return null;
    }
}
