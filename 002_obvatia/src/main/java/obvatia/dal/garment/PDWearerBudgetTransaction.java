/*
 * Maps the wearer budget transaction rows and grants the yearly garment budget of process 56.
 * processWearerBudget reads the plant's budget setting and selects the employments of active
 * wearers of the plant's customers. It keeps only those with no grant of origin 1 dated in the
 * current year and creates one grant transaction for each through create. Because of that test, a
 * second run in the same year finds nothing left to grant.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/** The transactions on the garment budgets of the wearer employments (WEARERBUDGETTRANSACTION): the budget and what is reserved of it after each. */
@Repository
public class PDWearerBudgetTransaction extends PDGarmentTable<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	private static final Logger logger = Logger.getLogger(PDWearerBudgetTransaction.class);

	/**
	 * Supplies an employment's current budget figures; processWearerBudget reads the third of them
	 * to clear what is reserved.
	 */
	private IPDWearerEmployment pdWearerEmployment;

	public PDWearerBudgetTransaction() {
		super("WEARERBUDGETTRANSACTION", "WEARERBUDGETTRANSACTION_ID", "ACTUALBUDGET", "ACTUALRESERVED", "PRODUCT_ID", "RESERVEDADJUSTMENT", "TRANSACTIONDATE", "WEAREREMPLOYMENT_ID", "WORKWORDERNUMBER", "ORIGIN");
	}

	@Override
	protected WearerBudgetTransaction newRow(long id) {
		return new WearerBudgetTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerBudgetTransaction po) throws SQLException {
		long id;
		po.setActualBudget(rs.getInt(index++));
		po.setActualReserved(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setReservedAdjustment(rs.getDouble(index++));
		po.setTransactionDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		po.setWorkWorderNumber(rs.getInt(index++));
		po.setOrigin(rs.getByte(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerBudgetTransaction po) throws SQLException {
		stmt.setInt(index++, po.getActualBudget());
		stmt.setDouble(index++, po.getActualReserved());
		setID(stmt, index++, po.getProduct());
		stmt.setDouble(index++, po.getReservedAdjustment());
		stmt.setDate(index++, po.getTransactionDate());
		setID(stmt, index++, po.getWearerEmployment());
		stmt.setInt(index++, po.getWorkWorderNumber());
		stmt.setByte(index++, po.getOrigin());
		return index;
	}

	/**
	 * Process 56: each employment of the active wearers of the plant's customers gets its garment budget for the year,
	 * the plant's setting WEARERBUDGET, once a year: a transaction of origin 1 on the day with that budget and nothing
	 * reserved of it any more. Without the setting, or with 0, nothing is granted. Answers the number of budgets granted.
	 */
	@Override
	public Object processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		String budget;
		try {
			budget = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "WEARERBUDGET");
		} catch (ServerArchipelException e) {
			budget = "0";
		}
		// A setting text that is not a whole number makes Integer.parseInt throw
		// NumberFormatException here.
		if (budget == null || budget.trim().isEmpty() || Integer.parseInt(budget.trim()) <= 0) {
			logger.info("The setting WEARERBUDGET gives no budget: no wearer budget is granted");
			return Integer.valueOf(0);
		}
		// The time of day is cleared, so the grant date and the comparisons work on the day alone.
		Date today = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
		// Any day gives the first day of its own year. Grants dated since then block a new one;
		// those of the previous year do not.
		Date startOfYear = Date.valueOf(today.toLocalDate().withDayOfYear(1));
		// Wearers whose inactive date is today or earlier are left out, and the 1 fills the origin
		// mark.
		ArrayList<Object> employments = selectColumn("select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C, BUSINESSUNIT BU where W.WEARER_ID = WE.WEARER_ID"
				+ " and C.CUSTOMER_ID = W.CUSTOMER_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)"
				+ " and not exists (select 1 from WEARERBUDGETTRANSACTION T where T.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and T.ORIGIN = ? and T.TRANSACTIONDATE >= ?)"
				+ " order by WE.WEAREREMPLOYMENT_ID", plantProcess.getPlant().getID(), today, 1, startOfYear);
		for (Object employmentID : employments) {
			long id = ((Number) employmentID).longValue();
			WearerBudgetTransaction grant = new WearerBudgetTransaction();
			grant.setWearerEmployment(new WearerEmployment(id));
			grant.setTransactionDate(today);
			grant.setActualBudget(Integer.parseInt(budget.trim()));
			// The adjustment is the negated third value of getWearerActualBudget for today. With
			// actual reserved set to 0, the grant starts with nothing reserved.
			grant.setReservedAdjustment(-pdWearerEmployment.getWearerActualBudget(id, today, today)[2]);
			grant.setActualReserved(0);
			grant.setOrigin((byte) 1);
			create(grant);
		}
		logger.info(employments.size() + " wearer budgets of " + budget.trim() + " granted");
		// The answer is the number of employments granted, 0 when all of them already had this
		// year's grant.
		return Integer.valueOf(employments.size());
	}
}
