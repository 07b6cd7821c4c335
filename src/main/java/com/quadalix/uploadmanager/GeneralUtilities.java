/*
 * Finds a file name not yet taken in dir by repeatedly prefixing a random number and underscore;
 * dir must end with a separator.
 */
package com.quadalix.uploadmanager;

import java.io.File;

public class GeneralUtilities {

    public static String generateFileName(String dir, String fileName)
    {
        File f = new File(dir + fileName);
        while (f.exists())
        {
            fileName = Math.random() + "_" + fileName;
            f = new File(dir + fileName);
        }
        return fileName;
    }

}
