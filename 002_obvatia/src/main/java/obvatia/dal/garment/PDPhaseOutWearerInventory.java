/*
 * Links a wearer inventory line being phased out to the line that replaces it. The link is kept on
 * WEARERINVENTORY itself as product code, size code and conversion start, not as ids. create
 * copies those codes from the phase-in line onto the phase-out row. loadInfo reverses this: it
 * finds the matching line of the same employment, then loads it and its references through the
 * generic loader.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

/**
 * A phased-out wearer inventory line (its id is the line's, WEARERINVENTORY) with the line that phases it in: the
 * line of the same employment whose product and size codes are the phased-out line's PHASEINPRODUCTCODE and
 * PHASEINSIZECODE. A line that names none is no phased-out line ("no data"). The rows are the wearer inventory's:
 * creating one writes those codes on the phased-out line.
 */
@Repository
public class PDPhaseOutWearerInventory extends PersistenceDelegate<PhaseOutWearerInventory> {

	public PDPhaseOutWearerInventory() {
		// The placeholders are, in order: 1 the product id and 2 the size id of the phase-in line,
		// each turned into a code by a subquery, 3 the conversion start, 4 the user, 5 the
		// timestamp and 6 the phase-out line's id.
		CREATE = "update WEARERINVENTORY set PHASEINPRODUCTCODE = (select CODE from PRODUCT where PRODUCT_ID = ?),"
				+ " PHASEINSIZECODE = (select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?), STARTDATEPRODUCTCONVERSION = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?";
		// The <> condition stops the line from matching itself when its own product and size equal
		// the phase-in codes; ordering by id makes the lowest matching line the one taken when
		// several match.
		LOAD = "select PHASEIN.WEARERINVENTORY_ID from WEARERINVENTORY PHASEOUT, WEARERINVENTORY PHASEIN, PRODUCT P, SIZEDEFINITION S"
				+ " where PHASEOUT.WEARERINVENTORY_ID = ? and PHASEIN.WEAREREMPLOYMENT_ID = PHASEOUT.WEAREREMPLOYMENT_ID"
				+ " and PHASEIN.WEARERINVENTORY_ID <> PHASEOUT.WEARERINVENTORY_ID and P.PRODUCT_ID = PHASEIN.PRODUCT_ID"
				+ " and P.CODE = PHASEOUT.PHASEINPRODUCTCODE and S.SIZEDEFINITION_ID = PHASEIN.SIZEDEFINITION_ID"
				+ " and S.CODE = PHASEOUT.PHASEINSIZECODE order by PHASEIN.WEARERINVENTORY_ID";
	}

	/** The phase-in line with its product, size and emblem template, which the wearer inventory screen shows. */
	@Override
	public void loadInfo(PreparedStatement stmt, PhaseOutWearerInventory phaseOut) throws Exception {
		WearerInventory phaseIn;
		stmt.setLong(1, phaseOut.getID());
		// The statement comes from the caller; only the result set is closed here, before the
		// further loads run.
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			phaseIn = new WearerInventory(rs.getLong(1));
		} finally {
			DbUtils.close(rs);
		}
		// genericLoadInfo fills the phase-in line first, and only after that are its product, size
		// and emblem template references available to load; any of them that is null is skipped.
		genericLoadInfo(phaseIn);
		for (PersistentObject related : new PersistentObject[] { phaseIn.getProduct(), phaseIn.getSizeDefinition(), phaseIn.getEmblemTemplate() }) {
			if (related != null) {
				genericLoadInfo(related);
			}
		}
		phaseOut.setPhaseInWearerInventory(phaseIn);
	}

	/**
	 * Phases the line out: it names the product and size of the line that phases it in, and the conversion starts
	 * as that line does (its active date).
	 */
	@Override
	public long create(PreparedStatement stmt, PhaseOutWearerInventory phaseOut, long sysUserID) throws Exception {
		WearerInventory phaseIn = phaseOut.getPhaseInWearerInventory();
		// The phase-in line must have a product and a size definition, or the getID calls fail
		// with NullPointerException.
		stmt.setLong(1, phaseIn.getProduct().getID());
		stmt.setLong(2, phaseIn.getSizeDefinition().getID());
		stmt.setDate(3, phaseIn.getDateActive());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, phaseOut.getID());
		// Zero rows updated means no line has the phase-out id, which is reported as
		// NO_DATA_FOUND; the key itself never changes, so the existing id is answered.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return phaseOut.getID();
	}

	/** No file stores one: a line is phased out once, as GarmentMgr adds it with the line that phases it in. */
	@Override
	public void store(PreparedStatement stmt, PhaseOutWearerInventory phaseOut, long sysUserID) {
		throw new UnsupportedOperationException("PDPhaseOutWearerInventory.store");
	}

	/** No file asks for these by criteria: the screen loads the one of its line. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		throw new UnsupportedOperationException("PDPhaseOutWearerInventory.getCollection");
	}
}
