/*
 * Checks the ways a MimeBodyPart stores its bytes: as a plain file, as a zip or gzip archive, or
 * as a BLOB row, and also the XML entry that LogWriter appends. Every part is built from the same
 * bytes and saves into the test's temporary folder.
 */
package com.quadalix.uploadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeBodyPartTest {

    private static final byte[] DATA = "some uploaded data".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MimeBodyPart part(String fileName) {
        // Each part has field name f, the shared bytes and a text/plain type; only its file name
        // varies between tests.
        MimeBodyPart part = new MimeBodyPart("f", DATA, fileName, "text/plain");
        part.setSaveDir(folder.getRoot().getPath() + "/");
        return part;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void saveFileKeepsAnExistingFileAndRefusesPathsOutOfTheFolder() throws Exception {
        // Because an empty a.txt already exists, the part saves under a new name ending in
        // "_a.txt", which getFileName then reports, and the old file stays empty.
        File existing = folder.newFile("a.txt");
        MimeBodyPart part = part("a.txt");
        assertTrue(part.saveFile());
        assertTrue(part.getFileName().endsWith("_a.txt"));
        assertEquals(0, existing.length());
        assertArrayEquals(DATA, Files.readAllBytes(new File(folder.getRoot(), part.getFileName()).toPath()));

        // A name that leads out of the save folder is refused, with an error text that names it.
        MimeBodyPart outside = part("../a.txt");
        assertFalse(outside.saveFile());
        assertEquals("Invalid file name: ../a.txt", outside.getErrString());
    }

    @Test
    public void savesZipAndGzipArchives() throws Exception {
        MimeBodyPart zip = part("z.txt");
        assertTrue(zip.saveAsZipFile());
        // The second zip of z.txt finds z.txt.zip already present, so it gets a prefixed archive
        // name, while its single entry keeps a name ending in z.txt.
        MimeBodyPart again = part("z.txt");
        assertTrue(again.saveAsZipFile());
        assertTrue(again.getFileName().endsWith("_z.txt.zip"));
        ZipInputStream in = new ZipInputStream(new FileInputStream(new File(folder.getRoot(), "z.txt.zip")));
        in.getNextEntry();
        assertArrayEquals(DATA, readAll(in));
        in = new ZipInputStream(new FileInputStream(new File(folder.getRoot(), again.getFileName())));
        assertTrue(in.getNextEntry().getName().endsWith("z.txt"));
        assertArrayEquals(DATA, readAll(in));

        MimeBodyPart gzip = part("g.txt");
        assertTrue(gzip.saveAsGZipFile());
        // saveAsGZipFile appends .gz to the file name.
        assertArrayEquals(DATA, readAll(new GZIPInputStream(new FileInputStream(new File(folder.getRoot(), "g.txt.gz")))));
    }

    @Test
    public void savesTheBytesAsBlob() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the
        // connection that saveToDatabaseAsBLOB opens sees the table created here.
        String url = "jdbc:h2:mem:blob;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            con.createStatement().execute("create table files (id int, data blob)");
            // The statement's single parameter receives the part's bytes.
            assertTrue(part("b.txt").saveToDatabaseAsBLOB("org.h2.Driver", url, "sa", "", "insert into files values (1, ?)"));
            ResultSet rs = con.createStatement().executeQuery("select data from files where id = 1");
            rs.next();
            assertArrayEquals(DATA, rs.getBytes(1));
        }
    }

    @Test
    public void logWriterAppendsOneEntry() throws Exception {
        // LogWriter appends to LogMessage.txt in the working directory, so only the text past the
        // file's earlier length is checked. The \R at the end accepts any line break.
        File log = new File("LogMessage.txt");
        long before = log.length();
        LogWriter.userLog("upload", "addUpload", "FxFileUpload", "saved");
        String entry = new String(Files.readAllBytes(log.toPath())).substring((int) before);
        assertTrue(entry.matches("(?s)<error>\n\t<time>.+</time>\n"
            + "\t<classORjsp-name>FxFileUpload</classORjsp-name>\n\t<module-name>upload</module-name>\n"
            + "\t<method-name>addUpload</method-name>\n\t<message>saved</message>\n</error>\\R"));
    }
}
