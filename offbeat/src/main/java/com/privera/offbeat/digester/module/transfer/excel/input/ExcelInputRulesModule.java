/*
 * Registers parsing rules that turn an excel-input element and its file, sheet, segment and cell
 * descendants into a tree of metadata objects. Each level creates its object, copies attributes
 * onto it, and is attached to its parent through setNext when the element closes. This way a cell
 * reaches its SegmentMeta, the segment its SheetMeta, the sheet its ExcelFileMeta, and the file
 * the ExcelInputMeta. configure starts a chain in which each helper registers its own level and
 * then calls the helper for the next deeper one.
 */
package com.privera.offbeat.digester.module.transfer.excel.input;

import com.privera.offbeat.digester.module.common.DefaultAbstractRulesModule;
import com.privera.offbeat.extend.transfer.excel.CellMeta;
import com.privera.offbeat.extend.transfer.excel.ExcelFileMeta;
import com.privera.offbeat.extend.transfer.excel.SegmentMeta;
import com.privera.offbeat.extend.transfer.excel.SheetMeta;
import com.privera.offbeat.extend.transfer.excel.input.ExcelInputMeta;

/**
 * 文件类型规则节点
 */
public class ExcelInputRulesModule extends DefaultAbstractRulesModule {

    /**
     * Patterns are exact element paths from the document root, so each deeper path is built by
     * appending to its parent's path.
     */
    private final static String EXCEL_INPUT_PATTERN = "offbeat-etl/transfer/excel-input";
    private final static String FILE_PATTERN =  EXCEL_INPUT_PATTERN + "/file";
    private final static String  SHEET_PATTERN = FILE_PATTERN + "/sheet";

    @Override
    protected void configure() {
        this.forPattern(EXCEL_INPUT_PATTERN)
                .createObject()
                .ofType(ExcelInputMeta.class)
                .then()
                .setProperties()
                .addAlias("output").forProperty("outputStr")
                .addAlias("input").forProperty("inputStr")
                .then()
                .setNext("addTransfer")
                .withParameterType(ExcelInputMeta.class);
        // Every registered pattern is distinct, so this call chain only groups registration; the
        // order in which elements are matched comes from the XML itself.
        file();
    }


    /**
     * Excel 文件
     */
    private void file(){
        // The match attribute is stored as matchStr, and the sheet level below uses the same
        // alias.
        this.forPattern(FILE_PATTERN)
                .createObject()
                .ofType(ExcelFileMeta.class)
                .then()
                .setProperties()
                .addAlias("match").forProperty("matchStr")
                .then()
                .setNext("addFile")
                .withParameterType(ExcelFileMeta.class);
        sheet();
    }

    /**
     * Sheet
     */
    private void sheet(){
        this.forPattern(SHEET_PATTERN)
                .createObject()
                .ofType(SheetMeta.class)
                .then()
                .setProperties()
                .addAlias("match").forProperty("matchStr")
                .then()
                .setNext("addSheet")
                .withParameterType(SheetMeta.class);

        segment();
    }

    /**
     * 分区
     */
    private void segment(){
        // The startCol and endCol attributes land in startColStr and endColStr on the SegmentMeta.
        this.forPattern(SHEET_PATTERN + "/segment")
                .createObject()
                .ofType(SegmentMeta.class)
                .then()
                .setProperties()
                .addAlias("startCol").forProperty("startColStr")
                .addAlias("endCol").forProperty("endColStr")
                .then()
                .setNext("addSegment")
                .withParameterType(SegmentMeta.class);
        cell();
    }

    /**
     * 单元格
     */
    private void cell(){
        // The col and field attributes become colStr and fieldName; other attributes go to
        // properties of the same name.
        this.forPattern(SHEET_PATTERN + "/segment/cell")
                .createObject()
                .ofType(CellMeta.class)
                .then()
                .setProperties()
                .addAlias("col").forProperty("colStr")
                .addAlias("field").forProperty("fieldName")
                .then()
                .setNext("addCell")
                .withParameterType(CellMeta.class);
    }
}
