package com.quadalix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reads a comma-separated text file one line at a time.
 */
public class DelimitedFile extends SourceFile {
	
	private static Logger objLogger= Logger.getLogger(DelimitedFile.class);
	protected BufferedReader m_fInputStream;
	protected int m_iRowNo;
		
	/** 
	* opens the delimited(.csv) file
	* @param Name of the File to open
	* @return void
	*/
    public void open(String strFilename) throws FileNotFoundException{
		try{
			m_fInputStream = new BufferedReader(new FileReader(new File(strFilename)));
			m_strSourceFileName=strFilename;
		}
		catch(FileNotFoundException e){
        	objLogger.fatal("DelimitedFile:open:FileNotFoundException "+e);
        	throw e;
        }
    }
    /** 
	* Reads Next Record from above opened File
	* @param void
	* @return Next String array
	*/    
	public String[] getNextRecord() throws IOException {
		try{
    		String strRecords[]=null;
    		String strRowData=null;
			// The end of the file and a blank line both return null, so reading stops at the first
			// blank line.
			if((strRowData=m_fInputStream.readLine())==null)
        		return null;
			if(strRowData.trim().length()==0)
				return null;
			// The split does no quote handling. Trailing empty fields are kept: for example,
			// "a,b,," gives ["a","b","",""].
			strRecords=strRowData.split(",",-1);
			return strRecords;
		}
		catch(IOException e){
        	objLogger.fatal("DelimitedFile:getNextRecord:IOException "+e);
        	throw e;
		}
	}
	/** 
	* closes INputStream
	* @param void
	* @return void
	*/
    public void close() throws IOException {
		try{
        	m_fInputStream.close();
        }
        catch(IOException e){
        	objLogger.fatal("DelimitedFile:close:IOException "+e);
        	throw e;
        }

    }  
	/** 
	* Reads the header row from above opened File
	* @param void
	* @return header row as a single-row String array
	*/    
	public String[][] getHeader() throws IOException {
		String strHeader[][]=null;
		try{
			// The header is simply the first record, read with the same splitting rules as the
			// data rows. An empty file or blank first line gives an empty header.
			String strHeaderRow[]=getNextRecord();
			if(strHeaderRow==null)
				strHeaderRow=new String[0];
			strHeader=new String [1][strHeaderRow.length];
			strHeader[0]=strHeaderRow;
			return strHeader;
		}
		catch(IOException e){
			objLogger.fatal("DelimitedFile:getHeader:IOException "+e);
			throw e;
		}
	}
	
	
}
