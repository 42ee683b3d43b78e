/*
 * Maps a plant's product-group settings to PLANTPRODUCTGROUPSETTINGS. A row is keyed by plant and
 * product group, has no id of its own, and holds only who last changed it and when. The base class
 * runs the statements built in the constructor and hands them to loadInfo, create and store.
 * create and store bind the same four values in the same order, so both go through createOrStore,
 * and a row that exists is signalled by the fixed id 1.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The settings of a product group in a plant (PLANTPRODUCTGROUPSETTINGS), one row per plant and product group; a row
 * has no id of its own, as with PDPlantProductSettings.
 */
@Repository
public class PDPlantProductGroupSettings extends PersistenceDelegate<PlantProductGroupSettings> implements IPDPlantProductGroupSettings {

	/**
	 * Stands in for an id, since the table has none: loadInfo and create give every object backed
	 * by a row this value.
	 */
	private static final long STORED_ID = 1L;

	public PDPlantProductGroupSettings() {
		// CREATE and STORE list their columns so that the user, the timestamp, the plant and the
		// product group take placeholders one to four in both, which lets createOrStore bind them
		// alike.
		CREATE = "insert into PLANTPRODUCTGROUPSETTINGS (SYSTEMUSER_ID, TIMESTAMP, PLANT_ID, PRODUCTGROUP_ID) values (" + getParams(4) + ")";
		STORE = "update PLANTPRODUCTGROUPSETTINGS set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? and PRODUCTGROUP_ID = ?";
		LOAD = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ?";
	}

	/** Reads the row of the object's plant and product group. */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantProductGroupSettings po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getPlant().getID());
			stmt.setLong(2, po.getProductGroup().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(1));
			po.setTimestamp(rs.getTimestamp(2));
			po.setID(STORED_ID);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void createOrStore(PreparedStatement stmt, PlantProductGroupSettings po, long sysUserID, boolean createOperation) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, po.getPlant().getID());
		stmt.setLong(4, po.getProductGroup().getID());
		// An insert that adds no row passes silently; an update that finds no row for the plant
		// and product group fails with NO_DATA_FOUND, as loadInfo does when reading.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PlantProductGroupSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, true);
		return STORED_ID;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProductGroupSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProductGroupSettings.getCollection");
	}
}
