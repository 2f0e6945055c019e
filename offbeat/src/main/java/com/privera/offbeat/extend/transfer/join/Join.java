/*
 * Joins the two input row sets of a transfer step and hands the result to the next steps. execute
 * requires exactly two inputs and registers them in the shared context under their names. It then
 * dispatches on the join type. Left, right and inner joins run a nested loop that evaluates a
 * boolean expression for every pair of rows. Outer groups both sides by a key field and emits one
 * row per distinct key. The result fills the output row set created in init, is stored under the
 * meta name and is passed to executeNextTrans.
 */
package com.privera.offbeat.extend.transfer.join;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.Meta;
import com.privera.offbeat.core.RowMeta;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class Join extends TransferBase implements Transfer {
    /**
     * Context variable names under which the current row positions are published, so join
     * expressions such as the one built by JoinMeta.getCondition4Field can read #leftIndex and
     * #rightIndex.
     */
    public static final  String    LEFT_INDEX  = "leftIndex";
    public static final  String    RIGHT_INDEX = "rightIndex";
    private              JoinMeta  meta;
    private              RowSet    outputRowSet;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        // Counts the map values, so exactly two named row sets must be present, and getInput()[0]
        // and getInput()[1] below must name them.
        if (inputData.values().size() != 2) {
            throw new TransferException("Join的数据集长度必须为2");
        }
        // Puts each input row set in the context under its name, so condition expressions can
        // reference it as #name.
        context.putAll(inputData);
        switch (meta.getJoinType()) {
            case left -> {
                return joinByLeftOrRightOrInner(inputData.get(meta.getInput()[0]), inputData.get(meta.getInput()[1]), false, LEFT_INDEX, RIGHT_INDEX);
            }
            case right -> {
                // A right join swaps the arguments so the right set drives the output rows. The
                // index names stay with their inputs, so leftIndex still indexes getInput()[0].
                return joinByLeftOrRightOrInner(inputData.get(meta.getInput()[1]), inputData.get(meta.getInput()[0]), false, RIGHT_INDEX, LEFT_INDEX);
            }
            case inner -> {
                return joinByLeftOrRightOrInner(inputData.get(meta.getInput()[0]), inputData.get(meta.getInput()[1]), true, LEFT_INDEX, RIGHT_INDEX);
            }
            default -> {
                return joinByOuter();
            }
        }

    }

    /**
     * outer关联
     */
    private Map<String, RowSet> joinByOuter() {
        // Both key fields must be non-blank; otherwise control falls through to the exception
        // below.
        if (StringUtils.hasText(meta.getLeftField()) && StringUtils.hasText(meta.getRightField())) {
            RowSet                  leftRowSet       = inputData.get(meta.getInput()[0]);
            RowSet                  rightRowSet      = inputData.get(meta.getInput()[1]);
            // Output columns are the left columns followed by the right columns that
            // putAllIgnoreSame adds.
            outputRowSet.getRowMeta().putAll(leftRowSet.getRowMeta());
            outputRowSet.getRowMeta().putAllIgnoreSame(rightRowSet.getRowMeta());
            Set<Object>             keys             = getKeys(leftRowSet, meta.getLeftField());
            Set<Object>             rightKeys        = getKeys(rightRowSet, meta.getRightField());
            Map<Object, RowSet>     leftRowMap       = leftRowSet.groupBy(meta.getLeftField());
            Map<Object, RowSet>     rightRowMap      = rightRowSet.groupBy(meta.getRightField());
            // Keys run in first-seen order, left keys first and then right-only keys, with no
            // duplicates. For left keys 1,2,2 and right keys 2,3 the loop visits 1,2,3 and emits
            // three rows. A key missing on one side gives a null group for that side.
            keys.addAll(rightKeys);
            // Output row position, starting at 0, so the output row set must hold no rows before
            // the loop for positions to match the appended rows.
            AtomicInteger           index = new AtomicInteger();
            for (Object key : keys) {
                RowSet leftKeyRowSet  = leftRowMap.get(key);
                RowSet rightKeyRowSet = rightRowMap.get(key);
                addToOutputRowSet(outputRowSet, leftKeyRowSet, rightKeyRowSet, leftRowSet.getRowMeta(), rightRowSet.getRowMeta(), index.getAndIncrement());
            }
            outputData.put(meta.getName(), outputRowSet);
            return executeNextTrans(outputData);
        }
        throw new TransferException("join的outer方式,左关联字段与右关联字段不能为空");
    }

    /**
     * Appends one row built from the first row of each key group. Left values are written first. A
     * right column is filled only where the output value is still null, so a name shared by both
     * sides keeps the left value unless that value is null.
     */
    private void addToOutputRowSet(RowSet outputRowSet, RowSet leftRowSet, RowSet rightRowSet, RowMeta leftRowMeta, RowMeta rightRowMeta, int index) {
        outputRowSet.addEmptyRow();
        for (ValueMeta left : leftRowMeta.getValueMeta()) {
            Object value = getFirstValue(leftRowSet, left.getName());
            outputRowSet.setValue(index, left.getName(), value);
        }
        for (ValueMeta right : rightRowMeta.getValueMeta()) {
            Object value = outputRowSet.getValue(index, right.getName());
            if (value == null) {
                value = getFirstValue(rightRowSet, right.getName());
                outputRowSet.setValue(index, right.getName(), value);
            }
        }
    }

    /**
     * Returns null when the key has no group on this side or the group is empty, which leaves
     * those output cells null.
     */
    private Object getFirstValue(RowSet rowSet, String name) {
        if (rowSet == null) {
            return null;
        }
        if (rowSet.getRowData().size() < 1) {
            return null;
        }
        return rowSet.getValue(0, name);
    }

    /**
     * Reads the key column by position for every row and keeps the distinct values in encounter
     * order.
     */
    private Set<Object> getKeys(RowSet rowSet, String field) {
        int index = rowSet.getColIndexByName(field);
        Set<Object> keys = new LinkedHashSet<>();
        rowSet.forEach((rowIndex, row) -> {
            keys.add(row.get(index));
        });
        return keys;
    }

    /**
     * left、right或者inner关联
     */
    private Map<String, RowSet> joinByLeftOrRightOrInner(RowSet leftRowSet, RowSet rightRowSet, boolean inner, String leftIndexName, String rightIndexName) {
        // Works on a copy, so added columns and merged values do not alter the input row set.
        RowSet target = leftRowSet.copy();
        //组装元数据
        this.outputRowSet.getRowMeta().putAll(leftRowSet.getRowMeta());
        this.outputRowSet.getRowMeta().putAllIgnoreSame(rightRowSet.getRowMeta());
        //添加新字段
        for (ValueMeta valueMeta : rightRowSet.getRowMeta().getValueMeta()) {
            target.addRowMeta(valueMeta.getName());
        }
        //获取RightRowMeta
        List<ValueMeta> rightValueMetaList = this.outputRowSet.getRowMeta().getValueMeta().subList(leftRowSet.getRowMeta().getValueMeta().size(), this.outputRowSet.getRowMeta().getValueMeta().size());
        target.forEach((leftIndex, row) -> {
            // Publishes the current positions before the condition is evaluated, because it reads
            // them through the index variables.
            context.put(leftIndexName, leftIndex);
            rightRowSet.forEach((rightIndex, rightRowData) -> {
                context.put(rightIndexName, rightIndex);
                String condition = meta.getCondition();
                // When both key fields are set, the generated equality expression replaces the
                // free-form condition.
                if (meta.getLeftField() != null && meta.getRightField() != null) {
                    condition = meta.getCondition4Field();
                }
                // On a match, the right row's values overwrite the new columns of the copied row.
                // With several matches, each later right row replaces the earlier values.
                if (context.getValue(condition)) {
                    for (ValueMeta valueMeta : rightValueMetaList) {
                        int colIndex = rightRowSet.getColIndexByName(valueMeta.getName());
                        if (colIndex != -1) {
                            target.setValue(leftIndex, valueMeta.getName(), rightRowData.get(colIndex));
                        }
                    }
                    if (inner) {
                        // An inner join emits one row per match, so a left row with no match is
                        // dropped. Each match gets its own copy of the row.
                        outputRowSet.addRow(new ArrayList<>(target.getRow(leftIndex)));
                    }
                }
            });
            // Left and right joins emit each driving row once, after all right rows have been
            // scanned. With several matches it carries the last match's values; with none, the
            // right columns stay as they were in the copy.
            if (!inner) {
                outputRowSet.addRow(target.getRow(leftIndex));
            }
        });
        outputData.put(meta.getName(), outputRowSet);
        return executeNextTrans(outputData);
    }

    /**
     * Binds the step to the root context and its meta, and starts the empty output row set that
     * the join methods fill.
     */
    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
        outputRowSet = new RowSet();
    }

    @Override
    public Meta getMeta() {
        return meta;
    }

}
