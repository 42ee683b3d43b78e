/*
 * Maps a customer's EDI settings between CUSTOMEREDIINFO rows and CustomerEDIInfo objects, and
 * stores each of the four booleans as the string "Y" or "N". readColumns and bindColumns walk the
 * same columns in the same order as the constructor lists them after its first two names, so a
 * change to one of the three must be made in all of them. load first finds the row's id from the
 * customer id, and only then lets PDTable load by that id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The CUSTOMEREDIINFO rows: a customer's EDI settings, its four flags Y/N. */
@Repository
public class PDCustomerEDIInfo extends PDTable<CustomerEDIInfo> implements IPDCustomerEDIInfo {

	public PDCustomerEDIInfo() {
		super("CUSTOMEREDIINFO", "CUSTOMER_ID", "CUSTOMER_ID", "ATTACHPDF", "EXCEPTEXPORTUNDECLARED", "EXPORTWEIGHTSONLINE", "EXPORTWEIGHTSONHEADER");
	}

	@Override
	protected CustomerEDIInfo newRow(long id) {
		return new CustomerEDIInfo(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerEDIInfo info) throws SQLException {
		info.setCustomerID(rs.getLong(index++));
		// Only an exact "Y" reads as true; null, "N" or any other value reads as false.
		info.setAttachPDF("Y".equals(rs.getString(index++)));
		info.setExceptExportUndeclared("Y".equals(rs.getString(index++)));
		info.setExportWeightsOnLine("Y".equals(rs.getString(index++)));
		info.setExportWeightsOnHeader("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerEDIInfo info) throws SQLException {
		stmt.setLong(index++, info.getCustomerID());
		stmt.setString(index++, info.isAttachPDF() ? "Y" : "N");
		stmt.setString(index++, info.isExceptExportUndeclared() ? "Y" : "N");
		stmt.setString(index++, info.isExportWeightsOnLine() ? "Y" : "N");
		stmt.setString(index++, info.isExportWeightsOnHeader() ? "Y" : "N");
		return index;
	}

	public boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException {
		// True when the customer has at least one row, whatever that row's flags hold.
		return selectValue("SELECT 1 FROM CUSTOMEREDIINFO WHERE CUSTOMER_ID = ?", customerID) != null;
	}

	/** Loads the EDI info of the info's customer. */
	@Override
	public void load(CustomerEDIInfo info) throws ServerArchipelException {
		// Takes the smallest id among the customer's rows, so a customer with several rows always
		// loads the same one. The id must be set before super.load, which reads the row by it.
		info.setID(selectLong("SELECT MIN(CUSTOMEREDIINFO_ID) FROM CUSTOMEREDIINFO WHERE CUSTOMER_ID = ?", 0, info.getCustomerID()));
		super.load(info);
	}
}
