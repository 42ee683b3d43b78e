/*
 * Inserts a customer's special charge prices into CUSTOMERSPECIALCHARGEPRICE, whose rows have no
 * id of their own. Only create works: it binds the seven columns of CREATE in order and runs the
 * insert. store, loadInfo and getCollection throw UnsupportedOperationException, so this class
 * never updates or reads a row.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A customer's own prices of its special charges (CUSTOMERSPECIALCHARGEPRICE, rows without an id of their own): a
 * price or percentage from its start date on, which the price update runs add (PricesPDHelper reads them).
 */
@Repository
public class PDCustomerSpecialChargePrice extends PersistenceDelegate<CustomerSpecialChargePrice> implements IPDCustomerSpecialChargePrice {

	public PDCustomerSpecialChargePrice() {
		// The column order of CREATE fixes the parameter numbers in create. SYSTEMUSER_ID and
		// TIMESTAMP come from the caller's user id and the server clock, not from the price
		// object.
		CREATE = "insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?)";
	}

	/** Inserts the price of the customer and special charge; the row has no id: the special charge's id is returned. */
	@Override
	public long create(PreparedStatement stmt, CustomerSpecialChargePrice price, long sysUserID) throws Exception {
		// Customer and special charge must both be set. getID on a missing one throws
		// NullPointerException before anything is written.
		stmt.setLong(1, price.getCustomer().getID());
		stmt.setLong(2, price.getSpecialCharge().getID());
		stmt.setDate(3, price.getStartDate());
		stmt.setDouble(4, price.getPrice());
		stmt.setDouble(5, price.getPercentage());
		stmt.setLong(6, sysUserID);
		// The stamp is taken from the application server's clock at the moment of the insert.
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return price.getSpecialCharge().getID();
	}

	/**
	 * A stored price cannot be changed through this class; calling store throws.
	 */
	@Override
	public void store(PreparedStatement stmt, CustomerSpecialChargePrice price, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerSpecialChargePrice.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialChargePrice price) throws Exception {
		throw new UnsupportedOperationException("PDCustomerSpecialChargePrice.loadInfo");
	}

	/**
	 * Both read operations, loadInfo above and this one, throw, so the rows are only written here.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSpecialChargePrice.getCollection");
	}
}
