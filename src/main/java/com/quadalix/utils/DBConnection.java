/*
 * Provides three ways to get a JDBC connection: from a driver class, URL and credentials given by
 * the caller; from a JNDI DataSource checked with a test query; or from four properties read
 * through BHUtils. Each path stores its connection in the shared field con and also returns it, so
 * every call on the same object replaces the reference kept from the last call. The driver paths
 * log and rethrow failures, while the DataSource path logs them and returns null instead.
 */
package com.quadalix.utils;

import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnection {

	/**
	 * Loads the driver class by name, then passes the password through BHUtils.decode before
	 * connecting.
	 */
	public Connection getConnection(String strDriverClass, String strDBURL,String strDBUser, String strDBPwd)throws SQLException, 
	ClassNotFoundException {

	BHUtils.getInstance();
	try {
		objLogger.debug("DBConnection:getConnection:Getting Connection From DBURL");
		
		// A missing driver class is logged and rethrown, before any connection attempt.
		Class.forName(strDriverClass);
	} catch (ClassNotFoundException cnfEx) {
		objLogger.fatal("DBConnection:getConnection:ClassNotFoundException"+cnfEx);
		throw cnfEx;
	}	
	
	try {
		
		String strDecoded = null;
		strDecoded = BHUtils.decode(strDBPwd);
		// An SQLException is logged and rethrown to the caller.
		con = DriverManager.getConnection(strDBURL,strDBUser,strDecoded);
	} catch (SQLException sqlEx) {
		objLogger.fatal("DBConnection:getConnection:SQLException"+sqlEx);
		throw sqlEx;
	}
		return con;
	}//end getConnection() method

	public Connection getConnection(String strDataSource) {
	
		BHUtils.getInstance();

		DataSource ds = null;
		
		try {
			Context ctx = new InitialContext();
			objLogger.debug("DBConnection:getConnection:Getting the datasource from jndi");
			// The name is looked up under java:comp/env/, so callers pass only the part after that
			// prefix.
			ds = (DataSource) ctx.lookup("java:comp/env/" + strDataSource);
		}
		catch (NamingException e) {
		   // A failed lookup is only logged, and ds stays null.
		   objLogger.fatal("DBConnection:getConnection:NamingException "+e.toString());
		}
		catch (Exception e) {
		   // This also catches a ClassCastException when the bound object is not a DataSource.
		   objLogger.fatal("DBConnection:getConnection:Exception "+e.toString());
		}

		// retry until the datasource yields a working connection, at most three times
		int iTries = 0;
		do {
		  // With a null ds the body does nothing and the loop ends at once, so the method returns
		  // the current value of con. That is null unless an earlier call on this object set it.
		  if (ds != null) {
			con = testConnection(ds);
		  }
		} while(con == null && ds != null && ++iTries < 3);
	
		return con;
	}//end getConnection() method

	public Connection getConnection()throws SQLException, ClassNotFoundException {

		BHUtils.getInstance();
	

	objLogger.debug("DBConnection:entering getConnection:Getting Connection From DBURL: all props read here");
	
		// Each value is trimmed, so whitespace around the configured values is ignored.
		String strDriverClass = BHUtils.getProperty("ORCL_DB_SOURCE_DRIVERCLASS").trim();
		String strDBURL = BHUtils.getProperty("ORCL_DB_SOURCE_URL").trim();
		String strDBUser = BHUtils.getProperty("ORCL_DB_SOURCE_USER").trim();
		String strDBPwd = BHUtils.getProperty("ORCL_DB_SOURCE_PASSWORD").trim();
		String strDecoded = null;
		strDecoded = BHUtils.decode(strDBPwd);		

	try {
		objLogger.debug("DBConnection:getConnection:Getting Connection From DBURL");
		Class.forName(strDriverClass);
	} catch (ClassNotFoundException cnfEx) {
		objLogger.fatal("DBConnection:getConnection:ClassNotFoundException"+cnfEx);
		throw cnfEx;
	}	
	
	try {
			con = DriverManager.getConnection(strDBURL,strDBUser,strDecoded);
		} catch (SQLException sqlEx) {
			objLogger.fatal("DBConnection:getConnection:SQLException"+sqlEx);
			throw sqlEx;
		}
		return con;
	}//end getConnection() method


	/**
	 * Returns an open connection once the query succeeds, or null after any SQLException.
	 * StaleConnectionException is caught first only so it gets its own log line.
	 */
	private Connection testConnection( DataSource ds )
{
    	String strSQL = "select sysdate from dual";
    	Statement stmt = null;
    	ResultSet rs = null;

    	boolean flag = false;
	
	Connection objConn = null;

    	try {
			objConn = ds.getConnection();
     			stmt = objConn.createStatement();
     			rs = stmt.executeQuery( strSQL );
   		
		// The returned date is only logged. Reaching this point is what marks the connection as
		// usable.
		if (rs.next()) {
     			objLogger.debug("Date:" + rs.getDate("sysdate"));
     		}
    	} catch (StaleConnectionException scEx) {
     			objLogger.fatal("DBConnection:testConnection:StaleConnectionException"+scEx);
       	// A failed connection is closed below, and null tells the caller's loop to ask the
       	// DataSource again.
       	flag = true;
    	} catch (SQLException sqlEx) {
     			objLogger.fatal("DBConnection:testConnection:SQLException"+sqlEx);
       	flag = true;
     	} finally {
       	// A working connection stays open for the caller.
       	try {
         		 if ( rs != null ) 
				rs.close();
         		 if ( stmt != null ) 
				stmt.close();
         		 if ( flag && objConn != null ) 
				objConn.close();
      		} catch (SQLException sqlEx) {
     			objLogger.fatal("DBConnection:testConnection:finally:SQLException"+sqlEx);
      		}
    	}
    	// Example: ds.getConnection() works but executeQuery throws, so flag is true, the
    	// connection is closed in the finally block, and null is returned.
    	return flag ? null : objConn;
     }

	private static Logger objLogger= Logger.getLogger(DBConnection.class);
	/**
	 * Holds the connection from the most recent getConnection call on this object.
	 */
	private Connection con = null;

}//end DBConnection class
