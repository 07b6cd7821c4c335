package com.quadalix.utils;

import org.apache.log4j.Logger;

public class FileFactory {
	
	private static Logger objLogger= Logger.getLogger(FileFactory.class);
	
    /** 
	* it generates the Files on the basis of type of the file
	* @param strFileName name of the file
	* @return SourceFile for the file type, or null if unsupported
	*/
    public SourceFile create(String strFileName){
    	String strFileType=null;
    	// The type is everything after the last dot. For example, "./data.v2.csv" yields "csv".
    	strFileType=strFileName.substring(strFileName.lastIndexOf(".")+1);
    	objLogger.debug("SourceFile:create:strFileType=="+strFileType);
    	SourceFile sf = null;
    	if(strFileType.equalsIgnoreCase("csv"))
    		sf = new DelimitedFile();
    	else if (strFileType.equalsIgnoreCase("xls"))
    		sf = new ExcelFile();
    	else if (strFileType.equalsIgnoreCase("xml"))
    		sf = null;
    	return sf;
    }
}
