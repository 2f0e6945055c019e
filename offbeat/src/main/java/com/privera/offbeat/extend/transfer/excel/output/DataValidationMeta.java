/*
 * Configures one data-validation rule for written sheets. It covers the rule type, the prompt box,
 * whether empty cells are allowed, and the cells it applies to. Row bounds and the formula are
 * expressions resolved against a Context. Column bounds are plain letter names that are converted
 * directly. An optional expression can switch the rule off for a given context through disabled().
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.extend.transfer.excel.enums.DataValidationType;
import com.privera.offbeat.utils.ExcelUtils;

import lombok.Data;

import org.springframework.util.StringUtils;

/**
 * 基础的数据有效性校验
 */
@Data
public class DataValidationMeta {

    /**
     * 表达式为false的时候,禁用该设置
     */
    private String expression;

    /**
     * 校验的类型
     *
     * @see DataValidationType
     */
    private String type = DataValidationType.range.name();

    /**
     * 错误的原因
     */
    private String cause;

    /**
     * 前缀表达式
     */
    private String prefix = "";

    /**
     * 单元格行
     */
    private Integer row;

    /**
     * 单元格列
     */
    private String col;


    /**
     * 公式设置
     */
    private String formula;

    /**
     * 行开始,行结束
     */
    private String startRow;

    private String endRow;

    /**
     * 列开始，列结束
     */
    private String startCol;

    private String endCol;

    private String rowSet;

    /**
     * 展示输入提示框
     */
    private Boolean showPromptBox = false;

    /**
     * 是否允许单元格为空，默认为true；false时为必输
     */
    private Boolean emptyCellAllowed = true;

    /**
     * 输入提示框标题
     */
    private String promptBoxTitle = "提示";

    /**
     * 输入提示框内容
     */
    private String promptBoxContent = "请选择...";

    public String getFormula(Context context) {
        // The formula expression must resolve to a String, otherwise the cast throws.
        return (String) context.getValue(this.formula);
    }

    public Integer getStartRowIndex(Context context) {
        Number val = (Number) context.getValue(startRow);
        // Rows are written from 1, so a start row of 5 becomes index 4. A missing or non-numeric
        // value throws.
        return val.intValue() - 1;
    }

    public Integer getEndRowIndex(Context context) {
        Number val = (Number) context.getValue(endRow);
        return val.intValue() - 1;
    }


    public DataValidationType type() {
        // valueOf throws IllegalArgumentException when the string matches no constant name. The
        // default is range.
        return DataValidationType.valueOf(type);
    }

    public Integer getStartColIndex() {
        // Unlike the row getters, there is no Context lookup here: the column is taken literally
        // as a letter name.
        return ExcelUtils.column2Int(startCol);
    }

    public Integer getEndColIndex() {
        return ExcelUtils.column2Int(endCol);
    }

    /**
     * 是否禁用
     *
     * @param context
     */
    public Boolean disabled(Context context) {
        if (StringUtils.hasText(this.expression)) {
            // The expression must evaluate to a Boolean. True keeps the rule enabled and false
            // disables it. A null result throws when it is unboxed by the negation.
            Boolean success = (Boolean) context.getValue(this.expression);
            return !success;
        }
        // With no expression text, the rule is never disabled.
        return false;
    }

}
