/*
 * Reads allocation transactions and never writes them: they are the DELIVERYVARIATIONS rows whose
 * ORIGIN is AllocationProcessor.ORIGIN_WEB_REALLOCATION. Both the LOAD set in the constructor and
 * getCollection pin that origin, so a row of any other origin reads as not found. The two read
 * methods share the column order of SELECT, and create and store throw.
 * getAllocationTransactionsForDateProductSizeFM builds its criteria and passes them through
 * getCollection, so the origin filter applies there too.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The quantities that web users reallocated between distribution points: AllocationProcessor keeps them as delivery
 * variations of origin web reallocation (DELIVERYVARIATIONS), an allocation transaction being one such variation.
 */
@Repository
public class PDAllocationTransaction extends PersistenceDelegate<AllocationTransaction> implements IPDAllocationTransaction {

	/**
	 * Column positions 1 to 7 of this select are exactly what the two read methods index, so a
	 * column added here must be added there in the same place.
	 */
	private static final String SELECT = "select DELIVERYVARIATIONS_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, SYSTEMUSER_ID, TIMESTAMP"
			+ " from DELIVERYVARIATIONS DV";

	public PDAllocationTransaction() {
		// The second parameter is the origin, bound in loadInfo. Without it, the ID of a variation
		// of another origin would load as an allocation transaction.
		LOAD = SELECT + " where DELIVERYVARIATIONS_ID = ? and ORIGIN = ?";
	}

	/**
	 * Serves as the row mapper of getCollection: it makes the object from the ID in column 1, then
	 * fills the rest through the two-argument read.
	 */
	private static AllocationTransaction read(ResultSet rs) throws SQLException {
		AllocationTransaction transaction = new AllocationTransaction(rs.getLong(1));
		read(rs, transaction);
		return transaction;
	}

	private static void read(ResultSet rs, AllocationTransaction transaction) throws SQLException {
		transaction.setProduct(new Product(rs.getLong(2)));
		long sizeID = rs.getLong(3);
		// wasNull after getLong tells a NULL column apart from a stored 0. A missing size or
		// finishing method therefore stays null, instead of becoming an object of ID 0.
		transaction.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		long finishingMethodID = rs.getLong(4);
		transaction.setFinishingMethod(rs.wasNull() ? null : new PersistentObjectDesc(finishingMethodID));
		transaction.setQuantity(rs.getInt(5));
		transaction.setSystemUserID(rs.getLong(6));
		transaction.setTimestamp(rs.getTimestamp(7));
	}

	/** AllocationProcessor makes the transactions, as delivery variations. */
	@Override
	public long create(PreparedStatement stmt, AllocationTransaction transaction, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAllocationTransaction.create");
	}

	@Override
	public void store(PreparedStatement stmt, AllocationTransaction transaction, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAllocationTransaction.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AllocationTransaction transaction) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, transaction.getID());
			stmt.setInt(2, AllocationProcessor.ORIGIN_WEB_REALLOCATION);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// When no row has this ID and the web reallocation origin, the NO_DATA_FOUND SQL
				// exception is raised, the way the other delegates report a missing row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, transaction);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The origin condition is joined to whatever the criteria add, and the rows come out in ID
		// order.
		return selectObjects(SELECT, "ORIGIN = ?", sc, " order by DELIVERYVARIATIONS_ID", PDAllocationTransaction::read, AllocationProcessor.ORIGIN_WEB_REALLOCATION);
	}

	/** What was reallocated to the distribution point for the date of the product, size and finishing method. */
	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID,
			long fmID) throws ServerArchipelException {
		// All five conditions must hold. The date must equal DELIVERYDATE, and toDistribPointID is
		// matched against DISTRIBUTIONPOINT_ID.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DELIVERYDATE", SelectionCriteria.EQUAL, date, SelectionCriteria.AND);
		sc.addCondition("DISTRIBUTIONPOINT_ID", SelectionCriteria.EQUAL, Long.valueOf(toDistribPointID), SelectionCriteria.AND);
		sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		sc.addCondition("SIZEDEFINITION_ID", SelectionCriteria.EQUAL, Long.valueOf(sizeID), SelectionCriteria.AND);
		sc.addCondition("FINISHINGMETHOD_ID", SelectionCriteria.EQUAL, Long.valueOf(fmID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
