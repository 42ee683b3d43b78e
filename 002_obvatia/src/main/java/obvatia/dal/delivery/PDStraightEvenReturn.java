/*
 * Reads and writes STRAIGHTEVENRETURN rows as DeliveryOrPickUp objects for a route control, always
 * joined to STOP so that stop, customer, route and status filters can apply. Reads go through
 * SELECT and readDeliveryOrPickUp, which mark each row as just read with the flag ' '. Callers
 * change quantities and set the flag to 'U' or 'I', as getAllDeliveriesAndPickUpsForRAImport does,
 * and updateAllDeliveriesAndPickUps then writes each row by its flag and clears it. Soil count
 * lines are read into the same object type with id 0 and written back separately through
 * storeSoilCountLines. The remaining updates move rows between stops or delivery schemes directly
 * in the table.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The straight even returns (STRAIGHTEVENRETURN): per stop, distribution point, product, size, finishing method and
 * delivery scheme what was delivered and what was given back, read and saved as the deliveries and pick-ups of a route.
 */
@Repository
public class PDStraightEvenReturn extends PersistenceDelegate<StraightEvenReturn> implements IPDStraightEvenReturn {

	/**
	 * The column order here is the contract for readDeliveryOrPickUp, which reads by position 1 to
	 * 10, so a column added or moved must be matched there. The where clause ends with no order by
	 * so that callers can append further ' and ...' conditions.
	 */
	private static final String SELECT = "select SER.STRAIGHTEVENRETURN_ID, SER.STOP_ID, SER.DISTRIBUTIONPOINT_ID, SER.PRODUCT_ID, SER.SIZEDEFINITION_ID, "
			+ "SER.FINISHINGMETHOD_ID, SER.DELIVERYSCHEME_ID, SER.PACKINGNOTELINE_ID, SER.QTYDELIVERED, SER.QTYRETURNED from STRAIGHTEVENRETURN SER, STOP S "
			+ "where SER.STOP_ID = S.STOP_ID";

	/**
	 * Builds one object from the current row of a SELECT-based query. getLong and getInt return 0
	 * for SQL null, so each nullable column (delivery scheme, packing note line, both quantities)
	 * is checked with wasNull right after its own read. Null then becomes a null reference rather
	 * than an id or quantity of 0, which is why no other read may come between a read and its
	 * wasNull check.
	 */
	private static DeliveryOrPickUp readDeliveryOrPickUp(ResultSet rs) throws SQLException {
		DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp(rs.getLong(1));
		deliveryOrPickUp.setStop(new Stop(rs.getLong(2)));
		deliveryOrPickUp.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
		deliveryOrPickUp.setProduct(new PersistentObjectDesc(rs.getLong(4)));
		deliveryOrPickUp.setSizeDefinition(new PersistentObjectDesc(rs.getLong(5)));
		deliveryOrPickUp.setFinishingMethod(new PersistentObjectDesc(rs.getLong(6)));
		long id = rs.getLong(7);
		deliveryOrPickUp.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
		id = rs.getLong(8);
		deliveryOrPickUp.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(id));
		int quantity = rs.getInt(9);
		deliveryOrPickUp.setQtyDelivered(rs.wasNull() ? null : Integer.valueOf(quantity));
		quantity = rs.getInt(10);
		deliveryOrPickUp.setQtyReturned(rs.wasNull() ? null : Integer.valueOf(quantity));
		// A blank flag marks the row as just read, so updateAllDeliveriesAndPickUps writes nothing
		// for it unless a caller sets 'U' or 'I'.
		deliveryOrPickUp.setDbFlag(' ');
		return deliveryOrPickUp;
	}

	/**
	 * Runs a SELECT-based query, binding values to the placeholders in the order given (values[0]
	 * to parameter 1), and maps every row through readDeliveryOrPickUp. The result set and
	 * statement are closed in finally whether or not the query fails. If the handler returns after
	 * an SQLException, the list built so far is returned.
	 */
	private ArrayList<DeliveryOrPickUp> getDeliveriesAndPickUps(String sql, Object... values) throws ServerArchipelException {
		ArrayList<DeliveryOrPickUp> deliveriesAndPickUps = new ArrayList<DeliveryOrPickUp>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				deliveriesAndPickUps.add(readDeliveryOrPickUp(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveriesAndPickUps;
	}

	@Override
	public ArrayList<DeliveryOrPickUp> getStraightEvenReturns(RouteControl routeControl, long stopID, long customerID, boolean onlyOutstanding,
			Date pickUpDate, boolean withCancelledStops) throws ServerArchipelException {
		// values collects the bind parameters in the same order as each '?' is appended to sql, so
		// each condition below adds its text and its value together; reordering one without the
		// other misbinds them.
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(SELECT).append(" and S.ROUTECONTROL_ID = ?");
		values.add(routeControl.getID());
		// -1 for stopID or customerID means no filter on that column. For example, stopID 42 with
		// customerID -1 adds only 'and S.STOP_ID = ?', bound to 42.
		if (stopID != -1) {
			sql.append(" and S.STOP_ID = ?");
			values.add(stopID);
		}
		if (customerID != -1) {
			sql.append(" and S.CUSTOMER_ID = ?");
			values.add(customerID);
		}
		// Outstanding rows are those whose returned quantity was never set; this condition needs
		// no bind value.
		if (onlyOutstanding) {
			sql.append(" and SER.QTYRETURNED is null");
		}
		if (pickUpDate != null) {
			sql.append(" and SER.PICKUPDATE = ?");
			values.add(pickUpDate);
		}
		// When withCancelledStops is false, stops with STATUS 1 are left out; the value is bound
		// as a parameter like the others.
		if (!withCancelledStops) {
			sql.append(" and S.STATUS <> ?");
			values.add(1);
		}
		// Ordering by stop number and then row id keeps the rows of one stop together in route
		// order and stable between calls.
		return getDeliveriesAndPickUps(sql.append(" order by S.STOPNUMBER, SER.STRAIGHTEVENRETURN_ID").toString(), values.toArray());
	}

	@Override
	public ArrayList<DeliveryOrPickUp> getSoilCountLines(RouteControl routeControl, long stopID, long customerID) throws ServerArchipelException {
		ArrayList<DeliveryOrPickUp> deliveriesAndPickUps = new ArrayList<DeliveryOrPickUp>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(routeControl.getID());
			// Soil count lines are found through their soil count's distribution point, its
			// department and that department's customer, matched to the route's stops, and only
			// for counts dated on the route control's driving date. onlyIf is evaluated left to
			// right within the concatenation, so whatever values it adds follow the route id in
			// the same order as their placeholders.
			stmt = prepare("select SCL.SOILCOUNTLINE_ID, S.STOP_ID, SC.DISTRIBUTIONPOINT_ID, SCL.PRODUCT_ID, "
					+ "SCL.SIZEDEFINITION_ID, SCL.FINISHINGMETHOD_ID, SCL.COUNTED, SCL.COUNTKEYPAD from SOILCOUNTLINE SCL, SOILCOUNT SC, DISTRIBUTIONPOINT DP, "
					+ "DEPARTMENT D, STOP S, ROUTECONTROL RC where SCL.SOILCOUNT_ID = SC.SOILCOUNT_ID and SC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
					+ "and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = S.CUSTOMER_ID and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
					+ "and SC.COUNTDATE = RC.DRIVINGDATE and RC.ROUTECONTROL_ID = ? " + onlyIf(stopID != -1, "and S.STOP_ID = ? ", values, stopID)
					+ onlyIf(customerID != -1, "and S.CUSTOMER_ID = ? ", values, customerID) + "order by S.STOPNUMBER, SCL.SOILCOUNTLINE_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// a soil count line is neither a stored straight even return (an id above 0) nor a new one (-1)
				DeliveryOrPickUp deliveryOrPickUp = new DeliveryOrPickUp(0);
				// The soil count line keeps its own id from column 1, while stop, distribution
				// point, product, size and finishing method go on the wrapper, the same fields
				// that readDeliveryOrPickUp fills.
				SoilCountLine soilCountLine = new SoilCountLine(rs.getLong(1));
				deliveryOrPickUp.setStop(new Stop(rs.getLong(2)));
				deliveryOrPickUp.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
				deliveryOrPickUp.setProduct(new PersistentObjectDesc(rs.getLong(4)));
				deliveryOrPickUp.setSizeDefinition(new PersistentObjectDesc(rs.getLong(5)));
				deliveryOrPickUp.setFinishingMethod(new PersistentObjectDesc(rs.getLong(6)));
				// COUNTED and COUNTKEYPAD are read with getInt, so SQL null arrives here as 0.
				soilCountLine.setCounted(rs.getInt(7));
				soilCountLine.setCountKeyPad(rs.getInt(8));
				deliveryOrPickUp.setSoilCountLine(soilCountLine);
				deliveriesAndPickUps.add(deliveryOrPickUp);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveriesAndPickUps;
	}

	@Override
	public void storeSoilCountLines(ArrayList<DeliveryOrPickUp> deliveriesAndPickUps) throws ServerArchipelException {
		// Only entries carrying a soil count line are written, one update each; straight even
		// return rows in the same list are skipped here and are saved through
		// updateAllDeliveriesAndPickUps.
		for (DeliveryOrPickUp deliveryOrPickUp : deliveriesAndPickUps) {
			if (deliveryOrPickUp.getSoilCountLine() != null) {
				update("update SOILCOUNTLINE set COUNTED = ?, COUNTKEYPAD = ? where SOILCOUNTLINE_ID = ?", deliveryOrPickUp.getSoilCountLine().getCounted(),
						deliveryOrPickUp.getSoilCountLine().getCountKeyPad(), deliveryOrPickUp.getSoilCountLine().getID());
			}
		}
	}

	/** The pick-up quantity goes on the straight even returns of the customer's stop for the product that were delivered on the invoice date. */
	@Override
	public ArrayList getAllDeliveriesAndPickUpsForRAImport(long customerID, long stopID, long prodID, long sizeID, long finID, Date invoiceDate,
			double pickUpQty) throws ServerArchipelException {
		// Matches rows whose pick-up date equals the invoice date, ordered by row id; an empty
		// list means no row will change.
		ArrayList<DeliveryOrPickUp> deliveriesAndPickUps = getDeliveriesAndPickUps(SELECT + " and S.CUSTOMER_ID = ? and S.STOP_ID = ? and SER.PRODUCT_ID = ? "
				+ "and SER.SIZEDEFINITION_ID = ? and SER.FINISHINGMETHOD_ID = ? and SER.PICKUPDATE = ? order by SER.STRAIGHTEVENRETURN_ID", customerID, stopID,
				prodID, sizeID, finID, invoiceDate);
		// Nothing is written here: every row read gets the same returned quantity, and the 'U'
		// flag makes a later updateAllDeliveriesAndPickUps store it. The cast to int drops the
		// fraction, so a pickUpQty of 12.9 becomes 12.
		for (DeliveryOrPickUp deliveryOrPickUp : deliveriesAndPickUps) {
			deliveryOrPickUp.setQtyReturned(Integer.valueOf((int) pickUpQty));
			deliveryOrPickUp.setDbFlag('U');
		}
		return deliveriesAndPickUps;
	}

	/**
	 * Saves the deliveries and pick-ups of the route by their flags: a straight even return flagged 'U' is updated, one
	 * flagged 'I' is inserted for the stop, and a packing note line flagged 'U' (dbFlagPNLPDS) gets the delivered
	 * quantity.
	 */
	@Override
	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList asr) throws ServerArchipelException {
		// One timestamp serves the whole call, so every row written in this pass carries the same
		// TIMESTAMP.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object element : asr) {
			// The cast requires every element to be a DeliveryOrPickUp; any other type throws
			// ClassCastException before anything is written for it.
			DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) element;
			// A 'U' row changes only its quantities and audit columns; stop, product and the other
			// keys stay as stored.
			if (deliveryOrPickUp.getDbFlag() == 'U') {
				update("update STRAIGHTEVENRETURN set QTYDELIVERED = ?, QTYRETURNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STRAIGHTEVENRETURN_ID = ?",
						deliveryOrPickUp.getQtyDelivered(), deliveryOrPickUp.getQtyReturned(), getSysUserID(), now, deliveryOrPickUp.getID());
			} else if (deliveryOrPickUp.getDbFlag() == 'I') {
				// An 'I' row takes the table's next id before the insert and keeps it, so the
				// caller's object holds the stored id afterwards.
				try {
					deliveryOrPickUp.setID(getTableNextID("STRAIGHTEVENRETURN"));
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
				// The thirteen placeholders from getParams(13) follow the column list order.
				// PICKUPDATE takes the route control's driving date, and a missing delivery scheme
				// or packing note line is stored as null.
				update("insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "DELIVERYSCHEME_ID, PACKINGNOTELINE_ID, PICKUPDATE, QTYDELIVERED, QTYRETURNED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")",
						deliveryOrPickUp.getID(), deliveryOrPickUp.getStop().getID(), deliveryOrPickUp.getDistributionPoint().getID(),
						deliveryOrPickUp.getProduct().getID(), deliveryOrPickUp.getSizeDefinition().getID(), deliveryOrPickUp.getFinishingMethod().getID(),
						deliveryOrPickUp.getDeliveryScheme() != null ? deliveryOrPickUp.getDeliveryScheme().getID() : null,
						deliveryOrPickUp.getPackingNoteLine() != null ? deliveryOrPickUp.getPackingNoteLine().getID() : null, routeControl.getDrivingDate(),
						deliveryOrPickUp.getQtyDelivered(), deliveryOrPickUp.getQtyReturned(), getSysUserID(), now);
			}
			// This update does not depend on the row flag, so it also runs for a row flagged ' '
			// when dbFlagPNLPDS is 'U', copying the delivered quantity to DELIVEREDAMOUNT.
			if (deliveryOrPickUp.getDbFlagPNLPDS() == 'U' && deliveryOrPickUp.getPackingNoteLine() != null) {
				update("update PACKINGNOTELINE set DELIVEREDAMOUNT = ? where PACKINGNOTELINE_ID = ?", deliveryOrPickUp.getQtyDelivered(),
						deliveryOrPickUp.getPackingNoteLine().getID());
			}
			// Clearing the flag after writing means a second call with the same list writes no
			// straight even return again; an 'I' row, for example, would otherwise be inserted a
			// second time under a new id.
			deliveryOrPickUp.setDbFlag(' ');
		}
	}

	/** The records still to be picked up at the distribution point go to the new delivery scheme and pick-up date. */
	@Override
	public void updateOutstandingStraightEvenReturns(long businessUnitID, long distributionPointID, long productID, long sizeDefinitionID,
			long finishingMethodID, long deliverySchemeID, long oldDeliverySchemeID, Date pickUpDate) throws ServerArchipelException {
		// Only rows not yet picked up (QTYRETURNED null) that still carry oldDeliverySchemeID are
		// moved; rows already returned keep their scheme and pick-up date.
		update("update STRAIGHTEVENRETURN set DELIVERYSCHEME_ID = ?, PICKUPDATE = ? where BUSINESSUNIT_ID = ? and DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DELIVERYSCHEME_ID = ? and QTYRETURNED is null", deliverySchemeID, pickUpDate,
				businessUnitID, distributionPointID, productID, sizeDefinitionID, finishingMethodID, oldDeliverySchemeID);
	}

	/** A cancelled stop gives back its records: what it had picked up is undone and they belong to no stop. */
	@Override
	public void updateRecordsForCancelStop(long stopID) throws ServerArchipelException {
		// With QTYRETURNED null again, these rows meet the outstanding condition of
		// updateOutstandingStraightEvenReturns. With no stop, they no longer join STOP and so drop
		// out of the SELECT-based reads.
		update("update STRAIGHTEVENRETURN set STOP_ID = null, QTYRETURNED = null where STOP_ID = ?", stopID);
	}

	/** The records of the moved stop go back to the stop it was moved from. */
	@Override
	public void updateRecordsForMoveStop(long stopID, long originalStopID) throws ServerArchipelException {
		// Argument order matters: every row now on stopID, whatever its quantities, is set to
		// originalStopID.
		update("update STRAIGHTEVENRETURN set STOP_ID = ? where STOP_ID = ?", originalStopID, stopID);
	}

	@Override
	public long create(PreparedStatement stmt, StraightEvenReturn straightEvenReturn, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStraightEvenReturn.create");
	}

	@Override
	public void store(PreparedStatement stmt, StraightEvenReturn straightEvenReturn, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStraightEvenReturn.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StraightEvenReturn straightEvenReturn) throws Exception {
		throw new UnsupportedOperationException("PDStraightEvenReturn.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStraightEvenReturn.getCollection");
	}
}
