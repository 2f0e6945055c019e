package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.enums.SegmentMode;
import com.privera.offbeat.extend.transfer.excel.enums.SegmentType;
import com.privera.offbeat.extend.transfer.excel.output.DataValidationMeta;
import com.privera.offbeat.utils.ExcelUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * Lombok generates the accessors, but the explicit join field setters replace the generated ones,
 * so each comma string and its split array stay in step.
 */
@Data
public class SegmentMeta {

    public static final String POS_ROW_KEY = "_pos_row";
    public static final String POS_COL_KEY = "_pos_rol";
    /**
     * 片段名称
     */
    private String name;

    /**
     * 生成模式, 默认为 none
     *
     * @see SegmentMode
     */
    private String mode = SegmentMode.none.name();
    /**
     * 起始行号
     */
    private int startRow = -1;

    /**
     * 起始列号
     */
    private String startColStr;

    /**
     * 结束行号
     */
    private int endRow = -1;
    /**
     * 结束列号
     */
    private String endColStr;

    /**
     * 行集合,需要抽象为表格时
     */
    private String rowSet;

    /**
     * 列移动步长
     */
    private int colStep = 1;
    /**
     * 行移动步长
     */
    private int rowStep = 1;

    /**
     * 是否忽略空值
     */
    private Boolean ignoreNullValue = true;
    /**
     * 需要写入的单元格集
     */
    private List<CellMeta> cells = new ArrayList<>();

    /**
     * 数据校验配置
     */
    private List<DataValidationMeta> dataValidations = new ArrayList<>();

    /**
     * 样式ID
     */
    private String style;

    /**
     * 样式表达式
     */
    private String styleExp;

    /**
     * 片段类型
     */
    private String type = SegmentType.row.name();

    /**
     * 水平循环时目标的标识
     */
    private String joinColTarget;

    /**
     * 当前横方向用于取值的字段
     */
    private String[] joinColField;

    /**
     * 当前横方向用于取值的字段
     */
    private String joinColFieldStr;

    /**
     * 垂直循环目标的标识
     */
    private String joinRowTarget;

    /**
     * 当前纵方向用于取值的字段
     */
    private String[] joinRowField;

    /**
     * 当前纵方向用于取值的字段
     */
    private String joinRowFieldStr;

    /**
     * 起始行 在 0 开始
     *
     * @return 起始行, 0 开始
     */
    public Integer getStartRowIndex() {
        // Rows are configured 1-based, so startRow 3 gives index 2. Nothing guards the unset value
        // -1 here, so it becomes -2.
        return startRow - 1;
    }

    /**
     * 起始列 在 0 开始
     *
     * @return 起始列, 0 开始
     */
    public Integer getStartColIndex() {
        return ExcelUtils.column2Int(this.startColStr);
    }


    /**
     * 添加数据校验规则
     *
     * @param validationMeta 数据校验规则
     */
    public void addDataValidations(DataValidationMeta validationMeta) {
        this.dataValidations.add(validationMeta);
    }

    /**
     * 获取配置的模式
     *
     * @return 枚举
     */
    public SegmentMode getSegmentMode() {
        // An unknown mode name throws IllegalArgumentException.
        return SegmentMode.valueOf(this.mode);
    }

    /**
     * 添加单元格写入配置信息
     *
     * @param cell 单元格写入配置信息
     */
    public void addCell(CellMeta cell) {
        this.cells.add(cell);
    }

    /**
     * 设置 - 横向用于填充的字段
     *
     * @param joinColFieldStr 横向用于填充的字段, 以逗号分隔
     */
    public void setJoinColFieldStr(String joinColFieldStr) {
        this.joinColFieldStr = joinColFieldStr;
        // A null argument throws. "a, b" splits into "a" and " b": spaces are kept and trailing
        // empty entries are dropped.
        this.joinColField = joinColFieldStr.split(",");
    }

    /**
     * 设置 - 纵向用于填充的字段
     *
     * @param joinRowFieldStr 纵向用于填充的字段, 以逗号分隔
     */
    public void setJoinRowFieldStr(String joinRowFieldStr) {
        this.joinRowFieldStr = joinRowFieldStr;
        this.joinRowField = joinRowFieldStr.split(",");
    }


    /**
     * 获取配置的类型
     *
     * @return 枚举, 未配置时为 null
     */
    public SegmentType getSegmentType() {

        // Only null or "" counts as unset. A whitespace-only type still reaches valueOf and
        // throws.
        if (StringUtils.isEmpty(this.type)) {
            return null;
        }

        return SegmentType.valueOf(this.type);
    }

    /**
     * 结束行 在 0 开始
     *
     * @return 结束行, 0 开始, 未配置时为 -1
     */
    public int getEndRowIndex() {
        // -1 stays the unset marker instead of becoming -2. endRow 5 gives index 4.
        if (this.endRow == -1) {
            return -1;
        }
        return endRow - 1;
    }

    /**
     * 结束列 在 0 开始
     *
     * @return 结束列, 0 开始, 未配置时为 -1
     */
    public int getEndColIndex() {
        if (!StringUtils.hasText(this.endColStr)) {
            return -1;
        }
        return ExcelUtils.column2Int(this.endColStr);
    }
}
