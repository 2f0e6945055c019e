/*
 * Checks every row of the first input row set against an ordered list of boolean rules. Each
 * failure message is collected into a one-column row set. If any message was collected, the step
 * throws with that set. Otherwise the input passes unchanged to the next transfers, keyed by the
 * step's name.
 */
package com.privera.offbeat.extend.transfer.validator;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.validator.exception.ValidateFailedException;
import com.privera.offbeat.utils.RowSetUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * 校验器
 */
@Data
public class Validator extends TransferBase implements Transfer {

    public static final String MESSAGE = "offbeat_message";
    private ValidatorsMeta meta;

    private RowSet inputRowSet;

    private RowSet outputRowSet;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // The base checks run before any input is read.
        super.validate();
        //取第一个输入数据集
        this.inputRowSet = this.inputData.values().iterator().next();
        this.outputRowSet = new RowSet();
        // The output set takes the input's columns but starts with no rows.
        this.outputRowSet.setRowMeta(this.inputRowSet.getRowMeta());
        //创建校验结果集
        RowSet rowSet = RowSetUtils.createRowSet(MESSAGE);
        rowSet.setName(this.meta.getName());
        //如果所有校验规则都通过，才往下传递数据

        boolean isContinue = true;
        for (ValidatorMeta validator : this.meta.getValidatorMetas()) {
            // The output set is used only when it already holds rows; otherwise the rules read the
            // input.
            if (outputRowSet.size() > 0) {
                //如果输出数据集大于0，则使用输出数据集
                isContinue = validateRow(validator, outputRowSet, rowSet);
            } else {
                isContinue = validateRow(validator, inputRowSet, rowSet);
            }
            // A failed rule marked stop-if-failed skips all later rules. The rows it has already
            // checked keep their messages.
            if (!isContinue) {
                break;
            }
        }
        if (rowSet.size() > 0) {
            // Any message at all makes the step fail, whether or not a rule was marked
            // stop-if-failed.
            throw new ValidateFailedException(rowSet);
        }
        // On success the original input rows are forwarded.
        this.outputData.put(meta.getName(), inputRowSet);
        return executeNextTrans(this.outputData);
    }

    /**
     * 校验一行数据
     *
     * @param validator bool表达式
     * @param data      数据集
     * @param rowSet    校验失败的数据集
     * @return 整个数据集是否继续执行下面的校验规则
     */
    private boolean validateRow(ValidatorMeta validator, RowSet data, RowSet rowSet) {
        // The whole set is put in the context under its own name, so expressions can refer to the
        // set as well as to the current row.
        this.context.put(data.getName(), data);
        // An AtomicBoolean is used because the lambda cannot assign a local variable.
        AtomicBoolean result = new AtomicBoolean(Boolean.TRUE);
        data.forEach((index, rowData) -> {
            // This row's values replace the previous row's values in the context before the
            // expressions are evaluated.
            this.putRowDataToContext(data, rowData);
            //如果有条件，条件表达式必须为true，才执行
            if (!StringUtils.hasText(validator.getCondition()) || context.<Boolean>getValue(validator.getCondition())) {
                Boolean value = context.getValue(validator.getExpression());
                // The message is itself evaluated as an expression in the failing row's context.
                if (!value) {
                    String msg = context.getValue(validator.getMessage());
                    int size = rowSet.size();
                    //去除重复信息
                    //如果开启去除重复选项则比较当前的最后一行和本次要插入的数据否一样，不需要就直接插入
                    if (!meta.getRemoveDuplicateMessage() || size <= 0 || !rowSet.getValue(size - 1, MESSAGE).equals(msg)) {
                        rowSet.setValue(rowSet.addEmptyRow(), MESSAGE, msg);
                    }
                    if (validator.getStopIfFailed()) {
                        // Later rows of this rule are still checked; the flag only stops the rules
                        // that follow.
                        result.set(false);
                    }
                }
            }
        });
        return result.get();
    }

    @Override
    public void init(Context root) throws TransferException {
        // The meta must already be set, which create() in ValidatorsMeta does, because it is
        // handed to the base init.
        super.init(root, this.meta);
    }

}
