/*
 * Keeps a customer's prep charge prices per issue reason in CUSTOMERPREPCHARGE, each row being a
 * customer, a reason, a start date and a price. Reads and inserts go through the PDPriceFromDate
 * column mapping. Updates instead use the STORE statement set in the constructor, which finds a
 * row by customer, reason and start date rather than by its id. getActualPrice passes the reason
 * id to actualPrice as the price type, and loadAll and storeAll serve the prices as a child list
 * of the customer.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A customer's prep charge prices per issue reason (REASONCODE_ID, -1 for none), each from its start date on
 * (CUSTOMERPREPCHARGE, one price per customer, reason and start date).
 */
@Repository
public class PDCustomerPrepCharge extends PDPriceFromDate<CustomerPrepCharge> implements IPDCustomerPrepCharge, IPDPOChild<CustomerPrepCharge> {

	public PDCustomerPrepCharge() {
		super("CUSTOMERPREPCHARGE", "CUSTOMER_ID", "REASONCODE_ID", "CUSTOMER_ID", "REASONCODE_ID", "STARTDATE", "PRICE");
		// Replaces the inherited update statement. Its six placeholders take the price, user and
		// time to set, then the customer, reason and start date that find the row.
		STORE = "update CUSTOMERPREPCHARGE set PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and REASONCODE_ID = ? and STARTDATE = ?";
	}

	@Override
	protected CustomerPrepCharge newRow(long id) {
		return new CustomerPrepCharge(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerPrepCharge price) throws SQLException {
		price.setParentPriceObject(new Customer(rs.getLong(index++)));
		// A reason id of -1 stands for a price with no issue reason.
		price.setReasonCodeID(rs.getLong(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerPrepCharge price) throws SQLException {
		setID(stmt, index++, price.getCustomer());
		stmt.setLong(index++, price.getReasonCodeID());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/** Stores the price of the customer, reason and start date (the row that a create found already there). */
	@Override
	public void store(PreparedStatement stmt, CustomerPrepCharge price, long sysUserID) throws Exception {
		stmt.setDouble(1, price.getPrice());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		setID(stmt, 4, price.getCustomer());
		stmt.setLong(5, price.getReasonCodeID());
		stmt.setDate(6, price.getStartDate());
		// If no row changed, there is no price for that customer, reason and start date. An
		// SQLException with the NO_DATA_FOUND code reports this instead of letting the store pass
		// silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Inserts the price; a price already there for its customer, reason and start date is a UniqueConstrainedException. */
	public void create(CustomerPrepCharge sdl, boolean logUniqueConstrainedException) throws ServerArchipelException {
		// The flag is not passed on; this runs the same insert as create(sdl).
		create(sdl);
	}

	/** priceType: the issue reason's id (-1 for none). */
	public IPOPrice getActualPrice(long customerID, Date endDate, Object priceType) throws ServerArchipelException {
		return actualPrice(customerID, endDate, priceType);
	}

	/** Removes the customer's prices that start after today. */
	public void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException {
		// trunc(sysdate) is today with no time of day, so prices starting today or earlier stay
		// and only later ones are deleted.
		update("delete from CUSTOMERPREPCHARGE where CUSTOMER_ID = ? and STARTDATE > trunc(sysdate)", customerID);
	}

	/** The customer's prices, by start date. */
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** Stores the prices of the customer (parentID) by their db flag. */
	public void storeAll(long parentID, ArrayList children) throws ServerArchipelException {
		for (Object child : children) {
			((CustomerPrepCharge) child).setCustomer(new Customer(parentID));
			storeByFlag((CustomerPrepCharge) child);
		}
	}
}
