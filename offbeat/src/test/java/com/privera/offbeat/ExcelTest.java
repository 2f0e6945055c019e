/*
 * Runs Excel transfers through TestRows.run and checks the workbooks they write and the RowSets
 * they read. Output tests pass the JUnit temp directory as outDir, then reopen each written file
 * with Apache POI through open and check content with text. They also check styles, merges,
 * comments, validations, named ranges and sheet layout. Input tests build workbooks in memory with
 * row and save them into the same directory with workbook. The resulting FileMeta list goes in as
 * offbeat_files, and the returned columns are compared to values traced from the cells that were
 * written.
 */
package com.privera.offbeat;

import static com.privera.offbeat.TestRows.assertFailsWith;
import static com.privera.offbeat.TestRows.column;
import static com.privera.offbeat.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privera.offbeat.core.NameManager;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.extend.transfer.excel.FileMeta;
import com.privera.offbeat.utils.RowSetUtils;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelTest {

    /**
     * Used both as the outDir of writing transfers and as the place where input workbooks are
     * saved before a reading transfer opens them.
     */
    @TempDir
    Path dir;

    /**
     * Reopens the file named in row index of the offbeat_file_path column. WorkbookFactory chooses
     * XSSF or HSSF from the file itself, and the instanceof HSSFWorkbook check on the .xls file
     * relies on that. Callers close the result with try-with-resources.
     */
    private static Workbook open(RowSet files, int index) throws Exception {
        return WorkbookFactory.create(new File((String) files.getValue(index, "offbeat_file_path")));
    }

    /**
     * Gives null when the row or the cell was never created and the cell's toString otherwise. So
     * a numeric cell reads as "30.0", a formula cell as its formula text such as "B2*2", and an
     * existing empty cell as "".
     */
    private static String text(Sheet sheet, String address) {
        org.apache.poi.ss.util.CellAddress at = new org.apache.poi.ss.util.CellAddress(address);
        Row row = sheet.getRow(at.getRow());
        Cell cell = row == null ? null : row.getCell(at.getColumn());
        return cell == null ? null : cell.toString();
    }

    @Test
    void outputWritesWorkbooksAsConfigured() throws Exception {
        RowSet files = run("excel.report", "outDir", dir.toString());
        // One result row per written file, in this order: the .xlsx first and the .xls second,
        // both directly inside outDir.
        assertEquals(List.of("report.xlsx", "report.xls"), column(files, "offbeat_file_name"));
        for (Object path : column(files, "offbeat_file_path")) {
            assertEquals(dir.toFile(), new File((String) path).getParentFile());
        }
        // The size column holds a Long, so the cast is part of what is checked.
        assertTrue((Long) files.getValue(0, "offbeat_file_size") > 0);

        try (Workbook workbook = open(files, 0)) {
            // The cast to XSSFSheet is needed for the rich text font lookup and for reaching the
            // auto filter through the underlying XML bean.
            XSSFSheet sheet = (XSSFSheet) workbook.getSheet("People");
            assertEquals("Name", text(sheet, "A1"));
            assertTrue(workbook.getFontAt(sheet.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
            assertTrue(sheet.getMergedRegions().contains(CellRangeAddress.valueOf("B1:C1")));
            assertEquals("pick a level", sheet.getRow(0).getCell(4).getCellComment().getString().getString());
            // Column index 7 is H1. Its rich text "x2" has a type offset of 1 on the second
            // character, which POI uses for superscript.
            XSSFRichTextString rich = (XSSFRichTextString) sheet.getRow(0).getCell(7).getRichStringCellValue();
            assertEquals("x2", rich.getString());
            assertEquals(1, rich.getFontAtIndex(1).getTypeOffset());
            assertEquals("square", sheet.getRow(0).getCell(7).getCellComment().getString().getString());
            assertEquals("https://example.org", sheet.getRow(0).getCell(8).getHyperlink().getAddress());
            assertEquals(Arrays.asList("ann", "30.0", "2.5", "B2*2", "A"),
                    Arrays.asList(text(sheet, "A2"), text(sheet, "B2"), text(sheet, "C2"), text(sheet, "D2"), text(sheet, "E2")));
            // B5 exists and holds an empty string, while C5 was never created; text keeps the two
            // apart.
            assertEquals("", text(sheet, "B5"));
            assertEquals(null, text(sheet, "C5"));
            assertEquals("0.00", sheet.getRow(1).getCell(2).getCellStyle().getDataFormatString());
            assertTrue(sheet.isColumnHidden(5));
            // POI measures column width in 1/256 of a character, so 854 is about 3.3 characters;
            // row height is in twips, so 1280 is 64 points.
            assertEquals(854, sheet.getColumnWidth(0));
            assertEquals(1280, sheet.getRow(0).getHeight());
            // A split position of 1 puts the pane split just after the first row.
            assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
            assertTrue(sheet.getProtect());
            assertNotNull(sheet.getCTWorksheet().getAutoFilter());

        }
        // The .xls file uses a different header (id, name, level). gus, the seventh person,
        // appears on row 8, so data starts on row 2 under a single header row.
        try (Workbook workbook = open(files, 1)) {
            Sheet sheet = workbook.getSheet("People");
            assertTrue(workbook instanceof HSSFWorkbook);
            assertEquals(Arrays.asList("id", "name", "level"), Arrays.asList(text(sheet, "A1"), text(sheet, "B1"), text(sheet, "E1")));
            assertEquals(Arrays.asList("7.0", "gus", "B"), Arrays.asList(text(sheet, "A8"), text(sheet, "B8"), text(sheet, "E8")));
            assertTrue(sheet.getMergedRegions().contains(CellRangeAddress.valueOf("H1:I2")));
        }
    }

    @Test
    void joinSegmentPlacesACrossTableByTheRowAndColSegments() throws Exception {
        // Order ids run across row 1 from B1. People run down column A in fixture order (ann, bob,
        // cy), and an amount lands where the order's pid equals the person's id.
        try (Workbook workbook = open(run("excel.cross", "outDir", dir.toString()), 0)) {
            Sheet cross = workbook.getSheet("Cross");
            assertEquals(Arrays.asList("10.0", "11.0", "12.0", "13.0"), Arrays.asList(text(cross, "B1"), text(cross, "C1"), text(cross, "D1"), text(cross, "E1")));
            // D2 stays empty because order 12 belongs to pid 3, so only cy's row (A4) gets 120 in
            // D4.
            assertEquals(Arrays.asList("ann", "100.0", "110.0", null), Arrays.asList(text(cross, "A2"), text(cross, "B2"), text(cross, "C2"), text(cross, "D2")));
            assertEquals(Arrays.asList("cy", null, "120.0"), Arrays.asList(text(cross, "A4"), text(cross, "C4"), text(cross, "D4")));
        }
    }

    @Test
    void colSegmentGivesEachRecordTheWidthOfItsCells() throws Exception {
        try (Workbook workbook = open(run("excel.cols", "outDir", dir.toString()), 0)) {
            Row row = workbook.getSheet("Cols").getRow(0);
            List<String> values = new ArrayList<>();
            row.forEach(cell -> values.add(cell.toString()));
            // Each order takes two adjacent cells, oid then amount, so four orders fill eight
            // cells of row 1.
            assertEquals(List.of("10.0", "100.0", "11.0", "110.0", "12.0", "120.0", "13.0", "130.0"), values);
        }
    }

    /**
     * Builds one named list and its values. The list of these managers becomes the cascading
     * source that feeds the validations and named ranges.
     */
    private static NameManager names(String name, String... values) {
        NameManager names = new NameManager();
        names.setName(name);
        names.setValues(List.of(values));
        return names;
    }

    @Test
    void dataValidationsFromRowSetFormulaAndNames() throws Exception {
        // cities holds A (a1, a2) and B (b1); towns holds C (c1). Both are checked together below.
        RowSet files = run("excel.validations", "outDir", dir.toString(), "cities", RowSetUtils.createNameManager(List.of(names("A", "a1", "a2"), names("B", "b1"))),
                "towns", RowSetUtils.createNameManager(List.of(names("C", "c1"))));
        try (Workbook workbook = open(files, 0)) {
            List<String> constraints = new ArrayList<>();
            for (DataValidation validation : workbook.getSheet("pick").getDataValidations()) {
                // List constraints return their explicit values and formula constraints return
                // null here, so the loop falls back to formula1 for those.
                String[] values = validation.getValidationConstraint().getExplicitListValues();
                constraints.add(values != null ? String.join(",", values) : validation.getValidationConstraint().getFormula1());
            }
            // The names from both managers are merged into one explicit list, in order A, B, C.
            assertTrue(constraints.contains("A,B,C"), constraints.toString());
            assertTrue(constraints.contains("$A$2:$A$8"), constraints.toString());
            // The dependent list joins "_" to the value in column A of the same row and resolves
            // it as a named range, which is why the ranges below are named _A, _B and _C.
            assertTrue(constraints.contains("INDIRECT(CONCATENATE(\"_\",INDIRECT(\"A\"&ROW())))"), constraints.toString());
            assertEquals(9, constraints.size());
            // Each name gets one row of the hidden sheet with its values across columns. A has two
            // values, so _A spans B1:C1, while _B and _C cover one cell each on rows 2 and 3.
            assertEquals("'city lists'!$B$1:$C$1", workbook.getName("_A").getRefersToFormula());
            assertEquals("'city lists'!$B$2:$B$2", workbook.getName("_B").getRefersToFormula());
            assertEquals("'city lists'!$B$3:$B$3", workbook.getName("_C").getRefersToFormula());
            assertEquals("c1", text(workbook.getSheet("city lists"), "B3"));
            assertTrue(workbook.isSheetHidden(workbook.getSheetIndex("city lists")));
        }
    }

    @Test
    void groupByWritesAFilePerGroupAndASheetPerGroup() throws Exception {
        RowSet files = run("excel.grouped", "outDir", dir.toString());
        // One file per level value, named from that value, with the group key repeated in
        // offbeat_group_by.
        assertEquals(List.of("level-A.xlsx", "level-B.xlsx", "level-C.xlsx"), column(files, "offbeat_file_name"));
        assertEquals(List.of("A", "B", "C"), column(files, "offbeat_group_by"));
        // File index 1 is level B: bob (sex 1), ed (sex 2) and gus (no sex). The null key shows up
        // as "sex-null". The three sheets are ordered as these keys first appear, and the name
        // sits in B1 with no header row.
        try (Workbook workbook = open(files, 1)) {
            assertEquals("bob", text(workbook.getSheet("sex-1"), "B1"));
            assertEquals("ed", text(workbook.getSheet("sex-2"), "B1"));
            assertEquals("gus", text(workbook.getSheet("sex-null"), "B1"));
            assertEquals(List.of("sex-1", "sex-2", "sex-null"), List.of(workbook.getSheetName(0), workbook.getSheetName(1), workbook.getSheetName(2)));
        }
        try (Workbook workbook = open(files, 0)) {
            // Level A has two people without sex, dan and fay, and they keep their input order on
            // the same sheet.
            Sheet nulls = workbook.getSheet("sex-null");
            assertEquals(List.of("dan", "fay"), List.of(text(nulls, "B1"), text(nulls, "B2")));
        }
    }

    /**
     * Writes the workbook into the temp directory and closes both the stream and the workbook. It
     * returns the FileMeta (display name plus full path) that reading transfers take in
     * offbeat_files.
     */
    private FileMeta workbook(String name, Workbook workbook) throws Exception {
        Path path = dir.resolve(name);
        try (OutputStream out = Files.newOutputStream(path); workbook) {
            workbook.write(out);
        }
        return new FileMeta(name, path.toString());
    }

    /**
     * Numbers become double cells, strings starting with "=" become formulas without the "=", and
     * other strings become text. A null leaves the cell uncreated, and any other type fails the
     * String cast.
     */
    private static void row(Sheet sheet, int index, Object... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof Number) {
                row.createCell(i).setCellValue(((Number) value).doubleValue());
            } else if (value instanceof String && ((String) value).startsWith("=")) {
                row.createCell(i).setCellFormula(((String) value).substring(1));
            } else if (value != null) {
                row.createCell(i).setCellValue((String) value);
            }
        }
    }

    @Test
    void inputReadsRowSegmentsAcrossSheetsAndFiles() throws Exception {
        Workbook first = new XSSFWorkbook();
        Sheet staff = first.createSheet("Staff");
        row(staff, 0, "Name", "Age", "Score", "Team", "Total", "Level");
        // ann also has a text value in column G, past the headers; it comes back in the since
        // column.
        row(staff, 1, "ann", 30, 12.5, "red", "=B2*2", "A", "2024-01-02");
        // bob's team cell is absent, but the merge of D2:D3 below makes him read as "red".
        row(staff, 2, "bob", 20, 7.25, null, "=B3*2");
        // Row index 3 is left empty and is skipped. cy's age is the text "12" yet comes back as
        // the integer 12.
        row(staff, 4, "cy", "12", null, "blue", null, "B");
        // The row holding only "late" is not among the expected names.
        row(staff, 5, "late");
        staff.addMergedRegion(CellRangeAddress.valueOf("D2:D3"));
        // Nothing from the Other sheet appears in the result.
        row(first.createSheet("Other"), 1, "nobody");
        Workbook second = new HSSFWorkbook();
        Sheet extra = second.createSheet("Extra");
        row(extra, 0, "Name");
        row(extra, 1, "eve", 41, 1.5, "green", null, "C");
        // The second file is in the .xls format, so one read covers both POI workbook types.
        List<FileMeta> files = new ArrayList<>(List.of(workbook("people-1.xlsx", first), workbook("people-2.xls", second)));

        // The default locale is restored in finally so a failing run cannot leave GERMANY set for
        // later tests.
        Locale locale = Locale.getDefault();
        // A comma as the decimal separator must not change how numbers are read.
        Locale.setDefault(Locale.GERMANY);
        RowSet people;
        try {
            people = run("excel.readRows", "offbeat_files", files);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(List.of("ann", "bob", "cy", "eve"), column(people, "name"));
        // Ages come back as Integer, including the one read from text.
        assertEquals(List.of(30, 20, 12, 41), column(people, "age"));
        assertEquals(Arrays.asList(new BigDecimal("12.5"), new BigDecimal("7.25"), null, new BigDecimal("1.5")), column(people, "score"));
        assertEquals(List.of("red", "red", "blue", "green"), column(people, "team"));
        // The formulas evaluate to 30*2 and 20*2 and come back as BigDecimal with scale 8; cy and
        // eve have no formula, so they get null.
        assertEquals(Arrays.asList(new BigDecimal("60.00000000"), new BigDecimal("40.00000000"), null, null), column(people, "total"));
        // bob has no Level cell and is expected as "Z".
        assertEquals(List.of("A", "Z", "B", "C"), column(people, "level"));
        // Every row, including eve's from the second file, carries the A1 header text "Name".
        assertEquals(List.of("Name", "Name", "Name", "Name"), column(people, "title"));
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02"), null, null, null), column(people, "since"));
        assertEquals(List.of("people-1.xlsx", "people-1.xlsx", "people-1.xlsx", "people-2.xls"), column(people, "file"));
    }

    @Test
    void inputReadsACrossTableBoundedByRowAndColSegments() throws Exception {
        Workbook cross = new XSSFWorkbook();
        Sheet sheet = cross.createSheet("Cross");
        // A1 is empty; B1 to D1 hold the order ids 10, 11 and 12 as column keys.
        row(sheet, 0, null, 10, 11, 12);
        row(sheet, 1, "ann", 100);
        row(sheet, 2, "cy", null, null, 120);
        RowSet body = run("excel.readCross", "offbeat_files", List.of(workbook("cross.xlsx", cross)));
        // The output has one row per column and row-key pair, walking columns first: 3 ids times 2
        // names gives 6 rows.
        assertEquals(List.of(10, 10, 11, 11, 12, 12), column(body, "oid"));
        assertEquals(List.of("ann", "cy", "ann", "cy", "ann", "cy"), column(body, "name"));
        // Amounts come back as Double, and cells never created give null; only ann/10 and cy/12
        // hold values.
        assertEquals(Arrays.asList(100.0, null, null, null, null, 120.0), column(body, "amount"));
    }

    @Test
    void inputAndOutputErrors() throws Exception {
        // A workbook with no sheets, used to make file matching fail.
        FileMeta plain = workbook("plain.xls", new HSSFWorkbook());
        Workbook withSheet = new XSSFWorkbook();
        row(withSheet.createSheet("one"), 0, "x");
        FileMeta one = workbook("one.xlsx", withSheet);
        assertFailsWith("导入文件不能为空", () -> run("excel.readRows", "offbeat_files", List.of()));
        assertFailsWith("匹配文件失败", () -> run("excel.readRows", "offbeat_files", List.of(plain)));
        // Reads with a sheet configuration named "empty" that defines no cells.
        assertFailsWith("[empty]未维护单元格信息", () -> run("excel.readNoCells", "offbeat_files", List.of(one)));
        // The .xlsx name with plain-text content reaches the reading stage, and the error names
        // that file.
        Path text = Files.writeString(dir.resolve("people-3.xlsx"), "not a workbook");
        assertFailsWith("读取文件[people-3.xlsx]失败", () -> run("excel.readRows", "offbeat_files", List.of(new FileMeta("people-3.xlsx", text.toString()))));
        // The output directory does not exist, so writing fails.
        assertFailsWith("写入文件", () -> run("excel.cols", "outDir", dir.resolve("missing").toString()));
    }
}
