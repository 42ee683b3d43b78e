/*
 * Stores the batches of a multi-read scan and what was read into them, and looks up the unique
 * items behind the read ID codes. Content rows carry the batch's ID and sub-batch, so a batch is
 * created through the generic create before its contents are written. The contents are read back
 * either summed per error message and check result or one row per code. Codes are marked processed
 * one at a time, and only once.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * A batch row holds only its key, user and time; the read codes are rows of MULTIREADBATCHCONTENTS
 * that carry the batch ID and its sub-batch.
 */
@Repository
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> implements IPDMultiReadScanBatch {

	public PDMultiReadScanBatch() {
		// Statements for the generic create, load and remove; create and loadInfo bind their marks
		// in these column orders.
		CREATE = "insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(3) + ")";
		LOAD = "select MULTIREADSCANBATCH_ID, SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatch po, long sysUserID) throws Exception {
		// The key comes from the MULTIREADSCANBATCH ID counter; the time is the clock's, not taken
		// from the batch object.
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCH");
		stmt.setLong(1, id);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatch po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDMultiReadScanBatch.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatch po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the user and time are read; the ID is already on the object.
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDMultiReadScanBatch.getCollection");
	}

	public boolean existsIDCode(String idCode) throws ServerArchipelException {
		return selectLong("select count(*) from UNIQUEITEM where IDCODE = ?", 0L, idCode) > 0;
	}

	public long getProductID(String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCT_ID from UNIQUEITEM where IDCODE = ?");
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			// -1 when no item has the code, and also if the handler returns after a failure.
			return rs.next() ? rs.getLong(1) : -1L;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public UniqueItemPool getUniqueItem(String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UNIQUEITEM_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID"
					+ " from UNIQUEITEM where IDCODE = ?");
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			// The scanned code becomes the primary ID. Each key read as 0 or less, null included,
			// gives a null object.
			UniqueItemPool uniqueItem = new UniqueItemPool(rs.getLong(1));
			uniqueItem.setPrimaryID(idCode);
			uniqueItem.setCustomer(rs.getLong(2) > 0 ? new Customer(rs.getLong(2)) : null);
			uniqueItem.setDistributionPoint(rs.getLong(3) > 0 ? new DistributionPoint(rs.getLong(3)) : null);
			uniqueItem.setProduct(rs.getLong(4) > 0 ? new Product(rs.getLong(4)) : null);
			uniqueItem.setSizeDefinition(rs.getLong(5) > 0 ? new SizeDefinition(rs.getLong(5)) : null);
			uniqueItem.setFinishingMethod(rs.getLong(6) > 0 ? new FinishingMethod(rs.getLong(6)) : null);
			return uniqueItem;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void createContents(MultiReadScanBatch batch, MultiReadDirectIssuePoolBatchContents contents, boolean container, boolean virtualBundle) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into MULTIREADBATCHCONTENTS (MULTIREADBATCHCONTENTS_ID, MULTIREADSCANBATCH_ID, SUBBATCH, IDCODE, "
					+ "ISCONTAINER, VALIDATEDOK, ERRORMESSAGE, VIRTUALBUNDLE, PROCESSED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")");
			// The key is taken before binding, and contents.setID runs only after the insert, so a
			// failed insert leaves the object's ID unchanged.
			long id = getTableNextID(Transaction.getConnection(), "MULTIREADBATCHCONTENTS");
			int index = 1;
			stmt.setLong(index++, id);
			stmt.setLong(index++, batch.getID());
			stmt.setInt(index++, batch.getSubBatch());
			stmt.setString(index++, contents.getIDCode());
			// Flags are stored as 1 or 0; PROCESSED always starts at 0 and is set by
			// markProcessed.
			stmt.setInt(index++, container ? 1 : 0);
			stmt.setInt(index++, contents.isValidatedOK() ? 1 : 0);
			stmt.setString(index++, contents.getErrorMessage());
			stmt.setInt(index++, virtualBundle ? 1 : 0);
			stmt.setInt(index++, 0);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			contents.setID(id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList<Object> getContents(long batchID) throws ServerArchipelException {
		// One row per error message and check result, holding the number of distinct codes in it,
		// with checked groups first. A code read several times counts once per group.
		return queryObjects("select ERRORMESSAGE, VALIDATEDOK, count(distinct IDCODE) from MULTIREADBATCHCONTENTS "
				+ "where MULTIREADSCANBATCH_ID = ? group by ERRORMESSAGE, VALIDATEDOK order by VALIDATEDOK desc, ERRORMESSAGE", rs -> {
			MultiReadDirectIssuePoolBatchContents row = new MultiReadDirectIssuePoolBatchContents();
			row.setErrorMessage(rs.getString(1));
			row.setValidatedOK(rs.getInt(2) == 1);
			row.setQuantity(rs.getInt(3));
			return row;
		}, batchID);
	}

	public ArrayList<Object> getContentsPerIDCode(long batchID) throws ServerArchipelException {
		// One row per code, in the order the codes were first written. The max of VALIDATEDOK
		// makes a code checked when any of its rows is checked. The product code comes from the
		// item and is null when no item has the code.
		return queryObjects("select MRBC.IDCODE, max(MRBC.VALIDATEDOK), max(MRBC.ERRORMESSAGE), max(P.CODE) from MULTIREADBATCHCONTENTS MRBC "
				+ "left join UNIQUEITEM UI on UI.IDCODE = MRBC.IDCODE left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "where MRBC.MULTIREADSCANBATCH_ID = ? group by MRBC.IDCODE order by min(MRBC.MULTIREADBATCHCONTENTS_ID)", rs -> {
			MultiReadDirectIssuePoolBatchContents row = new MultiReadDirectIssuePoolBatchContents();
			row.setIDCode(rs.getString(1));
			row.setValidatedOK(rs.getInt(2) == 1);
			row.setErrorMessage(rs.getString(3));
			row.setProductCode(rs.getString(4));
			// Each row stands for one code.
			row.setQuantity(1);
			return row;
		}, batchID);
	}

	public int markProcessed(long batchID, String idCode) throws ServerArchipelException {
		// Only checked, unprocessed rows of the code change, so a repeat call returns 0; the count
		// tells whether anything was marked.
		return update("update MULTIREADBATCHCONTENTS set PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MULTIREADSCANBATCH_ID = ? and IDCODE = ? and VALIDATEDOK = ? and PROCESSED = ?", 1, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), batchID, idCode, 1, 0);
	}

	public int countVirtualBundles(long batchID) throws ServerArchipelException {
		// Counts distinct checked codes read as virtual bundles, so a code read twice counts once.
		return (int) selectLong("select count(distinct IDCODE) from MULTIREADBATCHCONTENTS "
				+ "where MULTIREADSCANBATCH_ID = ? and VALIDATEDOK = ? and VIRTUALBUNDLE = ?", 0L, batchID, 1, 1);
	}
}
