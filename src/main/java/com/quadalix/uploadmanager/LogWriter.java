/*
 * Appends each message as an XML-like error block to LogMessage.txt, resolved against the working
 * directory, opening and closing the file on every call. The method is synchronized, so calls
 * within this class never interleave.
 */
package com.quadalix.uploadmanager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
This class has only one method userLog.  Which will enter the module name, method name and the log message.
*/
public class LogWriter {

    private static PrintWriter _logWriter         = null;
    private static Date        _curDate           = null;
    /**
     * Shared between calls, which works only because the sole user is synchronized;
     * SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat("dd-MMM-yy hh:mm a");
    private static final String _USER_LOGFILE     = "LogMessage.txt";

    public static synchronized void userLog(String sModuleName, String sMethodName,String sClassNameORjspName, String sMsg) {
        try {
            _logWriter = new PrintWriter(new BufferedWriter(new FileWriter(_USER_LOGFILE,true)));  //2nd parameter specifies append OR create new option.
            _curDate = new Date();

            // Values go in unescaped, so text containing markup characters appears as-is.
            String serrorMessage = "<error>\n"
                + "\t<time>" + _DATE_FORMAT.format(_curDate) + "</time>\n"
                + "\t<classORjsp-name>" + sClassNameORjspName + "</classORjsp-name>\n"
                + "\t<module-name>" + sModuleName + "</module-name>\n"
                + "\t<method-name>" + sMethodName + "</method-name>\n"
                + "\t<message>" + sMsg + "</message>\n"
                + "</error>";

            _logWriter.println(serrorMessage);
            _logWriter.flush();
            _logWriter.close();
        } catch (Exception e) {
            // Failures are printed and swallowed; the caller never learns that a write failed.
            e.printStackTrace();
        }
    }



}
