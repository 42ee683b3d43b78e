package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The washing processes of a product (PRODUCTWASHINGPROCESS: PRODUCT_ID, WASHINGPROCESS_ID); the processes themselves
 * are PDWashingProcess's, which the generic operations use.
 */
@Repository
public class PDProductWashingProcess extends PersistenceDelegate<WashingProcess> implements IPDProductWashingProcess {

	private PDWashingProcess pdWashingProcess;

	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/** The washing processes (WashingProcess) of the product. */
	public ArrayList loadAll(long productID) throws ServerArchipelException {
		return pdWashingProcess.getCollectionForProduct(productID);
	}

	public void removeProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException {
		update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ? and WASHINGPROCESS_ID = ?", productID, washingProcessID);
	}

	/** The product's washing processes become those of the list (WashingProcess) but the ones flagged 'D'. */
	public void storeAll(long productID, ArrayList washingProcesses) throws ServerArchipelException {
		update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?", productID);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object line : washingProcesses) {
			WashingProcess process = (WashingProcess) line;
			if (process.getDbFlag() != 'D') {
				update("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", productID,
						process.getID(), getSysUserID(), now);
			}
		}
	}

	@Override
	public long create(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductWashingProcess.create");
	}

	@Override
	public void store(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductWashingProcess.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WashingProcess po) throws Exception {
		throw new UnsupportedOperationException("PDProductWashingProcess.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductWashingProcess.getCollection");
	}
}
