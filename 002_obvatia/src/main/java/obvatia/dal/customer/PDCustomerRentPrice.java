/*
 * Maps a customer's rent prices for lines of its product list between CUSTOMERRENTPRICE rows and
 * CustomerRentPrice objects. Each row also repeats the customer, product and size of its line, so
 * readColumns rebuilds a ProductListPerCustomer from them and bindColumns takes them back out of
 * it. Besides copying a line's prices, the class can set one coefficient on all of a customer's
 * rows at once, through its own statement in updateCustomerRentPriceCoefficient.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The CUSTOMERRENTPRICE rows: a customer's own rent price of a line of its product list (with the line's product and
 * size) from its start date on, of a type of rent and number of changes a week, with the coefficient that turns it into a
 * monthly price (invoice frequency 112).
 */
@Repository
public class PDCustomerRentPrice extends PDTable<CustomerRentPrice> implements IPDCustomerRentPrice {

	public PDCustomerRentPrice() {
		super("CUSTOMERRENTPRICE", "PRODUCTLISTPERCUSTOMER_ID, STARTDATE", "CUSTOMER_ID", "PRODUCTLISTPERCUSTOMER_ID", "PRODUCT_ID", "SIZEDEFINITION_ID",
				"STARTDATE", "PRICE", "TYPEOFRENT", "CHANGESPERWEEK", "COEFFICIENT");
	}

	@Override
	protected CustomerRentPrice newRow(long id) {
		return new CustomerRentPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerRentPrice price) throws SQLException {
		// The customer id is read first because it comes before the line's id in the columns; it
		// is set on the line once the line exists.
		long customerID = rs.getLong(index++);
		ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(index++));
		plpc.setCustomer(new Customer(customerID));
		plpc.setProduct(new Product(rs.getLong(index++)));
		long sizeID = rs.getLong(index++);
		// wasNull must come right after this getLong. A NULL size reads as 0, and wasNull turns it
		// into no size definition at all.
		plpc.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		price.setProductListPerCustomer(plpc);
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setTypeOfRent(rs.getInt(index++));
		price.setChangesPerWeek(rs.getInt(index++));
		price.setCoefficient(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerRentPrice price) throws SQLException {
		ProductListPerCustomer plpc = price.getProductListPerCustomer();
		// A line with no Customer object falls back to its own customer id.
		stmt.setLong(index++, plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
		stmt.setLong(index++, plpc.getID());
		setID(stmt, index++, plpc.getProduct());
		setID(stmt, index++, plpc.getSizeDefinition());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setInt(index++, price.getTypeOfRent());
		stmt.setInt(index++, price.getChangesPerWeek());
		stmt.setDouble(index++, price.getCoefficient());
		return index;
	}

	/** Gives the new line of the customer's product list a copy of each rent price of the old line. */
	@Override
	public void copyCustomerRentPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException {
		copyRows("PRODUCTLISTPERCUSTOMER_ID", plpcOldID, plpcNewID);
	}

	/** Gives every rent price of the customer's product list the (contract) coefficient. */
	@Override
	public void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Changes every row of the customer at once, across all lines and start dates, and
			// stamps each row with the system user and the current time.
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERRENTPRICE set COEFFICIENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?");
			stmt.setDouble(1, coefficient);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only a statement is opened here, so only the statement needs closing.
			DbUtils.close(stmt);
		}
	}
}
