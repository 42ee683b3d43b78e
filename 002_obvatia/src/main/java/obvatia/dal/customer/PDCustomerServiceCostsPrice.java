/*
 * Maps CUSTOMERSERVICECOSTSPRICE rows on the PDPriceFromDate base. Each row is a customer's price
 * for one numeric price type from a start date. getActualPrice passes the customer, end date and
 * price type on to the inherited actualPrice.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;

/**
 * A customer's service cost prices per price type, each from its start date on (CUSTOMERSERVICECOSTSPRICE).
 */
@Repository
public class PDCustomerServiceCostsPrice extends PDPriceFromDate<CustomerServiceCostsPrice> implements IPDCustomerServiceCostsPrice {

	public PDCustomerServiceCostsPrice() {
		// PRICETYPE is given both as the extra argument and as a data column. As a data column it
		// is read and bound second, between customer and start date.
		super("CUSTOMERSERVICECOSTSPRICE", "CUSTOMER_ID", "PRICETYPE", "CUSTOMER_ID", "PRICETYPE", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerServiceCostsPrice newRow(long id) {
		return new CustomerServiceCostsPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerServiceCostsPrice price) throws SQLException {
		// The customer is rebuilt from its id alone and set as the parent price object, which
		// bindColumns reads back through getCustomer.
		price.setParentPriceObject(new Customer(rs.getLong(index++)));
		price.setPriceType(rs.getInt(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerServiceCostsPrice price) throws SQLException {
		setID(stmt, index++, price.getCustomer());
		stmt.setInt(index++, price.getPriceType());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/**
	 * Unlike the restocking fee lookup, this passes the price type to actualPrice as well, so
	 * prices of different types of one customer are looked up apart. The result is typed Object.
	 */
	public Object getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException {
		return actualPrice(customerID, endDate, priceType);
	}
}
