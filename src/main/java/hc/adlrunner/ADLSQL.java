/*
 * Runs named callback functions as JDBC calls over one shared connection, so "open" must come
 * before exec, query or close. "load" loads a driver class by name. SQL and class-loading errors
 * are returned as the exception object instead of being thrown.
 */
package hc.adlrunner;

import hc.adl.IFunctionCallback;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ADLSQL implements IFunctionCallback {
	private Connection connection;

	public enum ADLSQLFunctions {
		open, exec, query, close, load
	}

	@Override
	public Object FunctionCallback(String funcName, Vector<Object> vParams) {
		ADLSQLFunctions function = ADLSQLFunctions.valueOf(funcName);
		try {
			switch(function) {
				case load:
					return(Class.forName((String)vParams.get(0)));
				case open:
					connection = DriverManager.getConnection((String)vParams.get(0));
					break;
				case exec:
					Statement s = connection.createStatement();
					try {
						s.execute((String)vParams.get(0));
					} finally {
						s.close();
					}
					break;
				case query:
					s = connection.createStatement();
					// A query returns the first ten columns of the first row only.
					String sRow[] = new String[10];
					try {
						// Closing the statement closes its result set too.
						ResultSet rs = s.executeQuery((String)vParams.get(0));
						// Any failure, such as no row or too few columns, ends the loop and leaves
						// the rest of the entries null.
						try {
							rs.next();
							for(int i=0; i < sRow.length; i++) {
								// JDBC columns are 1-based, hence i+1.
								sRow[i] = rs.getString(i+ 1);
								System.out.println(sRow[i]);
							}
						} catch(Throwable t) { /*Ignore end of record*/ }
					} finally {
						s.close();
					}
					return sRow;
				case close:
					connection.close();
				break;
				default:
					return "Funktion nicht gefunden";
			}
		} catch (SQLException e) {
			return e;
		} catch (ClassNotFoundException e) {
			return e;
		}
		
		// Reached after open, exec and close.
		return true;
	}
	
}
