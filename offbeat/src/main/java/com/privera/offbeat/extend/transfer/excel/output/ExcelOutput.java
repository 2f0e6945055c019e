/*
 * Builds Excel workbooks from the input row sets and records each written file as one row of a
 * result row set. execute walks the file definitions. A file with a groupBy field is split into
 * one workbook per group value; otherwise one workbook takes all the input. createFile makes the
 * fonts, then the styles that refer to them, then every sheet. Each sheet's segments place cells,
 * after which sheet-wide settings are applied. The fonts, styles and maxColIndex fields hold
 * per-workbook or per-sheet state. The context carries template values and the position maps that
 * join segments read from row and column segments. init must run before execute, because it
 * registers the result row set in outputData.
 */
package com.privera.offbeat.extend.transfer.excel.output;

import com.privera.offbeat.Offbeat;
import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.NullObject;
import com.privera.offbeat.core.RowMeta;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferBase;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.exception.TransferException;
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
import com.privera.offbeat.extend.transfer.excel.enums.DataType;
import com.privera.offbeat.extend.transfer.excel.enums.DataValidationType;
import com.privera.offbeat.extend.transfer.excel.enums.ExcelType;
import com.privera.offbeat.extend.transfer.excel.enums.SegmentType;
import com.privera.offbeat.utils.ExcelUtils;
import com.privera.offbeat.utils.RowSetUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

/**
 * 输出Excel文件
 * 根据groupBy进行分组,每组生成一个文件
 * 1.创建workbook,设置style,font等信息
 * 2.创建sheet,按段落写入数据
 * 3.将文件名称、路径、大小、分组值写入结果集
 *
 */
@Data
public class ExcelOutput extends TransferBase implements Transfer {
    /**
     * Column names of the result row set set up in init. Each written file fills one row with its
     * display name, disk path, byte size and group value.
     */
    public static final String FILE_SIZE = "offbeat_file_size";
    public static final String GROUP_BY = "offbeat_group_by";
    public static final String FILE_PATH = "offbeat_file_path";
    public static final String FILE_NAME = "offbeat_file_name";
    //样式
    private Map<String, CellStyle> styles = new HashMap<>();
    //字体
    private Map<String, Font> fonts = new HashMap<>();
    //实际的最大列
    private Integer maxColIndex = -1;
    //结果
    private RowSet result = new RowSet();
    //操作对象
    private ExcelOutputMeta meta;

    /**
     * Builds every configured file and then hands outputData, which holds the result row set
     * filled along the way, to the following transfers.
     */
    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // Runs the base class validation before any workbook is created.
        super.validate();
        List<ExcelFileMeta> fileMetaList = meta.getFileMetaList();
        // A single counter is shared by all file definitions, so the result rows of later files
        // and groups continue the numbering of earlier ones.
        AtomicInteger index = new AtomicInteger();
        if (!CollectionUtils.isEmpty(fileMetaList)) {
            for (ExcelFileMeta excelFileMeta : fileMetaList) {
                buildWorkbook(index, excelFileMeta);
            }
        }
        return executeNextTrans(outputData);
    }

    /**
     * With a groupBy field, the whole input is split by that field's value, and each group's own
     * map of row sets becomes a separate file whose group key is stored in the result. Without it,
     * one file is built from all the input and the group column stays null.
     */
    private void buildWorkbook(AtomicInteger index, ExcelFileMeta fileMeta) {
        if (StringUtils.hasText(fileMeta.getGroupBy())) {
            Map<Object, Map<String, RowSet>> groupRowSetMap = RowSetUtils.groupBy(inputData, fileMeta.getGroupBy());
            groupRowSetMap.forEach((key, value) -> {
                String filePath = createFile(fileMeta, value);
                writeOutputData(index, fileMeta, key, filePath);
            });
        } else {
            String path = createFile(fileMeta, inputData);
            writeOutputData(index, fileMeta, null, path);
        }
    }

    /**
     * 循环出来的行加+1
     *
     * @param index
     * @param fileMeta
     * @param fileFullPath 完整的文件路径
     */
    private void writeOutputData(AtomicInteger index, ExcelFileMeta fileMeta, Object groupBy, String fileFullPath) {
        // Appends an empty row and fills it at the position held by index. This works only while
        // index equals the position of the row just appended, so the increment at the end must
        // stay paired with addEmptyRow.
        result.addEmptyRow();
        // The display name is the rendered name template plus the ExcelType constant name as
        // extension, e.g. a name rendering to sales with type xls gives sales.xls. The file on
        // disk is named by a uuid, so this name differs from the last part of FILE_PATH.
        result.setValue(index.get(), FILE_NAME, context.getTemplate(fileMeta.getName()) + "." + fileMeta.getExcelType().name());
        result.setValue(index.get(), FILE_PATH, fileFullPath);
        // The size is read after the workbook has been written and the stream closed.
        result.setValue(index.get(), FILE_SIZE, new File(fileFullPath).length());
        result.setValue(index.get(), GROUP_BY, groupBy);
        index.getAndIncrement();
    }

    /**
     * The xls type selects the HSSF format and every other type selects XSSF. Fonts are created
     * before styles because initStyle looks up each style's font by reference in the fonts map.
     */
    private String createFile(ExcelFileMeta fileMeta, Map<String, RowSet> inputRowSet) {
        Workbook workbook = null;
        if (ExcelType.xls.equals(fileMeta.getExcelType())) {
            workbook = new HSSFWorkbook();
        } else {
            workbook = new XSSFWorkbook();
        }
        initFont(workbook);
        initStyle(workbook);
        List<SheetMeta> sheetMetaList = fileMeta.getSheetMetaList();
        if (!CollectionUtils.isEmpty(sheetMetaList)) {
            // Counts the sheets created for this workbook across all its sheet definitions,
            // grouped or not.
            AtomicInteger sheetIndex = new AtomicInteger();
            for (SheetMeta sheetMeta : sheetMetaList) {
                // A sheet definition with its own groupBy field produces one sheet fill per group
                // value instead of a single fill from the whole file input.
                if (StringUtils.hasText(sheetMeta.getGroupBy())) {
                    createGroupBySheet(inputRowSet, workbook, sheetIndex, sheetMeta);
                } else {
                    createSheet(inputRowSet, workbook, sheetMeta, sheetIndex);
                }
            }
        }
        // Fonts and styles are POI objects owned by the workbook that created them, so both maps
        // are emptied before the next workbook builds its own.
        fonts.clear();
        styles.clear();
        return write2File(fileMeta, workbook);
    }

    /**
     * Groups either only the row sets named by the sheet definition or, when none are named, every
     * row set of the file input. Each group is then written through createSheet with its own map
     * of row sets.
     */
    private void createGroupBySheet(Map<String, RowSet> inputRowSet, Workbook workbook, AtomicInteger sheetIndex, SheetMeta sheetMeta) {
        String[] rowSet = sheetMeta.getRowSet();
        Map<Object, Map<String, RowSet>> groupRowSetMap = null;
        if (rowSet != null && rowSet.length > 0) {
            // Only the named row sets go into the map that is grouped, so the others are left out
            // of every grouped sheet.
            Map<String, RowSet> tempRowSet = new HashMap<>();
            for (String name : rowSet) {
                tempRowSet.put(name, inputRowSet.get(name));
            }
            groupRowSetMap = RowSetUtils.groupBy(tempRowSet, sheetMeta.getGroupBy());
        } else {
            groupRowSetMap = RowSetUtils.groupBy(inputRowSet, sheetMeta.getGroupBy());
        }
        for (Map.Entry<Object, Map<String, RowSet>> entry : groupRowSetMap.entrySet()) {
            // The group value is put into the context before the sheet is built. This lets the
            // sheet name and the cell templates use it. Groups that resolve to the same sheet name
            // write into the same sheet through getSheet. The null group's NullObject key goes in as
            // the text it prints, which a template can render.
            context.put(sheetMeta.getGroupBy(), entry.getKey() instanceof NullObject ? entry.getKey().toString() : entry.getKey());
            createSheet(entry.getValue(), workbook, sheetMeta, sheetIndex);
        }
    }

    /**
     * The directory comes from evaluating the file path expression in the context. A uuid file
     * name with the type as extension is appended, so two files from the same definition never
     * share a path.
     */
    private String write2File(ExcelFileMeta fileMeta, Workbook workbook) {
        String fullPath = context.getValue(fileMeta.getPath()).toString() + File.separator + Offbeat.getInstance().uuid() + "." + fileMeta.getExcelType().name();
        // try-with-resources closes the stream before the path is returned, so the size read in
        // writeOutputData is that of the complete file. An IOException becomes a TransferException
        // carrying the path.
        try (OutputStream out = Files.newOutputStream(new File(fullPath).toPath())) {
            workbook.write(out);
        } catch (IOException e) {
            throw new TransferException("写入文件[" + fullPath + "]失败", e);
        }
        return fullPath;
    }

    /**
     * Fills one sheet in a fixed order. Row sets go into the context first, so the name template
     * can use them. Segments write the cells, and then sheet-wide settings are applied.
     * autoColumnSize relies on maxColIndex gathered while the segments write. columnWidth comes
     * after it, so configured widths replace the automatic ones.
     */
    private void createSheet(Map<String, RowSet> inputRowSet, Workbook workbook, SheetMeta sheetMeta, AtomicInteger sheetIndex) {
        putRowSetToContext(inputRowSet);
        String sheetName = (String) context.getTemplate(sheetMeta.getName());
        // A name template rendering to empty or blank text stops the whole transfer with a
        // TransferException.
        if (!StringUtils.hasText(sheetName)) {
            throw new TransferException("sheet 名称不能为空");
        }
        // The cleaned name is used for lookup as well as creation, so fills whose names clean to
        // the same text share one sheet.
        sheetName = getSheetName(sheetName);
        Sheet sheet = getSheet(workbook, sheetName);
        // Reset per sheet, so autoColumnSize covers only the columns this sheet's cells reached.
        // getCell and createCell raise it while cells are written.
        maxColIndex = -1;
        // True only when some segment of this sheet is of join type. Only then do row and column
        // segments store their positions in the context for the join segment to read.
        boolean recordPos = isRecordPos(sheetMeta);
        // Segments are written in the iteration order of the sheet's segment map. A join segment
        // finds only the positions stored by target segments written before it.
        for (SegmentMeta segmentMeta : sheetMeta.getSegments()
                .values()) {
            createSegment(inputRowSet, workbook, sheet, recordPos, segmentMeta, sheetMeta);
        }
        freeze(sheet, sheetMeta);
        rangeAddress(sheet, sheetMeta);
        protectSheet(sheet, sheetMeta);
        autoColumnSize(sheet, sheetMeta);
        columnWidth(sheet, sheetMeta.getColumns());
        rowHeight(sheet, sheetMeta.getRows());
        addDataValidation(sheet, sheetMeta);
        sheetIndex.getAndIncrement();
        names(sheet, sheetMeta);
        hidden(sheet, sheetMeta);
    }

    /**
     * 隐藏sheet
     *
     * @param sheet
     * @param sheetMeta
     */
    private void hidden(Sheet sheet, SheetMeta sheetMeta) {
        // Hides the sheet by its position in the workbook. This runs last, after every other
        // setting has been applied to the sheet.
        if (sheetMeta.getHidden()) {
            Workbook workbook = sheet.getWorkbook();
            int index = workbook.getSheetIndex(sheet);
            workbook.setSheetHidden(index, true);
        }
    }

    /**
     * 创建来源数据
     *
     * @param sheet
     * @param sheetMeta
     */
    private void names(Sheet sheet, SheetMeta sheetMeta) {
        // Writes lookup lists. Each row of a named row set puts its name in column A and its
        // values from column B on, and registers a workbook name covering those values. Later
        // entries start below the rows of earlier ones: with start row 5, an entry of three rows
        // fills rows 5 to 7 and the next entry begins at 8.
        List<NamesMeta> names = sheetMeta.getNames();
        if (!CollectionUtils.isEmpty(names)) {
            // Rows already written by earlier entries of the list, added to the start row of the
            // following entries.
            int written = 0;
            for (int rowIndex = 0; rowIndex < names.size(); rowIndex++) {
                NamesMeta meta = names.get(rowIndex);
                // Reads the full transfer input rather than the current group's map, so every
                // grouped sheet receives the same lists.
                RowSet rowSet = inputData.get(meta.getRowSet());
                int size = rowSet.size();
                for (int index = 0; index < size; index++) {
                    // Each list entry starts below the rows of the entries before it, on top of
                    // the configured start row.
                    int rowNumber = meta.getStartRowIndex(context) + written + index;
                    Row row = sheet.createRow(rowNumber);
                    String name = (String) rowSet.getValue(index, "name");
                    row.createCell(0).setCellValue(name);
                    // Each row's values column is cast to a list of strings. Value i goes to
                    // column i + 1, so the first value lands in column B.
                    List<String> values = (List<String>) rowSet.getValue(index, "values");
                    for (int colIndex = 1; colIndex <= values.size(); colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellValue(values.get(colIndex - 1));
                    }
                    // The workbook name is created for this row's name, so name-type validations
                    // can refer to it.
                    createNameManager(sheet, rowNumber, name, values);
                }
                written += size;
            }
        }
    }

    /**
     * 创建名称管理器
     *
     * @param sheet
     * @param key
     * @param values
     */
    private static void createNameManager(Sheet sheet, Integer rowNumber, String key, List<String> values) {
        // Names the range "_" plus key and points it at the values row written by names: column B
        // through the column of index values.size(), which int2Column also uses for
        // offbeat_col_char. Rows are one-based in formulas, so row index 4 appears as $5. Single
        // quotes in the sheet name are doubled inside the quoted sheet reference, as Excel
        // formulas require.
        Workbook workbook = sheet.getWorkbook();
        Name name = workbook.createName();
        name.setNameName("_" + key);
        String formula = "'" + sheet.getSheetName().replace("'", "''") + "'!$B$" + (rowNumber + 1) + ":$" + ExcelUtils.int2Column(values.size()) + "$" + (rowNumber + 1);
        name.setRefersToFormula(formula);
    }

    /**
     * 处理sheet名称,不支持/|?*[]名称,且长度不能超过31位
     *
     * @param sheetName
     * @return
     */
    private String getSheetName(String sheetName) {
        // The character class removes the characters / | ? * [ and ]. A cleaned name of up to 31
        // characters is kept as is. A longer one becomes the first 31 hex characters of its MD5
        // digest, so the same long name always maps to the same sheet name.
        sheetName = sheetName.replaceAll("[/|?|*|\\[|\\]]", "");
        if (sheetName.length() <= 31) {
            return sheetName;
        }
        sheetName = DigestUtils.md5DigestAsHex(sheetName.getBytes(StandardCharsets.UTF_8)).substring(0, 31);
        return sheetName;
    }

    /**
     * 根据自定义属性设置自动过滤
     *
     * @param sheet
     * @param sheetMeta
     */
    private void rangeAddress(Sheet sheet, SheetMeta sheetMeta) {
        // Applies an auto filter over the configured rectangle. Row bounds are evaluated against
        // the context, so they can follow the amount of data written.
        CellRangeAddressMeta meta = sheetMeta.getCellRangeAddress();
        if (meta != null) {
            CellRangeAddress filter = new CellRangeAddress(meta.firstRowIndex(context), meta.lastRowIndex(context), meta.firstColIndex(context), meta.lastColIndex(context));
            sheet.setAutoFilter(filter);
        }
    }

    /**
     * 根据自定义属性设置冻结窗格
     *
     * @param sheet
     * @param sheetMeta
     */
    private void freeze(Sheet sheet, SheetMeta sheetMeta) {
        // Uses the four-argument freeze pane, which also sets the first visible column and row,
        // only when both are configured. Otherwise only the split positions are set.
        FreezeMeta freeze = sheetMeta.getFreeze();
        if (freeze == null) {
            return;
        }
        if (freeze.getLeftmostColumn() != null && freeze.getTopRow() != null) {
            sheet.createFreezePane(freeze.getColSplit(), freeze.getRowSplit(), freeze.getLeftmostColumn(), freeze.getTopRow());
        } else {
            sheet.createFreezePane(freeze.getColSplit(), freeze.getRowSplit());
        }
    }

    /**
     * 数据校验
     *
     * @param sheet
     * @param sheetMeta
     */
    private void addDataValidation(Sheet sheet, SheetMeta sheetMeta) {
        // Handles sheet-level validations of the range and formula types. Other types go through
        // no case here; name-type validations are created per segment in createRowCells.
        List<DataValidationMeta> dataValidations = sheetMeta.getDataValidations();
        if (!CollectionUtils.isEmpty(dataValidations)) {
            for (DataValidationMeta dataValidation : dataValidations) {
                switch (dataValidation.type()) {
                    case range:
                        // The list source is looked up in the full transfer input, not in the
                        // current group's map.
                        RowSet rowSet = inputData.get(dataValidation.getRowSet());
                        String[] datasource = getDataValidationArray(rowSet);
                        createRangeDataValidation(sheet, dataValidation, datasource);
                        break;
                    case formula:
                        createFormulaDataValidation(sheet, dataValidation);
                        break;
                }
            }
        }
    }

    /**
     * 创建自定义数据校验
     *
     * @param sheet
     * @param validation
     */
    private void createFormulaDataValidation(Sheet sheet, DataValidationMeta validation) {
        // Adds a drop-down whose list comes from a formula. Rows come from context-dependent
        // expressions and columns are fixed indices. A validation marked disabled for the current
        // context is skipped.
        if (validation.disabled(context)) {
            return;
        }
        CellRangeAddressList cellRangeAddressList = new CellRangeAddressList(validation.getStartRowIndex(context),
                validation.getEndRowIndex(context),
                validation.getStartColIndex(),
                validation.getEndColIndex());
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createFormulaListConstraint(validation.getFormula(context));
        DataValidation dataValidation = helper.createValidation(constraint, cellRangeAddressList);
        setDataValidation(sheet, validation, dataValidation);
    }

    /**
     * 创建校验类型
     *
     * @param sheet
     * @param validation
     * @param datasource
     */
    private void createRangeDataValidation(Sheet sheet, DataValidationMeta validation, String[] datasource) {

        // An empty list source or a disabled validation adds nothing to the sheet.
        if (datasource.length == 0) {
            return;
        }
        if (validation.disabled(context)) {
            return;
        }
        CellRangeAddressList cellRangeAddressList = new CellRangeAddressList(validation.getStartRowIndex(context),
                validation.getEndRowIndex(context),
                validation.getStartColIndex(),
                validation.getEndColIndex());
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createExplicitListConstraint(datasource);
        DataValidation dataValidation = helper.createValidation(constraint, cellRangeAddressList);
        setDataValidation(sheet, validation, dataValidation);
    }

    /**
     * 设置数据校验常用属性
     *
     * @param sheet
     * @param validation
     * @param dataValidation
     */
    private static void setDataValidation(Sheet sheet, DataValidationMeta validation, DataValidation dataValidation) {
        // The two formats receive opposite values for the drop-down arrow flag. Only the XSSF
        // branch switches the error box on explicitly. Empty-cell and prompt settings are then
        // copied from the meta for both.
        if (dataValidation instanceof XSSFDataValidation) {
            dataValidation.setSuppressDropDownArrow(true);
            dataValidation.setShowErrorBox(true);
        } else {
            dataValidation.setSuppressDropDownArrow(false);
        }
        // 是否允许空单元格
        dataValidation.setEmptyCellAllowed(validation.getEmptyCellAllowed());

        dataValidation.setShowPromptBox(validation.getShowPromptBox());
        // 设置输入信息提示信息
        dataValidation.createPromptBox(validation.getPromptBoxTitle(),
                validation.getPromptBoxContent());
        sheet.addValidationData(dataValidation);
    }

    /**
     * 获取存入数组
     *
     * @param rowSet
     * @return
     */
    private String[] getDataValidationArray(RowSet rowSet) {
        // Turns a one-column row set into the items of an explicit list, e.g. rows A and B give
        // the array A, B. A row set whose meta has other than one column, or a row with other than
        // one value, throws a TransferException. A null value fails the Assert with an
        // IllegalArgumentException. Each value is converted with toString.
        int size = rowSet.getRowMeta().size();
        if (size != 1) {
            throw new TransferException("DataValidation结果集表头数量必须为1");
        }
        List<String> list = new ArrayList<>();
        // Zero-based row counter used only in the error messages.
        AtomicInteger rowIndex = new AtomicInteger();
        rowSet.forEach((index, row) -> {
            int rowNumber = rowIndex.getAndIncrement();
            int rowSize = row.size();
            if (rowSize != 1) {
                throw new TransferException("DataValidation第[" + rowNumber + "]行数据数量必须为1");
            }
            Object value = row.get(0);
            Assert.notNull(value, "DataValidation第[" + rowNumber + "]行的值不能为null");
            list.add(value.toString());
        });
        return list.toArray(new String[0]);
    }

    /**
     * 保护sheet
     *
     * @param sheet
     * @param sheetMeta
     */
    private void protectSheet(Sheet sheet, SheetMeta sheetMeta) {
        // Protection is applied only when a password text is configured. The password itself is a
        // rendered template. The individual lock flags apply only to XSSF sheets: with lock off,
        // locking is disabled, and HSSF sheets are only password protected.
        if (StringUtils.hasText(sheetMeta.getPassword())) {
            String password = (String) context.getTemplate(sheetMeta.getPassword());
            sheet.protectSheet(password);
            if (sheet instanceof XSSFSheet) {
                if (sheetMeta.getLock()) {
                    ((XSSFSheet) sheet).lockAutoFilter(sheetMeta.getLockAutoFilter());
                    ((XSSFSheet) sheet).lockDeleteColumns(sheetMeta.getLockDeleteColumns());
                    ((XSSFSheet) sheet).lockDeleteRows(sheetMeta.getLockDeleteRows());
                    ((XSSFSheet) sheet).lockFormatCells(sheetMeta.getLockFormatCells());

                    ((XSSFSheet) sheet).lockFormatColumns(sheetMeta.getLockFormatColumns());
                    ((XSSFSheet) sheet).lockFormatRows(sheetMeta.getLockFormatRows());

                    ((XSSFSheet) sheet).lockInsertColumns(sheetMeta.getLockInsertColumns());
                    ((XSSFSheet) sheet).lockInsertHyperlinks(sheetMeta.getLockInsertHyperlinks());
                    ((XSSFSheet) sheet).lockInsertRows(sheetMeta.getLockInsertRows());

                    ((XSSFSheet) sheet).lockPivotTables(sheetMeta.getLockPivotTables());
                    ((XSSFSheet) sheet).lockSort(sheetMeta.getLockSort());
                    ((XSSFSheet) sheet).lockObjects(sheetMeta.getLockObjects());
                    ((XSSFSheet) sheet).lockScenarios(sheetMeta.getLockScenarios());

                    ((XSSFSheet) sheet).lockSelectLockedCells(sheetMeta.getLockSelectLockedCells());
                    ((XSSFSheet) sheet).lockSelectUnlockedCells(sheetMeta.getLockSelectUnlockedCells());
                } else {
                    ((XSSFSheet) sheet).disableLocking();
                }
            }
        }
    }

    /**
     * 自动调整列宽
     *
     * @param sheet
     * @param sheetMeta
     */
    private void autoColumnSize(Sheet sheet, SheetMeta sheetMeta) {
        // Sizes every column from 0 up to maxColIndex. A column that falls inside any merged
        // region, e.g. column 3 within a region spanning columns 2 to 4, is sized with merged
        // cells taken into account. The merged regions are re-read for each column. With
        // maxColIndex still -1 no column is touched.
        if (sheetMeta.getAutoSizeColumn()) {
            for (int i = 0; i <= maxColIndex; i++) {
                List<CellRangeAddress> mergedRegions = sheet.getMergedRegions();
                AtomicBoolean useMergedCells = new AtomicBoolean(false);
                int finalIndex = i;
                mergedRegions.forEach(region -> {
                    int firstColumn = region.getFirstColumn();
                    int lastColumn = region.getLastColumn();
                    if (finalIndex >= firstColumn && finalIndex <= lastColumn) {
                        useMergedCells.set(true);
                    }
                });
                sheet.autoSizeColumn(i, useMergedCells.get());
            }
        }
    }

    /**
     * 行定义高度
     *
     * @param sheet
     * @param rows
     */
    private void rowHeight(Sheet sheet, List<RowHeightMeta> rows) {
        // A negative height hides the row. Any other height goes through ExcelUtils.getPixel and
        // is narrowed to a short. getRow creates a missing row, so a configured height also
        // creates that row.
        if (!CollectionUtils.isEmpty(rows)) {
            rows.forEach(rowHeightMeta -> {
                Row row = getRow(sheet, rowHeightMeta.getRowIndex());
                if (row != null) {
                    if (rowHeightMeta.getHeight() < 0) {
                        row.setZeroHeight(true);
                    } else {
                        row.setHeight(ExcelUtils.getPixel(rowHeightMeta.getHeight()).shortValue());
                    }
                }
            });
        }
    }

    /**
     * 列定义宽度
     *
     * @param sheet
     * @param columns
     */
    private void columnWidth(Sheet sheet, List<ColumnMeta> columns) {
        // An entry applies when it has no condition or its condition evaluates to true in the
        // context. A negative width hides every column in each inclusive range; otherwise each
        // column gets getPixel(width), e.g. range 2 to 4 sets columns 2, 3 and 4.
        if (!CollectionUtils.isEmpty(columns)) {
            columns.forEach(columnMeta -> {
                if (!StringUtils.hasText(columnMeta.getCondition()) || (Boolean) context.getValue(columnMeta.getCondition())) {
                    if (columnMeta.getWidth() < 0) {
                        columnMeta.getColIndex().forEach(range -> {
                            for (int i = range.getStart(); i <= range.getEnd(); i++) {
                                sheet.setColumnHidden(i, true);
                            }
                        });
                    } else {
                        columnMeta.getColIndex()
                                .forEach(range -> {
                                    for (int i = range.getStart(); i <= range.getEnd(); i++) {
                                        sheet.setColumnWidth(i, ExcelUtils.getPixel(columnMeta.getWidth()));
                                    }

                                });

                    }
                }
            });
        }
    }

    /**
     * 创建一个段落
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     */
    private void createSegment(Map<String, RowSet> inputRowSet, Workbook workbook, Sheet sheet, boolean recordPos, SegmentMeta segmentMeta, SheetMeta sheetMeta) {
        // Picks the writer from mode and type. Mode none uses the cell definitions, including the
        // join type. Mode title writes the row set's column names, and mode data writes raw values
        // with only the segment style. Combinations not listed, such as title with once, write
        // nothing.
        RowSet rowSet = getSegmentInputData(inputRowSet, segmentMeta);
        switch (segmentMeta.getSegmentMode()) {
            case none:
                switch (segmentMeta.getSegmentType()) {
                    case once:
                        createOnceCells(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case row:
                        createRowCells(workbook, sheet, segmentMeta, rowSet, recordPos);
                        break;
                    case col:
                        createColCells(workbook, sheet, segmentMeta, rowSet, recordPos);
                        break;
                    case join:
                        createJoinCells(workbook, sheet, sheetMeta, segmentMeta, rowSet);
                        break;
                }
                break;
            case title:
                switch (segmentMeta.getSegmentType()) {
                    case row:
                        createRowCellsByTitle(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case col:
                        createColCellsByTitle(workbook, sheet, segmentMeta, rowSet);
                        break;
                }
                break;
            case data:
                switch (segmentMeta.getSegmentType()) {
                    case row:
                        createRowCellsByData(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case col:
                        createColCellsByData(workbook, sheet, segmentMeta, rowSet);
                        break;
                }
                break;
        }
    }

    /**
     * 根据数据创建列
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createColCellsByData(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Transposes the row set: input row r becomes sheet column startCol + r, and its field k
        // goes to sheet row startRow + k. With start row 2 and start column 1, row 0 holding a and
        // b fills (2,1) and (3,1), and row 1 fills column 2. A negative start row or column skips
        // the segment.
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.getStartColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        int colSize = rowSet.getRowMeta().size();
        rowSet.forEach((rowIndex, rowData) -> {
            for (int colIndex = 0; colIndex < colSize; colIndex++) {
                Object value = rowData.get(colIndex);
                Row row = getRow(sheet, startRow + colIndex);
                Cell cell = getCell(row, startCol + rowIndex);
                setCellValue(cell, value, null);
                CellStyle style = getStyle(segmentMeta, null);
                cell.setCellStyle(style);
            }
        });
    }

    /**
     * 根据数据创建行
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createRowCellsByData(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Writes input row i to sheet row startRow + i, left to right from startCol. A negative
        // start row or column skips the segment.
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.getStartColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        // A one-element array holds the counter so the lambda can replace it with a fresh one at
        // startCol for each row.
        AtomicInteger[] colIndex = {new AtomicInteger(startCol)};
        rowSet.forEach((index, objects) -> {
            Row row = getRow(sheet, startRow + index);
            for (Object object : objects) {
                Cell cell = getCell(row, colIndex[0].getAndIncrement());
                setCellValue(cell, object, null);
                CellStyle style = getStyle(segmentMeta, null);
                cell.setCellStyle(style);
            }
            colIndex[0] = new AtomicInteger(startCol);
        });
    }


    /**
     * 根据标题创建列
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createColCellsByTitle(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Writes the column names downward in column startCol. An end row other than -1 is
        // exclusive: with start row 3 and end row 5, names a, b and c fill rows 3 and 4, and c is
        // dropped.
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.getStartColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        List<String> names = rowSet.getRowMeta()
                .getMetaNameList();
        for (String name : names) {
            if (segmentMeta.getEndRow() != -1 && segmentMeta.getEndRow() <= startRow) {
                break;
            }
            Row row = getRow(sheet, startRow++);
            Cell cell = getCell(row, startCol);
            CellStyle style = getStyle(segmentMeta, null);
            cell.setCellValue(name);
            cell.setCellStyle(style);
        }
    }

    /**
     * 根据标题创建行
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createRowCellsByTitle(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Writes the column names across row startRow. An end column other than -1 is an exclusive
        // bound, handled in the same way as the end row of the column variant.
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.getStartColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        List<String> names = rowSet.getRowMeta()
                .getMetaNameList();
        for (String name : names) {
            if (segmentMeta.getEndColIndex() != -1 && segmentMeta.getEndColIndex() <= startCol) {
                break;
            }
            Row row = getRow(sheet, startRow);
            Cell cell = getCell(row, startCol++);
            CellStyle style = getStyle(segmentMeta, null);
            cell.setCellValue(name);
            cell.setCellStyle(style);
        }
    }

    /**
     * 创建行列关联的表格数据
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createJoinCells(Workbook workbook, Sheet sheet, SheetMeta sheetMeta, SegmentMeta segmentMeta, RowSet rowSet) {
        // Places each input row where a row position stored by the join row target segment meets a
        // column position stored by the join column target segment. The map keys use the same
        // suffixes as createRowCells and createColCells, so the suffix text must stay identical in
        // both places.
        Map rowMap = getPosMap(sheetMeta.getSegmentMeta(segmentMeta.getJoinRowTarget())
                .getName() + "_pos_row");
        Map colMap = getPosMap(sheetMeta.getSegmentMeta(segmentMeta.getJoinColTarget())
                .getName() + "_pos_rol");
        Map<Integer, Integer> rowMap_colJoin = new HashMap<>(0);
        Map<Integer, Integer> colMap_rowJoin = new HashMap<>(0);
        rowSet.forEach((index, rowData) -> {
            int row = 0;
            int col = 0;
            // Each key is the target segment name plus the joined values of this row's join
            // fields, e.g. name plus _1_x. It matches only when the target segment stored the same
            // values from its own join fields.
            Integer rowInt = (Integer) rowMap.get(sheetMeta.getSegmentMeta(segmentMeta.getJoinRowTarget())
                    .getName() + getJoinKey(rowSet, index, segmentMeta.getJoinRowField()));
            Integer colInt = (Integer) colMap.get(sheetMeta.getSegmentMeta(segmentMeta.getJoinColTarget())
                    .getName() + getJoinKey(rowSet, index, segmentMeta.getJoinColField()));
            // When no stored row matches and a start row is set, items stack down per column. The
            // first uses the start row and each later one moves by the row step, so start 10 with
            // step 2 gives rows 10, 12 and 14 in one column. HashMap accepts the null column as a
            // key.
            if (rowInt == null && segmentMeta.getStartRowIndex() >= 0) {
                rowInt = rowMap_colJoin.get(colInt);
                if (rowInt == null) {
                    rowInt = segmentMeta.getStartRowIndex();
                }
                rowMap_colJoin.put(colInt, rowInt + segmentMeta.getRowStep());
            }
            // Handles the column in the same way: an unmatched item is placed across its row from
            // the start column, and each later item in that row moves by the column step.
            if (colInt == null && segmentMeta.getStartColIndex() >= 0) {
                colInt = colMap_rowJoin.get(rowInt);
                if (colInt == null) {
                    colInt = segmentMeta.getStartColIndex();
                }
                colMap_rowJoin.put(rowInt, colInt + segmentMeta.getColStep());
            }
            // An item with neither a stored nor a fallback position is left out.
            if (rowInt == null || colInt == null) {
                return;
            }
            row = rowInt;
            col = colInt;
            // Every cell definition is placed at its offsets from the item position. The value
            // comes from the named field, or else the context expression, or else the title.
            for (CellMeta cellMeta : segmentMeta.getCells()) {
                Object value = null;
                if (cellMeta.getFieldName() != null) {
                    int colIndex = rowSet.getColIndexByName(cellMeta.getFieldName());
                    if (colIndex != -1) {
                        value = rowData.get(colIndex);
                    }
                } else {
                    if (cellMeta.getValue() != null) {
                        value = context.getValue(cellMeta.getValue());
                    } else if (cellMeta.title() != null) {
                        value = cellMeta.title();
                    }
                }
                createCell(sheet, row + cellMeta.getRowOffset(), col + cellMeta.getColOffset(), value, segmentMeta, cellMeta);
            }
        });
    }

    /**
     * 根据列创建cell
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createColCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet, boolean recordPos) {
        // Each input row becomes a block of columns. The block width comes from getColspanSum, or
        // from the column step when it is above 1. A cell lands at index × width + column offset +
        // start column; e.g. width 2, start 1, offset 1 and index 3 give column 8.
        Map<Object, Object> posMap = getPosMap(segmentMeta.getName() + "_pos_rol");
        // Held in an AtomicInteger because the lambda below reads it while it can still be reset
        // after creation.
        AtomicInteger colspanSum = new AtomicInteger(getColspanSum(segmentMeta));
        if (segmentMeta.getColStep() > 1) {
            colspanSum.set(segmentMeta.getColStep());
        }
        String indexKey = "index";
        rowSet.forEach((index, rowData) -> {
            // Input rows are skipped once index + start column exceeds the end column, when one is
            // set. With start 2 and end 5, indexes 0 to 3 are written.
            if (index + segmentMeta.getStartColIndex() > segmentMeta.getEndColIndex() && segmentMeta.getEndColIndex() > -1) {
                return;
            }
            int row = 0;
            int col = 0;
            // The one-based row number is exposed as "index" for value expressions and conditions.
            context.put(indexKey, index + 1);
            for (CellMeta cellMeta : segmentMeta.getCells()) {
                // A field definition takes the row's value and a value definition takes its
                // expression. A definition with both a row and a column index set is skipped here.
                // Any other definition writes its title on its configured row.
                if (cellMeta.getFieldName() != null) {
                    row = cellMeta.getRowIndex();
                    col = index * colspanSum.get() + cellMeta.getColOffset() + segmentMeta.getStartColIndex();
                    createCell(sheet, row, col, rowSet.getValue(index, cellMeta.getFieldName()), segmentMeta, cellMeta);
                } else if (cellMeta.getValue() != null) {
                    row = cellMeta.getRowIndex();
                    col = index * colspanSum.get() + cellMeta.getColOffset() + segmentMeta.getStartColIndex();
                    createCell(sheet, row, col, context.getValue(cellMeta.getValue()), segmentMeta, cellMeta);
                } else if (cellMeta.getRow() > -1 && cellMeta.getColIndex() > -1) {
                    continue;
                } else {
                    int titleRow = cellMeta.getRow();
                    int titleCol = index * colspanSum.get() + cellMeta.getColOffset() + segmentMeta.getStartColIndex();
                    createCell(sheet, titleRow, titleCol, cellMeta.title(), segmentMeta, cellMeta);
                }
            }
            // Stores the column of the last cell handled for this row under segment name + join
            // key, for a join segment to read.
            if (recordPos) {
                posMap.put(segmentMeta.getName() + getJoinKey(rowSet, index, segmentMeta.getJoinColField()), col);
            }
        });
    }


    /**
     * Adds up the colspans of the definitions on each sheet row and returns the largest sum, at
     * least 1. Definitions with a fixed column index are ignored. Example: row 0 with colspans 1
     * and 2 sums to 3, row 1 with colspan 2 sums to 2, so the result is 3.
     */
    private int getColspanSum(SegmentMeta segmentMeta) {
        int colspanSum = 1;
        Map<Integer, Integer> rowColspanMap = new HashMap<>();
        for (CellMeta cellMeta : segmentMeta.getCells()) {
            if (cellMeta.getColIndex() > -1) {
                continue;
            }
            Integer colspan = rowColspanMap.get(cellMeta.getRow());
            if (colspan == null) {
                rowColspanMap.put(cellMeta.getRow(), cellMeta.getColspan());
                if (cellMeta.getColspan() > colspanSum) {
                    colspanSum = cellMeta.getColspan();
                }
            } else {
                rowColspanMap.put(cellMeta.getRow(), cellMeta.getColspan() + colspan);
                if (cellMeta.getColspan() + colspan > colspanSum) {
                    colspanSum = cellMeta.getColspan() + colspan;
                }
            }
        }
        return colspanSum;
    }

    /**
     * 根据行创建cell
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createRowCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet, boolean recordPos) {
        // Writes input row i at sheet row i × rowspan + start row. Each cell definition goes to
        // its own column index, and definitions with both a fixed row and a fixed column are
        // skipped. The row's fields go into the context first, so value expressions see the
        // current row. Name-type validations follow once all rows are written.
        Map<Object, Object> posMap = getPosMap(segmentMeta.getName() + "_pos_row");
        String indexKey = "index";
        rowSet.forEach((index, rowData) -> {
            int row = 0;
            int col = 0;
            // The end row is inclusive here: with start row 2 and end row 4, indexes 0 to 2 are
            // written and the rest skipped.
            if (index + segmentMeta.getStartRowIndex() > segmentMeta.getEndRow() && segmentMeta.getEndRow() > -1) {
                return;
            }
            context.put(indexKey, index + 1);
            putRowDataToContext(rowSet, rowData);
            for (CellMeta cellMeta : segmentMeta.getCells()) {
                CellMeta outputMeta = cellMeta;
                if (outputMeta.getRowIndex() > -1 && outputMeta.getColIndex() > -1) {
                    continue;
                }
                Object value = null;
                if (StringUtils.hasText(outputMeta.getFieldName())) {
                    int colIndex = rowSet.getColIndexByName(outputMeta.getFieldName());
                    if (colIndex != -1) {
                        value = rowData.get(colIndex);
                    }
                } else {
                    if (outputMeta.getValue() != null) {
                        value = context.getValue(outputMeta.getValue());
                    }
                }
                // Uses the rowspan of this cell definition, so a rowspan of 2 with start row 3
                // puts index 0 on row 3 and index 1 on row 5.
                row = index * outputMeta.getRowspan() + segmentMeta.getStartRowIndex();
                col = outputMeta.getColIndex();
                createCell(sheet, row, col, value, segmentMeta, outputMeta);
            }
            if (recordPos) {
                // Stores the row of the last cell written for this input row under segment name +
                // join key, which createJoinCells looks up.
                posMap.put(segmentMeta.getName() + getJoinKey(rowSet, index, segmentMeta.getJoinRowField()), row);
            }
        });
        List<DataValidationMeta> dataValidations = segmentMeta.getDataValidations();
        if (!CollectionUtils.isEmpty(dataValidations)) {
            dataValidations.forEach(dataValidationMeta -> {
                if (DataValidationType.name.equals(dataValidationMeta.type())) {
                    createRowNameDataValidation(sheet, segmentMeta, dataValidationMeta, rowSet);
                }
            });
        }
        // Removes the row number so it does not reach later segments' expressions.
        context.remove(indexKey);
    }

    /**
     * 设置单元格数据校验
     *
     * @param sheet
     * @param segmentMeta
     * @param dataValidationMeta
     * @param rowSet
     */
    private void createRowNameDataValidation(Sheet sheet, SegmentMeta segmentMeta, DataValidationMeta dataValidationMeta, RowSet rowSet) {
        // Gives each data row one validation cell in the configured column, at start row + index.
        // The list is resolved in Excel: the values of the cause columns on the same row are
        // joined after "_" and the prefix, and INDIRECT looks up the workbook name of that text.
        // With prefix p and causes A,B holding x and y, the list is the range named _pxy from
        // names().
        rowSet.forEach((index, row) -> {
            int rowIndex = index + segmentMeta.getStartRowIndex();
            DataValidationHelper helper = sheet.getDataValidationHelper();
            String col = dataValidationMeta.getCol();
            int colIndex = ExcelUtils.column2Int(col);
            String prefix = dataValidationMeta.getPrefix();
            if (!StringUtils.hasText(prefix)) {
                prefix = "";
            }
            // The opening quote and underscore match the "_" prefix that createNameManager gives
            // each name.
            String formula = "INDIRECT(CONCATENATE(\"_" + prefix + "\",";
            String[] causes = dataValidationMeta.getCause()
                    .split(",");
            String collect = Arrays.stream(causes)
                    .map(cause -> "INDIRECT(\"" + cause + "\"&ROW())")
                    .collect(Collectors.joining(","));
            formula += collect;
            formula += "))";
            DataValidationConstraint constraint = helper.createFormulaListConstraint(formula);
            CellRangeAddressList datasource = new CellRangeAddressList(rowIndex, rowIndex, colIndex, colIndex);
            DataValidation validation = helper.createValidation(constraint, datasource);
            setDataValidation(sheet, dataValidationMeta, validation);
        });
    }


    /**
     * 多参数的Key
     *
     * @param rowSet
     * @param index
     * @param joinFields
     * @return
     */
    private String getJoinKey(RowSet rowSet, int index, String[] joinFields) {
        // Builds the join suffix by appending "_" and each field value, so fields a and b holding
        // 1 and null give _1_null. It returns null when there are no join fields, and callers
        // appending that null to a name get the text null.
        if (joinFields == null || joinFields.length < 1) {
            return null;
        }
        StringBuilder joinKey = new StringBuilder("");
        for (String joinField : joinFields) {
            Object value = rowSet.getValue(index, joinField);
            joinKey.append("_");
            joinKey.append(value);
        }
        return joinKey.toString();
    }


    /**
     * 获取相对位置MAP
     */
    private Map<Object, Object> getPosMap(String key) {
        // The map lives in the context under the key, so positions stored by one segment are
        // visible to join segments written later. It is created on first use and returned on every
        // later call.
        Map<Object, Object> posMap = (Map<Object, Object>) context.getByKey(key);
        if (posMap == null) {
            posMap = new HashMap<>();
            context.put(key, posMap);
        }
        return posMap;
    }


    /**
     * 创建值的cell信息
     *
     * @param workbook
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createOnceCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Fills the fixed-position cells of a segment. The first input row's fields are put into
        // the context by column name, so value expressions and conditions can use them. Each cell
        // then goes to its own row and column index.
        List<CellMeta> cells = segmentMeta.getCells();
        //首先将第一行数据按字段名称放入上下文
        if (rowSet.size() > 0) {
            RowMeta rowMeta = rowSet.getRowMeta();
            for (String column : rowMeta.getMetaNameList()) {
                context.put(column, rowSet.getValue(0, column));
            }
        }
        // 创建各个cell
        if (!CollectionUtils.isEmpty(cells)) {
            for (CellMeta cellMeta : cells) {
                CellMeta cellOutputMeta = cellMeta;
                Object value = getOnceValue(cellMeta, rowSet);
                createCell(sheet, cellOutputMeta, value, segmentMeta);
            }
        }
    }


    /**
     * 创建cell
     *
     * @param sheet
     * @param cellMeta
     * @param value
     */
    private void createCell(Sheet sheet, CellMeta cellMeta, Object value, SegmentMeta segmentMeta) {
        // Delegates with the definition's own indices as the computed position. createCell prefers
        // fixed indices anyway.
        createCell(sheet, cellMeta.getRowIndex(), cellMeta.getColIndex(), value, segmentMeta, cellMeta);
    }

    /**
     * 创建cell
     *
     * @param sheet      sheet页
     * @param rowIndex   row的序号
     * @param cellIndex  cell的序号
     * @param value      原始值
     * @param segmentMeta
     * @param cellMeta     cell对象
     */
    private void createCell(Sheet sheet, int rowIndex, int cellIndex, Object value, SegmentMeta segmentMeta, CellMeta cellMeta) {
        // Does all per-cell work. A condition that evaluates to false skips the cell entirely.
        // Otherwise it converts the data type, picks the position, merges spans, adds the comment,
        // sets the formula or value, style and hyperlink. The position values are put into the
        // context before the formula and hyperlink, so their templates can refer to the cell
        // itself.
        if (StringUtils.hasText(cellMeta.getCondition()) && !(Boolean) context.getValue(cellMeta.getCondition())) {
            return;
        }
        //数据类型转换
        DataType dataType = cellMeta.getDataType();
        if (dataType != null) {
            value = dataType.converter(value, cellMeta.getPattern());
        }
        // Fixed indices on the definition win over the position computed by the caller.
        if (cellMeta.getRowIndex() > -1) {
            rowIndex = cellMeta.getRowIndex();
        }
        if (cellMeta.getColIndex() > -1) {
            cellIndex = cellMeta.getColIndex();
        }
        Row row = getRow(sheet, rowIndex);
        //设置实际最大的列
        maxColIndex = Math.max(maxColIndex, cellIndex);
        Cell cell = getCell(row, cellIndex);
        //获取样式
        CellStyle style = getStyle(segmentMeta, cellMeta);
        // A span above 1 merges rows rowIndex to rowIndex + rowspan - 1 and the matching columns.
        // Row 3, column 2, rowspan 2 and colspan 3 give rows 3 to 4 and columns 2 to 4. The style
        // is copied to every cell of the region.
        if (cellMeta.getColspan() > 1 || cellMeta.getRowspan() > 1) {
            CellRangeAddress region = new CellRangeAddress(rowIndex, rowIndex + cellMeta.getRowspan() - 1, cellIndex, cellIndex + cellMeta.getColspan() - 1);
            sheet.addMergedRegion(region);
            if (style != null) {
                setRegionStyle(sheet, region, style);
            }
        }
        //批注
        createComment(cell, cellMeta);
        // Row index 4 is exposed as number 5. The column letter comes from int2Column for the same
        // index.
        context.put("offbeat_row_index", rowIndex);
        context.put("offbeat_row_number", rowIndex + 1);
        context.put("offbeat_col_index", cellIndex);
        context.put("offbeat_col_char", ExcelUtils.int2Column(cellIndex));
        // A formula template takes precedence, and the converted value is then not written.
        if (StringUtils.hasText(cellMeta.getFormula())) {
            cell.setCellFormula((String) context.getTemplate(cellMeta.getFormula()));
        } else {
            setCellValue(cell, value, cellMeta);
        }
        if (style != null) {
            cell.setCellStyle(style);
        }
        HyperlinkMeta hyperlinkMeta = cellMeta.getHyperlinkMeta();
        if (hyperlinkMeta != null) {
            // The link type comes from the meta's type mapping. Address and optional label are
            // evaluated against the context, so both can depend on the current row.
            Hyperlink hyperlink = sheet.getWorkbook()
                    .getCreationHelper()
                    .createHyperlink(hyperlinkMeta.type()
                            .type());
            String address = (String) context.getValue(hyperlinkMeta.getAddress());
            hyperlink.setAddress(address);
            if (StringUtils.hasText(hyperlinkMeta.getLabel())) {
                String label = (String) context.getValue(hyperlinkMeta.getLabel());
                hyperlink.setLabel(label);
            }
            cell.setHyperlink(hyperlink);
        }
        context.remove("offbeat_row_index");
        context.remove("offbeat_col_index");
    }

    /**
     * 创建批注
     *
     * @param cell
     * @param cellMeta
     */
    private void createComment(Cell cell, CellMeta cellMeta) {
        // A plain comment evaluates its text in the context and may apply one font by name. A rich
        // comment builds its text from segments. The anchor decides where the comment box sits,
        // and the visible flag decides whether it shows without hovering.
        CommentMeta meta = cellMeta.getComment();
        if (meta != null) {
            Workbook workbook = cell.getSheet()
                    .getWorkbook();
            CreationHelper helper = workbook.getCreationHelper();
            RichTextString text = null;
            if (!meta.getRich()) {
                String string = (String) context.getValue(meta.getValue());
                text = helper.createRichTextString(string);
                if (StringUtils.hasText(meta.getFont())) {
                    //应用字体
                    text.applyFont(fonts.get(meta.getFont()));
                }
            } else {
                text = richText(helper, meta.getRichTextMetas());
            }
            ClientAnchor anchor = createClientAnchor(helper, cell, meta.getAnchor());
            Drawing<?> patriarch = cell.getSheet()
                    .createDrawingPatriarch();
            Comment comment = patriarch.createCellComment(anchor);
            //设置是否显示评论
            comment.setVisible(meta.getVisible());
            comment.setString(text);
            cell.setCellComment(comment);
        }
    }

    /**
     * Joins the segment texts and records each segment's start and end offset. Fonts are applied
     * after the string exists. Ab followed by cde gives fonts on 0 to 2 and 2 to 5. An empty or
     * null list gives an empty string.
     */
    private RichTextString richText(CreationHelper helper, List<RichTextMeta> metas) {
        if (!CollectionUtils.isEmpty(metas)) {
            StringBuilder content = new StringBuilder("");
            List<ApplyFont> applyFonts = new ArrayList<>();
            for (RichTextMeta textMeta : metas) {
                Font font = fonts.get(textMeta.getFont());
                String value = textMeta.value(context);
                applyFonts.add(ApplyFont.create(content.length(), content.length() + value.length(), font));
                content.append(value);
            }
            RichTextString richText = helper.createRichTextString(content.toString());
            for (ApplyFont apply : applyFonts) {
                richText.applyFont(apply.getStartIndex(), apply.getEndIndex(), apply.getFont());
            }
            return richText;
        } else {
            return helper.createRichTextString("");
        }
    }


    /**
     * 创建ClientAnchor
     *
     * @param helper
     * @param meta
     * @return
     */
    public ClientAnchor createClientAnchor(CreationHelper helper, Cell cell, AnchorMeta meta) {
        // With a meta, only the fields it sets are copied. Column letters are converted to
        // indices, rows pass through meta.rowIndex, and the type must name a
        // ClientAnchor.AnchorType constant or valueOf throws. Without a meta, the box spans from
        // the cell to one column right and one row down, e.g. column 2, row 5 to column 3, row 6.
        ClientAnchor anchor = helper.createClientAnchor();
        if (meta != null) {
            Optional.ofNullable(meta.getDx1())
                    .ifPresent(anchor::setDx1);
            Optional.ofNullable(meta.getDx2())
                    .ifPresent(anchor::setDx2);
            Optional.ofNullable(meta.getDy1())
                    .ifPresent(anchor::setDy1);
            Optional.ofNullable(meta.getDy2())
                    .ifPresent(anchor::setDy2);
            Optional.ofNullable(meta.getCol1())
                    .map(ExcelUtils::column2Int)
                    .ifPresent(anchor::setCol1);
            Optional.ofNullable(meta.getCol2())
                    .map(ExcelUtils::column2Int)
                    .ifPresent(anchor::setCol2);
            Optional.ofNullable(meta.getRow1())
                    .map(meta::rowIndex)
                    .ifPresent(anchor::setRow1);
            Optional.ofNullable(meta.getRow2())
                    .map(meta::rowIndex)
                    .ifPresent(anchor::setRow2);
            if (Optional.ofNullable(meta.getType())
                    .isPresent()) {
                anchor.setAnchorType(ClientAnchor.AnchorType.valueOf(meta.getType()));
            }
        } else {
            anchor.setCol1(cell.getColumnIndex());
            anchor.setRow1(cell.getRowIndex());
            anchor.setCol2(cell.getColumnIndex() + 1);
            anchor.setRow2(cell.getRowIndex() + 1);
        }
        return anchor;
    }

    /**
     * 根据类型设置值
     *
     * @param cell
     * @param value
     */
    private void setCellValue(Cell cell, Object value, CellMeta cellMeta) {
        // Rich text ignores the value and builds the text from the definition's segments. Numbers
        // are stored as double and dates as dates; anything else is stored as its toString. A null
        // value leaves the cell as it was.
        if (cellMeta != null && cellMeta.getRich()) {
            CreationHelper helper = cell.getSheet()
                    .getWorkbook()
                    .getCreationHelper();
            RichTextString string = richText(helper, cellMeta.getRichTextMetas());
            cell.setCellValue(string);
        } else if (value != null) {
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                cell.setCellValue((Date) value);
            } else {
                cell.setCellValue(value.toString());
            }
        }
    }


    /**
     * 对合并单元格区域设置样式
     *
     * @param sheet
     * @param region 合并单元格区域对象
     * @param style  单元格样式
     */
    private void setRegionStyle(Sheet sheet, CellRangeAddress region, CellStyle style) {
        // Styles every cell of a merged region, creating missing rows and cells. The cells created
        // also raise maxColIndex through getCell.
        if (style == null) {
            return;
        }
        for (int rowIndex = region.getFirstRow(); rowIndex <= region.getLastRow(); rowIndex++) {
            Row row = getRow(sheet, rowIndex);
            for (int colIndex = region.getFirstColumn(); colIndex <= region.getLastColumn(); colIndex++) {
                Cell cell = getCell(row, colIndex);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * 获取样式
     *
     * @param segmentStyle
     * @param cellStyle
     * @return
     */
    private CellStyle getStyle(SegmentMeta segmentStyle, CellMeta cellStyle) {
        // The segment style name applies first, and a cell style name replaces it. Both are
        // rendered templates, so the choice can depend on the current row. Example: segment body
        // and a cell template rendering to red give red. A name not created in initStyle gives
        // null.
        String style = null;
        if (segmentStyle != null && StringUtils.hasText(segmentStyle.getStyle())) {
            style = (String) context.getTemplate(segmentStyle.getStyle());
        }
        if (cellStyle != null && StringUtils.hasText(cellStyle.getStyle())) {
            style = (String) context.getTemplate(cellStyle.getStyle());
        }
        if (style != null) {
            return styles.get(style);
        }
        return null;
    }

    /**
     * 获取单元格的值
     *
     * @param cellMeta 单元格对象
     * @param rowSet   数据源
     * @return Object
     */
    public Object getOnceValue(CellMeta cellMeta, RowSet rowSet) {
        // Takes the title first, then the first row's field value, then the context expression.
        // The first non-null one wins.
        Object value = cellMeta.title();
        if (value == null && !StringUtils.isEmpty(cellMeta.getFieldName())) {
            value = rowSet.getValue(0, cellMeta.getFieldName());
        }
        if (value == null && !StringUtils.isEmpty(cellMeta.getValue())) {
            value = context.getValue(cellMeta.getValue());
        }
        return value;
    }

    /**
     * 获取Cell对象
     *
     * @param row      Row对象
     * @param colIndex 列的序号
     * @return Cell
     */
    private Cell getCell(Row row, int colIndex) {
        // Returns the existing cell or creates it. It also raises maxColIndex, so the data and
        // title writers that bypass createCell still widen the auto-size range.
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            cell = row.createCell(colIndex);
        }
        maxColIndex = Math.max(maxColIndex, colIndex);
        return cell;
    }

    /**
     * 获取Row对象
     *
     * @param sheet    sheet页
     * @param rowIndex 行的序号
     * @return Row
     */
    private Row getRow(Sheet sheet, int rowIndex) {
        // Returns the existing row or creates it, so segments writing to the same row add cells
        // without replacing earlier ones.
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        return row;
    }

    /**
     * 获取Segment数据，通过名字获取rowset
     *
     * @param inputRowSet
     * @param segmentMeta
     * @return
     */
    private RowSet getSegmentInputData(Map<String, RowSet> inputRowSet, SegmentMeta segmentMeta) {
        // Looks up the segment's row set in the map passed in, which for a grouped file or sheet
        // holds only that group's rows. An unknown name throws a TransferException.
        RowSet rowSet = inputRowSet.get(segmentMeta.getRowSet());
        if (rowSet == null) {
            throw new TransferException("未找到名称为[" + segmentMeta.getRowSet() + "]的数据输入");
        }
        return rowSet;
    }

    /**
     * 是否记录位置
     *
     * @param sheetMeta
     * @return
     */
    private boolean isRecordPos(SheetMeta sheetMeta) {
        // Returns at the first join segment found; a sheet without segments gives false.
        Map<String, SegmentMeta> segments = sheetMeta.getSegments();
        if (!CollectionUtils.isEmpty(segments)) {
            for (Map.Entry<String, SegmentMeta> entry : segments.entrySet()) {
                SegmentMeta segmentMeta = entry.getValue();
                if (SegmentType.join.equals(segmentMeta.getSegmentType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取sheet
     *
     * @param workbook
     * @param sheetName
     * @return
     */
    private Sheet getSheet(Workbook workbook, String sheetName) {
        // Creating only when absent lets several fills with the same cleaned name write into one
        // sheet.
        Sheet sheet = workbook.getSheet(sheetName);
        if (sheet == null) {
            sheet = workbook.createSheet(sheetName);
        }
        return sheet;
    }

    /**
     * 初始化字体
     */
    private void initFont(Workbook workbook) {
        // Creates each configured font in this workbook under its reference name, for styles,
        // comments and rich text to look up.
        Map<String, FontMeta> fontMetas = meta.getCellFontMetas();
        if (!CollectionUtils.isEmpty(fontMetas)) {
            fontMetas.forEach((ref, meta) -> {
                fonts.put(ref, meta.create(workbook));
            });
        }
    }

    /**
     * 初始化样式,并设置引用的字体
     */
    private void initStyle(Workbook workbook) {
        // Creates each style in this workbook under its key. A style that names a font gets it
        // from the fonts map, which initFont must fill first.
        Map<String, CellStyleMeta> cellStyleMetas = meta.getCellStyleMetas();
        if (!CollectionUtils.isEmpty(cellStyleMetas)) {
            cellStyleMetas.forEach((key, meta) -> {
                CellStyle style = meta.create(workbook);
                if (StringUtils.hasText(meta.getFontRef())) {
                    style.setFont(fonts.get(meta.getFontRef()));
                }
                styles.put(key, style);
            });
        }
    }

    @Override
    public void init(Context root) throws TransferException {
        // Declares the result columns and registers the result row set in outputData under the
        // transfer name. The rows written during execute thus reach the next transfers through
        // this same object.
        super.init(root, meta);
        RowMeta rowMeta = new RowMeta();
        rowMeta.addValueMeta();
        rowMeta.addValueMeta(new ValueMeta(FILE_NAME), new ValueMeta(FILE_PATH), new ValueMeta(FILE_SIZE), new ValueMeta(GROUP_BY));
        result.setRowMeta(rowMeta);
        result.setName(meta.getName());
        outputData.put(meta.getName(), result);
    }


}
