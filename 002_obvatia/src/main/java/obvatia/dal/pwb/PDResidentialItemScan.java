/*
 * Holds residential item scans and runs the step that turns a plant's pending scans into inscans.
 * The row mapping hooks return the index unchanged, so no columns beyond those the base table
 * class handles are read or bound. The inscan step is a single set-based UPDATE built from the
 * ITEM_OF_SCAN subquery template.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The scans of the residents' own items (RESIDENTIALITEMSCAN): the code scanned, when and where; an inscan (INSCAN Y)
 * once its item and resident (CLIENT) are known.
 */
@Repository
public class PDResidentialItemScan extends PDTable<ResidentialItemScan> implements IPDResidentialItemScan {

	private static final Logger logger = Logger.getLogger(PDResidentialItemScan.class);

	/** The active item of the scanned code of a resident of one of the plant's customers. */
	private static final String ITEM_OF_SCAN = "select min(URI.%s) from UNIQUERESIDENTIALITEM URI, CLIENT C, CUSTOMER CU, BUSINESSUNIT BU where URI.IDCODE = S.IDCODE"
			+ " and URI.ACTIVE = ? and C.CLIENT_ID = URI.CLIENT_ID and CU.CUSTOMER_ID = C.CUSTOMER_ID and BU.BUSINESSUNIT_ID = CU.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ?";

	public PDResidentialItemScan() {
		super("RESIDENTIALITEMSCAN", "RESIDENTIALITEMSCAN_ID");
	}

	@Override
	protected ResidentialItemScan newRow(long id) {
		return new ResidentialItemScan(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ResidentialItemScan scan) {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ResidentialItemScan scan) {
		return index;
	}

	/**
	 * Process 140: the scans not yet taken in whose code is an active item of a resident of one of the plant's customers
	 * become that item's inscans: the item, its resident and product are set and INSCAN becomes Y. A code that no such
	 * item has is left for a later run.
	 */
	@Override
	public void processCreateResidentialInscan(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		long plantID = plantProcess.getPlant().getID();
		// ITEM_OF_SCAN is formatted three times to fetch the item, resident and product of the
		// scan's code. It is formatted once more inside exists, so a scan whose code has no
		// matching item keeps INSCAN N and is left untouched. Each copy binds ACTIVE Y and the
		// plant ID, so the parameters run: Y and plantID three times, Y as the new INSCAN, N for
		// the pending filter, then Y and plantID for exists.
		int inscans = update("update RESIDENTIALITEMSCAN S set UNIQUERESIDENTIALITEM_ID = (" + String.format(ITEM_OF_SCAN, "UNIQUERESIDENTIALITEM_ID") + "), CLIENT_ID = ("
				+ String.format(ITEM_OF_SCAN, "CLIENT_ID") + "), PRODUCT_ID = (" + String.format(ITEM_OF_SCAN, "PRODUCT_ID") + "), INSCAN = ? where S.INSCAN = ? and exists ("
				+ String.format(ITEM_OF_SCAN, "UNIQUERESIDENTIALITEM_ID") + ")", "Y", plantID, "Y", plantID, "Y", plantID, "Y", "N", "Y", plantID);
		// inscans is the count that update returns for this plant's run.
		logger.info(inscans + " residential item scans of plant " + plantID + " taken in");
	}
}
