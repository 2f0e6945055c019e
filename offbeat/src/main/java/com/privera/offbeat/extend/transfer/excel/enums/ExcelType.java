package com.privera.offbeat.extend.transfer.excel.enums;

/**
 * Excel版本
 */
public enum ExcelType {
    /**
     * 03版
     */
    xls,
    /**
     * 07版
     */
    xlsx
}
