package com.quadalix.uploadmanager;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads the body of a multipart/form-data request into one MimeBodyPart per form field, keyed by
 * field name. A later field of the same name replaces an earlier one.
 */
public class FileUpload {
    private HttpServletRequest request;
    private HashMap mimeParts = new HashMap();

    public FileUpload(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * @return false if the request can't be read as multipart/form-data.
     */
    public boolean upload() {
        try {
            Iterator it = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request).iterator();
            while (it.hasNext()) {
                FileItem item = (FileItem) it.next();
                // A text field gets no file name, so that the part is not a file.
                mimeParts.put(item.getFieldName(), new MimeBodyPart(item.getFieldName(), item.get(),
                    item.isFormField() ? null : item.getName(), item.getContentType()));
            }
            return true;
        } catch (FileUploadException e) {
            return false;
        }
    }

    public HashMap getMimeParts() {
        return mimeParts;
    }

    /**
     * Sets the folder every part saves into, creating it if it does not exist.
     */
    public void setSaveDir(String saveDir) {
        Iterator it = mimeParts.values().iterator();
        while (it.hasNext()) {
            ((MimeBodyPart) it.next()).setSaveDir(saveDir);
        }
    }
}
