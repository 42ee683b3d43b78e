/*
 * Reads and writes the CRM interface's customer records in CUSTOMERINTERFACE, and turns their
 * chain and national account codes into rows of the CHAIN and NATIONALACCOUNT code tables. A
 * record is found by three values together: its record number, its plant code and its deliver-to
 * customer number. That is why every update here ends with WHERE_RECORD and binds those three
 * values last. AddChainAndNationalAccount first adds any missing codes through addCode, then sets
 * the flag on both the object and the row; the flag is held as 1 or 0.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInterface;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customer records of the CRM interface (CUSTOMERINTERFACE), each named by its record number, the plant's code
 * and the deliver-to customer's number: the chain and national account codes, the chain-and-national-account flag
 * and the status of its processing.
 */
@Repository
public class PDCustomerInterface extends PDTable<CustomerInterface> implements IPDCustomerInterface {

	/**
	 * Its three placeholders take the record number, the plant code and the deliver-to customer,
	 * in that order, after any placeholders of the SET part.
	 */
	private static final String WHERE_RECORD = " where RECNUM = ? and PLANTNUMBER = ? and DELTOCUSTOMER = ?";

	public PDCustomerInterface() {
		super("CUSTOMERINTERFACE", "RECNUM", "RECNUM", "PLANTNUMBER", "DELTOCUSTOMER", "CHAINCODE", "NATIONALACCOUNTCODE",
				"CHAINANDNATIONALACCOUNT", "STATUS");
	}

	@Override
	protected CustomerInterface newRow(long id) {
		return new CustomerInterface(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerInterface record) throws SQLException {
		record.setRecnum(rs.getLong(index++));
		record.setPlantNumber(rs.getString(index++));
		record.setDelToCustomer(rs.getLong(index++));
		record.setChainCode(rs.getString(index++));
		record.setNationalAccountCode(rs.getString(index++));
		// Only 1 reads as true; any other number reads as false.
		record.setChainAndNationalAccount(rs.getInt(index++) == 1);
		record.setStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerInterface record) throws SQLException {
		stmt.setLong(index++, record.getRecnum());
		stmt.setString(index++, record.getPlantNumber());
		stmt.setLong(index++, record.getDelToCustomer());
		stmt.setString(index++, record.getChainCode());
		stmt.setString(index++, record.getNationalAccountCode());
		stmt.setInt(index++, record.isChainAndNationalAccount() ? 1 : 0);
		stmt.setInt(index++, record.getStatus());
		return index;
	}

	/**
	 * Makes the chain and the national account whose codes the record names, where none has that code yet, and marks
	 * the record as a chain and national account.
	 */
	public void AddChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException {
		addCode("CHAIN", custInterface.getChainCode());
		addCode("NATIONALACCOUNT", custInterface.getNationalAccountCode());
		custInterface.setChainAndNationalAccount(true);
		// The literal 1 matches the flag just set on the object, so the object and the row agree
		// after the call.
		update("update CUSTOMERINTERFACE set CHAINANDNATIONALACCOUNT = ?" + WHERE_RECORD, 1, custInterface.getRecnum(),
				custInterface.getPlantNumber(), custInterface.getDelToCustomer());
	}

	/** Inserts a row of the code table (<TABLE>_ID, CODE) with the code, unless the code is empty or already there. */
	private void addCode(String table, String code) throws ServerArchipelException {
		// A code that is null or holds only blanks is skipped, and so is a code already in the
		// table; for example, "  " and an existing "ABC" both return here. The emptiness test
		// trims the code, but the code is stored as given.
		if (code == null || code.trim().isEmpty() || selectValue("select 1 from " + table + " where CODE = ?", code) != null) {
			return;
		}
		// The table name is joined into the SQL, so only a table that has CODE, SYSTEMUSER_ID and
		// TIMESTAMP columns and a matching <table>_SEQ sequence works here. The new id comes from
		// that sequence, and the row is stamped with the system user and the current time.
		update("insert into " + table + " (" + table + "_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + table + "_SEQ.nextval, ?, ?, ?)", code,
				getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	/** Sets the record's chain-and-national-account flag, the record of the plant (by code) and the customer (by number). */
	public void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException {
		// The row is picked by the record's number, but by the given plant's code and the given
		// customer's number, not by the record's own plant number and deliver-to customer.
		update("update CUSTOMERINTERFACE set CHAINANDNATIONALACCOUNT = ?" + WHERE_RECORD, custInterface.isChainAndNationalAccount() ? 1 : 0,
				custInterface.getRecnum(), plant.getCode(), cust.getNumber());
	}

	/** Sets the processing status of the record of the deliver-to customer (by number) at the plant (by code). */
	public void updateStatusForCRMI(long delToCustomer, String plantNumber, long recnum, int status) throws ServerArchipelException {
		// The arguments go in a different order from the method's parameters: status first, then
		// record number, plant and deliver-to customer, as the SQL needs them.
		update("update CUSTOMERINTERFACE set STATUS = ?" + WHERE_RECORD, status, recnum, plantNumber, delToCustomer);
	}
}
