package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.SortBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The sort batches of a plant's sorting system (process 32, behind the SORTINGSYSTEM module "DVT"). Nothing says what
 * preparing them does (the bean has no field, no table or SQL names a batch), so the preparation throws, as do the
 * calls on one row.
 */
@Repository
public class PDSortBatch extends PersistenceDelegate<SortBatch> implements IPDSortBatch {

	public void runSortBatchPreparation(long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSortBatch.runSortBatchPreparation");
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
