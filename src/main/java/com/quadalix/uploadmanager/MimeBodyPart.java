package com.quadalix.uploadmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
*
  This is a utility class to deal with a multipart/form-data instance
  originating from a HTML-form with METHOD="POST" and ENCTYPE="multipart/form-data".

  Each object of this class represent a mime body part in a content object of
  the type multipart.

  It contains a series of convenience methods for saving the body
  part as a file on the local file system, and an error method for displaying
  if an error occurred while writing the file to the local file system.
*/
public class MimeBodyPart {

    private String name;

    private String contentType;

    /**
    The file name that is given as a value to the file declaration
    of a form, e.g. "C:\temp\Binkleys.jpg"
    */
    private String fileName;

    /**
    The byte array consisting of the data in the part.
    */
    private byte[] data;

    /**
    Set if the body part is a file
    */
    private boolean isFile;

    /**
    Directory to save file to
    */
    private String saveDir;

    /**
    Allow overwrite of files
    */
    private boolean overwrite = false;

    /**
    Temporary Directory
    */
    private final String tempDir = java.lang.System.getProperty("java.io.tmpdir");

    /**
    Contains the error msg from the save method, if any.
    */
    private String err = "";

	/**
	  Blank Constructor.
	*/
	public MimeBodyPart() {
	}

    /**
    Constructor.

    @param name the value of the 'name' of the header in the body part.
    @param b the byte array
    @param fileName the value of the 'filename' of the header in the body part.
    @param contentType the content type of the body part.
    */
    public MimeBodyPart(String name,
      byte[] b,
      String fileName,
      String contentType
      ) {
        this.name = name;
        data = b;
        this.contentType = contentType;
        this.fileName = fileName;
        // Any filename header makes this a file part, even an empty one.
        isFile = (fileName != null);
    }



    public String getName() {
        return name;
    }

    public String getFileName() {
        if (isFile) {
            return fileName;
        }
        // For a non-file part this returns a fixed sentence, not null.
        return "Either this is not a file, but a form text field, or it's empty.";
    }

    public void setFileName(String value){
    	fileName = value;
    }

    /**
     * Returns 0 for a non-file part and for a file part without data.
     */
    public int getFileSize() {
        if (isFile) {
            if (data == null) {
                return 0;
            }
            return data.length;
        }
        return 0;
    }

    public boolean isFile() {
        return isFile;
    }

    /**
    Return a copy of the body part as a byte array.
    */
    public byte[] getBytes() {
        if (data != null) {
            return data.clone();
        }
        return null;
    }

    /**
    Return the body part as a String object.
    */
    public String getDataAsString() {
        if (data != null) {
            // Decodes with the platform default charset.
            return new String(data, 0, data.length);
        }
        return null;
    }

    /**
    Set the directory to which to write the file when calling the save methods,
    creating it if it does not exist. Cannot be 'null'.
    If the directory is null or <i>""</i> when calling a save method, the file
    will be written to the system temporary directory.
    */
    public void setSaveDir(String saveDir) {
        // A failure in mkdirs is not reported here. It shows up later, when the save cannot open
        // its stream.
        this.saveDir = saveDir;

        File f = new File(saveDir);
        if(!(f.exists())) {
            f.mkdirs();
        }
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
    @param overwrite allow overwrite of files.
    */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
    @return returns true if files will be overwritten.
    */
    public boolean getOverwrite() {
        return overwrite;
    }

    /**
    Returns the content type as a string if the body part is a file,
    or null otherwise.
    @return the content type as a string if the body part is a file,
    or null otherwise.
    */
	public String getContentType() {
	  if (isFile)
        return contentType;
      return null;
	}

    /**
    Saves the mimebodypart as a file to the local filesystem with the
    filename of fileName as specified in the body part headers.
    If overwrite is true,
    files with the same name will be overwritten.
    @return true if the save succeeded, or false otherwise.
    */
    public boolean saveFile() {
        OutputStream os = null;
        if (isFile) {
            // A file part with no name or no data counts as saved, although nothing is written.
            if (fileName == null || data == null) {
                return true;
            }
            // The path is built by plain concatenation. Without a trailing separator the file
            // lands beside saveDir, not in it, and isInSaveDir allows that (see the example
            // there).
            if(saveDir == null || saveDir.equals("")) {
                saveDir = tempDir;
            }
            try {
                File f = new File(saveDir + fileName);
                // Rejects names whose canonical path leaves the base directory, e.g. "../a.txt".
                if (!isInSaveDir(f)) {
                    err = "Invalid file name: " + fileName;
                    return false;
                }
                // && binds tighter than ||, so this means (exists and overwrite) or not exists.
                // FileOutputStream truncates an existing file.
                if (f.exists() && overwrite || !f.exists()) {
                    os = new FileOutputStream(f);
                    os.write(data);
                } else {
                    // fileName is updated so that getFileName reports the name actually written.
                    // The new name is checked against the base again.
                    fileName = com.quadalix.uploadmanager.GeneralUtilities.generateFileName(saveDir, fileName);
                    f = new File(saveDir + fileName);
                    if (!isInSaveDir(f)) {
                        err = "Invalid file name: " + fileName;
                        return false;
                    }
                    os = new FileOutputStream(f);
                    os.write(data);
                }
            } catch (IOException e) {
                err = e.toString();
                return false;
            } finally {
                try {
                    // A failure while closing turns the result into false, even after a complete
                    // write.
                    if (os != null) os.close();
                } catch (IOException e) {
                    err = e.toString();
                    return false;
                }
            }
            return true;
        }

        err = "This object is not a file and won't be saved.";
        return false;
    }

    /**
    Saves the mimebodypart as a Zip file to the local filesystem with the
    filename of fileName +".zip", as specified in the body part headers.
    If overwrite is true, files with the same name will be overwritten.
    @return true if the save succeeded, or false otherwise.
    */
    public boolean saveAsZipFile() {
        ZipOutputStream zos = null;
        if (isFile) {
            if (fileName == null || data == null) {
                return true;
            }
            if(saveDir == null || "".equals(saveDir)) {
                saveDir = tempDir;
            }
            try {
                File f = new File(saveDir + fileName + ".zip");
                if (!isInSaveDir(f)) {
                    err = "Invalid file name: " + fileName;
                    return false;
                }
                // The entry is named after the file alone, without saveDir, also when the archive
                // gets a generated name.
                ZipEntry ze = new ZipEntry(fileName);
                if (f.exists() && overwrite || !f.exists()) {
                    zos = new ZipOutputStream(new FileOutputStream(f));
                    zos.putNextEntry(ze);
                    zos.write(data);
                    zos.closeEntry();
                    // Only this branch appends ".zip"; the other branch passes the suffix into
                    // generateFileName.
                    fileName = fileName + ".zip";
                } else {
                    fileName = com.quadalix.uploadmanager.GeneralUtilities.generateFileName(saveDir, fileName + ".zip");
                    f = new File(saveDir + fileName);
                    if (!isInSaveDir(f)) {
                        err = "Invalid file name: " + fileName;
                        return false;
                    }
                    zos = new ZipOutputStream(new FileOutputStream(f));
                    zos.putNextEntry(ze);
                    zos.write(data);
                    zos.closeEntry();
                }
            } catch (IOException e) {
                err = e.toString();
                return false;
            } finally {
                try {
                    if (zos != null) zos.close();
                } catch (IOException e) {
                    err = e.toString();
                    return false;
                }
            }
            return true;
        }

        err = "This object is not a file and won't be saved.";
        return false;
    }

    /**
    Saves the mimebodypart as a Gzipped file to the local filesystem with the
    filename of fileName + ".gz", as specified in the body part headers.
    If overwrite is true, files with the same name will be overwritten.
    @return true if the save succeeded, or false otherwise.
    */
    public boolean saveAsGZipFile() {
        GZIPOutputStream zos = null;
        if (isFile) {
            if (fileName == null || data == null) {
                return true;
            }
            if(saveDir == null || "".equals(saveDir)) {
                saveDir = tempDir;
            }
            try {
                File f = new File(saveDir + fileName + ".gz");
                if (!isInSaveDir(f)) {
                    err = "Invalid file name: " + fileName;
                    return false;
                }
                if (f.exists() && overwrite || !f.exists() ) {
                    zos = new GZIPOutputStream(new FileOutputStream(f));
                    zos.write(data);
                    // Only this branch appends ".gz"; the other branch already carries it from
                    // generateFileName.
                    fileName = fileName + ".gz";
                } else {
                    fileName = com.quadalix.uploadmanager.GeneralUtilities.generateFileName(saveDir, fileName + ".gz");
                    f = new File(saveDir + fileName);
                    if (!isInSaveDir(f)) {
                        err = "Invalid file name: " + fileName;
                        return false;
                    }
                    zos = new GZIPOutputStream((new FileOutputStream(f)));
                    zos.write(data);
                }
            } catch (IOException e) {
                err = e.toString();
                return false;
            } finally {
                try {
                    // Closing finishes the compressed stream. An error here makes the save report
                    // false.
                    if (zos != null) zos.close();
                } catch (IOException e) {
                    err = e.toString();
                    return false;
                }
            }
            return true;
        }

        err = "This object is not a file and won't be saved.";
        return false;
    }

    /**
    Saves the mimebodypart to a database as a BLOB using the provided
    database parameters.
    @param dbDriverName the canonical class name of the database driver.
    @param dbURL the url of the database, e.g. "jdbc:odbc:sampledb".
    @param dbUserName the user name with which to log on to the database.
    @param dbPassword the password with which to log on to the database.
    @param statement a statement to execute, e.g. "insert into mydb values (1, ?)",
    where '?' works as a placeholder for the byte array.
    @return true if the save succeeded, or false otherwise.
    */
    public boolean saveToDatabaseAsBLOB(String dbDriverName, String dbURL,
                                        String dbUserName, String dbPassword,
                                        String statement) {
        Connection c = null;
        boolean ok = true;
        PreparedStatement ps = null;
        try {
            Class.forName(dbDriverName);
            c = DriverManager.getConnection(dbURL, dbUserName, dbPassword);
            // If no connection is returned, nothing is stored and the method still returns true.
            if (c != null) {
                ps = c.prepareStatement(statement);
                // The data goes into the first placeholder of the statement.
                ps.setBytes(1, data);
                ps.execute();
            }
        } catch (SQLException e) {
            err = e.toString();
            ok = false;
        } catch (ClassNotFoundException e) {
            err = e.toString();
            ok = false;
        } finally {
            try {
                if (ps != null) ps.close();
                if (c != null) c.close();
            } catch (Exception e) {
                err = e.toString();
                ok = false;
            }
        }
        return ok;
    }



    /**
    Returns the error message issued when calling any of the save()
    methods, if an exception occurred.
    @return the error message issued when calling any of the save()
    methods, if an exception occurred.
    */
    public String getErrString() {
        return err;
    }

    /**
    Checks that a file built from saveDir and a file name resolves to a
    location inside the directory that saveDir denotes.
    */
    private boolean isInSaveDir(File f) throws IOException {
        // Base is the directory holding saveDir + "x": "/srv/up/" gives "/srv/up", while "/srv/up"
        // gives "/srv". Canonical paths resolve ".." and symbolic links.
        String base = new File(saveDir + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
        // The trailing separator keeps "/srv/up" from also matching "/srv/upload/...".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    public void deleteFile(String delFileName){
      File f = new File(delFileName);
      // The result is ignored. A directory is removed only when empty.
      f.delete();
    }

    public boolean chkFile(String chkFileName)
    {
      File f = new File(chkFileName);
      // Also true for directories.
      if(f.exists())
        return true;
      return false;
    }

}
