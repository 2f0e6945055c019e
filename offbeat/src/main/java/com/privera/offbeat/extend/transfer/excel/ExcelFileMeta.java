package com.privera.offbeat.extend.transfer.excel;

import com.privera.offbeat.extend.transfer.excel.enums.ExcelType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Excel 文件配置 &lt;file name="" path="" groupBy="" type="" match=""&gt;
 */
@Data
public class ExcelFileMeta {
    /**
     * 文件名称模板
     */
    private String name;
    /**
     * 输出目录表达式
     */
    private String path;
    /**
     * 按字段分组, 每组一个文件
     */
    private String groupBy;
    /**
     * 文件类型, 默认 xlsx
     *
     * @see ExcelType
     */
    private String type = ExcelType.xlsx.name();
    /**
     * 导入时文件名称的匹配规则
     */
    private String[] match;

    private List<SheetMeta> sheetMetaList = new ArrayList<>();

    public ExcelType getExcelType() {
        return ExcelType.valueOf(type);
    }

    public void setMatchStr(String matchStr) {
        // Split like SheetMeta.setMatchStr: on every comma, pieces not trimmed.
        this.match = matchStr.split(",");
    }

    public void addSheet(SheetMeta sheetMeta) {
        this.sheetMetaList.add(sheetMeta);
    }
}
