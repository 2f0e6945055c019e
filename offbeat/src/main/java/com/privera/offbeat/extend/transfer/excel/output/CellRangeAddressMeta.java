/*
 * Describes a cell range whose bounds are expressions that are resolved against a Context each
 * time an index is asked for. Row bounds are given from 1 and returned from 0. A column bound may
 * resolve to a letter name, which ExcelUtils.column2Int converts, or to a number, which is used as
 * it is.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.utils.ExcelUtils;

import lombok.Data;

/**
 * 单元格区域定义，行从1开始计数
 */
@Data
public class CellRangeAddressMeta {
    private String firstRow;
    private String lastRow;
    private String firstCol;
    private String lastCol;

    public Integer firstRowIndex(Context context) {
        Number value = (Number) context.getValue(firstRow);
        // Subtracts one to turn the 1-based row into a 0-based index, so a value of 3 gives 2. A
        // non-number value fails on the cast, and null fails on intValue.
        return value.intValue() - 1;
    }

    public Integer lastRowIndex(Context context) {
        Number value = (Number) context.getValue(lastRow);
        return value.intValue() - 1;
    }

    public Integer firstColIndex(Context context) {
        Object col = context.getTemplate(firstCol);
        if (col instanceof String) {
            return ExcelUtils.column2Int((String)col);
        }
        if (col instanceof Number) {
            // A numeric column is returned unchanged, with no minus one, unlike the row indexes.
            return ((Number) col).intValue();
        }
        // Any other result, including null, ends in this exception, which names the expression.
        throw new RuntimeException("firstCol:[" + firstCol + "]获取值失败");
    }

    public Integer lastColIndex(Context context) {
        Object col = context.getTemplate(lastCol);
        if (col instanceof String) {
            return ExcelUtils.column2Int((String)col);
        }
        if (col instanceof Number) {
            return ((Number) col).intValue();
        }
        throw new RuntimeException("lastCol:[" + lastCol + "]获取值失败");
    }
}
