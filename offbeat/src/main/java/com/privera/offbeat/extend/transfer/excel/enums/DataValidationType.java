package com.privera.offbeat.extend.transfer.excel.enums;

/**
 * 数据校验类型
 */
public enum DataValidationType {
    /**
     * 单元格区域
     * 示例:"$A$1:$A$10"
     */
    range,
    /**
     * 动态生成下拉选项内容的公式
     * 示例:"=INDIRECT($A$1)"
     */
    formula,
    /**
     * 一连串字符的列表,多个之间使用","分割
     * 示例:"male,female,prohibit"
     */
    name
}
