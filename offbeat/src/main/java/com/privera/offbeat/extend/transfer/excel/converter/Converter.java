package com.privera.offbeat.extend.transfer.excel.converter;

/**
 * 转换器
 */
public interface Converter {
    /**
     * 单元格字段转换
     *
     * @param value   单元格值
     * @param pattern 数据格式
     * @param <T>     数据类型
     * @return 转换后的值
     */
    <T> T converter(Object value, String pattern);
}
