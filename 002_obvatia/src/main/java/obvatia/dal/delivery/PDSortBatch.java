/*
 * Creates a plant's sort batches for the current day in one insert-select run in the database,
 * counting each customer's items scanned that day. The rest of the persistence contract only
 * throws.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.SortBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The sort batches of a plant's sorting system (SORTBATCH; process 32, behind the SORTINGSYSTEM module "DVT"): one a
 * customer and day, with the number of the customer's items scanned that day. The calls on one row are reached by
 * nothing and throw.
 */
@Repository
public class PDSortBatch extends PersistenceDelegate<SortBatch> implements IPDSortBatch {

	private static final Logger log = Logger.getLogger(PDSortBatch.class);

	/** Each customer with items of the plant's business units scanned today, and no sort batch of today yet, gets one. */
	public void runSortBatchPreparation(long plantID) throws ServerArchipelException {
		// The four binds follow the placeholders in order: the plant for the new rows, the system
		// user, the plant that filters the business units, and the plant for the duplicate check.
		// trunc(sysdate) takes the day from the database clock, not the JVM's. Items are counted
		// distinct, so an item scanned three times and another scanned once give NUMBEROFITEMS 2.
		// Because of the not exists check, a rerun on the same day adds only customers without a
		// batch yet, and a batch already made keeps its count when more items are scanned later.
		int batches = update("insert into SORTBATCH (SORTBATCH_ID, PLANT_ID, CUSTOMER_ID, BATCHDATE, NUMBEROFITEMS, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select SORTBATCH_SEQ.nextval, ?, X.CUSTOMER_ID, trunc(sysdate), X.ITEMS, ?, CURRENT_TIMESTAMP from (select UI.CUSTOMER_ID, count(distinct UI.UNIQUEITEM_ID) ITEMS"
				+ " from SCAN S, UNIQUEITEM UI, BUSINESSUNIT BU where UI.UNIQUEITEM_ID = S.UNIQUEITEM_ID and BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID and BU.PLANT_ID = ?"
				+ " and UI.CUSTOMER_ID is not null and S.SCANTIMESTAMP >= trunc(sysdate) group by UI.CUSTOMER_ID) X"
				+ " where not exists (select 1 from SORTBATCH B where B.PLANT_ID = ? and B.CUSTOMER_ID = X.CUSTOMER_ID and B.BATCHDATE = trunc(sysdate))",
				plantID, getSysUserID(), plantID, plantID);
		// The number logged is the row count from update, so 0 means nothing new was scanned or
		// every scanning customer already had a batch today.
		log.info("Sort batches prepared for plant " + plantID + ": " + batches);
	}

	@Override
	public long create(PreparedStatement stmt, SortBatch batch, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSortBatch.create");
	}

	@Override
	public void store(PreparedStatement stmt, SortBatch batch, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSortBatch.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortBatch batch) throws Exception {
		throw new UnsupportedOperationException("PDSortBatch.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSortBatch.getCollection");
	}
}
