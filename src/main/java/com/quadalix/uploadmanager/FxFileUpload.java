/*
 * Wraps multipart upload handling behind integer status codes. addUpload checks the request length
 * against a configurable limit, lets FileUpload parse the parts, then saves each file part through
 * MimeBodyPart. The smaller methods check, delete or create paths through a fresh MimeBodyPart.
 * Results live in instance state (last status code, last file size, field-to-file-name table), so
 * getFileSize and getFileNames only mean something after addUpload. Codes used: 0 saved, -1 parse
 * failed, -2 save failed, -4 too large, -5 already exists, 6 and -6 for removal.
 */
package com.quadalix.uploadmanager;

import com.quadalix.utils.BHUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class handles the Upload Manager functionalities.  This class internally
 * uses <code>FileUpload</code> class for performing the acutal functionality.
 */
public class FxFileUpload {
    /**
     * Starts at -9 and is only changed by removeUpload, addUpload and a failing getMime, so an
     * addUpload whose parts hold no file returns whatever code was set before.
     */
    private int icErrorCode = -9;
    private int icFileSize = 0;
    private String icFileName = "";
    private HashMap mime;
    private String strFileSize;
    private int icMAX_SIZE;
    private int ipcontentLength;
    Hashtable vFormFieldNames;

    private static Logger logWeb = Logger.getLogger(FxFileUpload.class);

    public FxFileUpload(Logger fxUpLoadLog) {
        BHUtils anUtils = BHUtils.getInstance();
        strFileSize = anUtils.getProperty("MAX_FILE_SIZE");
        // Default limit is 1048576 bytes (1 MiB); a non-empty MAX_FILE_SIZE property replaces it,
        // and a non-numeric value makes parseInt throw NumberFormatException here.
        icMAX_SIZE = 1048576;
        ipcontentLength = 0;
        vFormFieldNames = null;

        if (strFileSize != null && !strFileSize.equals("")) {
            icMAX_SIZE = Integer.parseInt(strFileSize);
        }

        // logWeb is static, so each construction replaces the logger used by every instance.
        logWeb = fxUpLoadLog;
    }

    public int removeUpload(String slPath) {
        MimeBodyPart objMimePart = new MimeBodyPart();

        // Gives 6 when the path existed and a delete was attempted, -6 when nothing was there; the
        // result of the delete itself is not checked.
        if (objMimePart.chkFile(slPath)) {
            objMimePart.deleteFile(slPath);
            icErrorCode = 6;

            return icErrorCode;
        } else {
            icErrorCode = -6;

            return icErrorCode;
        }
    }

    public int getFileSize() {
        return icFileSize;
    }

    public String getFileName() {
        return icFileName;
    }

    public Hashtable getFileNames() {
        return vFormFieldNames;
    }

    public void setFileName(String aFileName) {
        icFileName = aFileName;
    }

    public boolean isFileAlreadySize(String slPath) {
        MimeBodyPart objMimePart = new MimeBodyPart();

        if (objMimePart.chkFile(slPath)) {
            return true;
        } else {
            return false;
        }
    }

    public void createFolder(String slFolderPath) {
        MimeBodyPart objMimePart = new MimeBodyPart();
        objMimePart.setSaveDir(slFolderPath);
    }

    public void removeFolder(String slFolderPath) {
        MimeBodyPart objMimePart = new MimeBodyPart();
        objMimePart.deleteFile(slFolderPath);
    }

    /**
OverriteFlag is true means overriting the existing file .
    */
    public int addUpload(HttpServletRequest request, String slDestPath,
        boolean overriteFlag) {
        MimeBodyPart part = null;
        logWeb.debug("Entering FXFileUpload:addUpload");

        // This is the length of the whole multipart body, field data included, so the limit
        // applies to the request, not to each file. A length of -1 (unknown) is refused as too large.
        ipcontentLength = request.getContentLength();

        logWeb.debug("FxFileUpload:addUpload:ipcontentLength " +
            ipcontentLength);

        // Example: with the default limit, a 2,000,000-byte request returns -4 before any parsing
        // happens.
        if (ipcontentLength > icMAX_SIZE || ipcontentLength < 0) {
            logWeb.debug(
                "FxFileUpload:addUpload:file is bigger than expected size of" +
                icMAX_SIZE);
            icErrorCode = -4;

            return icErrorCode;
        } else {
            FileUpload objFileUpload = new FileUpload(request);
            boolean ok = objFileUpload.upload();
            objFileUpload.setSaveDir(slDestPath);

            if (!ok) {
                icErrorCode = -1;
                logWeb.debug(
                    "FxFileUpload:addUpload:Unknown problem in FileUploading id = -1");

                return icErrorCode;
            } else {
                HashMap m = objFileUpload.getMimeParts();
                Set vFormFields = m.keySet();
                Iterator it = vFormFields.iterator();
                part = null;
                // Rebuilt for each parsed request; holds field name to client file name, for file
                // parts only.
                vFormFieldNames = new Hashtable();

                String sICFileName = "";
                String key = "";
                boolean bSaveFailed = false;

                while (it.hasNext()) {
                    key = (String)it.next();
                    part = (MimeBodyPart)m.get(key);

                    if (part.isFile()) {
                        vFormFieldNames.put(key, part.getFileName());
                        // Overwritten for every file part, so with several files it keeps the size
                        // of whichever the HashMap iteration reached last.
                        icFileSize = part.getFileSize();
                    }

                    sICFileName = part.getFileName();
                    logWeb.debug("FxFileUpload:addUpload:Uploading file ....." +
                        sICFileName);
                    logWeb.debug(
                        "FxFileUpload:addUpload:Actual size of the file " +
                        icFileSize);

                    // slDestPath is joined to the name with no separator, so it must end with one.
                    // Returning here leaves on disk any files already saved earlier in this loop.
                    if (part.chkFile(slDestPath + sICFileName) &&
                            !overriteFlag) {
                        logWeb.debug(
                            "FxFileUpload:addUpload:File already Exist .....");
                        icErrorCode = -5;

                        return (icErrorCode);
                    }

                    logWeb.debug(
                        "FxFileUpload:addUpload:part.isFile() " + part.isFile());
                    logWeb.debug(
                        "FxFileUpload:addUpload:Actual size of the file " +
                        icFileSize);
                    logWeb.debug(
                        "FxFileUpload:addUpload:icMAX_SIZE " + icMAX_SIZE);

                    if (part.isFile()) {
                        // overriteFlag only drives the -5 check above; the save itself always
                        // overwrites.
                        part.setOverwrite(true);

                        boolean saved = part.saveFile();

                        // A -2 from any file part stays, even when a later part is saved.
                        if (!saved) {
                            icErrorCode = -2;
                            bSaveFailed = true;
                        } else if (!bSaveFailed) {
                            icErrorCode = 0;
                        }
                    }
                }
            }
        }

        logWeb.debug("FxFileUpload:addUpload:Exiting FXFileUpload:addUpload");

        return icErrorCode;
    }

    /**
     * Returns the parts of the request without saving them. On failure this sets -1 and returns
     * mime unchanged.
     */
    public HashMap getMime(HttpServletRequest request, String slDestPath) {
        FileUpload objFileUpload = new FileUpload(request);
        boolean ok = objFileUpload.upload();
        objFileUpload.setSaveDir(slDestPath);

        if (!ok) {
            icErrorCode = -1;
        } else {
            mime = objFileUpload.getMimeParts();
        }

        // Before any successful call mime is still null, so a first failure returns null.
        return mime;
    }
}
