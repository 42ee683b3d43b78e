/*
 * Maps CUSTOMERCOSTREPORTPRICE rows for the PDPriceFromDate base, whose actualPrice picks the
 * price for a date. Each row is a price of a customer's product list line, valid from a start
 * date. readColumns and bindColumns walk product list line, start date and price in the order the
 * constructor lists them.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The cost report prices of the products of a customer's product list, each from its start date on (CUSTOMERCOSTREPORTPRICE).
 */
@Repository
public class PDCustomerCostReportPrice extends PDPriceFromDate<CustomerCostReportPrice> implements IPDCustomerCostReportPrice {

	public PDCustomerCostReportPrice() {
		super("CUSTOMERCOSTREPORTPRICE", "PRODUCTLISTPERCUSTOMER_ID", null, "PRODUCTLISTPERCUSTOMER_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerCostReportPrice newRow(long id) {
		return new CustomerCostReportPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerCostReportPrice price) throws SQLException {
		// The parent is built from its id alone; only PRODUCTLISTPERCUSTOMER_ID is read for it.
		price.setParentPriceObject(new ProductListPerCustomer(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerCostReportPrice price) throws SQLException {
		setID(stmt, index++, price.getProductListPerCustomer());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	/** customerID: the product list line (PRODUCTLISTPERCUSTOMER_ID) whose price is asked, as ContractMgr.getActualPriceForPLPC passes it. */
	public IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException {
		// The value passed is used as the product list line's id, whatever the parameter's name.
		return actualPrice(customerID, invoiceDate);
	}
}
