/*
 * Maps CUSTOMERREPAIRPRICE rows to CustomerRepairPrice objects by filling in the hooks of PDTable.
 * newRow makes the empty object, readColumns copies one result row into it, and bindColumns copies
 * it back into statement parameters. Both column methods must walk the data columns in the order
 * the constructor names them.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.scan.RepairType;
import obvatia.dal.PDTable;

/** The CUSTOMERREPAIRPRICE rows: a customer's own price and price per minute of a repair type from its start date on. */
@Repository
public class PDCustomerRepairPrice extends PDTable<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	public PDCustomerRepairPrice() {
		// The five data column names after the comma-separated list are in the order that
		// readColumns reads and bindColumns binds them. A column added here must be added at the
		// same place in both methods.
		super("CUSTOMERREPAIRPRICE", "CUSTOMER_ID, REPAIRTYPE_ID, STARTDATE", "CUSTOMER_ID", "REPAIRTYPE_ID", "STARTDATE", "PRICE", "PRICEPERMINUTE");
	}

	@Override
	protected CustomerRepairPrice newRow(long id) {
		return new CustomerRepairPrice(id);
	}

	/**
	 * Reads five consecutive columns from index on and returns the next free index: starting at 2
	 * it reads 2 to 6 and returns 7. The repair type is rebuilt from its id alone.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, CustomerRepairPrice price) throws SQLException {
		price.setCustomerID(rs.getLong(index++));
		price.setRepairType(new RepairType(rs.getLong(index++)));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setPricePerMinute(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerRepairPrice price) throws SQLException {
		stmt.setLong(index++, price.getCustomerID());
		setID(stmt, index++, price.getRepairType());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setDouble(index++, price.getPricePerMinute());
		return index;
	}
}
