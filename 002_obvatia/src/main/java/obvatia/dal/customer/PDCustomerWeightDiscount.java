/*
 * Maps CUSTOMERWEIGHTDISCOUNT onto CustomerWeightDiscount objects. The constructor lists the
 * table, the collection order and the three data columns, and readColumns and bindColumns must
 * keep that column order, each returning the index after its last column.
 * storeAllCustomerWeightDiscounts saves an edited list row by row through the base class's flag
 * handling.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The CUSTOMERWEIGHTDISCOUNT rows: a customer's own weight discount of one of its weighing categories from its start date on. */
@Repository
public class PDCustomerWeightDiscount extends PDTable<CustomerWeightDiscount> implements IPDCustomerWeightDiscount {

	public PDCustomerWeightDiscount() {
		super("CUSTOMERWEIGHTDISCOUNT", "WEIGHINGCATEGPERCUSTOMER_ID, STARTDATE", "WEIGHINGCATEGPERCUSTOMER_ID", "STARTDATE", "DISCOUNT");
	}

	@Override
	protected CustomerWeightDiscount newRow(long id) {
		return new CustomerWeightDiscount(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerWeightDiscount discount) throws SQLException {
		// Only the weighing category's id is filled in here; the category's other data is not
		// read.
		discount.setWeighingCategoryPerCustomer(new WeighingCategoryPerCustomer(rs.getLong(index++)));
		discount.setStartDate(rs.getDate(index++));
		discount.setDiscount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerWeightDiscount discount) throws SQLException {
		setID(stmt, index++, discount.getWeighingCategoryPerCustomer());
		stmt.setDate(index++, discount.getStartDate());
		stmt.setDouble(index++, discount.getDiscount());
		return index;
	}

	/** Saves the discounts by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	public void storeAllCustomerWeightDiscounts(ArrayList lines) throws ServerArchipelException {
		// A null list saves nothing and raises no error.
		if (lines == null) {
			return;
		}
		for (Object line : lines) {
			// Each element must be a CustomerWeightDiscount, or the cast fails with a
			// ClassCastException.
			storeByFlag((CustomerWeightDiscount) line);
		}
	}
}
