package com.quadalix.utils;

import java.io.File;
import java.io.IOException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

/**
 * Reads only the first sheet of a workbook through jxl.
 */
public  class ExcelFile extends SourceFile {
	
    private static Logger objLogger= Logger.getLogger(ExcelFile.class);
		
    protected int iTotalRows;
	protected Workbook m_wrkBook;
	protected Sheet m_wrkSheet;
	protected int m_iRowNo;
	
	/** 
	* opens the XLs Sheet
	* @param Name of the File to open
	* @return void 
	*/
	public void  open(String strFilename)throws IOException,BiffException,IndexOutOfBoundsException{
		try{
			final int FIRST=0;
			m_wrkBook=Workbook.getWorkbook(new File(strFilename));
			m_wrkSheet=m_wrkBook.getSheet(FIRST);
			// The row count is fixed at open time and bounds every later getNextRecord call.
			iTotalRows=m_wrkSheet.getRows();
			m_strSourceFileName=strFilename;
    		objLogger.debug("ExcelFile:open:iTotalRows== "+iTotalRows);
    		objLogger.debug("ExcelFile:open:m_strSourceFileName== "+m_strSourceFileName);
		}
		catch(BiffException e){
        	objLogger.fatal("ExcelFile:open:BiffException "+e);
        	throw e;
		}
		catch(IndexOutOfBoundsException e){
        	objLogger.fatal("ExcelFile:open:IndexOutOfBoundsException "+e);
        	throw e;
		}
        catch(IOException e){
        	objLogger.fatal("ExcelFile:open:IOException "+e);
        	throw e;
        }

	}
	/** 
	* Reads Next Record from above opened XLs sheet 
	* @param void
	* @return Next String array
	*/

	public String[] getNextRecord()throws  RuntimeException{
		// Every row has the sheet-wide column count. Blank cells come back as empty strings, not
		// null.
		int iNoOfColumns=m_wrkSheet.getColumns();
		String strRowData[]=new	String[iNoOfColumns];
		int iColumn=0;
		// m_iRowNo starts at 0, so for a sheet with 5 rows the calls return rows 0 to 4 and then
		// null.
		if(m_iRowNo>iTotalRows-1)
			return null;
		try{
			for(iColumn=0;iColumn<iNoOfColumns;iColumn++){
				Cell cellValue = m_wrkSheet.getCell(iColumn, m_iRowNo);
				strRowData[iColumn]=cellValue.getContents();		
			}
		}
		catch(RuntimeException e){
        	objLogger.fatal("ExcelFile:getHeader:getNextRecord "+e);
        	throw e;
		}
		// The row index advances only after all cells of the row have been read.
		m_iRowNo++;
		return strRowData;
	}
	/** 
	* Closes the Above opened File
	* @param void
	* @return void
	*/

	public  void close()throws RuntimeException{
		try{
			 m_wrkBook.close();
		}
		catch(RuntimeException e){
        	objLogger.fatal("ExcelFile:getHeader:close "+e);
        	throw e;
		}
	}
	/** 
	* Returns the next row of the XLs sheet as the header
	* @param void
	* @return header row as a single-row String array
	*/

	public String[][] getHeader()throws RuntimeException{
		String strHeader[][]=null;
		try{
			// The header is row 0, taken through getNextRecord. This only holds if getHeader is
			// called before any record is read.
			String []strHeaderRow= getNextRecord();
			strHeader=new String[1][strHeaderRow.length];
			strHeader[0]=strHeaderRow;
		}
		catch(RuntimeException e){
			objLogger.fatal("ExcelFile:getHeader:RuntimeException "+e);
			throw e;
		}
		return strHeader;
	}
}
