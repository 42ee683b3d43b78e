/*
 * Maps the CUSTOMERRESIDENTIALSETTINGS table through the PDTable base, which is given the table,
 * the ID column and three data columns. readColumns and bindColumns handle those three in the same
 * order, starting at the index the base passes and returning the next free one. One extra query
 * reads CLIENTFILTERASSIGNPRODUCT by customer.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The residential settings of a customer (CUSTOMERRESIDENTIALSETTINGS, by CUSTOMER_ID): among them how
 * the products are assigned to its clients (CLIENTFILTERASSIGNPRODUCT).
 */
@Repository
public class PDCustomerResidentialSettings extends PDTable<CustomerResidentialSettings> implements IPDCustomerResidentialSettings {

	public PDCustomerResidentialSettings() {
		// The three column names must stay in the order that readColumns and bindColumns use:
		// capped invoice flag, rent for clients, capped amount.
		super("CUSTOMERRESIDENTIALSETTINGS", "CUSTOMERRESIDENTIALSETTINGS_ID", "CAPPEDCLIENTINVOICE", "RENTFORCLIENTS", "CAPPEDCLIENTINVOICEAMOUNT");
	}

	@Override
	protected CustomerResidentialSettings newRow(long id) {
		return new CustomerResidentialSettings(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerResidentialSettings settings) throws SQLException {
		settings.setCappedClientInvoice(rs.getInt(index++));
		settings.setRentForClients(rs.getInt(index++));
		settings.setCappedClientInvoiceAmount(rs.getDouble(index++));
		// The returned index is one past the last column, so the base can continue reading after
		// these columns.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerResidentialSettings settings) throws SQLException {
		stmt.setInt(index++, settings.getCappedClientInvoice());
		stmt.setInt(index++, settings.getRentForClients());
		stmt.setDouble(index++, settings.getCappedClientInvoiceAmount());
		// Binding mirrors readColumns column for column, and the index returned past the amount is
		// where the base continues.
		return index;
	}

	/** The customer's client filter for assigning products; 0 when the customer has no residential settings. */
	public int getClientFilterAssignProductForCustomer(long customerID) throws ServerArchipelException {
		// The long from selectLong is narrowed to int.
		return (int) selectLong("select CLIENTFILTERASSIGNPRODUCT from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?", 0L, customerID);
	}
}
