/*
 * Reads and writes the per-plant activity of a product's sizes in PLANTPRODUCTSIZESETTINGS, keyed
 * by plant, product and size definition. The base class runs the constructor's statements through
 * loadInfo, create and store, which bind the key columns last so one method serves both writes.
 * getAllProductSizesForPlant pairs every size of the selected products with its row, or with
 * inactive defaults under id -1, and saveAllPlantProductSizeSettings writes the lines back by that
 * id. copyPlantSizeSettings copies rows between plants with an update followed by an insert.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The settings of a product's size in a plant (PLANTPRODUCTSIZESETTINGS), one row per plant, product and size. As with
 * PDPlantProductSettings, a settings object read from a row carries the id 1, one without a row -1.
 */
@Repository
public class PDPlantProductSizeSettings extends PersistenceDelegate<PlantProductSizeSettings> implements IPDPlantProductSizeSettings {

	/**
	 * Marker id of an object backed by a row; the save method checks for exactly this value to
	 * pick update over insert.
	 */
	private static final long STORED_ID = 1L;

	public PDPlantProductSizeSettings() {
		// ACTIVE, the user and the timestamp take placeholders 1 to 3 and the plant, product and
		// size 4 to 6 in both CREATE and STORE, which createOrStore relies on.
		CREATE = "insert into PLANTPRODUCTSIZESETTINGS (ACTIVE, SYSTEMUSER_ID, TIMESTAMP, PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (" + getParams(6) + ")";
		STORE = "update PLANTPRODUCTSIZESETTINGS set ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
		LOAD = "select ACTIVE, SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProductSizeSettings po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getPlant().getID());
			stmt.setLong(2, po.getProduct().getID());
			stmt.setLong(3, po.getSize().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// ACTIVE holds 1 for active; any other value reads as inactive.
			po.setActive(rs.getInt(1) == 1);
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
			po.setID(STORED_ID);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void createOrStore(PreparedStatement stmt, PlantProductSizeSettings po, long sysUserID, boolean createOperation) throws Exception {
		stmt.setInt(1, po.isActive() ? 1 : 0);
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, po.getPlant().getID());
		stmt.setLong(5, po.getProduct().getID());
		stmt.setLong(6, po.getSize().getID());
		// Only a store that changes no row, because the plant has no settings for that product and
		// size, fails with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PlantProductSizeSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, true);
		return STORED_ID;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProductSizeSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantProductSizeSettings.getCollection");
	}

	/**
	 * The sizes of the products that meet the criteria (by product code and the sizes' sequence), each with its settings
	 * in the plant: those of its row where it has one, else inactive ones with the id -1.
	 */
	@Override
	public ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProductSizeSettings> al = new ArrayList<PlantProductSizeSettings>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join to PRODUCTSIZE limits the lines to sizes the product has; the left
			// join with the plant in its condition keeps sizes the plant has no row for. prepare
			// binds the plant as placeholder 1, so the criteria are bound from 2.
			stmt = prepare("select PRODUCT.PRODUCT_ID, PRODUCT.CODE, SD.SIZEDEFINITION_ID, SD.CODE, PPSS.PLANT_ID, PPSS.ACTIVE, PPSS.SYSTEMUSER_ID, PPSS.TIMESTAMP"
					+ " from PRODUCT join PRODUCTSIZE PS on PS.PRODUCT_ID = PRODUCT.PRODUCT_ID join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID"
					+ " left join PLANTPRODUCTSIZESETTINGS PPSS on PPSS.PRODUCT_ID = PS.PRODUCT_ID and PPSS.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID and PPSS.PLANT_ID = ?"
					+ (where != null ? " where " + where : "") + " order by PRODUCT.CODE, PS.SEQUENCENUMBER", plantID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				SizeDefinition size = new SizeDefinition(rs.getLong(3));
				size.setCode(rs.getString(4));
				// Read only for wasNull: a null plant id means no settings row, and the object
				// gets id -1.
				rs.getLong(5);
				PlantProductSizeSettings po = new PlantProductSizeSettings(rs.wasNull() ? -1L : STORED_ID);
				po.setPlant(new Plant(plantID));
				po.setProduct(product);
				po.setSize(size);
				// For a size without a row these columns are null, so the line reads as inactive
				// with user 0 and a null timestamp.
				po.setActive(rs.getInt(6) == 1);
				po.setSystemUserID(rs.getLong(7));
				po.setTimestamp(rs.getTimestamp(8));
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Saves the lines: one read from a row (id 1) is updated, another inserted. */
	@Override
	public void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException {
		for (Object line : lines) {
			PlantProductSizeSettings po = (PlantProductSizeSettings) line;
			// Lines carrying 1 are updated; the -1 lines of sizes without a row are inserted.
			if (po.getID() == STORED_ID) {
				store(po);
			} else {
				create(po);
			}
		}
	}

	/**
	 * Copies the settings of the product sizes in one plant to another, as PDPlantProductSettings.copyPlantProductSettings
	 * copies those of the products: the missing ones; with copy type 1 those the target plant has already too.
	 */
	@Override
	public void copyPlantSizeSettings(long fromPlantID, long toPlantID, int copyType) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The exists clause limits the update to size rows the source plant also has, so the
		// subquery never sets ACTIVE to null.
		if (copyType == 1) {
			update("update PLANTPRODUCTSIZESETTINGS T set ACTIVE = (select S.ACTIVE from PLANTPRODUCTSIZESETTINGS S where S.PLANT_ID = ? and S.PRODUCT_ID = T.PRODUCT_ID"
					+ " and S.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where T.PLANT_ID = ? and exists (select 1"
					+ " from PLANTPRODUCTSIZESETTINGS S where S.PLANT_ID = ? and S.PRODUCT_ID = T.PRODUCT_ID and S.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID)",
					fromPlantID, getSysUserID(), now, toPlantID, fromPlantID);
		}
		// Runs after the update, so the new rows are not updated again; only ACTIVE is copied,
		// with the current user and time. Example: the source holds sizes M and L of a product,
		// the target M; copy type 1 updates M and inserts L, other types insert L alone.
		update("insert into PLANTPRODUCTSIZESETTINGS (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) select ?, S.PRODUCT_ID,"
				+ " S.SIZEDEFINITION_ID, S.ACTIVE, ?, ? from PLANTPRODUCTSIZESETTINGS S where S.PLANT_ID = ? and not exists (select 1 from PLANTPRODUCTSIZESETTINGS T"
				+ " where T.PLANT_ID = ? and T.PRODUCT_ID = S.PRODUCT_ID and T.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID)", toPlantID, getSysUserID(), now,
				fromPlantID, toPlantID);
	}
}
