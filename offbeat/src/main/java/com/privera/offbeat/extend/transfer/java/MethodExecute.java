/*
 * Runs a list of expressions against the shared context, either per row or once, depending on the
 * meta's execute type, then passes the collected outputs to the next transfers. Per-row mode adds
 * a named column to the first input row set, or overwrites an existing one. Once mode stores a
 * returned RowSet under its own name or the transfer's name, and wraps any other named result as a
 * single-row set.
 */
package com.privera.offbeat.extend.transfer.java;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.java.enums.MethodExecuteType;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行方法
 */
public class MethodExecute extends TransferBase implements Transfer {
    private MethodExecuteMeta meta;

    private RowSet inputRowSet;

    public MethodExecute(){

    }

    @Override
    public MethodExecuteMeta getMeta() {
        return meta;
    }

    public void setMeta(MethodExecuteMeta meta) {
        this.meta = meta;
    }

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        // Only the first input row set is kept for per-row work.
        if (inputData != null && !inputData.isEmpty()) {
            inputRowSet = inputData.values().iterator().next();
        }
        for (ValueMeta method : meta.getMethods()) {
            // The type comes from meta, so all expressions in one call run in the same mode.
            if (MethodExecuteType.byRow.equals(meta.getMethodExecuteType())) {
                processRow(method);
            } else {
                processOnce(method);
            }

        }
        return executeNextTrans(outputData);
    }

    private void processOnce(ValueMeta method) throws TransferException {
        if (inputData != null && !inputData.isEmpty()) {
            // Each input row set is exposed to the expression under its map key.
            context.putAll(inputData);
        }
        Object result = context.getValue(method.getExpression());
        if (result != null && result instanceof RowSet) {
            // An unnamed expression, or one named like the transfer, becomes the main output and
            // replaces inputRowSet; any other name adds a separate output.
            if (method.getName() == null || (method.getName() != null && method.getName().equals(meta.getName()))) {
                ((RowSet) result).setName(meta.getName());
                inputRowSet = (RowSet) result;
                outputData.put(meta.getName(), (RowSet) result);
            } else {
                ((RowSet) result).setName(method.getName());
                outputData.put(method.getName(), (RowSet) result);
            }
        } else {
            // A named non-RowSet result is stored under the transfer's name, so each later such
            // result replaces the earlier one.
            if (method.getName() != null) {
                outputData.put(meta.getName(), RowSet.createSingleRowSet(method.getName(), result));
            }
        }
    }

    private void processRow(ValueMeta method) throws TransferException {
        /*是否是新字段*/
        AtomicBoolean newField = new AtomicBoolean(Boolean.TRUE);
        // A name missing from the row meta adds a column whose values are appended; an existing
        // name means values are overwritten in place, and an unnamed expression writes nothing.
        if (method.getName() != null) {
            if (inputRowSet.getColIndexByName(method.getName()) < 0) {
                inputRowSet.getRowMeta().addValueMeta(new ValueMeta(method.getName()));
            } else {
                newField.set(false);
            }
        }
        inputRowSet.forEach((rowIndex, rowData) -> {
            putRowDataToContext(inputRowSet, rowIndex);
            Object result = null;
            result = context.getValue(method.getExpression());
            if (method.getName() != null) {
                if (newField.get()) {
                    // Appending lines up because the new column was added last to the row meta.
                    rowData.add(result);
                } else {
                    inputRowSet.setValue(rowIndex, method.getName(), result);
                }
            }
        });
        // This is put after every expression under the same key, so the final entry holds all
        // added columns.
        outputData.put(meta.getName(), inputRowSet);
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
