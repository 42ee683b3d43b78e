/*
 * Runs set-based SQL for a plant's processes: each call updates the product rows of distribution
 * points (PRODUCTLISTPERDISTRIBPOINT) from the delivered amounts of packing note lines in a single
 * statement. Three SQL fragments build the queries. PRODUCTS_OF_PLANT limits the rows to the
 * plant, DELIVERIES joins a PD row to its packing note lines from a date on, and
 * SAME_SIZE_AND_FINISHING matches sizes and finishing methods, NULL included. Each fragment
 * carries its own parameters in text order, so binding follows the order in which the fragments
 * appear. The generic single-object and collection calls all throw.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The delivery history of the distribution points (the pieces delivered on their packing notes) and what the plant
 * processes make of it: the planned data of the products of a distribution point (PRODUCTLISTPERDISTRIBPOINT) and the
 * norm stock and standard amount per weekday (PLPDAMOUNT) of the standard delivery lines marked for recalculation.
 */
@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

	/** The products of the distribution points of the customers of a plant's business units (the plant a parameter). */
	private static final String PRODUCTS_OF_PLANT = "select PD.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PD"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PD.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
			+ " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where B.PLANT_ID = ?";

	/** The packing note line (L) is of the size and finishing method of the product of the distribution point (PD), both possibly none. */
	static final String SAME_SIZE_AND_FINISHING = " and (L.SIZEDEFINITION_ID = PD.SIZEDEFINITION_ID or L.SIZEDEFINITION_ID is null and PD.SIZEDEFINITION_ID is null)"
			+ " and (L.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID or L.FINISHINGMETHOD_ID is null and PD.FINISHINGMETHOD_ID is null)";

	/** The packing note lines (after "from") of a product of a distribution point (PD), delivered from a date (a parameter) on. */
	private static final String DELIVERIES = " PACKINGNOTE N join PACKINGNOTELINE L on L.PACKINGNOTE_ID = N.PACKINGNOTE_ID"
			+ " where N.DISTRIBUTIONPOINT_ID = PD.DISTRIBUTIONPOINT_ID and L.PRODUCT_ID = PD.PRODUCT_ID" + SAME_SIZE_AND_FINISHING + " and N.DELIVERYDATE >= ?";

	/**
	 * The planned delivery quantity of the current year of each product of a distribution point of the plant
	 * (PLANNEDDELQTYCURRENTYEAR): the pieces delivered in the last 52 weeks.
	 */
	public void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException {
		// The parameters follow the text: the 0 for coalesce, the start date inside DELIVERIES,
		// the user, then the plant inside PRODUCTS_OF_PLANT. A product with no deliveries in the
		// window gets 0, not NULL. The statement is prepared before the try, so a failed prepare
		// leaves nothing to close.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("update PRODUCTLISTPERDISTRIBPOINT PD set PLANNEDDELQTYCURRENTYEAR = (select coalesce(sum(L.DELIVEREDAMOUNT), ?) from"
				+ DELIVERIES + "), SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where PD.PRODUCTLISTPERDISTRIBPOINT_ID in (" + PRODUCTS_OF_PLANT + ")");
		try {
			stmt.setLong(1, 0);
			// 364 days is exactly 52 weeks, so the window starts on the same weekday as today. Run
			// on a Monday, for example, it covers 52 full weeks from a Monday on.
			stmt.setDate(2, ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -364));
			stmt.setLong(3, systemUserId);
			stmt.setLong(4, plantId);
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The norm stock of each weekday (PLPDAMOUNT.NORMSTOCK) of the products of the standard delivery lines of the plant
	 * marked for it (RECALCULATEMINSTOCKQTY): the most delivered on that weekday in the last twelve weeks.
	 */
	public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws ServerArchipelException {
		// max keeps the busiest day. If the product was delivered 10, 12 and 11 on the last three
		// Mondays, Monday's norm stock becomes 12.
		recalculate(plantProcess, "NORMSTOCK", "max", "RECALCULATEMINSTOCKQTY");
	}

	/**
	 * The standard amount of each weekday (PLPDAMOUNT.STANDARDAMOUNT) of the products of the standard delivery lines of
	 * the plant marked for it (RECALCULATESTDDELIVERYQTY): the average delivered on that weekday in the last twelve weeks.
	 */
	public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException {
		// avg, rounded in the SQL. If the product was delivered 10, 12 and 11 on the last three
		// Mondays, Monday's standard amount becomes 11; for 10 and 11 the average is 10.5 and
		// rounds to 11.
		recalculate(plantProcess, "STANDARDAMOUNT", "avg", "RECALCULATESTDDELIVERYQTY");
	}

	/** Sets the amount column of PLPDAMOUNT to the aggregate of the pieces delivered per weekday, for the flagged lines. */
	private void recalculate(PlantProcess plantProcess, String amountColumn, String aggregate, String flagColumn) throws ServerArchipelException {
		// 84 days is twelve weeks, so each weekday appears at most twelve times in the window.
		Date since = ABSUtil.getDatePlusDays(ABSUtil.getTruncSysdate(), -84);
		// The inner query sums a product's lines per delivery date across all its notes. The outer
		// query groups those day totals by ISO weekday (1 Monday to 7 Sunday) and applies the
		// aggregate. The merge then updates or inserts the amount of that weekday. A weekday with
		// no delivery in the window yields no row, so its stored amount stays as it was. Column
		// names and the aggregate are concatenated, not bound, and come only from the two fixed
		// callers. The parameters bind in text order: the start date, the plant, the flag "Y", and
		// the user twice.
		update("merge into PLPDAMOUNT A using (select T.PRODUCTLISTPERDISTRIBPOINT_ID, extract(ISO_DAY_OF_WEEK from T.DELIVERYDATE) DAY_ID,"
				+ " round(" + aggregate + "(T.DAYAMOUNT)) AMOUNT from (select PD.PRODUCTLISTPERDISTRIBPOINT_ID, N.DELIVERYDATE, sum(L.DELIVEREDAMOUNT) DAYAMOUNT from PRODUCTLISTPERDISTRIBPOINT PD," + DELIVERIES
				+ " and PD.PRODUCTLISTPERDISTRIBPOINT_ID in (" + PRODUCTS_OF_PLANT + ") and PD.PRODUCTLISTPERDISTRIBPOINT_ID in (select SDL.PRODUCTLISTPERDISTRIBPOINT_ID from STANDARDDELIVERYLINE SDL where SDL." + flagColumn
				+ " = ?) group by PD.PRODUCTLISTPERDISTRIBPOINT_ID, N.DELIVERYDATE) T group by T.PRODUCTLISTPERDISTRIBPOINT_ID, extract(ISO_DAY_OF_WEEK from T.DELIVERYDATE)) R"
				+ " on (A.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID and A.DAY_ID = R.DAY_ID)"
				+ " when matched then update set A." + amountColumn + " = R.AMOUNT, A.SYSTEMUSER_ID = ?, A.TIMESTAMP = CURRENT_TIMESTAMP"
				+ " when not matched then insert (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, " + amountColumn + ", SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (R.PRODUCTLISTPERDISTRIBPOINT_ID, R.DAY_ID, R.AMOUNT, ?, CURRENT_TIMESTAMP)",
				since, plantProcess.getPlant().getID(), "Y", plantProcess.getSystemUserID(), plantProcess.getSystemUserID());
	}

	/**
	 * The delegate has no single-object or criteria persistence, so these four calls throw
	 * UnsupportedOperationException.
	 */
	@Override
	public long create(PreparedStatement stmt, DeliveryHistory po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryHistory.create");
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryHistory po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryHistory po) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryHistory.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryHistory.getCollection");
	}
}
