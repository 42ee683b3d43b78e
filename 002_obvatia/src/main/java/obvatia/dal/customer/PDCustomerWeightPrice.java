/*
 * Maps CUSTOMERWEIGHTPRICE onto CustomerWeightPrice objects, holding a price per weighing category
 * of a customer from a start date on. Collections are sorted by category and then start date, so
 * the rows of one category follow one another in date order. readColumns and bindColumns follow
 * the constructor's column list, and each returns the next free index.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.PDTable;

/** The CUSTOMERWEIGHTPRICE rows: a customer's own price of one of its weighing categories from its start date on. */
@Repository
public class PDCustomerWeightPrice extends PDTable<CustomerWeightPrice> implements IPDCustomerWeightPrice {

	public PDCustomerWeightPrice() {
		super("CUSTOMERWEIGHTPRICE", "WEIGHINGCATEGPERCUSTOMER_ID, STARTDATE", "WEIGHINGCATEGPERCUSTOMER_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected CustomerWeightPrice newRow(long id) {
		return new CustomerWeightPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerWeightPrice price) throws SQLException {
		// Only the category's id is read; the WeighingCategoryPerCustomer object is not loaded
		// here.
		price.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerWeightPrice price) throws SQLException {
		setID(stmt, index++, price.getWeighingCategoryPerCustomer());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}
}
