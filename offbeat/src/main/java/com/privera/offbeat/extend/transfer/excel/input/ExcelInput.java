/*
 * Reads Excel workbooks named in the context into named row sets and passes them to the next
 * transfer. init takes the file list from the context under FILES. execute then matches each file
 * to configs by name regex, opens it, picks sheets by number, name regex or number range, and
 * reads each segment row by row, column by column or over a grid, converting values by data type.
 * Positions are written to the shared context before default and fixed values are resolved.
 * processRow and processCol leave the last index they visit there, and processJoin uses those
 * indexes as its bounds. Row sets with the same name from several sheets or files are merged.
 */
package com.privera.offbeat.extend.transfer.excel.input;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transfer.excel.CellMeta;
import com.privera.offbeat.extend.transfer.excel.ExcelFileMeta;
import com.privera.offbeat.extend.transfer.excel.FileMeta;
import com.privera.offbeat.extend.transfer.excel.SegmentMeta;
import com.privera.offbeat.extend.transfer.excel.SheetMeta;
import com.privera.offbeat.utils.ExcelUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Excel导入
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ExcelInput extends TransferBase implements Transfer {
    /**
     * 文件列表上下文名称
     */
    public static final String FILES = "offbeat_files";

    /**
     * 文件名称
     */
    private static final String FILE_NAME = "offbeat_file_name";

    /**
     * sheet名称
     */
    private static final String SHEET_NAME = "offbeat_sheet_name";

    /**
     * sheet下标,从0开始
     */
    private static final String SHEET_INDEX = "offbeat_sheet_index";

    /**
     * sheet序号,从1开始
     */
    private static final String SHEET_NUMBER = "offbeat_sheet_number";

    /**
     * 最大行下标
     */
    private static final String MAX_ROW_INDEX = "maxRowIndex";

    /**
     * 最大列下标
     */
    private static final String MAX_COL_INDEX = "maxColIndex";

    /**
     * 配置信息
     */
    private ExcelInputMeta meta;

    /**
     * 数据集
     */
    private Map<String, RowSet> outputRowSetMap;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // outputRowSetMap is rebuilt on each call, so results from an earlier run are not carried
        // over.
        super.validate();
        // 数据集
        this.outputRowSetMap = new HashMap<>();
        // getFiles is filled by init, so init must run before execute.
        for (FileMeta file : this.meta.getFiles()) {
            // 初始化文件名称上下文
            this.context.put(FILE_NAME, file.getName());
            // 通过配置匹配文件
            List<ExcelFileMeta> fileMetas = getFileByMatch(file.getName());
            // A file that matches no config stops the whole run; it is not skipped.
            if (CollectionUtils.isEmpty(fileMetas)) {
                throw new TransferException("匹配文件失败,无文件符合导入条件");
            }
            // 创建工作簿
            try (FileInputStream inputStream = new FileInputStream(file.getPath());
                 Workbook workbook = WorkbookFactory.create(inputStream)) {
                // Every matching config reads the same open workbook, so a file matching two
                // configs is read twice.
                for (ExcelFileMeta fileMeta : fileMetas) {
                    processWorkbook(workbook, fileMeta);
                }
            } catch (IOException e) {
                // A file that cannot be read as a workbook fails the run.
                throw new TransferException("读取文件[" + file.getName() + "]失败", e);
            }
        }
        // The merged row sets go to executeNextTrans, and its result is what execute returns.
        return this.executeNextTrans(this.outputRowSetMap);
    }

    /**
     * 工作簿转换
     *
     * @param workbook 工作簿
     * @param fileMeta 文件meta
     */
    private void processWorkbook(Workbook workbook, ExcelFileMeta fileMeta) {
        List<SheetMeta> sheetMetaList = fileMeta.getSheetMetaList();
        if (CollectionUtils.isEmpty(sheetMetaList)) {
            // A config with no sheet entries adds nothing.
            return;
        }
        // 处理sheet
        int numberOfSheets = workbook.getNumberOfSheets();
        // Each sheet config is tested against every sheet, so a sheet that matches two configs is
        // read once for each.
        for (SheetMeta sheetMeta : sheetMetaList) {
            for (int sheetIndex = 0; sheetIndex < numberOfSheets; sheetIndex++) {
                Sheet sheet = workbook.getSheetAt(sheetIndex);
                if (isMatchSheet(sheet, sheetIndex, sheetMeta)) {
                    processSheet(sheetMeta, sheet, sheetIndex);
                }
            }
        }
    }

    /**
     * sheet转换
     *
     * @param sheetMeta sheet元数据
     * @param sheet     excel Sheet
     */
    private void processSheet(SheetMeta sheetMeta, Sheet sheet, int sheetIndex) {
        // 设置sheet上下文信息
        context.put(SHEET_NAME, sheet.getSheetName());
        context.put(SHEET_INDEX, sheetIndex);
        // The third sheet gives index 2 and number 3. Both are set before the segments run, so
        // defaults and fixed values can refer to them.
        context.put(SHEET_NUMBER, sheetIndex + 1);
        // 当前sheet处理结果
        Map<String, RowSet> sheetResult = new HashMap<>();
        Collection<SegmentMeta> values = sheetMeta.getSegments().values();
        if (CollectionUtils.isEmpty(values)) {
            // The sheet context is already updated at this point even when the sheet has no
            // segments.
            return;
        }
        // 处理段
        for (SegmentMeta segmentMeta : values) {
            RowSet rowSet = processSegment(sheet, segmentMeta);
            // Two segments in one sheet that name the same row set leave only the later one in
            // sheetResult, because put replaces the earlier entry.
            sheetResult.put(segmentMeta.getRowSet(), rowSet);
        }
        sheetResult.forEach((key, value) -> {
            RowSet rowSet = outputRowSetMap.get(key);
            if (rowSet == null) {
                outputRowSetMap.put(key, value);
            } else {
                // Row sets with the same name from earlier sheets or files get this sheet's rows
                // through putAll.
                rowSet.putAll(value);
            }
        });

    }

    /**
     * 段转换
     *
     * @param sheet
     * @param segmentMeta
     */
    private RowSet processSegment(Sheet sheet, SegmentMeta segmentMeta) {
        RowSet rowSet = new RowSet();
        rowSet.setName(segmentMeta.getName());
        // 数据字段配置信息
        List<CellMeta> cellMetas = segmentMeta.getCells();
        if (CollectionUtils.isEmpty(cellMetas)) {
            // A segment with no cells is an error that stops the run.
            throw new TransferException("[" + segmentMeta.getName() + "]未维护单元格信息");
        }
        // 设置字段名称
        List<ValueMeta> names = cellMetas.stream()
                .map(cellMeta -> new ValueMeta(cellMeta.getFieldName()))
                .collect(Collectors.toList());
        // Field names follow the cell list order, and readCells adds values in that same order, so
        // the columns line up.
        rowSet.getRowMeta().setValueMeta(names);
        // 根据段类型读取
        switch (segmentMeta.getSegmentType()) {
            case row:
                processRow(sheet, segmentMeta, rowSet);
                break;
            case col:
                processCol(sheet, segmentMeta, rowSet);
                break;
            case join:
                processJoin(sheet, segmentMeta, rowSet);
                break;
            default:
                // A once segment, or any other type not listed here, returns a row set that has
                // field names but no rows.
                break;
        }
        return rowSet;
    }

    /**
     * 横向和纵向分别循环读取
     *
     * @param sheet       excel Sheet
     * @param segmentMeta 段元数据信息
     * @param rowSet      行数据集
     */
    private void processJoin(Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // 读取起始行
        int rowIndex = segmentMeta.getStartRowIndex();
        int colIndex = segmentMeta.getStartColIndex();
        // 起始行、起始列
        if (rowIndex < 0 || colIndex < 0) {
            // A negative start row or start column turns the grid read off.
            return;
        }
        // These bounds are the last indexes written by processCol and processRow. If either has
        // not run earlier in this context, the value is -1 and nothing is read. Values left by an
        // earlier sheet or file are still in the context.
        Integer maxColIndex = this.context.getByKey(MAX_COL_INDEX) == null ? -1 : (Integer) this.context.getByKey(MAX_COL_INDEX);
        Integer maxRowIndex = this.context.getByKey(MAX_ROW_INDEX) == null ? -1 : (Integer) this.context.getByKey(MAX_ROW_INDEX);
        if (maxColIndex < 0 || maxRowIndex < 0) {
            return;
        }
        int endRowIndex = segmentMeta.getEndRowIndex();
        int endColIndex = segmentMeta.getEndColIndex();
        // 结束列
        if (endColIndex != -1 && maxColIndex > endColIndex) {
            maxColIndex = endColIndex;
        }
        if (endColIndex != -1 && maxColIndex == -1) {
            maxColIndex = endColIndex;
        }
        // 结束行
        if (endRowIndex != -1 && maxRowIndex > endRowIndex) {
            maxRowIndex = endRowIndex;
        }
        if (endRowIndex != -1 && maxRowIndex == -1) {
            maxRowIndex = endRowIndex;
        }
        // Both steps must be positive or the loops never end.
        for (int col = colIndex; col <= maxColIndex; col += segmentMeta.getColStep()) {
            for (int row = rowIndex; row <= maxRowIndex; row += segmentMeta.getRowStep()) {
                // Both bounds are inclusive and the order is column-major. Start (1,2) with steps
                // of 1 and bounds col 2, row 3 reads (1,2), (1,3), (2,2), (2,3).
                readCells(sheet, rowSet, segmentMeta, col, row);
            }
        }

    }

    /**
     * 纵向读取
     *
     * @param sheet       Sheet
     * @param segmentMeta 段
     * @param rowSet      行集
     */
    private void processCol(Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // 读取起始列
        int startColIndex = segmentMeta.getStartColIndex();
        // 未配置起始列,不读取
        if (startColIndex < 0) {
            // Unlike processRow, a missing start silently reads nothing instead of failing.
            return;
        }
        // 最大列号
        int maxColIndex = getMaxColIndex(sheet);
        // 循环读取列
        for (int colIndex = startColIndex; colIndex < maxColIndex; colIndex += segmentMeta.getColStep()) {
            // 配置了结束列时,超过结束列停止读取
            if (segmentMeta.getEndColIndex() != -1 && colIndex > segmentMeta.getEndColIndex()) {
                // The end column is inclusive: with end 4 the column at index 4 is still read.
                // Columns stop before getMaxColIndex, which is already one past the widest row's
                // last cell.
                break;
            }
            // 设置列上下文
            this.context.put(MAX_COL_INDEX, colIndex);
            // 从当前列读取
            readCells(sheet, rowSet, segmentMeta, colIndex, -1);
        }
    }

    /**
     * 获取最大列号
     *
     * @param sheet Sheet
     * @return 最大列号
     */
    private int getMaxColIndex(Sheet sheet) {
        // POI's getLastCellNum is one past the last cell's index, so the result is an exclusive
        // bound. A widest row holding cells A to E gives 5. A sheet with no rows keeps -1, so
        // processCol reads nothing.
        int maxColIndex = -1;
        int lastRowNum = sheet.getLastRowNum();
        for (int rowIndex = 0; rowIndex <= lastRowNum; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row != null) {
                short lastCellNum = row.getLastCellNum();
                maxColIndex = Math.max(maxColIndex, lastCellNum);
            }
        }
        return maxColIndex;
    }

    /**
     * 横向读取
     *
     * @param sheet       Sheet
     * @param segmentMeta 段
     * @param rowSet      行集
     */
    private void processRow(Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // 读取起始行
        Integer startRowIndex = segmentMeta.getStartRowIndex();
        // 起始行不能为空
        if (startRowIndex < 0) {
            // A negative start row fails the run here, whereas processCol skips quietly.
            throw new TransferException("[" + segmentMeta.getName() + "]startRow不能为空");
        }
        // 最后一行
        int lastRowNum = sheet.getLastRowNum();
        // 循环读取行
        for (int rowIndex = startRowIndex; rowIndex <= lastRowNum; rowIndex += segmentMeta.getRowStep()) {
            // 配置了结束行时,到达结束行停止读取
            if (segmentMeta.getEndRow() != -1 && rowIndex >= segmentMeta.getEndRow()) {
                // Rows run up to getLastRowNum inclusive but stop before getEndRow. Start 2, step
                // 1 and end row 5 read rows 2, 3 and 4.
                break;
            }
            // 设置行上下文
            this.context.put(MAX_ROW_INDEX, rowIndex);
            // 从当前行读取
            readCells(sheet, rowSet, segmentMeta, -1, rowIndex);
        }
    }

    /**
     * 读取单元格
     *
     * @param sheet       Sheet
     * @param rowSet      行集
     * @param segmentMeta 段数据
     * @param colIndex    列下标
     * @param rowIndex    行下标
     */
    private void readCells(Sheet sheet, RowSet rowSet, SegmentMeta segmentMeta, int colIndex, int rowIndex) {
        // Only the raw cell value clears this flag. Values that come from a merged region, a
        // default or fixed text do not, so a row filled only by defaults still counts as empty.
        boolean isAllNull = true;
        // Holds one value per CellMeta, in the cell list order.
        List<Object> rows = new ArrayList<>();
        for (CellMeta cellMeta : segmentMeta.getCells()) {
            // 单元格列号
            int col = colIndex * cellMeta.getColspan() + cellMeta.getColOffset();
            // 单元格行号
            int row = rowIndex * cellMeta.getRowspan() + cellMeta.getRowOffset();
            // A fixed index above -1 replaces the computed position. With colIndex 3, colspan 2
            // and offset 1 the column is 7. When an axis is -1 the computed position is offset
            // minus span: colspan 0 with offset 4 gives column 4.
            col = cellMeta.getColIndex() > -1 ? cellMeta.getColIndex() : col;
            row = cellMeta.getRowIndex() > -1 ? cellMeta.getRowIndex() : row;
            // 设置行上下文
            this.context.put("offbeat_row_index", row);
            // These are written for each cell before its value is resolved, so defaults and fixed
            // values can use the current position. The row number is one-based.
            this.context.put("offbeat_row_number", row + 1);
            // 设置列上下文
            this.context.put("offbeat_col_index", col);
            this.context.put("offbeat_col_char", ExcelUtils.int2Column(col));
            // 数据获取
            Object value = getCellValue(sheet, row, col);
            // In a grid read, a non-empty value in any cell keeps the row.
            if (colIndex != -1 && rowIndex != -1 && !ObjectUtils.isEmpty(value)) {
                isAllNull = false;
            }
            // In row mode only cells whose row is not fixed count, so fixed-position cells such as
            // a header cannot keep a data row alive.
            if (colIndex == -1 && cellMeta.getRowIndex() == -1 && !ObjectUtils.isEmpty(value)) {
                isAllNull = false;
            }
            // This mirrors the row-mode rule for column mode: cells with a fixed column do not
            // count.
            if (rowIndex == -1 && cellMeta.getColIndex() == -1 && !ObjectUtils.isEmpty(value)) {
                isAllNull = false;
            }
            // 读取合并单元格
            if (cellMeta.getMergedRegion() && value == null) {
                // The region lookup only runs for null. A trimmed blank string is "", not null, so
                // it does not trigger the lookup.
                value = getValueFromMergedRegion(sheet, col, row);
            }
            // 默认值,值为空时,设置默认值
            if (value == null && cellMeta.getDefaultValue() != null) {
                // The default applies only when both the cell and its merged region gave null.
                value = context.getValue(cellMeta.getDefaultValue());
            }
            // 文本,覆盖任何读取,以配置为主
            if (cellMeta.getValue() != null) {
                // Fixed text replaces any value read or defaulted above.
                value = context.getValue(cellMeta.getValue());
            }
            // 结果类型转换
            if (cellMeta.getDataType() != null) {
                // Conversion comes last, so defaults and fixed text are converted too, and the
                // converter may receive null.
                value = cellMeta.getDataType().converter(value, cellMeta.getPattern());
            }
            // 添加单元格
            rows.add(value);

        }
        // 忽略空值,全为空时,不添加
        if (!isAllNull || !segmentMeta.getIgnoreNullValue()) {
            // A row is dropped only when ignoreNullValue is true and no counted cell had a value.
            rowSet.addRow(rows);
        }
    }

    /**
     * 从合并单元格中读取值
     *
     * @param sheet Sheet
     * @param col   列
     * @param row   行
     * @return 单元格数据
     */
    private Object getValueFromMergedRegion(Sheet sheet, int col, int row) {
        Object value = null;
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress mergedRegion = sheet.getMergedRegion(i);
            // The first region that contains the cell is scanned row by row, left to right, and
            // its first non-null cell wins. This is usually the top-left cell, or a later cell if
            // that one is blank.
            if (row >= mergedRegion.getFirstRow() && row <= mergedRegion.getLastRow() && col >= mergedRegion.getFirstColumn() && col <= mergedRegion.getLastColumn()) {
                for (int r = mergedRegion.getFirstRow(); r <= mergedRegion.getLastRow(); r++) {
                    for (int c = mergedRegion.getFirstColumn(); c <= mergedRegion.getLastColumn(); c++) {
                        value = getCellValue(sheet, r, c);
                        if (value != null) {
                            return value;
                        }
                    }
                }
            }
        }
        // Null comes back when the cell is in no region or its region holds no value.
        return null;
    }

    /**
     * 获取单元格数据
     *
     * @param sheet  Sheet
     * @param rowNum 行号
     * @param colNum 列号
     * @return 单元格数据
     */
    private Object getCellValue(Sheet sheet, int rowNum, int colNum) {
        if (colNum < 0 || rowNum < 0) {
            // The -1 axis passed by processRow and processCol lands here when a cell has no fixed
            // index and a span of 0 or more, so the value is null.
            return null;
        }
        Row row = sheet.getRow(rowNum);
        if (row == null) {
            return null;
        }
        Cell cell = row.getCell(colNum);
        if (cell == null) {
            return null;
        }
        Object value = null;
        switch (cell.getCellType()) {
            case STRING:
                // Text is trimmed, so a cell holding only spaces gives "", which
                // ObjectUtils.isEmpty treats as empty.
                value = cell.getStringCellValue().trim();
                break;
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    // Date-formatted numbers become java.util.Date. Other numbers are rounded to 8
                    // decimals and returned as Double, so 0.30000000000000004 becomes 0.3.
                    value = DateUtil.getJavaDate(cell.getNumericCellValue());
                } else {
                    value = new BigDecimal(String.format(Locale.ROOT, "%.8f", cell.getNumericCellValue())).doubleValue();
                }
                break;
            case FORMULA:
                // A new evaluator is made for every formula cell read.
                FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
                evaluator.evaluate(cell);
                CellValue cellValue = evaluator.evaluate(cell);
                // Formula results are not checked for date formatting, so a formula that yields a
                // date comes back as a number.
                value = readCellValue(cellValue);
                break;
            default:
                // Boolean, blank and error cells give null, whereas a boolean formula result gives
                // a Boolean.
                break;
        }
        return value;
    }

    /**
     * 读取公式值
     *
     * @param cell
     * @return
     */
    private Object readCellValue(CellValue cell) {
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringValue().trim();
            case NUMERIC:
                // Unlike plain numeric cells, this gives a BigDecimal with scale 8: 2.5 becomes
                // 2.50000000.
                return new BigDecimal(String.format(Locale.ROOT, "%.8f", cell.getNumberValue()));
            case BOOLEAN:
                return cell.getBooleanValue();
            default:
                // Error and blank formula results give null.
                return null;
        }
    }

    /**
     * 判断当前Sheet是否需要读取
     *
     * @param sheet
     * @return true  需要读取
     */
    private boolean isMatchSheet(Sheet sheet, int sheetIndex, SheetMeta sheetMeta) {
        // 序号从1开始
        int index = sheetIndex + 1;
        // 根据序号
        if (sheetMeta.getIndex() != null && sheetMeta.getIndex() == index) {
            // The number is one-based, so index 1 matches the first sheet.
            return true;
        }
        // 根据名称匹配
        String[] match = sheetMeta.getMatch();
        if (match != null && match.length > 0) {
            for (String name : match) {
                // String.matches needs the whole name to match. "Sheet\\d+" matches "Sheet12" but
                // not "MySheet1".
                if (sheet.getSheetName().matches(name)) {
                    return true;
                }
            }
        }
        // 根据下标范围
        Integer startIndex = sheetMeta.getStartIndex();
        Integer endIndex = sheetMeta.getEndIndex();
        // The range needs both bounds and includes both ends: 2 to 4 matches sheet numbers 2, 3
        // and 4.
        if (startIndex != null && endIndex != null && startIndex <= index && endIndex >= index) {
            return true;
        }
        // The three rules are alternatives; a sheet is read when any one of them matches.
        return false;
    }

    /**
     * 通过文件名称匹配文件meta信息
     *
     * @param name 文件名
     * @return 配置信息
     */
    private List<ExcelFileMeta> getFileByMatch(String name) {
        List<ExcelFileMeta> fileMetaList = meta.getFileMetaList();
        List<ExcelFileMeta> result = new ArrayList<>();
        for (ExcelFileMeta fileMeta : fileMetaList) {
            // 获取文件名匹配规则
            String[] match = fileMeta.getMatch();
            // 如果没配置,则是全量匹配,直接匹配上
            if (match == null || match.length == 0) {
                // A config with no patterns matches every file name.
                result.add(fileMeta);
                continue;
            }
            // 依次匹配,
            for (String m : match) {
                if (Pattern.matches(m, name)) {
                    result.add(fileMeta);
                    // The break adds each config at most once, even when several of its patterns
                    // match.
                    break;
                }
            }
        }
        // The configs keep their configured order. An empty result makes execute throw.
        return result;
    }

    @Override
    public void init(Context root) throws TransferException {
        // This runs before the file list is read from this.context below.
        super.init(root, this.meta);
        List<FileMeta> files = (List<FileMeta>) this.context.getValue(FILES);
        // 文件不能为空
        if (CollectionUtils.isEmpty(files)) {
            // An absent or empty file list fails initialisation.
            throw new TransferException("导入文件不能为空");
        }
        // The files are stored on meta so that execute can iterate over them.
        this.meta.setFiles(files);
    }

    @Override
    public ExcelInputMeta getMeta() {
        return this.meta;
    }
}
