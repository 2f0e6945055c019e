/*
 * Describes one configured cell: its position, value, formula, style and type, plus optional
 * comment, hyperlink and rich-text parts. Positions are stored as configured, a column letter and
 * a 1-based row. The getters turn them into 0-based indexes, with -1 meaning unset.
 */
package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.enums.DataType;
import com.privera.offbeat.utils.ExcelUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.springframework.util.StringUtils;

/**
 * 单元格配置 &lt;cell col="" row="" field="" if="" .../&gt;
 */
@Data
public class CellMeta {
    /**
     * 列字母, 如 "A"
     */
    private String colStr;
    /**
     * 行号, 1 开始, -1 为未配置
     */
    private int row = -1;
    /**
     * 字段名称
     */
    private String fieldName;
    /**
     * 条件表达式
     */
    private String condition;
    /**
     * 列偏移
     */
    private int colOffset;
    /**
     * 行偏移
     */
    private int rowOffset;
    /**
     * 合并列数
     */
    private int colspan = 1;
    /**
     * 合并行数
     */
    private int rowspan = 1;
    /**
     * 值表达式
     */
    private String value;
    /**
     * 空值时的默认值表达式
     */
    private String defaultValue;
    /**
     * 公式模板
     */
    private String formula;
    /**
     * 数据格式
     */
    private String pattern;
    /**
     * 样式模板
     */
    private String style;
    /**
     * 标题
     */
    private String title;
    /**
     * 是否读取合并单元格的值
     */
    private Boolean mergedRegion = false;
    /**
     * 是否为富文本
     */
    private Boolean rich = false;
    /**
     * 数据类型
     *
     * @see DataType
     */
    private String type;
    /**
     * 批注
     */
    private CommentMeta comment;
    /**
     * 超链接
     */
    private HyperlinkMeta hyperlinkMeta;
    /**
     * 富文本元数据
     */
    private List<RichTextMeta> richTextMetas;

    /**
     * 列下标, 0 开始, 未配置时为 -1
     */
    public int getColIndex() {
        // Blank or null letters mean no column, so -1 is returned without calling the converter.
        if (!StringUtils.hasText(colStr)) {
            return -1;
        }
        return ExcelUtils.column2Int(colStr);
    }

    /**
     * 行下标, 0 开始, 未配置时为 -1
     */
    public int getRowIndex() {
        if (row == -1) {
            return -1;
        }
        // Example: row 3 gives index 2.
        return row - 1;
    }

    public String title() {
        return title;
    }

    /**
     * 数据类型, 未配置时为 null
     */
    public DataType getDataType() {
        if (!StringUtils.hasText(type)) {
            return null;
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that matches no
        // DataType constant.
        return DataType.valueOf(type);
    }

    public void addRichText(RichTextMeta richTextMeta) {
        // The list is created on first use, so it stays null for cells without rich text, and
        // readers must allow for null.
        if (richTextMetas == null) {
            richTextMetas = new ArrayList<>();
        }
        richTextMetas.add(richTextMeta);
    }
}
