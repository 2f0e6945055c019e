/*
 * Holds the settings for writing Excel files: the files to write, plus the named cell styles and
 * fonts they can use. create() builds an ExcelOutput and passes this meta to it. Styles and fonts
 * are kept in insertion-ordered maps, keyed by style name and by font ref.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.extend.transfer.excel.CellStyleMeta;
import com.privera.offbeat.extend.transfer.excel.ExcelFileMeta;
import com.privera.offbeat.extend.transfer.excel.FontMeta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.util.Assert;

@EqualsAndHashCode(callSuper = false)
@Data
public class ExcelOutputMeta extends TransferBaseMeta implements TransferMeta {


    /**
     * 文件的原信息 多个文件使用可以放到这里来,也可以为每个文件单独起一个mata,都可以
     */
    private List<ExcelFileMeta> fileMetaList = new ArrayList<>();

    /**
     * 样式定义的列表
     */
    private Map<String, CellStyleMeta> cellStyleMetas = new LinkedHashMap<>();

    /**
     * 字体定义的列表
     */
    private Map<String, FontMeta> cellFontMetas = new LinkedHashMap<>();


    public void addCellStyle(CellStyleMeta meta) {
        // Keyed by name, so a later style with the same name replaces the earlier one but keeps
        // the earlier one's position in the map.
        this.cellStyleMetas.put(meta.getName(), meta);
    }

    public void addFont(FontMeta meta) {
        // Fonts are keyed by ref, not by name, so ref must have text, or the assertion throws
        // IllegalArgumentException. A repeated ref overwrites the earlier font.
        Assert.hasText(meta.getRef(), "font.ref is not null:" + meta.getName());
        this.cellFontMetas.put(meta.getRef(), meta);
    }

    public void addFile(ExcelFileMeta meta) {
        // Appends with no null or duplicate check. The list starts empty, so this works on a new
        // instance.
        this.fileMetaList.add(meta);
    }

    @Override
    public Object create() {
        ExcelOutput t = new ExcelOutput();
        t.setMeta(this);
        return t;
    }
}
