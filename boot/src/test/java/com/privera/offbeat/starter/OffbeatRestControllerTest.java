/*
 * Runs the export and import HTTP endpoints against a full application context with a mock servlet
 * layer, checking both the responses and the person table. Each test starts from two seeded rows.
 * Export bodies are parsed back as workbooks or zips, and import uploads are built in memory as
 * workbooks, alone or zipped. The import outcome is read from the JSON success flag and from the
 * table contents afterwards.
 */
package com.privera.offbeat.starter;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class OffbeatRestControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void table() {
        // Delete then insert resets the table to exactly Ann and Bob, so every test sees the same
        // rows whatever earlier tests inserted.
        jdbcTemplate.execute("delete from person");
        jdbcTemplate.execute("insert into person (name, age) values ('Ann', 31), ('Bob', 27)");
    }

    private List<String> names() {
        // Ordered by name, so assertions compare lists without depending on insertion order.
        return jdbcTemplate.queryForList("select name from person order by name", String.class);
    }

    /**
     * Reads column B of every row of the first sheet, header included, which is why the expected
     * lists start with "name".
     */
    private static List<String> names(byte[] xlsx) throws Exception {
        List<String> names = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            for (Row row : workbook.getSheetAt(0)) {
                // getCell returns null for a row without a B cell, so such a row would throw here.
                names.add(row.getCell(1).getStringCellValue());
            }
        }
        return names;
    }

    private static byte[] xlsx(Object[]... rows) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("people");
            // Row 0 is a header with only the name title in column B; data rows follow from row
            // index 1.
            sheet.createRow(0).createCell(1).setCellValue("name");
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i + 1);
                row.createCell(1).setCellValue((String) rows[i][0]);
                // Each row array holds the name first and a number second, written as a numeric
                // age in column C.
                row.createCell(2).setCellValue(((Number) rows[i][1]).doubleValue());
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void exportByGetDownloadsTheWorkbook() throws Exception {
        // The filename parameter has no extension, and the Content-Disposition check expects .xlsx
        // to be appended.
        byte[] body = mockMvc.perform(get("/offbeat/export").param("namespace", "person").param("name", "export").param("filename", "people-list"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment;filename=people-list.xlsx"))
                .andReturn().getResponse().getContentAsByteArray();
        assertEquals(List.of("name", "Ann", "Bob"), names(body));
    }

    @Test
    void exportByPostTakesAJsonBody() throws Exception {
        // Same parameters as the GET case, but bound from a JSON body instead of query parameters.
        byte[] body = mockMvc.perform(post("/offbeat/export").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"namespace\":\"person\",\"name\":\"export\",\"filename\":\"posted\"}"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment;filename=posted.xlsx"))
                .andReturn().getResponse().getContentAsByteArray();
        assertEquals(List.of("name", "Ann", "Bob"), names(body));
    }

    @Test
    void batchExportZipsEveryFile() throws Exception {
        // The zip is named after the first item's filename; the second item has no filename.
        byte[] body = mockMvc.perform(post("/offbeat/export/batch").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"namespace\":\"person\",\"name\":\"export\",\"filename\":\"all\"},{\"namespace\":\"person\",\"name\":\"export\"}]"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment;filename=all.zip"))
                .andReturn().getResponse().getContentAsByteArray();
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
                assertEquals(List.of("name", "Ann", "Bob"), names(zip.readAllBytes()));
            }
        }
        // Entry names do not follow the filename field: both are based on "people", and the
        // repeated name carries a (1) suffix.
        assertEquals(List.of("people.xlsx", "people(1).xlsx"), entries);
    }

    @Test
    void importInsertsTheRowsOfAWorkbookAndOfAZip() throws Exception {
        // The multipart part must be named files; this first upload is a single workbook holding
        // the row Cy, 45.
        mockMvc.perform(multipart("/offbeat/import").file(new MockMultipartFile("files", "new.xlsx", null, xlsx(new Object[]{"Cy", 45})))
                        .param("namespace", "person").param("name", "import"))
                .andExpect(jsonPath("$.success").value(true));
        // Builds a zip of two workbooks in memory; closing the ZipOutputStream at the end of the
        // try finishes the archive before its bytes are read.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a.xlsx"));
            out.write(xlsx(new Object[]{"Dee", 22}));
            out.putNextEntry(new ZipEntry("b.xlsx"));
            out.write(xlsx(new Object[]{"Eve", 35}));
        }
        mockMvc.perform(multipart("/offbeat/import").file(new MockMultipartFile("files", "two.zip", null, zip.toByteArray()))
                        .param("namespace", "person").param("name", "import"))
                .andExpect(jsonPath("$.success").value(true));
        // Both uploads were inserted, whether the rows came from one workbook or from the entries
        // of a zip.
        assertEquals(List.of("Ann", "Bob", "Cy", "Dee", "Eve"), names());
    }

    @Test
    void importWithAFailingRowAnswersTheMessagesAndInsertsNothing() throws Exception {
        mockMvc.perform(multipart("/offbeat/import").file(new MockMultipartFile("files", "bad.xlsx", null, xlsx(new Object[]{"Gus", 30}, new Object[]{"Hal", -3})))
                        .param("namespace", "person").param("name", "import"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.data", contains("Hal: age must be 0 or more")));
        // The valid Gus row is not kept either: one failing row leaves the table unchanged.
        assertEquals(List.of("Ann", "Bob"), names());
    }

    @Test
    void importWithoutNamespaceIsAnError() throws Exception {
        mockMvc.perform(multipart("/offbeat/import").file(new MockMultipartFile("files", "new.xlsx", null, xlsx(new Object[]{"Cy", 45})))
                        .param("name", "import"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("namespace不能为空"));
        // A missing namespace is refused before any row is inserted.
        assertEquals(List.of("Ann", "Bob"), names());
    }
}
