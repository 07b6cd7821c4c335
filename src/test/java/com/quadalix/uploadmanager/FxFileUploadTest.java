/*
 * Exercises FxFileUpload with hand-built multipart requests that save into the "up" subfolder of a
 * per-test temporary folder, which starts out absent. Each test checks the integer codes that
 * addUpload and removeUpload return, the files left on disk, and what getFileNames and getFileSize
 * report. The upload object is shared by every call within a test, so a later call sees the files
 * that earlier calls saved.
 */
package com.quadalix.uploadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class FxFileUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FxFileUpload upload = new FxFileUpload(Logger.getLogger(FxFileUploadTest.class));

    /** A multipart request of fields given as name, file name (null for a text field), value. */
    static MockHttpServletRequest multipart(String... fields) {
        StringBuilder body = new StringBuilder();
        // The loop steps by three, so the number of arguments must be a multiple of three or the
        // index runs past the end. A file name adds a filename attribute and a text/plain type,
        // which is what makes the part a file. The body then closes with the boundary followed by
        // two dashes.
        for (int i = 0; i < fields.length; i += 3) {
            body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append('"');
            if (fields[i + 1] != null)
                body.append("; filename=\"").append(fields[i + 1]).append("\"\r\nContent-Type: text/plain");
            body.append("\r\n\r\n").append(fields[i + 2]).append("\r\n");
        }
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=XyZ");
        request.setContent(body.append("--XyZ--\r\n").toString().getBytes());
        return request;
    }

    /**
     * The path ends in a separator because addUpload takes a folder that ends in one, and read
     * joins file names to it by plain concatenation.
     */
    private String dest() {
        return folder.getRoot().getPath() + "/up/";
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dest() + name).toPath()));
    }

    @Test
    public void addUploadSavesEveryFile() throws Exception {
        // The text field "note" is not saved, so only two of the three fields give files and file
        // names, keyed by field name.
        assertEquals(0, upload.addUpload(multipart("a", "a.txt", "alpha", "note", null, "hi", "b", "b.txt", "bravo!!"),
            dest(), false));
        assertEquals("alpha", read("a.txt"));
        assertEquals("bravo!!", read("b.txt"));
        assertEquals(2, upload.getFileNames().size());
        assertEquals("a.txt", upload.getFileNames().get("a"));
        assertEquals("b.txt", upload.getFileNames().get("b"));
        // Either file's length is accepted, 5 bytes for "alpha" or 7 for "bravo!!", so the test
        // does not depend on which saved file the size comes from.
        assertTrue(upload.getFileSize() == 5 || upload.getFileSize() == 7);
        assertEquals(2, new File(dest()).list().length);
    }

    @Test
    public void addUploadRefusesTooLargeExistingAndNonMultipartRequests() throws Exception {
        // 1048577 is one more than 1048576, so the content alone is over 1 MiB. The expected -4,
        // together with the folder still being absent, shows the refusal comes before anything is
        // created.
        char[] big = new char[1048577];
        Arrays.fill(big, 'x');
        assertEquals(-4, upload.addUpload(multipart("a", "a.txt", new String(big)), dest(), false));
        assertFalse(new File(dest()).exists());
        // A content length of -1, as for a body of unknown length, must still be refused, so the
        // size limit cannot rest on the declared length alone.
        HttpServletRequestWrapper chunked = new HttpServletRequestWrapper(multipart("a", "a.txt", new String(big))) {
            public int getContentLength() {
                return -1;
            }
        };
        assertEquals(-4, upload.addUpload(chunked, dest(), false));
        assertFalse(new File(dest()).exists());

        upload.addUpload(multipart("a", "a.txt", "old"), dest(), false);
        // Without the overwrite flag an existing name gives -5 and keeps the old content. With the
        // flag the same request gives 0 and replaces it.
        assertEquals(-5, upload.addUpload(multipart("a", "a.txt", "new"), dest(), false));
        assertEquals("old", read("a.txt"));
        assertEquals(0, upload.addUpload(multipart("a", "a.txt", "new"), dest(), true));
        assertEquals("new", read("a.txt"));

        MockHttpServletRequest plain = new MockHttpServletRequest("POST", "/upload");
        plain.setContentType("application/x-www-form-urlencoded");
        plain.setContent("a=b".getBytes());
        // A body that is not multipart/form-data gives -1.
        assertEquals(-1, upload.addUpload(plain, dest(), false));
    }

    @Test
    public void addUploadReportsAFailedSaveThatAnotherFileFollows() throws Exception {
        // A directory named "sub" makes saving the file "sub" fail, and overwrite is on, so the
        // clash is not reported as -5. The expected -2, with b.txt still written, shows that one
        // failed save does not stop the files after it.
        new File(dest() + "sub").mkdirs();
        // HashMap visits "a" before "b", so the failing save comes first.
        assertEquals(-2, upload.addUpload(multipart("a", "sub", "alpha", "b", "b.txt", "bravo"), dest(), true));
        assertEquals("bravo", read("b.txt"));
    }

    @Test
    public void removesFilesAndManagesFolders() throws Exception {
        File file = folder.newFile("gone.txt");
        // isFileAlreadySize is true for this existing empty file, so it checks presence rather
        // than a nonzero length. removeUpload gives 6 when it removes the file and -6 once the
        // file is gone.
        assertTrue(upload.isFileAlreadySize(file.getPath()));
        assertEquals(6, upload.removeUpload(file.getPath()));
        assertFalse(upload.isFileAlreadySize(file.getPath()));
        assertEquals(-6, upload.removeUpload(file.getPath()));

        String nested = folder.getRoot().getPath() + "/x/y";
        // createFolder also makes the missing parent x, and removeFolder deletes the nested folder
        // again.
        upload.createFolder(nested);
        assertTrue(new File(nested).isDirectory());
        upload.removeFolder(nested);
        assertFalse(new File(nested).exists());
    }

    @Test
    public void getMimeReturnsThePartsWithoutSaving() {
        HashMap parts = upload.getMime(multipart("a", "a.txt", "alpha", "note", null, "hi"), dest());
        MimeBodyPart file = (MimeBodyPart) parts.get("a");
        MimeBodyPart note = (MimeBodyPart) parts.get("note");
        assertTrue(file.isFile());
        assertEquals("alpha", file.getDataAsString());
        assertFalse(note.isFile());
        assertEquals("hi", note.getDataAsString());
        // The listing is not null, so getMime creates the save folder, yet no file is written into
        // it.
        assertEquals(0, new File(dest()).list().length);
    }
}
