/*
 * Filters the first input row set through each configured expression in turn, keeping only the
 * rows for which the expression evaluates to true. execute feeds each pass's result into the next
 * pass. It stores the final row set under the meta name and hands it to the following transfers.
 * processRow loads every row into the shared context before it evaluates the expression.
 */
package com.privera.offbeat.extend.transfer.filter;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 筛选表达式
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class Filter extends TransferBase implements Transfer {
    private FilterMeta meta;
    /*输出的数据*/
    private RowSet outputRowSet;

    public Filter() {

    }

    public Filter(FilterMeta meta) {
        this.meta = meta;
    }

    @Override
    public FilterMeta getMeta() {
        return meta;
    }

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        RowSet inputRowSet = inputData.values().iterator().next();
        outputRowSet = new RowSet();
        outputRowSet.setRowMeta(inputRowSet.getRowMeta());
        AtomicInteger index = new AtomicInteger(0);
        for (ValueMeta filter : meta.getFilters()) {
            RowSet current = outputRowSet;
            // The first filter reads the input and later ones narrow the previous result, so three
            // filters act as a logical AND.
            if (index.getAndIncrement() == 0) {
                current = inputRowSet;
            }
            outputRowSet = processRow(filter, current);
        }
        // With no filters, the output is an empty row set that carries the input's row meta.
        outputData.put(meta.getName(), outputRowSet);
        return executeNextTrans(outputData);
    }

    private RowSet processRow(ValueMeta filter, RowSet data) throws TransferException {
        RowSet returnData = new RowSet();
        returnData.setRowMeta(data.getRowMeta());
        data.forEach((index, row) -> {
            putRowDataToContext(data, row);
            Boolean result = (Boolean) context.getValue(filter.getExpression());
            if (result) {
                returnData.addRow(row);
            }
        });
        return returnData;
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
    }
}
