package com.privera.offbeat.extend.transfer.excel.converter;

import java.math.BigDecimal;

/**
 * 整数转换器类
 * 该类实现Converter接口，专门用于将不同类型的值转换为整数类型
 * 主要用于处理数据转换中的类型不一致问题
 * 在尝试转换时，如果值已经是数字类型，则直接取整数值；如果不是，则尝试将其解析为整数
 * 如果解析失败，则返回null，表示转换未成功
 */
public class IntegerConverter implements Converter {
    /**
     * 将任意类型的值转换为整数类型
     * @param value   待转换的值，可以是任意类型的对象
     * @param pattern 未使用参数，对于整数转换不需要
     * @return 整数类型的值，如果转换失败则返回null
     */
    @Override
    public Integer converter(Object value, String pattern) {
        // 如果原始值已经是数字类型，则直接取整数值返回
        if (value instanceof Number) {
            // The fraction is dropped, not rounded: 3.9 becomes 3 and -3.9 becomes -3. A value
            // outside the int range gives null.
            long whole = ((Number) value).longValue();
            return whole == (int) whole ? (int) whole : null;
        }

        // 尝试将值转换为整数，如果转换失败则返回null
        try {
            // Text such as "12.7" gives 12. Blank text, non-numeric text, text outside the int range
            // and a null value all reach the catch and return null.
            return new BigDecimal(value.toString()).toBigInteger().intValueExact();
        } catch (Exception e) {
            return null;
        }
    }
}
