/*
 * Registers parsing rules that turn an excel-output element into a tree of metadata objects
 * describing a workbook to write. The root ExcelOutputMeta collects shared fonts and cell styles
 * as well as files. Each file holds sheets, and each sheet holds columns, a freeze setting, merged
 * ranges, row heights, data validations, segments and names. Segments hold cells, and cells hold
 * rich text, a comment and a hyperlink. Each level is created when its element opens, filled from
 * its attributes, and attached through setNext to the object one level up when it closes.
 */
package com.privera.offbeat.digester.module.transfer.excel.output;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.excel.AnchorMeta;
import com.privera.offbeat.extend.transfer.excel.CellMeta;
import com.privera.offbeat.extend.transfer.excel.CellStyleMeta;
import com.privera.offbeat.extend.transfer.excel.CommentMeta;
import com.privera.offbeat.extend.transfer.excel.ExcelFileMeta;
import com.privera.offbeat.extend.transfer.excel.FontMeta;
import com.privera.offbeat.extend.transfer.excel.HyperlinkMeta;
import com.privera.offbeat.extend.transfer.excel.RichTextMeta;
import com.privera.offbeat.extend.transfer.excel.SegmentMeta;
import com.privera.offbeat.extend.transfer.excel.SheetMeta;
import com.privera.offbeat.extend.transfer.excel.output.CellRangeAddressMeta;
import com.privera.offbeat.extend.transfer.excel.output.ColumnMeta;
import com.privera.offbeat.extend.transfer.excel.output.DataValidationMeta;
import com.privera.offbeat.extend.transfer.excel.output.ExcelOutputMeta;
import com.privera.offbeat.extend.transfer.excel.output.FreezeMeta;
import com.privera.offbeat.extend.transfer.excel.output.NamesMeta;
import com.privera.offbeat.extend.transfer.excel.output.RowHeightMeta;

public class ExcelOutputRulesModule extends DefaultAbstractRulesModule {

    /**
     * All patterns are exact paths from the document root. Each nested constant extends its
     * parent, so changing the root moves every rule below it.
     */
    private final static String EXCEL_OUTPUT_PATTERN = "offbeat-etl/transfer/excel-output";

    private final static String FILE_PATTERN =  EXCEL_OUTPUT_PATTERN + "/file";

    private final static String  SHEET_PATTERN = FILE_PATTERN + "/sheet";

    private final static String  SEGMENT_PATTERN = SHEET_PATTERN + "/segment";

    private final static String  NAMES_PATTERN = SHEET_PATTERN + "/names";

    @Override
    protected void configure() {
        // Apart from the output and input aliases, attributes map to properties of the same name.
        this.forPattern(EXCEL_OUTPUT_PATTERN)
                .createObject()
                .ofType(ExcelOutputMeta.class)
                .then()
                .setProperties()
                    .addAlias("output").forProperty("outputStr")
                    .addAlias("input").forProperty("inputStr")
                .then()
                .setNext("addTransfer")
                .withParameterType(ExcelOutputMeta.class);
        // These patterns differ from the file rules, so registering fonts and styles first affects
        // only registration, not how elements are matched.
        commonFont();
        cellStyle();
        file();
    }


    private void file(){
        // Unlike the input module, file here has no match alias, so its attributes map only to
        // same-named properties.
        this.forPattern(FILE_PATTERN)
                .createObject()
                .ofType(ExcelFileMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addFile")
                .withParameterType(ExcelFileMeta.class);
        sheet();
    }

    /**
     * Sheet
     */
    private void sheet(){
        // The rowSet attribute is stored as rowSetStr on the SheetMeta.
        this.forPattern(SHEET_PATTERN)
                .createObject()
                .ofType(SheetMeta.class)
                .then()
                .setProperties()
                .addAlias("rowSet").forProperty("rowSetStr")
                .then()
                .setNext("addSheet")
                .withParameterType(SheetMeta.class);
        column();
        freeze();
        cellRangeAddress();
        row();
        // segment calls this again with SEGMENT_PATTERN, so validations are accepted at both the
        // sheet and the segment level.
        dataValidation(SHEET_PATTERN);
        segment();
        names();
    }


    /**
     * Each names element becomes a NamesMeta passed to the sheet's addName.
     */
    private void names(){
        this.forPattern(NAMES_PATTERN)
                .createObject()
                .ofType(NamesMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addName")
                .withParameterType(NamesMeta.class);
    }
    /**
     * 数据验证信息
     */
    private void dataValidation(String prefix){
        // The path is prefix plus data-validation, and setNext calls addDataValidations on the
        // object that matched prefix: the SheetMeta or the SegmentMeta here.
        this.forPattern(prefix + "/data-validation")
                .createObject()
                .ofType(DataValidationMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addDataValidations")
                .withParameterType(DataValidationMeta.class);
    }


    /**
     * 合并单元格
     */
    private void cellRangeAddress(){
        // Each cell-range-address element calls setCellRangeAddress on the sheet, so several such
        // elements cause one call each, in document order.
        this.forPattern(SHEET_PATTERN + "/cell-range-address")
                .createObject()
                .ofType(CellRangeAddressMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setCellRangeAddress")
                .withParameterType(CellRangeAddressMeta.class);
    }

    /**
     * 分区
     */
    private void segment(){
        // The column bounds and the two join fields are read into their Str properties on the
        // SegmentMeta.
        this.forPattern(SEGMENT_PATTERN)
                .createObject()
                .ofType(SegmentMeta.class)
                .then()
                .setProperties()
                .addAlias("startCol").forProperty("startColStr")
                .addAlias("endCol").forProperty("endColStr")
                .addAlias("joinColField").forProperty("joinColFieldStr")
                .addAlias("joinRowField").forProperty("joinRowFieldStr")
                .then()
                .setNext("addSegment")
                .withParameterType(SegmentMeta.class);
        dataValidation(SEGMENT_PATTERN);
        cell();
    }

    /**
     * 单元格
     */
    private void cell(){
        // The if attribute becomes the condition property, field becomes fieldName and col becomes
        // colStr.
        this.forPattern(SEGMENT_PATTERN + "/cell")
                .createObject()
                .ofType(CellMeta.class)
                .then()
                .setProperties()
                .addAlias("if").forProperty("condition")
                .addAlias("field").forProperty("fieldName")
                .addAlias("col").forProperty("colStr")
                .then()
                .setNext("addCell")
                .withParameterType(CellMeta.class);
        // Each child registered below is attached to the CellMeta when the child element closes.
        // That happens before the cell's own end hands the CellMeta to the segment's addCell.
        richText();
        comment();
        link();
    }

    /**
     * 超链接
     */
    private void link(){
        // A link inside a cell becomes a HyperlinkMeta set on the CellMeta through
        // setHyperlinkMeta.
        this.forPattern(SEGMENT_PATTERN+"/cell/link")
                .createObject()
                .ofType(HyperlinkMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setHyperlinkMeta")
                .withParameterType(HyperlinkMeta.class);
    }


    /**
     * 批注
     */
    private void comment(){
        // The comment is attached to the cell with setComment. Its anchor and rich-text children
        // are attached to the CommentMeta rather than to the cell.
        this.forPattern(SEGMENT_PATTERN+"/cell/comment")
                .createObject()
                .ofType(CommentMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setComment")
                .withParameterType(CommentMeta.class);
        this.forPattern(SEGMENT_PATTERN+"/cell/comment/anchor")
                .createObject()
                .ofType(AnchorMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setAnchor")
                .withParameterType(AnchorMeta.class);
        this.forPattern(SEGMENT_PATTERN+"/cell/comment/rich-text")
                .createObject()
                .ofType(RichTextMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addRichText")
                .withParameterType(RichTextMeta.class);
    }

    /**
     * 富文本
     */
    private void  richText(){
        // Rich text directly in a cell and rich text inside a comment share the RichTextMeta type
        // and the addRichText name. Their exact paths keep them apart, so this one reaches the
        // CellMeta and the other reaches the CommentMeta.
        this.forPattern(SEGMENT_PATTERN+"/cell/rich-text")
                .createObject()
                .ofType(RichTextMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addRichText")
                .withParameterType(RichTextMeta.class);
    }


    private void row(){
        // Each row element yields a RowHeightMeta added to the sheet via addRow.
        this.forPattern(SHEET_PATTERN+"/row")
                .createObject()
                .ofType(RowHeightMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addRow")
                .withParameterType(RowHeightMeta.class);
    }
    /**
     * 冻结信息
     */
    private void freeze(){
        // A freeze element becomes a FreezeMeta set on the sheet with setFreeze.
        this.forPattern(SHEET_PATTERN+"/freeze")
                .createObject()
                .ofType(FreezeMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setFreeze")
                .withParameterType(FreezeMeta.class);
    }

    /**
     * 列信息
     */
    private void column(){
        // The col attribute is stored as colStr, and each column element is added separately
        // through addColumn.
        this.forPattern(SHEET_PATTERN + "/column")
                .createObject()
                .ofType(ColumnMeta.class)
                .then()
                .setProperties()
                .addAlias("col").forProperty("colStr")
                .then()
                .setNext("addColumn")
                .withParameterType(ColumnMeta.class);
    }


    /**
     * 公用字体
     */
    private void commonFont(){
        // Only a font directly under excel-output matches here and goes to addFont on the
        // ExcelOutputMeta. A font inside cell-style is handled by cellStyleFont.
        this.forPattern(EXCEL_OUTPUT_PATTERN + "/font")
                .createObject()
                .ofType(FontMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("addFont")
                .withParameterType(FontMeta.class);
    }

    /**
     * 公用的样式
     */
    private void cellStyle(){
        // Styles are children of excel-output rather than of a file, and they take the same output
        // and input aliases as the root.
        this.forPattern(EXCEL_OUTPUT_PATTERN + "/cell-style")
                .createObject()
                .ofType(CellStyleMeta.class)
                .then()
                .setProperties()
                .addAlias("output").forProperty("outputStr")
                .addAlias("input").forProperty("inputStr")
                .then()
                .setNext("addCellStyle")
                .withParameterType(CellStyleMeta.class);
        cellStyleFont();
    }

    /**
     * 样式中的字体
     */
    private void cellStyleFont(){
        // The font nested in a style is attached to that CellStyleMeta through setFont.
        this.forPattern(EXCEL_OUTPUT_PATTERN + "/cell-style/font")
                .createObject()
                .ofType(FontMeta.class)
                .then()
                .setProperties()
                .then()
                .setNext("setFont")
                .withParameterType(FontMeta.class);
    }
}
