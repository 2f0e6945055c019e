/*
 * Names the target types a cell value can be converted to. Each constant hands conversion to
 * ConverterUtils, passing itself along with the value and the pattern.
 */
package com.privera.offbeat.extend.transfer.excel.enums;

import com.privera.offbeat.utils.ConverterUtils;

/**
 * 数据类型枚举
 */
public enum DataType {
    /**
     * 字符串
     */
    String,
    /**
     * 布尔值
     */
    Boolean,
    /**
     * 金额类型
     */
    BigDecimal,
    /**
     * 整数
     */
    Integer,
    /**
     * 长整数
     */
    Long,
    /**
     * 小数
     */
    Double,
    /**
     * 日期时间
     */
    Datetime;

    /**
     * 数据转换
     */
    public Object converter(Object value,String pattern){
        return ConverterUtils.converter(this,value,pattern);
    }
}
