/*
 * Reads and writes the per-plant settings of products in PLANTPRODUCTSETTINGS, a row per plant and
 * product that may be missing. Single objects go through the base class with the statements set in
 * the constructor, which loadInfo, create and store bind. The list method pairs every product with
 * its row, or with inactive settings carrying id -1 when there is none, and
 * saveAllPlantProductSettings sends each line back to store or create by that id. The bulk methods
 * copy settings between plants or apply them to a whole product group, each with an update
 * followed by an insert of the missing rows.
 */
package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The settings of a product in a plant (PLANTPRODUCTSETTINGS), one row per plant and product. A row
 * has no id of its own: a settings object read from a row carries the id 1, one without a row -1,
 * as ProductMgr.saveOrUpdatePlantProductSettings tells them apart.
 */
@Repository
public class PDPlantProductSettings extends PersistenceDelegate<PlantProductSettings> implements IPDPlantProductSettings {

	/**
	 * The id of a settings object backed by a row; objects built for products without one get -1
	 * instead, and the save method tests for exactly this value.
	 */
	private static final long STORED_ID = 1L;

	/**
	 * Shared by CREATE, LOAD and read, so the four setting columns always come in this order; a
	 * new setting column has to go into all three, and into createOrStore's binding, at once.
	 */
	private static final String COLUMNS = "ACTIVE, PUTUPTYPE, MINAPPROVALQTY, CLEANROOMBATCHPAIRSCAN";

	public PDPlantProductSettings() {
		// The plant and product sit last in both CREATE and STORE, after the four settings, the
		// user and the timestamp, so createOrStore binds the eight placeholders the same way for
		// an insert and for an update.
		CREATE = "insert into PLANTPRODUCTSETTINGS (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, PLANT_ID, PRODUCT_ID) values (" + getParams(8) + ")";
		STORE = "update PLANTPRODUCTSETTINGS set ACTIVE = ?, PUTUPTYPE = ?, MINAPPROVALQTY = ?, CLEANROOMBATCHPAIRSCAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PLANT_ID = ? and PRODUCT_ID = ?";
		LOAD = "select " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?";
	}

	/**
	 * Reads the four settings, the user and the timestamp from consecutive columns starting at
	 * index, in COLUMNS order; loadInfo and getUnique start at 1, getAllProductsForPlant at 4,
	 * behind its product and plant columns. ACTIVE and CLEANROOMBATCHPAIRSCAN hold 1 for true; any
	 * other value reads as false.
	 */
	private static void read(ResultSet rs, int index, PlantProductSettings po) throws SQLException {
		po.setActive(rs.getInt(index++) == 1);
		po.setPutUpType(rs.getInt(index++));
		po.setMinApprovalQty(rs.getInt(index++));
		po.setCleanRoomBatchPairScan(rs.getInt(index++) == 1);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	/** Reads the row of the object's plant and product. */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantProductSettings po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getPlant().getID());
			stmt.setLong(2, po.getProduct().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, po);
			// The row was found, so the object is marked as stored and a later save of it becomes
			// an update.
			po.setID(STORED_ID);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void createOrStore(PreparedStatement stmt, PlantProductSettings po, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		stmt.setInt(index++, po.getPutUpType());
		stmt.setInt(index++, po.getMinApprovalQty());
		stmt.setInt(index++, po.isCleanRoomBatchPairScan() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, po.getPlant().getID());
		stmt.setLong(index, po.getProduct().getID());
		// Only an update can fail here: zero rows changed means the plant has no settings for the
		// product, and the store becomes NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PlantProductSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, true);
		// The table has no id column, so the new object's id is the fixed marker rather than a
		// generated value.
		return STORED_ID;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProductSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProductSettings.getCollection");
	}

	/** The settings of the plant's product, or null when the plant has none for it. */
	public PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, plantID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// The plant and product get only their ids; their codes and other fields stay unset.
			PlantProductSettings po = new PlantProductSettings(STORED_ID);
			po.setPlant(new Plant(plantID));
			po.setProduct(new Product(productID));
			read(rs, 1, po);
			return po;
		} catch (SQLException e) {
			// A database error goes to the handler, and null follows it, the same value a missing
			// row gives.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The products that meet the criteria (by code), each with its settings in the plant: those of its
	 * row where it has one, else inactive ones with the id -1.
	 */
	public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProductSettings> al = new ArrayList<PlantProductSettings>();
		try {
			// Built before the statement, as the criteria become a where clause after the join.
			// The plant id sits in the join condition rather than the where clause, so products
			// without a settings row still come out of the left join.
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement("select PRODUCT.PRODUCT_ID, PRODUCT.CODE, PPS.PLANT_ID, PPS.ACTIVE, PPS.PUTUPTYPE, PPS.MINAPPROVALQTY,"
					+ " PPS.CLEANROOMBATCHPAIRSCAN, PPS.SYSTEMUSER_ID, PPS.TIMESTAMP, PRODUCT.WASHINGPROCESS_ID from PRODUCT left join PLANTPRODUCTSETTINGS PPS"
					+ " on PPS.PRODUCT_ID = PRODUCT.PRODUCT_ID and PPS.PLANT_ID = ?" + (where != null ? " where " + where : "")
					+ " order by PRODUCT.CODE");
			// The plant is placeholder 1, so the criteria's own values are bound from 2 on.
			stmt.setLong(1, plantID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				// WASHINGPROCESS_ID may be null; wasNull right after its getLong tells that apart
				// from id 0, and the product then gets no washing process.
				long washingProcessID = rs.getLong(10);
				if (!rs.wasNull()) {
					product.setWashingProcess(new WashingProcess(washingProcessID));
				}
				// The value is read only for wasNull: a null plant id means the left join found no
				// settings row. A product with a row gets id 1 and its columns 4 to 9 read; one
				// without keeps id -1 and the object's defaults.
				rs.getLong(3);
				PlantProductSettings po = new PlantProductSettings(rs.wasNull() ? -1L : STORED_ID);
				po.setPlant(new Plant(plantID));
				po.setProduct(product);
				if (po.getID() == STORED_ID) {
					read(rs, 4, po);
				}
				// 'X' marks the object as read from the database.
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Saves the lines: one read from a row (id 1) is updated, another inserted. */
	public void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException {
		for (Object line : lines) {
			PlantProductSettings po = (PlantProductSettings) line;
			// Lines from getAllProductsForPlant that had a row carry 1 and are updated; those
			// carrying -1 are inserted.
			if (po.getID() == STORED_ID) {
				store(po);
			} else {
				create(po);
			}
		}
	}

	/**
	 * Copies the settings of the products in one plant to another: a product that the target plant has no settings for
	 * gets those of the source plant; with copy type 1 the settings the target plant has already take the source's too.
	 */
	public void copyPlantProductSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Copy type 1 first overwrites the target's rows for products the source also has. The
		// outer where restricts the update to those products, so its subquery always finds a
		// source row and never sets the settings to null. Other copy types leave existing target
		// rows alone.
		if (copyType == 1) {
			update("update PLANTPRODUCTSETTINGS T set (ACTIVE, PUTUPTYPE, MINAPPROVALQTY, CLEANROOMBATCHPAIRSCAN, PACKINGGROUP) = (select S.ACTIVE, S.PUTUPTYPE,"
					+ " S.MINAPPROVALQTY, S.CLEANROOMBATCHPAIRSCAN, S.PACKINGGROUP from PLANTPRODUCTSETTINGS S where S.PLANT_ID = ? and S.PRODUCT_ID = T.PRODUCT_ID),"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where T.PLANT_ID = ? and T.PRODUCT_ID in (select PRODUCT_ID from PLANTPRODUCTSETTINGS where PLANT_ID = ?)",
					fromPlantID, getSysUserID(), now, toPlantID, fromPlantID);
		}
		// Runs after the update, so the rows it inserts are not changed a second time. Example:
		// source rows for A and B, target rows for B and C; copy type 1 updates B and inserts A,
		// any other type only inserts A, and C stays as it was. PACKINGGROUP is copied as well,
		// though the single-object statements never write it.
		update("insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE, MINAPPROVALQTY, CLEANROOMBATCHPAIRSCAN, PACKINGGROUP, SYSTEMUSER_ID,"
				+ " TIMESTAMP) select ?, S.PRODUCT_ID, S.ACTIVE, S.PUTUPTYPE, S.MINAPPROVALQTY, S.CLEANROOMBATCHPAIRSCAN, S.PACKINGGROUP, ?, ? from PLANTPRODUCTSETTINGS S"
				+ " where S.PLANT_ID = ? and not exists (select 1 from PLANTPRODUCTSETTINGS T where T.PLANT_ID = ? and T.PRODUCT_ID = S.PRODUCT_ID)",
				toPlantID, getSysUserID(), now, fromPlantID, toPlantID);
	}

	/** The packing group of the product in the plant (PACKINGGROUP), 0 when the plant has no settings for it. */
	public int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException {
		// The default 0 stands for a missing row; the long is narrowed to int.
		return (int) selectLong("select PACKINGGROUP from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?", 0L, plantID, productID);
	}

	/**
	 * The settings in the plant of every product of the product group take the status and the cleanroom pair scan, and
	 * the put-up type and minimum approval quantity of the settings given; a product without settings in the plant gets them.
	 */
	public void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException {
		// One timestamp serves both statements, so the updated and the inserted rows carry the
		// same time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		update("update PLANTPRODUCTSETTINGS set ACTIVE = ?, PUTUPTYPE = ?, MINAPPROVALQTY = ?, CLEANROOMBATCHPAIRSCAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PLANT_ID = ? and PRODUCT_ID in (select PRODUCT_ID from PRODUCT where PRODUCTGROUP_ID = ?)", status ? 1 : 0, pps.getPutUpType(),
				pps.getMinApprovalQty(), crbPairScan ? 1 : 0, getSysUserID(), now, plantID, productGroupID);
		// The update has set the group's products that already have a row; this inserts rows for
		// the rest, so every product of the group ends with the given values. PACKINGGROUP gets no
		// value in the new rows.
		update("insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE, MINAPPROVALQTY, CLEANROOMBATCHPAIRSCAN, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select ?, P.PRODUCT_ID, ?, ?, ?, ?, ?, ? from PRODUCT P where P.PRODUCTGROUP_ID = ? and not exists (select 1 from PLANTPRODUCTSETTINGS S"
				+ " where S.PLANT_ID = ? and S.PRODUCT_ID = P.PRODUCT_ID)", plantID, status ? 1 : 0, pps.getPutUpType(), pps.getMinApprovalQty(),
				crbPairScan ? 1 : 0, getSysUserID(), now, productGroupID, plantID);
	}
}
