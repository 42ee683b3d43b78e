/*
 * Delegate for GDTRANSACTION that maps 26 columns to a GDTransaction. It can bulk-delete a
 * customer's rows and look up a dispenser's customer by code. readColumns and bindColumns walk the
 * constructor's alphabetical column list in the same order, so the three must change together.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The transactions of the garment dispensers (GDTRANSACTION): each garment taken out or returned. */
@Repository
public class PDGDTransaction extends PDGarmentTable<GDTransaction> implements IPDGDTransaction {

	public PDGDTransaction() {
		super("GDTRANSACTION", "GDTRANSACTION_ID", "ACCEPTDATE", "BUSINESSUNIT_ID", "CARDNUMBER", "CHANGESPERWEEK", "CREATIONDATE", "CREDIT", "CUSTOMER_ID", "DEPARTMENTNUMBER", "EXPORTDATE", "FUNCTIONCODE", "GARMENTDISPENSERCODE", "GDTRANSACTIONTYPE", "GRADECODE", "LASTISSUEDATE", "NUMBEROFWASHINGS", "PERSONALIZEDITEM", "PRIMARYID", "PRODUCTCODE", "PRODUCTDESCRIPTION", "PRODUCTTRANSACTIONDATE", "SIZECODE", "STATUS_ID", "WEARERFIRSTNAME", "WEARERNAME", "WEARERNUMBER");
	}

	@Override
	protected GDTransaction newRow(long id) {
		return new GDTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GDTransaction po) throws SQLException {
		long id;
		po.setAcceptDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		// The card number is an Integer that can be null. wasNull keeps NULL apart from 0, and
		// setObject writes null back as SQL NULL.
		int cardNumber = rs.getInt(index++);
		po.setCardNumber(rs.wasNull() ? null : cardNumber);
		// Plain int and long fields such as changes per week, credit, department number and wearer
		// number read NULL as 0.
		po.setChangesPerWeek(rs.getInt(index++));
		po.setCreationDate(rs.getTimestamp(index++));
		po.setCredit(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setDepartmentNumber(rs.getLong(index++));
		po.setExportDate(rs.getDate(index++));
		po.setFunctionCode(rs.getString(index++));
		po.setGarmentDispenserCode(rs.getString(index++));
		po.setGdTransactionType(rs.getInt(index++));
		po.setGradeCode(rs.getString(index++));
		po.setLastIssueDate(rs.getDate(index++));
		po.setNumberOfWashings(rs.getLong(index++));
		// Only "Y" marks an item as personalised.
		po.setPersonalizedItem("Y".equals(rs.getString(index++)));
		// The primary ID is nullable in the same way as the card number, so a missing value stays
		// null instead of 0.
		long primaryID = rs.getLong(index++);
		po.setPrimaryID(rs.wasNull() ? null : primaryID);
		po.setProductCode(rs.getString(index++));
		po.setProductDescription(rs.getString(index++));
		po.setProductTransactionDate(rs.getDate(index++));
		po.setSizeCode(rs.getString(index++));
		id = rs.getLong(index++);
		po.setStatus(rs.wasNull() ? null : new Status(id));
		po.setWearerFirstName(rs.getString(index++));
		po.setWearerName(rs.getString(index++));
		po.setWearerNumber(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GDTransaction po) throws SQLException {
		stmt.setDate(index++, po.getAcceptDate());
		setID(stmt, index++, po.getBusinessUnit());
		// setObject with a null Integer lets the driver send NULL.
		stmt.setObject(index++, po.getCardNumber());
		stmt.setInt(index++, po.getChangesPerWeek());
		stmt.setTimestamp(index++, po.getCreationDate());
		stmt.setInt(index++, po.getCredit());
		setID(stmt, index++, po.getCustomer());
		stmt.setLong(index++, po.getDepartmentNumber());
		stmt.setDate(index++, po.getExportDate());
		stmt.setString(index++, po.getFunctionCode());
		stmt.setString(index++, po.getGarmentDispenserCode());
		stmt.setInt(index++, po.getGdTransactionType());
		stmt.setString(index++, po.getGradeCode());
		stmt.setDate(index++, po.getLastIssueDate());
		stmt.setLong(index++, po.getNumberOfWashings());
		stmt.setString(index++, po.isPersonalizedItem() ? "Y" : "N");
		// The primary ID goes through setObject like the card number, so null stays NULL.
		stmt.setObject(index++, po.getPrimaryID());
		stmt.setString(index++, po.getProductCode());
		stmt.setString(index++, po.getProductDescription());
		stmt.setDate(index++, po.getProductTransactionDate());
		stmt.setString(index++, po.getSizeCode());
		setID(stmt, index++, po.getStatus());
		stmt.setString(index++, po.getWearerFirstName());
		stmt.setString(index++, po.getWearerName());
		stmt.setLong(index++, po.getWearerNumber());
		return index;
	}

	/** Removes the customer's garment dispenser transactions; gives the number removed. */
	@Override
	public Object deleteAllGDTransactions(long customerID) throws ServerArchipelException {
		// update returns the number of rows deleted, which is 0 when the customer has none.
		return Integer.valueOf(update("delete from GDTRANSACTION where CUSTOMER_ID = ?", customerID));
	}

	/**
	 * Finds the customer of a dispenser by reading GARMENTDISPENSER on its CODE. The result is -1
	 * when no dispenser has that code.
	 */
	@Override
	public long getCustomerOfGarmentDispenser(String garmentDispenserCode) throws ServerArchipelException {
		return selectLong("select CUSTOMER_ID from GARMENTDISPENSER where CODE = ?", -1L, garmentDispenserCode);
	}
}
