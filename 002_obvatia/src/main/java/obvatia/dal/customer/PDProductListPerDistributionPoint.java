/*
 * Maps the PRODUCTLISTPERDISTRIBPOINT table onto ProductListPerDistributionPoint objects through
 * the PDTable base class. The constructor gives the table and its columns, readColumns turns a
 * result row into an object, and bindColumns writes one back. When a row is written, it looks up
 * the customer's product-list line again from the distribution point, product, size and finishing
 * method. After each create or store, the per-day norm stock goes to PLPDAMOUNT through
 * storeAmounts. The other methods run their own SQL on the connection from Transaction, either
 * directly or through the base helpers selectLong, selectValue, update and getCollection. The
 * order of steps inside changeFinishingMethod and swapRows is part of their correctness.
 */
package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The PRODUCTLISTPERDISTRIBPOINT rows: a product (in a size and finishing method) of a customer's product list
 * (PRODUCTLISTPERCUSTOMER_ID) delivered at one of its distribution points, in the distribution point's count
 * sequence, with its ordering method and its planned delivery quantity of the year.
 */
@Repository
public class PDProductListPerDistributionPoint extends PDTable<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

	/** The customer's product list line of the product at the distribution point, in force the longest. */
	private static final String PLPC_OF_DISTRIBUTIONPOINT = "select max(P.PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER P"
			+ " join DEPARTMENT D on D.CUSTOMER_ID = P.CUSTOMER_ID join DISTRIBUTIONPOINT DP on DP.DEPARTMENT_ID = D.DEPARTMENT_ID"
			+ " where DP.DISTRIBUTIONPOINT_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ? and P.FINISHINGMETHOD_ID = ?"
			+ " and (P.DATEINACTIVE is null or not exists (select 1 from PRODUCTLISTPERCUSTOMER Q"
			+ " where Q.CUSTOMER_ID = P.CUSTOMER_ID and Q.PRODUCT_ID = P.PRODUCT_ID and Q.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
			+ " and Q.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID and (Q.DATEINACTIVE is null or Q.DATEINACTIVE > P.DATEINACTIVE)))";

	public PDProductListPerDistributionPoint() {
		// The column names after the second argument are in the order that readColumns reads and
		// bindColumns binds them. A new column has to go in at the same position in all three
		// places. PRODUCTLISTPERCUSTOMER_ID comes first: readColumns skips it and bindColumns
		// computes it.
		super("PRODUCTLISTPERDISTRIBPOINT", "DISTRIBUTIONPOINT_ID, COUNTSEQUENCE", "PRODUCTLISTPERCUSTOMER_ID", "DISTRIBUTIONPOINT_ID", "PRODUCT_ID",
				"SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", "COUNTSEQUENCE", "ORDERINGMETHOD", "PLANNEDDELQTYCURRENTYEAR", "FREEQTYFREQUENCY");
	}

	@Override
	protected ProductListPerDistributionPoint newRow(long id) {
		return new ProductListPerDistributionPoint(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductListPerDistributionPoint plpdp) throws SQLException {
		// index comes in pointing at the PRODUCTLISTPERCUSTOMER_ID column, and this increment
		// skips it, so the product-list line is never read into the object. Entering with k,
		// columns k+1 to k+8 are read and k+9 is returned.
		index++;
		// The referenced distribution point, product, size and finishing method are built from
		// their id alone; none of their other fields are filled here.
		plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
		plpdp.setProduct(new Product(rs.getLong(index++)));
		plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		// COUNTSEQUENCE is read as a short and ORDERINGMETHOD as a byte, matching setShort and
		// setByte in bindColumns.
		plpdp.setCountSequence(rs.getShort(index++));
		plpdp.setOrderingMethod(rs.getByte(index++));
		plpdp.setPlannedDelQtyCurrentYear(rs.getInt(index++));
		plpdp.setFreeQtyFrequency(rs.getInt(index++));
		// The returned index is the position after the last column read, so a caller can keep
		// reading further columns from the same row.
		return index;
	}

	/** The row names the customer's product list line of its product, found from its distribution point. */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductListPerDistributionPoint plpdp) throws SQLException {
		PreparedStatement select = null;
		ResultSet rs = null;
		try {
			select = Transaction.getConnection().prepareStatement(PLPC_OF_DISTRIBUTIONPOINT);
			// bindKey fills the four placeholders in the order distribution point, product, size,
			// finishing method, which is the order of the query's where clause.
			bindKey(select, 1, plpdp.getDistributionPoint().getID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
					plpdp.getFinishingMethod().getID());
			rs = select.executeQuery();
			// An aggregate without group by always yields exactly one row, so next() is not
			// tested. When no line matches, the value in that row is null.
			rs.next();
			// The product-list line id becomes the first column bound, at the position that
			// readColumns skips.
			stmt.setObject(index++, rs.getObject(1));
		} finally {
			// The lookup statement is closed in finally before the remaining columns are bound, so
			// it does not stay open when the lookup throws.
			DbUtils.close(rs, select);
		}
		setID(stmt, index++, plpdp.getDistributionPoint());
		setID(stmt, index++, plpdp.getProduct());
		setID(stmt, index++, plpdp.getSizeDefinition());
		setID(stmt, index++, plpdp.getFinishingMethod());
		stmt.setShort(index++, plpdp.getCountSequence());
		stmt.setByte(index++, plpdp.getOrderingMethod());
		stmt.setInt(index++, plpdp.getPlannedDelQtyCurrentYear());
		stmt.setInt(index++, plpdp.getFreeQtyFrequency());
		// Returns the position after the last bound parameter. Entering with k, parameters k to
		// k+8 are set and k+9 is returned.
		return index;
	}

	/**
	 * Binds the four ids at index to index+3. The last set has no increment because nothing
	 * follows it. bindColumns and getPLPDPID both use it, so their queries must list the four
	 * columns in this order.
	 */
	private static void bindKey(PreparedStatement stmt, int index, long distributionPointID, long productID, long sizeID, long finishingMethodID)
			throws SQLException {
		stmt.setLong(index++, distributionPointID);
		stmt.setLong(index++, productID);
		stmt.setLong(index++, sizeID);
		stmt.setLong(index, finishingMethodID);
	}

	/** The product's norm stock per day of the week goes with it. */
	@Override
	protected void actionsAfterCreatePO(ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		// Runs once the row has its id, because plpdp.getID() is the key of the PLPDAMOUNT rows.
		// getAllAmounts is passed as an Object, and storeAmounts ignores it unless it is a
		// Collection.
		storeAmounts(plpdp.getID(), plpdp.getAllAmounts(), "NORMSTOCK", getSysUserID());
	}

	@Override
	protected void actionsAfterStorePO(ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		// Updating first and inserting only when needed makes it harmless to repeat this on every
		// store. Only the days present in the amounts are rewritten; other days keep their rows.
		storeAmounts(plpdp.getID(), plpdp.getAllAmounts(), "NORMSTOCK", getSysUserID());
	}

	/**
	 * Stores the amounts per day of the week (AmountPerDay) in the column (NORMSTOCK or STANDARDAMOUNT) of the
	 * product's PLPDAMOUNT rows, adding the row of a day that has none yet.
	 */
	static void storeAmounts(long plpdpID, Object amounts, String column, long sysUserID) throws ServerArchipelException {
		// null fails instanceof as well, so a row without amounts leaves PLPDAMOUNT untouched.
		if (!(amounts instanceof Collection)) {
			return;
		}
		PreparedStatement update = null;
		PreparedStatement insert = null;
		try {
			// column is spliced into the statement text rather than bound, so it must be the name
			// of a PLPDAMOUNT column.
			update = Transaction.getConnection().prepareStatement("update PLPDAMOUNT set " + column + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and DAY_ID = ?");
			// The insert lists its five columns in the same positions as the update's
			// placeholders, so one loop can bind both statements alike.
			insert = Transaction.getConnection().prepareStatement("insert into PLPDAMOUNT (" + column + ", SYSTEMUSER_ID, TIMESTAMP,"
					+ " PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID) values (?, ?, ?, ?, ?)");
			for (Object element : (Collection) amounts) {
				// Every element must be an AmountPerDay. Any other type throws ClassCastException,
				// which is not an SQLException and so is not caught below.
				AmountPerDay amount = (AmountPerDay) element;
				// Both statements are bound before either runs, so the insert is ready whenever
				// the update finds no row.
				for (PreparedStatement stmt : new PreparedStatement[] { update, insert }) {
					stmt.setInt(1, amount.getAmount());
					stmt.setLong(2, sysUserID);
					// A new Timestamp is made for each statement, so the update and insert of the
					// same day may differ by a few milliseconds.
					stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmt.setLong(4, plpdpID);
					stmt.setInt(5, amount.getDayNumber());
				}
				// Zero updated rows means the day has no PLPDAMOUNT row yet. For example, with
				// amounts for days 1 and 2 and a row only for day 1, day 1 is updated, day 2's
				// update hits nothing, and day 2 is inserted.
				if (update.executeUpdate() == 0) {
					insert.executeUpdate();
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Each statement is closed on its own, in finally, whether the loop finished or
			// failed.
			DbUtils.close(update);
			DbUtils.close(insert);
		}
	}

	/** The highest count sequence of the distribution point's products (0 when it has none). */
	@Override
	public int getMaxSequenceForDistributionPoint(long distributionPointID) throws ServerArchipelException {
		// selectLong returns 0 when the max is null, which is the case when the distribution point
		// has no rows. The result is cast to int; readColumns reads the column as a short.
		return (int) selectLong("select max(COUNTSEQUENCE) from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?", 0L, distributionPointID);
	}

	/** The id of the distribution point's row of the product, size and finishing method; 0 when there is none. */
	@Override
	public long getPLPDPID(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT"
					+ " where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?");
			// The key is bound in the same order as bindColumns' lookup: distribution point,
			// product, size, finishing method.
			bindKey(stmt, 1, distributionPointID, productID, sizeID, finisihingMethodID);
			rs = stmt.executeQuery();
			// Only the first row is read. If several rows share the key, which one comes first is
			// not fixed, because the query has no order by.
			return rs.next() ? rs.getLong(1) : 0L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After the exception is handled, the method returns 0, the same value as for a key
			// with no row.
			return 0L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getAllProductListPerDistributionPoint(long distributionPointID, boolean onlySaleProductActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductListPerDistributionPoint");
	}

	@Override
	public int getTotalAmountForDay(PersistentObject theProductListPerDistributionPoint, long dayOfWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getTotalAmountForDay");
	}

	@Override
	public PersistentObject getNormStockForDipAndProduct(long dipID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNormStockForDipAndProduct");
	}

	@Override
	public ProductListPerDistributionPoint getLastPLPDP(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getLastPLPDP");
	}

	/** Swaps the count sequences of the two products at the distribution point; the user and time of the change. */
	@Override
	public POUpdateInfo swapRows(long plpdpID, long otherPlpdpID) throws ServerArchipelException {
		// A single timestamp is written to both rows and returned, so the caller sees exactly what
		// was stored.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// One update moves both sequences. Each of the two rows reads COUNTSEQUENCE from the other
		// row, chosen by the case, and the subquery sees the values from before the statement. For
		// example, row 7 with sequence 3 and row 9 with sequence 5 become 5 and 3. The parameters
		// are, in order: the three ids of the case, the user, the time, and the two ids of the in
		// list.
		update("update PRODUCTLISTPERDISTRIBPOINT P set COUNTSEQUENCE = (select Q.COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT Q"
				+ " where Q.PRODUCTLISTPERDISTRIBPOINT_ID = case when P.PRODUCTLISTPERDISTRIBPOINT_ID = ? then ? else ? end), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PRODUCTLISTPERDISTRIBPOINT_ID in (?, ?)", Long.valueOf(plpdpID), Long.valueOf(otherPlpdpID), Long.valueOf(plpdpID),
				Long.valueOf(getSysUserID()), now, Long.valueOf(plpdpID), Long.valueOf(otherPlpdpID));
		// getSysUserID is called again here, so the user returned is the one written only if it
		// does not change between the two calls.
		return new POUpdateInfo(getSysUserID(), now);
	}

	/** As the swap of the two count sequences, from the web portal. */
	@Override
	public POUpdateInfo swapRows(long plpdpID, long otherPlpdpID, long webUserID) throws ServerArchipelException {
		return swapRows(plpdpID, otherPlpdpID);
	}

	/** The distribution points' products of the customer's product-list lines of the product, size and finishing method, by distribution point and count sequence. */
	@Override
	public ArrayList getAllPLPDP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// values starts with customer and product for the first two placeholders. It is handed to
		// idCondition so the values of the size and finishing conditions follow in text order.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(customerID), Long.valueOf(productID)));
		String ofLine = idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values) + " and "
				+ idCondition("FINISHINGMETHOD_ID", finishingMethodID, values);
		// selectColumn runs the product-list query first. Its id list becomes the value of an IN
		// condition on this table, joined with AND.
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.IN, selectColumn("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER"
				+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and " + ofLine, values.toArray()), SelectionCriteria.AND);
		// getCondition(0) is the IN condition just added, because sc is new. When it holds no ids,
		// no row can match, so an empty list is returned without running a query.
		return ((Collection) sc.getCondition(0).getValue()).isEmpty() ? new ArrayList() : getCollection(sc);
	}

	@Override
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	@Override
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	@Override
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock, long adminOnlyUserId, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	@Override
	public int getNormStockAmount(long dipID, long productID, long sizeID, long finishingID, int dayID) throws ServerArchipelException {
		// Product, size and finishing method are matched on the customer's product-list line the
		// row points to, not on the row's own columns. A missing day gives 0.
		return (int) selectLong("select A.NORMSTOCK from PLPDAMOUNT A"
				+ " join PRODUCTLISTPERDISTRIBPOINT PLPD on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = A.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPD.PRODUCTLISTPERCUSTOMER_ID"
				+ " where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ? and A.DAY_ID = ?",
				0L, dipID, productID, sizeID, finishingID, dayID);
	}

	/** The number of standard delivery lines that deliver the product at the distribution point. */
	@Override
	public int getNoOfDependentSDL(long plpdpID) throws ServerArchipelException {
		// count(*) always yields one row, so the result is 0 when no standard delivery line refers
		// to the row.
		return (int) selectLong("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERDISTRIBPOINT_ID = ?", 0, Long.valueOf(plpdpID));
	}

	@Override
	public ArrayList getAllProductsForExportToEasyMobiDik(long customerID, int theSeperator) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductsForExportToEasyMobiDik");
	}

	/**
	 * Moves the distribution point's product (of every size when the size is the star size) from the old finishing
	 * method to the new one, on the new line of the customer's product list, with the standard delivery lines that the
	 * old line held; a product that the distribution point has in the new finishing method already is left as it was.
	 * Gives the number moved and the number left. The new finishing method's code and the reason (reasonCodeID) are not
	 * written: neither PRODUCTLISTPERDISTRIBPOINT nor STANDARDDELIVERYLINE keeps a code or a reason, and the caller
	 * (ContractMgr.changeFinishingMethod) writes the reason on its processing log.
	 */
	@Override
	public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeID, long oldFinishingMethodID, long newFinishingMethodID,
			String newFinishingMethodCode, long sizeStarID, long oldProductListPerCustomerID, long newProductListPerCustomerID, long reasonCodeID)
			throws ServerArchipelException {
		// The rows subquery selects the distribution point's product in the old finishing method.
		// The pair "? = ?" compares sizeID with sizeStarID, so passing the star size matches every
		// size. The not exists clause drops any size that already has a row in the new finishing
		// method.
		String rows = "select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT P where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
				+ " and (SIZEDEFINITION_ID = ? or ? = ?) and FINISHINGMETHOD_ID = ? and not exists (select 1 from PRODUCTLISTPERDISTRIBPOINT N"
				+ " where N.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID and N.PRODUCT_ID = P.PRODUCT_ID and N.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
				+ " and N.FINISHINGMETHOD_ID = ?)";
		// counts gets the moved count first and the left count second. If an SQLException is
		// handled and control returns here, the list holds only the counts gathered before the
		// failure.
		ArrayList<Integer> counts = new ArrayList<Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The delivery lines are moved first because their subquery finds rows by the old
			// finishing method. The next update changes that finishing method, and in the other
			// order no line would match. Only lines on the old product-list line move.
			stmt = Transaction.getConnection().prepareStatement("update STANDARDDELIVERYLINE set PRODUCTLISTPERCUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ? and PRODUCTLISTPERDISTRIBPOINT_ID in (" + rows + ")");
			stmt.setLong(1, newProductListPerCustomerID);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, now);
			stmt.setLong(4, oldProductListPerCustomerID);
			// The first four placeholders are the line's new values and the old line id; the
			// subquery's seven placeholders start at 5.
			bindProductOfDistributionPoint(stmt, 5, distributionPointID, productID, sizeID, oldFinishingMethodID, newFinishingMethodID, sizeStarID);
			stmt.executeUpdate();
			// The statement is closed before the variable is reused; the finally block only closes
			// the last one.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("update PRODUCTLISTPERDISTRIBPOINT set FINISHINGMETHOD_ID = ?, PRODUCTLISTPERCUSTOMER_ID = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERDISTRIBPOINT_ID in (" + rows + ")");
			stmt.setLong(1, newFinishingMethodID);
			stmt.setLong(2, newProductListPerCustomerID);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, now);
			bindProductOfDistributionPoint(stmt, 5, distributionPointID, productID, sizeID, oldFinishingMethodID, newFinishingMethodID, sizeStarID);
			// The update count is the number of rows moved to the new finishing method.
			counts.add(Integer.valueOf(stmt.executeUpdate()));
			DbUtils.close(stmt);
			// Rows still in the old finishing method after the move are the ones kept back because
			// the new finishing method already existed for their size.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
					+ " and (SIZEDEFINITION_ID = ? or ? = ?) and FINISHINGMETHOD_ID = ?");
			// -1L makes the binder skip the seventh placeholder, because this query has only six.
			bindProductOfDistributionPoint(stmt, 1, distributionPointID, productID, sizeID, oldFinishingMethodID, -1L, sizeStarID);
			rs = stmt.executeQuery();
			// count(*) always yields one row, so next() is not tested.
			rs.next();
			counts.add(Integer.valueOf(rs.getInt(1)));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return counts;
	}

	/** Binds the distribution point's product of the old finishing method, and the new one where it is not -1. */
	private static void bindProductOfDistributionPoint(PreparedStatement stmt, int index, long distributionPointID, long productID, long sizeID,
			long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws SQLException {
		stmt.setLong(index++, distributionPointID);
		stmt.setLong(index++, productID);
		// sizeID is bound twice: once for SIZEDEFINITION_ID = ? and once as the left side of ? =
		// ?.
		stmt.setLong(index++, sizeID);
		stmt.setLong(index++, sizeID);
		// sizeStarID is the right side of ? = ?. With sizeID 4 and sizeStarID 4 that test holds,
		// and every size of the product is selected.
		stmt.setLong(index++, sizeStarID);
		stmt.setLong(index++, oldFinishingMethodID);
		// -1 means the statement has no not exists placeholder; any other value is bound as the
		// new finishing method.
		if (newFinishingMethodID != -1L) {
			stmt.setLong(index, newFinishingMethodID);
		}
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long dipID, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getLinesToRecordLostCustomer");
	}

	/** True when the product in the size is delivered at the distribution point. */
	@Override
	public boolean existsProductListPerDistributionPoint(long productID, long sizeID, long dipID) throws ServerArchipelException {
		// Finishing method is not part of the test, so a row in any finishing method makes the
		// result true.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(dipID), Long.valueOf(productID)));
		// Only the existence of a row matters: the constant 1 is selected, and null stands for no
		// match.
		return selectValue("select 1 from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and "
				+ idCondition("SIZEDEFINITION_ID", sizeID, values), values.toArray()) != null;
	}

	@Override
	public short getMaxCountSequence(long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getMaxCountSequence");
	}

	@Override
	public long getFirstFinishingMethod(long dipID, long productID, long chosenSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getFirstFinishingMethod");
	}

	@Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date deliveryDate, long customerId, long dipID, long prodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductListPerDistributionPointForImportOrdersTVNO");
	}

	@Override
	public ArrayList getStockLines(long dipID, int dayID, long sItemID, boolean onlyPrimaryItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getStockLines");
	}

	@Override
	public boolean existsNormStockAmount(long dipID, int dayID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.existsNormStockAmount");
	}

	/** The count sequence of the product, size and finishing method at the distribution point; -1 when it is not delivered there. */
	@Override
	public int getSeqPLPDP_PDA(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// As in getAllPLPDP, values holds the distribution point and product, and idCondition adds
		// the size and finishing-method values after them in text order.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(distributionPointID), Long.valueOf(productID)));
		String ofLine = idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values) + " and "
				+ idCondition("FINISHINGMETHOD_ID", finishingMethodID, values);
		// -1 is the default when no row matches, which keeps it apart from any sequence actually
		// stored.
		return (int) selectLong("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " + ofLine, -1L,
				values.toArray());
	}

	@Override
	public void changeCountSequenceForDistribPoint(long pOID, int oldSequence, int newSequence, int oldCountSequence) throws Exception {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	@Override
	public ArrayList getProdsForSoilCount(long dipID, long claimID, long transferRouteID, Date whenDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProdsForSoilCount");
	}

	@Override
	public int transferSoil(long customerId, long toCustomerId, long dispatchID, long receiveID, long productID, long sizeID, long finishingID, long truckID, int plpdpID, long branchProductID, int sequence, int oldSequence, int countSequence, int oldCountSequence, long partitionID, long listeningPointID, String theComment) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.transferSoil");
	}

	@Override
	public void changeCountSequenceForDistribPoint(PrdU[] prdUlist, int sequence, boolean countSequence) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	@Override
	public void changeCountSequenceForDistribPoint(long dipID, int prodID, int sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	@Override
	public void selectWithLockCountSequenceForDistribPoint(long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.selectWithLockCountSequenceForDistribPoint");
	}

	/**
	 * The web portal's product sequence of the distribution point: its products by count sequence, each product with its
	 * text in the web user's language (PRODUCT_DESC), where it has one (WebPortalMgr hands in the language's id).
	 */
	@Override
	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException {
		// Passing null criteria lets getPLPDCollectionForInventoryTab create its own, restricted
		// to this distribution point.
		ArrayList<ProductListPerDistributionPoint> products = getPLPDCollectionForInventoryTab(null, distributionPointId);
		HashMap<Long, String> descriptions = new HashMap<Long, String>();
		// The descriptions of all the distribution point's products in the language are fetched in
		// one query rather than one per product.
		for (Object[] row : queryRows("select PRODUCT_ID, DESCRIPTION from PRODUCT_DESC where LANGUAGE_ID = ? and PRODUCT_ID in"
				+ " (select PRODUCT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?)", Long.valueOf(webUserLanguageId), Long.valueOf(distributionPointId))) {
			// The id is read through Number so it does not depend on the numeric type the driver
			// returns. If a product has several descriptions in the language, the last one read
			// wins.
			descriptions.put(Long.valueOf(((Number) row[0]).longValue()), (String) row[1]);
		}
		// One Language object, built from the id alone, is shared by every description added.
		Language language = new Language(webUserLanguageId);
		for (ProductListPerDistributionPoint plpdp : products) {
			// A row without a product, or a product with no text in the language, gets no
			// description added.
			String description = plpdp.getProduct() != null ? descriptions.get(Long.valueOf(plpdp.getProduct().getID())) : null;
			if (description != null) {
				plpdp.getProduct().addDescription(new DescriptionObject('X', language, description));
			}
		}
		return products;
	}

	@Override
	public ArrayList getAllProductForLaudryOrder(long customerID, Date deliveryDate, long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductForLaudryOrder");
	}

	@Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long customerOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductListPerDistributionPointForLaudryOrder");
	}

	@Override
	public long getDepartmentFromPLPD(long theIdForSearchCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getDepartmentFromPLPD");
	}

	@Override
	public ProductListPerDistributionPoint getPLPD(long customerID, long departmentID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getPLPD");
	}

	@Override
	public boolean existsStockCountScheduleAllocation(int thestartDay, long newThestartDay, long theendSDL) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.existsStockCountScheduleAllocation");
	}

	@Override
	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductsPerDistributionPointLA");
	}

	@Override
	public void loadSumOfOnSiteQty(final LACountTransactionDTO countTransactionDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadSumOfOnSiteQty");
	}

	/** The products at the distribution point that the criteria select, for its inventory tab, by count sequence. */
	@Override
	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria selectionCriteria, long distributionPointID) throws ServerArchipelException {
		// When the caller passes criteria, the distribution-point condition is added to that same
		// object. Reusing it in another call adds the condition again.
		SelectionCriteria sc = selectionCriteria != null ? selectionCriteria : new SelectionCriteria();
		sc.addCondition("DISTRIBUTIONPOINT_ID", SelectionCriteria.EQUAL, Long.valueOf(distributionPointID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The product at the distribution point with the id, as read from its row. */
	@Override
	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdpID) throws ServerArchipelException {
		ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(plpdpID);
		// load fills the new object from the row with the given id.
		load(plpdp);
		return plpdp;
	}

	@Override
	public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> prdUlist, int sequence, boolean countSequence) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	@Override
	public int getNormStockQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNormStockQtyForPLPD");
	}

	@Override
	public int getStandardDelQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getStandardDelQtyForPLPD");
	}

	/**
	 * Sets the planned delivery quantity of the year of the products at the distribution point of the standard
	 * delivery (by its lines): their standard amounts of a week (PLPDAMOUNT) times the 52 weeks of a year.
	 */
	@Override
	public void updatePLPDForPlannedData(long standardDeliveryID) throws ServerArchipelException {
		// The condition is spliced into the shared update; its single placeholder takes the
		// standard delivery's id.
		updatePlannedData("PRODUCTLISTPERDISTRIBPOINT_ID IN (SELECT PRODUCTLISTPERDISTRIBPOINT_ID FROM STANDARDDELIVERYLINE WHERE STANDARDDELIVERY_ID = ?)", standardDeliveryID);
	}

	/** Sets PLANNEDDELQTYCURRENTYEAR of the rows of the condition on the id: 52 times the standard amounts of their week. */
	private void updatePlannedData(String condition, long id) throws ServerArchipelException {
		// NVL turns the sum of a row with no PLPDAMOUNT rows into 0 instead of null. For example,
		// standard amounts of 10 and 5 in the week give 52 * 15 = 780. The parameters are bound in
		// the order 52, 0, user, time, then the condition's id.
		update("UPDATE PRODUCTLISTPERDISTRIBPOINT SET PLANNEDDELQTYCURRENTYEAR = ? * (SELECT NVL(SUM(A.STANDARDAMOUNT), ?) FROM PLPDAMOUNT A"
				+ " WHERE A.PRODUCTLISTPERDISTRIBPOINT_ID = PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE " + condition,
				Integer.valueOf(52), Integer.valueOf(0), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(id));
	}

	/** As updatePLPDForPlannedData, for the products at every distribution point of the customer. */
	@Override
	public void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException {
		// The customer's distribution points are found through their departments, and the customer
		// id fills the condition's placeholder.
		updatePlannedData("DISTRIBUTIONPOINT_ID IN (SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " AND D.CUSTOMER_ID = ?)", customerID);
	}

	/**
	 * The products at the distribution points of the customers given, with their planned delivery quantity of the
	 * year, for the web report of planned data: those whose product-list line runs at some time in the period, of the
	 * departments the web user may see (all when he is limited to none), and of the cost centers, departments,
	 * distribution points, product groups, products and activities given (any where a list is empty), by distribution
	 * point and count sequence.
	 */
	@Override
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webUserID, ArrayList<Long> customerIDs, Date fromDate, Date toDate, ArrayList<Long> costCenterIDs, ArrayList<Long> departmentIDs, ArrayList<Long> distributionPointIDs, ArrayList<Long> productGroupIDs, ArrayList<Long> productIDs, ArrayList<Long> activityIDs) throws ServerArchipelException {
		ArrayList<ProductListPerDistributionPoint> rows = new ArrayList<ProductListPerDistributionPoint>();
		// Without customers nothing is selected, so an empty list is returned without building a
		// query.
		if (customerIDs == null || customerIDs.isEmpty()) {
			return rows;
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// The query starts from the base select of the table's columns and narrows
		// DISTRIBUTIONPOINT_ID through a subquery over distribution points and their departments.
		StringBuilder sql = new StringBuilder(select).append(" where DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT X")
				.append(" where X.DEPARTMENT_ID = DP.DEPARTMENT_ID");
		// Each inList call adds a condition only for a non-empty list, so an empty or null list
		// places no limit on that column.
		inList(sql, values, "X.CUSTOMER_ID", customerIDs);
		inList(sql, values, "DP.COSTCENTER_ID", costCenterIDs);
		inList(sql, values, "X.DEPARTMENT_ID", departmentIDs);
		inList(sql, values, "DP.DISTRIBUTIONPOINT_ID", distributionPointIDs);
		// The web-user departments text has two placeholders, and both take the web user's id,
		// added right after it.
		sql.append(PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS).append(")");
		values.add(Long.valueOf(webUserID));
		values.add(Long.valueOf(webUserID));
		// A product-list line counts when its period overlaps the requested one: it began on or
		// before toDate and did not end before fromDate.
		sql.append(" and PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where DATEACTIVE <= ?")
				.append(" and (DATEINACTIVE is null or DATEINACTIVE >= ?))");
		// toDate is added before fromDate because that is the order of the placeholders.
		values.add(toDate);
		values.add(fromDate);
		inList(sql, values, "PRODUCT_ID", productIDs);
		// && binds tighter than ||, so the product-group subquery is added when either groups or
		// activities are given, and each list limits it only when non-empty.
		if (productGroupIDs != null && !productGroupIDs.isEmpty() || activityIDs != null && !activityIDs.isEmpty()) {
			sql.append(" and PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P, PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID");
			inList(sql, values, "PG.PRODUCTGROUP_ID", productGroupIDs);
			inList(sql, values, "PG.ACTIVITY_ID", activityIDs);
			sql.append(")");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// prepare binds values in the order they were added, which matches the order of the
			// placeholders appended to sql.
			stmt = prepare(sql.append(" order by DISTRIBUTIONPOINT_ID, COUNTSEQUENCE").toString(), values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row is turned into an object by the base readRow, which uses this class's
				// readColumns.
				rows.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** Adds " and column in (...)" with the ids to the query when there are any. */
	private static void inList(StringBuilder sql, ArrayList<Object> values, String column, ArrayList<Long> ids) {
		if (ids != null && !ids.isEmpty()) {
			// The placeholder list is sized to the ids, and the ids are added to values in the
			// same step so the two stay in step. For example, three ids add three placeholders and
			// three values.
			sql.append(" and ").append(column).append(" in ").append(ABSUtil.addMarksInSQLStatement(ids.size()));
			values.addAll(ids);
		}
	}

	@Override
	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long dipId, long fromPlpdID, long productId, long sizeID, long finishingID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadAllForProductConversion");
	}

	@Override
	public ProductListPerDistributionPoint getUnique(long customerId, long departmentID, long productID, long sizeID)throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getUnique");
	}

	@Override
	public int getNoOfProductsNotAllocated(Date deliveryDate, long companyID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNoOfProductsNotAllocated");
	}

	@Override
	public void updatePLPDForBillingAndDeliveryPercentage(long plpId, int bPct, int dPct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.updatePLPDForBillingAndDeliveryPercentage");
	}

	@Override
	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadOrderingMethodForPLPD");
	}

	@Override
	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadProductAndSizeForPLPD");
	}
}
