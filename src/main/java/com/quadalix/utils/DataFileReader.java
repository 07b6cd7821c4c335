package com.quadalix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class is hide weather source is a delimiter file or excel file.
 * This class hide the underlying source file details.
 *
 */

public class DataFileReader {

    Hashtable m_objRecord;
    SourceFile m_objSourceFile;
    String[] m_strFieldNames;
    String m_strDateFormat;
    int[] m_iColumnPos;

    DataFileReader(SourceFile objSourceFile) {
        m_objRecord = new Hashtable();
        m_strDateFormat = "dd/MM/yyyy";
        m_objSourceFile = objSourceFile;
    }

    DataFileReader(String strFileName) {
        m_objRecord = new Hashtable();
        m_strDateFormat = "dd/MM/yyyy";
        FileFactory objFileFactory = new FileFactory();
        // The factory returns null for extensions other than csv and xls, so a later call to open
        // fails with a NullPointerException.
        m_objSourceFile = objFileFactory.create(strFileName);
        if (m_objSourceFile != null)
            m_objSourceFile.m_strSourceFileName = strFileName;
    }

    /**
     * @param strDateformat , Date Format.
     */
    void setDateFormat(String strDateformat) {
        m_strDateFormat = strDateformat;
    }

    /**
     * This method opens the source and stored the offset of the all the columns.
     *
     * @param strFieldNames  Column names of interest.
     * @throws Exception Exception.
     */
    void open(String[] strFieldNames) throws Exception {
        if (strFieldNames == null || strFieldNames.length == 0)
            throw new Exception("Invalid Field Names");
        m_strFieldNames = strFieldNames;
        // The source is opened by the name it was given, folder included.
        m_objSourceFile.open(m_objSourceFile.m_strSourceFileName);
        // Reading the header consumes the first row, so the first next() returns the first data
        // row.
        String[][] strHeaders = m_objSourceFile.getHeader();
        if (strHeaders[0].length == 0)
            throw new Exception("Column name does not exists source file.");
        // With "*", every header column is used in header order and m_iColumnPos stays null. Any
        // names after the "*" are ignored.
        if (strFieldNames[0].equals("*")) {
            m_strFieldNames = new String[strHeaders[0].length];
            System.arraycopy(strHeaders[0], 0, m_strFieldNames, 0, strHeaders[0].length);
        } else {
            m_iColumnPos = new int[strFieldNames.length];
            Arrays.fill(m_iColumnPos, -1);
            for (int iInputColumn = 0; iInputColumn < strFieldNames.length; iInputColumn++) {
                for (int iReadColumn = 0; iReadColumn < strHeaders[0].length; iReadColumn++) {
                    // Matching ignores case, and the first matching header wins. For example,
                    // "NAME" maps to position 2 in header ["id","x","name"].
                    if (strFieldNames[iInputColumn].equalsIgnoreCase(strHeaders[0][iReadColumn])) {
                        m_iColumnPos[iInputColumn] = iReadColumn;
                        break;
                    }
                }
                // Every requested column must exist, or open fails before any row is read.
                if (m_iColumnPos[iInputColumn] == -1)
                    throw new Exception("Column " + strFieldNames[iInputColumn] + " does not exists.");
            }
        }
    }

    /**
     * This method is used to close the source.
     * @throws Exception
     */
    void close() throws Exception {
        m_objSourceFile.close();
    }

    /**
     * This method is used to read the next record from the source.
     * @return 0 if a record was read, -1 otherwise
     * @throws Exception
     */

    int next() throws Exception {
        int iStatus = -1;
        String[] strFields = null;
        strFields = m_objSourceFile.getNextRecord();
        if (strFields != null) {
            // A column the row is too short for reads as null, not as the previous row's value.
            m_objRecord.clear();
            for (int iColumn = 0; iColumn < m_strFieldNames.length; iColumn++) {
                // with "*" all columns are taken in header order
                int iPos = m_iColumnPos == null ? iColumn : m_iColumnPos[iColumn];
                if(iPos<strFields.length)
                    m_objRecord.put(m_strFieldNames[iColumn].trim(), strFields[iPos]);

            }
            iStatus = 0;
        }
        return iStatus;
    }
    /**
     * This method return the Integer data in the given column name
     * @param strFieldName , Name of the column
     * @return Integer data
     * @throws NumberFormatException
     */
    Integer getInteger(String strFieldName) throws NumberFormatException {
        // Returns null for an unknown column. A non-numeric value throws NumberFormatException
        // because the value is not trimmed.
        String strValue = (String) m_objRecord.get(strFieldName.trim());
        if (strValue == null)
            return null;
        return new Integer(strValue);
    }
    /**
     * This method return the String data in the column name
     * @param strFieldName
     * @return String data
     */
    String getString(String strFieldName) {
        return (String) m_objRecord.get(strFieldName.trim());
    }

    /**
     * This method return the Date data in the given column name
     * @param strFieldName , Name of the column
     * @return Date data
     * @throws ParseException
     */

    Date getDate(String strFieldName) throws ParseException {
        String strValue = (String) m_objRecord.get(strFieldName.trim());
        if (strValue == null)
            return null;
        // A new formatter is built on each call, so setDateFormat takes effect on the very next
        // read.
        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat(m_strDateFormat);
        return objSimpleDateFormat.parse(strValue);
    }
}
