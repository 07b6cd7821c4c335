/*
 * Reads the same three rows from a CSV file and from an XLS sheet through DataFileReader, asking
 * for columns by header name. open takes the wanted columns; each call to next moves to a row and
 * returns 0, or -1 past the last row; the typed getters read the current row, and close ends the
 * reading. FileFactory and DelimitedFile are also checked, for choosing a reader by extension and
 * for moving a read file into an archive folder.
 */
package com.quadalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFileReaderTest {

    private static final String[][] ROWS = {
        {"id", "name", "born", "city"},
        {"1", "bob", "25/12/2020", "paris"},
        {"2", "ann", "01/02/2021", ""},
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File csv() throws Exception {
        File file = folder.newFile("in.csv");
        Files.write(file.toPath(), "id,name,born,city\n1,bob,25/12/2020,paris\n2,ann,01/02/2021,\n".getBytes());
        return file;
    }

    private void assertReadsRows(File file) throws Exception {
        DataFileReader reader = new DataFileReader(file.getPath());
        // Names are requested in a different order and case from the header, "CITY" for city, and
        // the getters then use the same spelling.
        reader.open(new String[] {"CITY", "Born", "name", "id"});
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        for (int row = 1; row < ROWS.length; row++) {
            assertEquals(0, reader.next());
            assertEquals(Integer.valueOf(ROWS[row][0]), reader.getInteger("id"));
            assertEquals(ROWS[row][1], reader.getString("name"));
            // Dates are read with the default pattern dd/MM/yyyy, so "25/12/2020" is 25 December
            // 2020.
            assertEquals(day.parse(ROWS[row][2]), reader.getDate("Born"));
            // An empty last field reads as an empty string, not as null.
            assertEquals(ROWS[row][3], reader.getString("CITY"));
        }
        assertEquals(-1, reader.next());
        reader.close();
    }

    @Test
    public void readsCsvByColumnName() throws Exception {
        assertReadsRows(csv());
    }

    @Test
    public void readsXlsByColumnName() throws Exception {
        File file = new File(folder.getRoot(), "in.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("data", 0);
        // Row 0 holds the header, so the sheet rows match the lines of the CSV file.
        for (int row = 0; row < ROWS.length; row++)
            for (int column = 0; column < ROWS[row].length; column++)
                sheet.addCell(new Label(column, row, ROWS[row][column]));
        workbook.write();
        workbook.close();
        assertReadsRows(file);
    }

    @Test
    public void starTakesEveryColumnAndDateFormatCanChange() throws Exception {
        DataFileReader reader = new DataFileReader(csv().getPath());
        // "*" selects every column of the header.
        reader.open(new String[] {"*"});
        // The pattern is changed after open, so the second row's "01/02/2021" now reads as 2
        // January 2021, written "02/01/2021" in day-first form.
        reader.setDateFormat("MM/dd/yyyy");
        reader.next();
        assertEquals("bob", reader.getString("name"));
        assertEquals("paris", reader.getString("city"));
        reader.next();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("02/01/2021"), reader.getDate("born"));
        reader.close();
    }

    @Test
    public void aShortRowLeavesTheMissingColumnsEmpty() throws Exception {
        File file = folder.newFile("short.csv");
        Files.write(file.toPath(), "id,name,city\n1,bob,paris\n2,ann\n".getBytes());
        DataFileReader reader = new DataFileReader(file.getPath());
        // A row with fewer fields than the header still gives 0 from next, and its missing city
        // reads as null, unlike an empty field.
        reader.open(new String[] {"city", "name"});
        reader.next();
        assertEquals("paris", reader.getString("city"));
        assertEquals(0, reader.next());
        assertEquals("ann", reader.getString("name"));
        assertNull(reader.getString("city"));
        reader.close();
    }

    @Test
    public void openFailsForAMissingColumn() throws Exception {
        try {
            new DataFileReader(csv().getPath()).open(new String[] {"id", "zip"});
            fail();
        } catch (Exception e) {
            // The message is checked word for word, as open builds it.
            assertEquals("Column zip does not exists.", e.getMessage());
        }
    }

    @Test
    public void factoryPicksTheReaderByExtension() {
        FileFactory factory = new FileFactory();
        // The extension is matched ignoring case and only after the last dot, and an unknown
        // extension gives null.
        assertTrue(factory.create("a.CSV") instanceof DelimitedFile);
        assertTrue(factory.create("./in.2024.csv") instanceof DelimitedFile);
        assertTrue(factory.create("a.xls") instanceof ExcelFile);
        assertNull(factory.create("a.txt"));
    }

    @Test
    public void archiveFileMovesTheFile() throws Exception {
        File file = csv();
        File archive = folder.newFolder("archive");
        DelimitedFile source = new DelimitedFile();
        source.open(file.getPath());
        source.close();
        // archiveFile moves the file into the folder under the same name, leaving nothing at the
        // old path.
        assertTrue(source.archiveFile(archive.getPath()));
        assertFalse(file.exists());
        assertTrue(new File(archive, "in.csv").exists());
    }
}
