/*
 * Maps a customer's insurance prices between CUSTOMERINSURANCEPRICE rows and
 * CustomerInsurancePrice objects, each row being a customer id, a start date and a price.
 * PDPriceFromDate runs the queries, and getActualPrice asks it for the price that holds on a date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * A customer's garment insurance prices, each from its start date on (CUSTOMERINSURANCEPRICE).
 */
@Repository
public class PDCustomerInsurancePrice extends PDPriceFromDate<CustomerInsurancePrice> implements IPDCustomerInsurancePrice {

	public PDCustomerInsurancePrice() {
		super("CUSTOMERINSURANCEPRICE", "CUSTOMER_ID", null, "CUSTOMER_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerInsurancePrice newRow(long id) {
		return new CustomerInsurancePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerInsurancePrice price) throws SQLException {
		// Only the customer's id is read, so the Customer made here carries nothing else; a caller
		// that needs its other fields must load it.
		price.setParentPriceObject(new Customer(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerInsurancePrice price) throws SQLException {
		setID(stmt, index++, price.getCustomer());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	public IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException {
		// Only the customer and the date are passed on, with no price type.
		return actualPrice(customerID, invoiceDate);
	}
}
