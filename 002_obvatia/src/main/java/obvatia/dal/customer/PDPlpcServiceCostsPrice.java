/*
 * Maps the service cost prices of product list lines onto the date-ranged price base class. The
 * constructor names the table, parent, type and columns; readColumns and bindColumns move those
 * columns in one fixed order. getActualPrice asks the base class for the price of one type in
 * force on a date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The service cost prices per price type of the products of a customer's product list, each from its start date on (PLPCSERVICECOSTSPRICE).
 */
@Repository
public class PDPlpcServiceCostsPrice extends PDPriceFromDate<PlpcServiceCostsPrice> implements IPDPlpcServiceCostsPrice {

	public PDPlpcServiceCostsPrice() {
		// The first three arguments are the table, the parent column and the type column. The last
		// four are the columns that readColumns and bindColumns handle, in the same order. The
		// actual-price query therefore filters on PRODUCTLISTPERCUSTOMER_ID and PRICETYPE.
		super("PLPCSERVICECOSTSPRICE", "PRODUCTLISTPERCUSTOMER_ID", "PRICETYPE", "PRODUCTLISTPERCUSTOMER_ID", "PRICETYPE", "STARTDATE", "PRICE");
	}

	@Override
	protected PlpcServiceCostsPrice newRow(long id) {
		return new PlpcServiceCostsPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PlpcServiceCostsPrice price) throws SQLException {
		// Reads the four columns from index on, in the constructor's order, and returns the index
		// past them. The parent comes back as a ProductListPerCustomer that holds only its id.
		price.setParentPriceObject(new ProductListPerCustomer(rs.getLong(index++)));
		price.setPriceType(rs.getInt(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PlpcServiceCostsPrice price) throws SQLException {
		// Binds the columns in the order readColumns reads them; changing one order without the
		// other mixes up the columns.
		setID(stmt, index++, price.getProductListPerCustomer());
		stmt.setInt(index++, price.getPriceType());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/** customerID: the product list line (PRODUCTLISTPERCUSTOMER_ID), as the invoice generator passes it. */
	public Object getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException {
		// The price type is the one type argument, so the query binds parent, type, then date. The
		// result is a PlpcServiceCostsPrice, or null when no price has started by endDate.
		return actualPrice(customerID, endDate, priceType);
	}
}
