/*
 * Collects customer records, department records or both for a range of customer numbers and writes
 * them into one new file. A shared select helper binds the range and prefixes each row with its
 * record type. Customers always come before departments in the file.
 */
package obvatia.bl.billing;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Hands customers and their departments to the Proteus system the way this program talks to an outside
 * system: it writes them into a new file in the folder of the setting proteus.folder (server.properties),
 * one line a record: C;customer number;name for a customer, D;customer number;department number;description
 * for a department.
 */
@Service
@Scope("prototype")
public class ExportToProteus implements MethodObject {

	/**
	 * Writes the customers (expCust) and departments (expDept) of the customers numbered from
	 * minCustomerNo to maxCustomerNo into a file named by the export option and the time; returns it,
	 * null when there was nothing to write.
	 */
	public File exportCustomersDepartments(ProxyCallbackProgressListener proxyPL, boolean expCust, boolean expDept, long minCustomerNo,
			long maxCustomerNo, int selectedValue) throws ServerArchipelException {
		// Customers are read first, so all C records precede the D records.
		List<String> lines = new ArrayList<String>();
		if (expCust) {
			// BETWEEN includes both ends, so the range 100 to 200 takes customers 100 and 200 as
			// well.
			lines.addAll(select("C", "select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMERNUMBER between ? and ?"
					+ " order by CUSTOMERNUMBER", minCustomerNo, maxCustomerNo));
		}
		if (expDept) {
			// Departments are matched by their customer's number, so they use the same range as
			// the customers.
			lines.addAll(select("D", "select C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, D.DESCRIPTION from DEPARTMENT D"
					+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where C.CUSTOMERNUMBER between ? and ?"
					+ " order by C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER", minCustomerNo, maxCustomerNo));
		}
		// The file name is built from "PROTEUS" and selectedValue; when neither flag is set, or
		// the range finds nothing, write returns null and no file is made.
		File file = PlantProcessExport.write("proteus.folder", "export/proteus", PlantProcessExport.fileName("PROTEUS", selectedValue), lines);
		if (file == null) {
			return null;
		}
		// proxyPL is optional; when present, it is told the file's path.
		if (proxyPL != null) {
			proxyPL.setMessage(file.getPath());
		}
		return file;
	}

	/** The rows of the query, one line a row: the record type and the row's columns, split by ';'. */
	private List<String> select(String recordType, String sql, long minCustomerNo, long maxCustomerNo) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Both queries have exactly two placeholders, the lower and the upper customer number,
			// in that order.
			stmt.setLong(1, minCustomerNo);
			stmt.setLong(2, maxCustomerNo);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// For example, customer 100 becomes C;100 followed by ;name, where the row's
				// columns are joined by PlantProcessExport.line.
				lines.add(recordType + ";" + PlantProcessExport.line(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
