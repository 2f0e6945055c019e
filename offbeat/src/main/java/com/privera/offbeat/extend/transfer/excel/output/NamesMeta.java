/*
 * Holds a row set name and a start-row expression. getStartRowIndex evaluates that expression in a
 * Context and turns its one-based number into a zero-based index, so the default "1" gives 0.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.core.Context;
import lombok.Data;

@Data
public class NamesMeta {
    private String rowSet;
    private String startRow = "1";

    public Integer getStartRowIndex(Context context) {
        Number value = (Number) context.getValue(startRow);
        return value.intValue() - 1;
    }
}
