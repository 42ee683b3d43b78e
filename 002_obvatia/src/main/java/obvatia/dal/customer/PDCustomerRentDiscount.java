/*
 * Maps a customer's rent discounts on lines of its product list between CUSTOMERRENTDISCOUNT rows
 * and CustomerRentDiscount objects, each row being a line id, a start date and a discount.
 * copyCustomerRentDiscount copies one line's discounts to another line.
 * storeAllCustomerRentDiscounts writes a changed list back row by row, according to each row's
 * flag.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The CUSTOMERRENTDISCOUNT rows: a customer's own rent discount of a line of its product list from its start date on. */
@Repository
public class PDCustomerRentDiscount extends PDTable<CustomerRentDiscount> implements IPDCustomerRentDiscount {

	public PDCustomerRentDiscount() {
		super("CUSTOMERRENTDISCOUNT", "PRODUCTLISTPERCUSTOMER_ID, STARTDATE", "PRODUCTLISTPERCUSTOMER_ID", "STARTDATE", "DISCOUNT");
	}

	@Override
	protected CustomerRentDiscount newRow(long id) {
		return new CustomerRentDiscount(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerRentDiscount discount) throws SQLException {
		// The line carries only its id here.
		discount.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(index++)));
		discount.setStartDate(rs.getDate(index++));
		discount.setDiscount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerRentDiscount discount) throws SQLException {
		setID(stmt, index++, discount.getProductListPerCustomer());
		stmt.setDate(index++, discount.getStartDate());
		stmt.setDouble(index++, discount.getDiscount());
		return index;
	}

	/** Gives the new line of the customer's product list a copy of each rent discount of the old line. */
	@Override
	public void copyCustomerRentDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException {
		// Rows are matched by PRODUCTLISTPERCUSTOMER_ID alone, so every discount of the old line,
		// whatever its start date, is copied to the new one.
		copyRows("PRODUCTLISTPERCUSTOMER_ID", plpcOldID, plpcNewID);
	}

	/** Saves the discounts by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAllCustomerRentDiscounts(ArrayList lines) throws ServerArchipelException {
		// A null list stores nothing, and an empty list does the same by skipping the loop.
		if (lines == null) {
			return;
		}
		for (Object line : lines) {
			storeByFlag((CustomerRentDiscount) line);
		}
	}
}
