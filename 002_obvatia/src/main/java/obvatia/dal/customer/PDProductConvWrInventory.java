package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The wearers' inventory lines that a product conversion changes. ProductConvWrInventory holds no data and no table
 * holds its rows: its own create, store, load and listing are not written.
 */
@Repository
public class PDProductConvWrInventory extends PersistenceDelegate<ProductConvWrInventory> implements IPDProductConvWrInventory {

	@Override
	public long create(PreparedStatement stmt, ProductConvWrInventory inventory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductConvWrInventory inventory, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductConvWrInventory inventory) throws Exception {
		throw new UnsupportedOperationException("loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	/**
	 * Whether a wearer of the conversion's customer already has an inventory line of the product it converts to that the
	 * conversion started (its STARTDATEPRODUCTCONVERSION is the conversion's start).
	 */
	@Override
	public boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		return selectValue("SELECT 1 FROM PRODUCTCONVERSION PC JOIN WEARERINVENTORY WI ON WI.PRODUCT_ID = PC.CONVERTTOPRODUCT_ID"
				+ " AND WI.STARTDATEPRODUCTCONVERSION = PC.STARTDATE JOIN WEAREREMPLOYMENT WE ON WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " WHERE PC.PRODUCTCONVERSION_ID = ? AND D.CUSTOMER_ID = PC.CUSTOMER_ID", Long.valueOf(productConversionId)) != null;
	}

	/** ProductConvWrInventory holds no data, and nothing says what the customer selection selects. */
	@Override
	public ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerID, long productId,
			Date startDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllIncludingWearerDetails");
	}
}
