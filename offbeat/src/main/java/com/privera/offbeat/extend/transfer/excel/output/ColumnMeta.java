/*
 * Holds a column width rule: a column spec that may list letters and letter ranges, a width, and a
 * condition.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.utils.ExcelUtils;
import com.privera.offbeat.utils.RangeUtils;
import com.privera.offbeat.view.Range;

import java.util.List;

import lombok.Data;

/**
 * 列宽 &lt;column col="A,C-E" width="" if=""/&gt;, 宽度小于0时隐藏列
 */
@Data
public class ColumnMeta {
    private String colStr;
    private Integer width;
    private String condition;

    public List<Range<Integer>> getColIndex() {
        // Parsing of the list is delegated to RangeUtils.solve, with letters converted by
        // ExcelUtils.column2Int.
        return RangeUtils.solve(colStr, ExcelUtils::column2Int);
    }
}
