/*
 * Maps the CUSTOMERWASHPRICE table onto CustomerWashPrice objects through the generic table base.
 * The constructor names the table, the sort order of its collections and its four data columns,
 * and readColumns and bindColumns read and write those columns in that same order.
 * copyCustomerWashPrice carries the prices of one product list line over to another.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The CUSTOMERWASHPRICE rows: a customer's own wash price of a price type for a line of its product list from its
 * start date on.
 */
@Repository
public class PDCustomerWashPrice extends PDTable<CustomerWashPrice> implements IPDCustomerWashPrice {

	public PDCustomerWashPrice() {
		super("CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE", "PRODUCTLISTPERCUSTOMER_ID", "PRICETYPE", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerWashPrice newRow(long id) {
		return new CustomerWashPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerWashPrice price) throws SQLException {
		// Only the product list line's id is set; the line itself is not loaded. Each read moves
		// index on, so a call starting at 2 returns 6, the caller's next column.
		price.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(index++)));
		price.setPriceType(rs.getInt(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerWashPrice price) throws SQLException {
		setID(stmt, index++, price.getProductListPerCustomer());
		stmt.setInt(index++, price.getPriceType());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/** Gives the new line of the customer's product list a copy of each wash price of the old line. */
	@Override
	public void copyCustomerWashPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException {
		copyRows("PRODUCTLISTPERCUSTOMER_ID", plpcOldID, plpcNewID);
	}
}
