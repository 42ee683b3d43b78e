package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The CUSTOMERWASHDISCOUNT rows: a customer's own wash discount of a line of its product list from its start date on. */
@Repository
public class PDCustomerWashDiscount extends PDTable<CustomerWashDiscount> implements IPDCustomerWashDiscount {

	public PDCustomerWashDiscount() {
		super("CUSTOMERWASHDISCOUNT", "PRODUCTLISTPERCUSTOMER_ID, STARTDATE", "PRODUCTLISTPERCUSTOMER_ID", "STARTDATE", "DISCOUNT");
	}

	@Override
	protected CustomerWashDiscount newRow(long id) {
		return new CustomerWashDiscount(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerWashDiscount discount) throws SQLException {
		discount.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(index++)));
		discount.setStartDate(rs.getDate(index++));
		discount.setDiscount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerWashDiscount discount) throws SQLException {
		setID(stmt, index++, discount.getProductListPerCustomer());
		stmt.setDate(index++, discount.getStartDate());
		stmt.setDouble(index++, discount.getDiscount());
		return index;
	}

	/** Gives the new line of the customer's product list a copy of each wash discount of the old line. */
	@Override
	public void copyCustomerWashDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE,"
					+ " DISCOUNT, SYSTEMUSER_ID, TIMESTAMP) select CUSTOMERWASHDISCOUNT_SEQ.nextval, ?, STARTDATE, DISCOUNT, ?, ?"
					+ " from CUSTOMERWASHDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = ?");
			stmt.setLong(1, plpcNewID);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, plpcOldID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Saves the discounts by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAllCustomerWashDiscounts(ArrayList lines) throws ServerArchipelException {
		if (lines == null) {
			return;
		}
		for (Object line : lines) {
			CustomerWashDiscount discount = (CustomerWashDiscount) line;
			if (discount.getDbFlag() == 'I') {
				create(discount);
			} else if (discount.getDbFlag() == 'U') {
				store(discount);
			} else if (discount.getDbFlag() == 'D') {
				remove(discount);
			}
		}
	}
}
