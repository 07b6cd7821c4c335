/*
 * Defines the rows a data source gives: its subclasses open a file, return a header, return
 * records one at a time and close.
 */
package com.quadalix.utils;

import java.io.File;
import java.io.IOException;

public  abstract class SourceFile {
	protected String m_strSourceFileName;

	public abstract  void open(String strFilename) throws Exception;
	
	public abstract  String[] getNextRecord() throws Exception;
	
	public abstract void close() throws Exception;
		
	public abstract  String[][] getHeader() throws Exception; 

	public String getFileName(){
		String strSourceFilename=m_strSourceFileName;
		// Only "/" counts as a separator. For example, "in/data.csv" gives "data.csv", and a name
		// with no slash is returned whole because lastIndexOf returns -1.
		int iIndexLastSlash=strSourceFilename.lastIndexOf("/");
		int iLengthFileName=strSourceFilename.length();
		strSourceFilename=strSourceFilename.substring(iIndexLastSlash+1,iLengthFileName);
		return strSourceFilename;
	}
	 public boolean archiveFile(String strarchiveDir)throws IOException{
	 	File fileSourceFile=new File(m_strSourceFileName);		
	 	File fileDestination=new File (strarchiveDir+"/"+getFileName());
	 	// File.renameTo reports failure as false rather than throwing.
	 	return fileSourceFile.renameTo(fileDestination);
	}
		
}
