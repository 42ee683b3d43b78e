/*
 * Reads and writes DELIVERYVARIATIONS rows as DeliveryVariations and runs the set queries that the
 * delivery processes need. These queries group variations by product, size and finishing method,
 * move variations to another finishing method, find those to settle, reopen those of a packing
 * note, and shift delivery dates when a stop moves. The PROCESSED flag ("Y" or "N") separates the
 * open variations from those a packing note has taken, and most queries filter on it. read follows
 * the column order of SELECT, and bindFields follows the parameter order shared by CREATE and
 * STORE, so these three must change together.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The variations of the delivered quantities of a customer's products (table DELIVERYVARIATIONS), each on the packing
 * note line that delivered it; a rent loan is billed from them.
 */
@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

	/**
	 * NETQTY is read but is not a column of CREATE or STORE, so this class never writes it.
	 * PACKINGNOTELINE_ID is used in wheres but not selected.
	 */
	private static final String SELECT = "select DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, AMOUNT, PROCESSED, SYSTEMUSER_ID, TIMESTAMP, ORIGIN, REFERENCE, UPDATERENTQTY, REASONCODE_ID, NETQTY from DELIVERYVARIATIONS";

	public PDDeliveryVariations() {
		LOAD = SELECT + " where DELIVERYVARIATIONS_ID = ?";
		// The ID is the last parameter of both CREATE and STORE, so one bindFields serves both;
		// for STORE it fills the where.
		CREATE = "insert into DELIVERYVARIATIONS (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, AMOUNT, "
				+ "PROCESSED, ORIGIN, REASONCODE_ID, REFERENCE, UPDATERENTQTY, SYSTEMUSER_ID, TIMESTAMP, DELIVERYVARIATIONS_ID) values (" + getParams(15) + ")";
		STORE = "update DELIVERYVARIATIONS set PACKINGNOTE_ID = ?, DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "DELIVERYDATE = ?, AMOUNT = ?, PROCESSED = ?, ORIGIN = ?, REASONCODE_ID = ?, REFERENCE = ?, UPDATERENTQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where DELIVERYVARIATIONS_ID = ?";
	}

	/**
	 * Size and finishing method are built even from NULL columns, as objects of ID 0, whereas
	 * packing note, distribution point and reason code stay null. Code that calls
	 * getSizeDefinition().getID() on a read variation therefore cannot hit null.
	 */
	private static void read(ResultSet rs, DeliveryVariations variation) throws SQLException {
		variation.setID(rs.getLong(1));
		long packingNoteID = rs.getLong(2);
		variation.setPackingNote(rs.wasNull() ? null : new PackingNote(packingNoteID));
		long distributionPointID = rs.getLong(3);
		variation.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		variation.setProduct(new Product(rs.getLong(4)));
		variation.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
		variation.setFinishingMethod(new PersistentObjectDesc(rs.getLong(6)));
		variation.setDeliveryDate(rs.getDate(7));
		variation.setAmount(rs.getInt(8));
		// Both flags are stored as "Y" or "N". Anything other than "Y", NULL included, reads as
		// false.
		variation.setProcessed("Y".equals(rs.getString(9)));
		variation.setSystemUserID(rs.getLong(10));
		variation.setTimestamp(rs.getTimestamp(11));
		variation.setOrigin(rs.getInt(12));
		variation.setReference(rs.getString(13));
		variation.setUpdateRentQty("Y".equals(rs.getString(14)));
		long reasonCodeID = rs.getLong(15);
		variation.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		variation.setNetQty(rs.getInt(16));
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryVariations variation, long sysUserID) throws Exception {
		// The ID is drawn before binding and set on the object only after the insert has run.
		long id = getTableNextID("DELIVERYVARIATIONS");
		bindFields(stmt, variation, sysUserID, id);
		stmt.executeUpdate();
		variation.setID(id);
		return id;
	}

	/** Binds the columns of CREATE and STORE, the id last. */
	private static void bindFields(PreparedStatement stmt, DeliveryVariations variation, long sysUserID, long id) throws SQLException {
		setID(stmt, 1, variation.getPackingNote());
		setID(stmt, 2, variation.getDistributionPoint());
		setID(stmt, 3, variation.getProduct());
		setID(stmt, 4, variation.getSizeDefinition());
		setID(stmt, 5, variation.getFinishingMethod());
		stmt.setDate(6, variation.getDeliveryDate());
		stmt.setInt(7, variation.getAmount());
		stmt.setString(8, variation.isProcessed() ? "Y" : "N");
		stmt.setInt(9, variation.getOrigin());
		setID(stmt, 10, variation.getReasonCode());
		// A null reference is bound as NULL, and otherwise its string form is written.
		stmt.setString(11, variation.getReference() != null ? variation.getReference().toString() : null);
		// The flag is written as "Y" or "N", the values that read and the queries below test.
		stmt.setString(12, variation.isUpdateRentQty() ? "Y" : "N");
		stmt.setLong(13, sysUserID);
		stmt.setTimestamp(14, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(15, id);
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryVariations variation, long sysUserID) throws Exception {
		bindFields(stmt, variation, sysUserID, variation.getID());
		// Zero rows updated means no variation has this ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryVariations variation) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, variation.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, variation);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryVariations> variations = new ArrayList<DeliveryVariations>();
		try {
			String where = getSQLWhere(sc);
			// Ordering by delivery date and then ID gives rows of the same date a fixed order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by DELIVERYDATE, DELIVERYVARIATIONS_ID");
			if (where != null) {
				// Variables are bound only when the criteria produced a where text.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryVariations variation = new DeliveryVariations();
				read(rs, variation);
				// Only the variations read here get the DB flag 'X'; the other queries leave the
				// flag as a new object has it.
				variation.setDbFlag('X');
				variations.add(variation);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return variations;
	}

	/**
	 * The variations of the packing note lines (their ids, Long), by delivery date: key
	 * "productID*sizeDefinitionID*finishingMethodID", value the variations of that product, size and finishing method.
	 */
	public HashMap<?, ?> getAllForPackingNoteLine(ArrayList packingNoteLines) throws ServerArchipelException {
		// The key joins three IDs with "*". Product 12, size 3 and no finishing method give
		// "12*3*0", because read turns a NULL finishing method into ID 0.
		HashMap<String, ArrayList<DeliveryVariations>> variationsPerPSFM = new HashMap<String, ArrayList<DeliveryVariations>>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One mark per line ID, bound in list order. Every element must be a Long, or the cast
			// throws ClassCastException.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where PACKINGNOTELINE_ID in " + ABSUtil.addMarksInSQLStatement(packingNoteLines.size())
					+ " order by DELIVERYDATE, DELIVERYVARIATIONS_ID");
			int index = 1;
			for (Object packingNoteLineID : packingNoteLines) {
				stmt.setLong(index++, (Long) packingNoteLineID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryVariations variation = new DeliveryVariations();
				read(rs, variation);
				String key = variation.getProduct().getID() + "*" + variation.getSizeDefinition().getID() + "*" + variation.getFinishingMethod().getID();
				// The rows arrive sorted by date and ID, and appending keeps that order inside
				// each key's list.
				ArrayList<DeliveryVariations> variations = variationsPerPSFM.get(key);
				if (variations == null) {
					variations = new ArrayList<DeliveryVariations>();
					variationsPerPSFM.put(key, variations);
				}
				variations.add(variation);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return variationsPerPSFM;
	}

	/**
	 * Moves the distribution point's variations of the product (of every size when the size is the star size) that are
	 * not processed yet from the old finishing method to the new one: the number moved, then the number of processed
	 * ones left as they were.
	 */
	public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(distributionPointID, productID));
		// onlyIf adds the size condition, and its value, only when the size is not the star size.
		// With size 5 and star 9, the where filters on size 5. With size 9 it matches every size
		// of the product.
		String variations = " where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?" + onlyIf(sizeDefinitionID != sizeStarID, " and SIZEDEFINITION_ID = ?", values, sizeDefinitionID)
				+ " and FINISHINGMETHOD_ID = ? and PROCESSED = ?";
		values.add(oldFinishingMethodID);
		// Update parameters: new finishing method, user, timestamp, then the where values ending
		// in "N". With size 5 they are new, user, ts, point, product, 5, old, "N".
		ArrayList<Object> updateValues = new ArrayList<Object>(Arrays.asList(newFinishingMethodID, getSysUserID(), new Timestamp(System.currentTimeMillis())));
		updateValues.addAll(values);
		updateValues.add("N");
		ArrayList<Integer> counts = new ArrayList<Integer>();
		counts.add(Integer.valueOf(update("update DELIVERYVARIATIONS set FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + variations, updateValues.toArray())));
		// The same where with "Y" counts the processed rows, which the update left on the old
		// finishing method.
		values.add("Y");
		// count(*) always gives one row. The long is cast to int for the list, which holds the
		// moved count and then the left count.
		counts.add(Integer.valueOf((int) selectLong("select count(*) from DELIVERYVARIATIONS" + variations, 0L, values.toArray())));
		return counts;
	}

	/**
	 * The variation that the web service made (origin 6) for the product at the distribution point on the delivery date,
	 * one not yet processed first; the caller judges it by the transaction type. Null when there is none.
	 */
	public DeliveryVariations getDeliveryVariationsForWS(long distribPointID, long prodID, long sizeID, long fmID, Date date, String transactionType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
					+ "and FINISHINGMETHOD_ID = ? and DELIVERYDATE = ? and ORIGIN = ? order by PROCESSED, DELIVERYVARIATIONS_ID");
			stmt.setLong(1, distribPointID);
			stmt.setLong(2, prodID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			stmt.setDate(5, date);
			// The origin is fixed at 6 here, whatever the caller passes.
			stmt.setInt(6, 6);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			DeliveryVariations variation = new DeliveryVariations();
			read(rs, variation);
			return variation;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns, a failure gives null, the same as no match.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The ids (Long) of the variations not yet processed of the product, size and finishing method at the distribution
	 * point on the delivery date, of the origin and with the rent quantity flag, oldest first.
	 */
	public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, int originLine, boolean updateRentQty) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DELIVERYDATE = ? and ORIGIN = ? and UPDATERENTQTY = ? and PROCESSED = ?"
					+ " order by DELIVERYVARIATIONS_ID");
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setDate(5, deliveryDate);
			stmt.setInt(6, originLine);
			// The flag is compared as "Y" or "N", the form bindFields writes.
			stmt.setString(7, updateRentQty ? "Y" : "N");
			stmt.setString(8, "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/**
	 * The variations of the product, size and finishing method at the distribution point, by delivery date: with value
	 * 1 those not yet processed, which are still to come, else the processed ones.
	 */
	public ArrayList getFutureAdjustments(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int value) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryVariations> variations = new ArrayList<DeliveryVariations>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
					+ " and FINISHINGMETHOD_ID = ? and PROCESSED = ? order by DELIVERYDATE, DELIVERYVARIATIONS_ID");
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			// Any value other than 1 selects the processed rows: 0 and 2 both bind "Y".
			stmt.setString(5, value == 1 ? "N" : "Y");
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryVariations variation = new DeliveryVariations();
				read(rs, variation);
				variations.add(variation);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return variations;
	}

	/**
	 * The variation not processed yet of the same distribution point, product, size, finishing method and delivery date,
	 * which a new order for it increases, loaded into the variation given; -1 when there is none.
	 */
	public long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException {
		// With several open matches the lowest ID is taken. The distribution point, product, size
		// and finishing method must be set, or a NullPointerException is thrown before the query
		// runs.
		long id = selectLong("select min(DELIVERYVARIATIONS_ID) from DELIVERYVARIATIONS where PROCESSED = ? and DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DELIVERYDATE = ?", -1, "N", deliveryVariations.getDistributionPoint().getID(),
				deliveryVariations.getProduct().getID(), deliveryVariations.getSizeDefinition().getID(), deliveryVariations.getFinishingMethod().getID(),
				deliveryVariations.getDeliveryDate());
		// Only a positive ID is loaded, and the given object then holds the stored row under that
		// ID.
		if (id > 0) {
			deliveryVariations.setID(id);
			loadInfo(deliveryVariations);
		}
		return id;
	}

	/** The variations not yet processed of the stop's customer, due on the moved stop's date, go back to the original stop's date. */
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date originalDrivingDate, Date drivingDate) throws ServerArchipelException {
		// Parameters in text order: the date to set, "N", the date moved from, and the stop. Every
		// distribution point of every department of the stop's customer is covered, not only the
		// moved stop's.
		update("update DELIVERYVARIATIONS set DELIVERYDATE = ? where PROCESSED = ? and DELIVERYDATE = ? and DISTRIBUTIONPOINT_ID in"
				+ " (select D.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT D, DEPARTMENT DEP, STOP S where DEP.DEPARTMENT_ID = D.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = S.CUSTOMER_ID and S.STOP_ID = ?)", originalDrivingDate, "N", drivingDate, Long.valueOf(stopID));
	}

	/** The processed variations of the moved stop's packing notes take the original stop's driving date. */
	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date drivingDate) throws ServerArchipelException {
		// A packing note belongs to the stop when its route control, customer and stop number all
		// equal the stop's.
		update("update DELIVERYVARIATIONS set DELIVERYDATE = ? where PROCESSED = ? and PACKINGNOTE_ID in (select N.PACKINGNOTE_ID from PACKINGNOTE N, STOP S"
				+ " where S.STOP_ID = ? and N.ROUTECONTROL_ID = S.ROUTECONTROL_ID and N.CUSTOMER_ID = S.CUSTOMER_ID and N.STOPNUMBER = S.STOPNUMBER)",
				drivingDate, "Y", Long.valueOf(stopID));
	}

	/** The variations that the packing note processed are open again: not processed and on no packing note. */
	public void restoreDeliveryVariationsForPackingNote(long packingNoteID) throws ServerArchipelException {
		// Clearing both PACKINGNOTE_ID and PACKINGNOTELINE_ID detaches the variations from the
		// note and its lines, so getAllForPackingNoteLine no longer returns them for those lines.
		update("update DELIVERYVARIATIONS set PROCESSED = ?, PACKINGNOTE_ID = null, PACKINGNOTELINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PACKINGNOTE_ID = ?", "N", Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(packingNoteID));
	}
}
