/*
 * Encodes and decodes text as Base64 through one shared lazily created instance. main reads a line
 * from standard input and, when given exactly one argument, prints its Base64 encoding.
 */
package com.quadalix.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class PasswordService {
	static private PasswordService instance;

	/**
	 * Being synchronized means concurrent first calls create only one instance.
	 */
	static synchronized public PasswordService getInstance() {		
		if (instance == null)
			instance = new PasswordService();
		return instance;
	}

	public String encode(String strText) {	
		String encoded = "";		
		try {
			BASE64Encoder encoder = new BASE64Encoder();
			// Text is turned into bytes as UTF-8, and any exception makes the result an empty
			// string.
			encoded = encoder.encode(strText.getBytes("UTF-8"));	
		} catch(Exception e) {
				encoded = "";
		}
		return encoded;		
	}
  	
    public  String decode(String strText) {	    	    	
		byte[] decoded=null;
		String strDecoded=null;
		try {
			BASE64Decoder decoder = new BASE64Decoder();					
			decoded = decoder.decodeBuffer(strText);
			// The bytes are read back with the platform default charset, so non-ASCII text encoded
			// as UTF-8 comes back unchanged only when that default is UTF-8.
			strDecoded=new String(decoded);
		} catch(Exception e) {
			strDecoded = "";
		}
		return strDecoded;
    }
   
  
  public static void main(String[] arg) {
  	if (arg.length == 0) {		
		String strText = "";				
		try {					
			strText = new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (Exception e) {
			strText = "";
			return;
		} 			
  	} else if (arg.length == 1) {		
		String strText = "";				
		try {
			System.out.print("Enter text to encrypt : ");
			strText = new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (Exception e) {
			strText = "";
			System.out.println("Error while encrpting the text");
			return;
		} 
		System.out.println(getInstance().encode(strText));							
  	}
  }
}
