/*
 * Reads and writes UNRELATEDLOAN rows for the generic persistence delegate and answers the
 * per-customer queries for soil tickets, rent and loss charges. Every query starts from SELECT and
 * maps rows through read, which fills only id, product, size, start date and delivered quantity.
 * create and store share createOrStore, which binds the columns in COLUMNS order. OUTSTANDING is
 * the shared date filter and takes the same date twice.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The merchandise lent to a customer outside its product list (UNRELATEDLOAN): product, size and quantity delivered
 * from a start date, under the reference of the packing note that brought it. A loan is outstanding until its return
 * date; its loss is charged once (LOSSCHARGED).
 */
@Repository
public class PDUnrelatedLoan extends PersistenceDelegate<UnrelatedLoan> implements IPDUnrelatedLoan {

	/**
	 * createOrStore binds in this order: product, size, start date, quantity, user, timestamp. A
	 * column added here must be bound there at the same position.
	 */
	private static final String COLUMNS = "PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select UNRELATEDLOAN_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY from UNRELATEDLOAN";
	/**
	 * A loan counts as outstanding on a date when it started on or before that date and was not
	 * returned by it. With start 1 March and return 10 March, a date of 9 March matches but 10
	 * March does not. Both date placeholders take the same value.
	 */
	private static final String OUTSTANDING = " where CUSTOMER_ID = ? and STARTDATE <= ? and (RETURNDATE is null or RETURNDATE > ?)";

	public PDUnrelatedLoan() {
		setStatements("UNRELATEDLOAN", COLUMNS);
	}

	/**
	 * Product and size stay null when their column is SQL null, instead of becoming id 0; the
	 * blank flag marks the loan as just read.
	 */
	private static UnrelatedLoan read(ResultSet rs, UnrelatedLoan po) throws SQLException {
		po.setID(rs.getLong(1));
		long productID = rs.getLong(2);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(3);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		po.setStartDate(rs.getDate(4));
		po.setDeliveredQty(rs.getInt(5));
		po.setDbFlag(' ');
		return po;
	}

	private ArrayList<UnrelatedLoan> select(String sql, Object... values) throws ServerArchipelException {
		ArrayList<UnrelatedLoan> loans = new ArrayList<UnrelatedLoan>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				loans.add(read(rs, new UnrelatedLoan()));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return loans;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UnrelatedLoan po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// No row for the id raises an SQLException carrying NO_DATA_FOUND as its SQL state.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, UnrelatedLoan po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// On create, an id above 0 already set on the loan is kept; otherwise the table's next
			// id is taken. Either way the id is written back to the loan and bound first.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "UNRELATEDLOAN");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProduct().getID());
		}
		if (po.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSizeDefinition().getID());
		}
		stmt.setDate(index++, po.getStartDate());
		stmt.setInt(index++, po.getDeliveredQty());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// On store, the id is bound last, for the where clause after the six columns.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row is reported as NO_DATA_FOUND; on store the returned id
		// stays 0.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UnrelatedLoan po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UnrelatedLoan po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "STARTDATE, UNRELATEDLOAN_ID", rs -> read(rs, new UnrelatedLoan()));
	}

	/** Removes the customer's loans that the packing note of the date and reference brought. */
	@Override
	public void deleteUnrelatedLoans(Date date, String referenceNumber, long customerID) throws ServerArchipelException {
		update("delete from UNRELATEDLOAN where STARTDATE = ? and REFERENCENUMBER = ? and CUSTOMER_ID = ?", date, referenceNumber, customerID);
	}

	/** The customer's loans started by the date for the soil ticket: those outstanding then, and with includeReturnedLoans those returned too. */
	@Override
	public ArrayList getCollectionForSoilTicket(long customerId, Date date, boolean includeReturnedLoans) throws ServerArchipelException {
		if (includeReturnedLoans) {
			return select(SELECT + " where CUSTOMER_ID = ? and STARTDATE <= ? order by PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", customerId, date);
		}
		// Without includeReturnedLoans, the date goes in three times: once for the start date and
		// twice for the return-date test.
		return select(SELECT + OUTSTANDING + " order by PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", customerId, date, date);
	}

	@Override
	public ArrayList getOutstandingLoansForRent(long customerID, long productID, long sizeDefinitionID, Date date) throws ServerArchipelException {
		return select(SELECT + OUTSTANDING + " and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? order by STARTDATE, UNRELATEDLOAN_ID", customerID, date, date,
				productID, sizeDefinitionID);
	}

	@Override
	public ArrayList getCollectionForLossCharges(long customerID, Date date) throws ServerArchipelException {
		// Only outstanding loans whose LOSSCHARGED is 'N' are returned, oldest start first.
		return select(SELECT + OUTSTANDING + " and LOSSCHARGED = ? order by STARTDATE, UNRELATEDLOAN_ID", customerID, date, date, "N");
	}
}
