/*
 * Reads and writes target usages per budget unit and derives new ones either from a customer's
 * active standard delivery lines or from past deliveries. The constructor hands PDTable the table,
 * the default order and the column list, and readColumns and bindColumns walk those columns in the
 * same order from the index they are given. getCollection turns criteria on alias tubu into a
 * query. The customer lookup adds conditions and then filters end dates in Java.
 * generateUsageTargets sums the delivered amounts, ends overlapping targets, replaces targets
 * starting on the same day, inserts the new ones and commits.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The target usages per budget unit (TARGETUSAGEPERBUDGETUNIT, alias tubu in the criteria): how many of a product,
 * size and finishing method a department (DEPARTMENT_LINK_ID) may use per unit of a customer's budget unit, from a
 * start date until an end date (the ABS max date: open).
 */
@Repository
public class PDTargetUsagePerBudgetUnit extends PDTable<TargetUsagePerBudgetUnit> implements IPDTargetUsagePerBudgetUnit {

	/** The products, sizes and finishing methods on the customer's standard delivery lines active on a date (tables SDL, DP, D, PLPC). */
	private static final String ACTIVE_SDL = " from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT D, PRODUCTLISTPERCUSTOMER PLPC"
			+ " where SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID and DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID"
			+ " and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
			+ " and (SDL.DATEACTIVE is null or SDL.DATEACTIVE <= ?) and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE >= ?)";

	public PDTargetUsagePerBudgetUnit() {
		// readColumns and bindColumns handle the columns after the order string in exactly this
		// sequence. Changing this list without them would shift every later value by one position.
		super("TARGETUSAGEPERBUDGETUNIT", "tubu.DEPARTMENT_LINK_ID, tubu.PRODUCT_ID, tubu.SIZEDEFINITION_ID, tubu.STARTDATE", "BUDGETUNIT_ID",
				"DEPARTMENT_LINK_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHONGMETHOD_ID", "STARTDATE", "ENDDATE", "TARGETUSAGE");
	}

	@Override
	protected TargetUsagePerBudgetUnit newRow(long id) {
		return new TargetUsagePerBudgetUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TargetUsagePerBudgetUnit tubu) throws SQLException {
		// The budget unit is kept as a bare PersistentObject holding only its id. Department,
		// product, size and finishing method likewise hold only ids.
		tubu.setBudgetUnit(new PersistentObject(rs.getLong(index++)));
		tubu.setDepartment(new Department(rs.getLong(index++)));
		tubu.setProduct(new Product(rs.getLong(index++)));
		tubu.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		tubu.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		tubu.setStartDate(rs.getDate(index++));
		tubu.setEndDate(rs.getDate(index++));
		// getDouble returns 0 for a SQL null, so wasNull is what tells a missing target (kept as
		// null) apart from a real target of 0.
		double targetUsage = rs.getDouble(index++);
		tubu.setTargetUsage(rs.wasNull() ? null : Double.valueOf(targetUsage));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TargetUsagePerBudgetUnit tubu) throws SQLException {
		setID(stmt, index++, tubu.getBudgetUnit());
		setID(stmt, index++, tubu.getDepartment());
		setID(stmt, index++, tubu.getProduct());
		setID(stmt, index++, tubu.getSizeDefinition());
		setID(stmt, index++, tubu.getFinishingMethod());
		stmt.setDate(index++, tubu.getStartDate());
		stmt.setDate(index++, tubu.getEndDate());
		// instanceof is false for null, so a missing target usage is written as a NUMERIC null
		// rather than as 0.
		if (tubu.getTargetUsage() instanceof Number) {
			stmt.setDouble(index++, ((Number) tubu.getTargetUsage()).doubleValue());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		return index;
	}

	/** The target usages that the criteria (on alias tubu) select. */
	@Override
	public ArrayList<TargetUsagePerBudgetUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<TargetUsagePerBudgetUnit> al = new ArrayList<TargetUsagePerBudgetUnit>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null clause means the query gets no where part and no variables are bound, so
			// every row comes back in the fixed order.
			String where = getSQLWhere(sc);
			stmt = prepare(select + " tubu" + (where != null ? " where " + where : "")
					+ " order by tubu.DEPARTMENT_LINK_ID, tubu.PRODUCT_ID, tubu.SIZEDEFINITION_ID, tubu.STARTDATE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(readRow(rs));
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** As getCollection; the languages are those of the portal's texts, which it reads by the ids. */
	public List<TargetUsagePerBudgetUnit> getCollectionInfo(SelectionCriteria sc, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The budget unit's target usages on the customer's departments valid on the start date. */
	public ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate, long customerID, long budgetUnitID)
			throws ServerArchipelException {
		// startDate is in milliseconds since the epoch, as java.sql.Date takes it.
		Date date = new Date(startDate);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("tubu.BUDGETUNIT_ID", SelectionCriteria.EQUAL, Long.valueOf(budgetUnitID), SelectionCriteria.AND);
		// selectColumn runs at once, so the IN condition holds the customer's department ids as a
		// value rather than as a subquery.
		sc.addCondition("tubu.DEPARTMENT_LINK_ID", SelectionCriteria.IN,
				selectColumn("select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?", customerID), SelectionCriteria.AND);
		sc.addCondition("tubu.STARTDATE", SelectionCriteria.LESS_OR_EQUAL, date, SelectionCriteria.AND);
		ArrayList<TargetUsagePerBudgetUnit> valid = new ArrayList<TargetUsagePerBudgetUnit>();
		// A customer with no departments would produce an empty IN list, so the empty result is
		// returned without querying.
		if (((List) sc.getConditionForField("tubu.DEPARTMENT_LINK_ID").getValue()).isEmpty()) {
			return valid;
		}
		for (TargetUsagePerBudgetUnit tubu : getCollection(sc)) {
			// The query only bounds the start date; the end date is checked here. A null end, or
			// an end on or after the date, keeps the row, so an end equal to the date still counts
			// as valid.
			if (tubu.getEndDate() == null || !tubu.getEndDate().before(date)) {
				valid.add(tubu);
			}
		}
		return valid;
	}

	/**
	 * New target usages (no id, no target usage), open from the start date, for the products, sizes and finishing methods on
	 * the standard delivery lines active on the date of the department (none, 0 or less: those of the product, size
	 * and finishing method on the customer's departments) that have no target usage of the budget unit on that date.
	 */
	public ArrayList<TargetUsagePerBudgetUnit> getActiveStandardDeliveryLinesForInsert(Date startDate, Date validAtDate, long departmentID, long budgetUnitID,
			long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long customer) throws ServerArchipelException {
		ArrayList<TargetUsagePerBudgetUnit> lines = new ArrayList<TargetUsagePerBudgetUnit>();
		// A positive department id selects that department alone. Zero or less selects by customer
		// together with the given product, size and finishing method.
		String which = departmentID > 0 ? " and D.DEPARTMENT_ID = ?"
				: " and D.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?";
		// The values follow the placeholders: the two dates of ACTIVE_SDL, then the department or
		// the customer/product/size/finishing method, then the budget unit and the two dates of
		// the not-exists clause. Any change to the which text or the subquery must keep these
		// arrays in step.
		Object[] values = departmentID > 0 ? new Object[] { validAtDate, validAtDate, departmentID, budgetUnitID, validAtDate, validAtDate }
				: new Object[] { validAtDate, validAtDate, customer, productID, sizeDefID, finishingMethodID, budgetUnitID, validAtDate, validAtDate };
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct folds several active lines with the same department and product key into
			// one row. not exists drops keys that already have a target of this budget unit valid
			// on validAtDate.
			stmt = prepare("select distinct D.DEPARTMENT_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID" + ACTIVE_SDL + which
					+ " and not exists (select 1 from TARGETUSAGEPERBUDGETUNIT T where T.BUDGETUNIT_ID = ? and T.DEPARTMENT_LINK_ID = D.DEPARTMENT_ID"
					+ " and T.PRODUCT_ID = PLPC.PRODUCT_ID and T.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and T.FINISHONGMETHOD_ID = PLPC.FINISHINGMETHOD_ID"
					+ " and T.STARTDATE <= ? and (T.ENDDATE is null or T.ENDDATE >= ?))"
					+ " order by D.DEPARTMENT_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// These rows are not stored. Id and target usage stay unset for the caller to fill
				// in before creating them.
				TargetUsagePerBudgetUnit tubu = new TargetUsagePerBudgetUnit();
				tubu.setBudgetUnit(new PersistentObject(budgetUnitID));
				tubu.setDepartment(new Department(rs.getLong(1)));
				tubu.setProduct(new Product(rs.getLong(2)));
				tubu.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				tubu.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				tubu.setStartDate(startDate);
				// The ABS max date marks the new target as open-ended.
				tubu.setEndDate(ABSUtil.getABSMaxDate());
				lines.add(tubu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/**
	 * On the customer's standard delivery lines active on the end date: the products (no product given), else the
	 * product's sizes (no size given), else the finishing methods of the product and size; each with its code and its
	 * description (a product's in the language).
	 */
	public ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date endDate, long customerID, long productID, long sizeID, long languageID)
			throws ServerArchipelException {
		String sql;
		Object[] values;
		if (productID <= 0) {
			// The join is spliced in by replacing ' where ' in ACTIVE_SDL, which puts the language
			// placeholder before the two date placeholders; that is why languageID comes first in
			// values. The left join keeps products that have no description in that language, with
			// a null description.
			sql = "select distinct P.PRODUCT_ID, P.CODE, PD.DESCRIPTION" + ACTIVE_SDL.replace(" where ", ", PRODUCT P left join PRODUCT_DESC PD on PD.PRODUCT_ID = P.PRODUCT_ID"
					+ " and PD.LANGUAGE_ID = ? where ") + " and P.PRODUCT_ID = PLPC.PRODUCT_ID and D.CUSTOMER_ID = ? order by P.CODE";
			values = new Object[] { languageID, endDate, endDate, customerID };
		} else if (sizeID <= 0) {
			// The size and finishing method descriptions come from their own tables, with no
			// language.
			sql = "select distinct S.SIZEDEFINITION_ID, S.CODE, S.DESCRIPTION" + ACTIVE_SDL.replace(" where ", ", SIZEDEFINITION S where ")
					+ " and S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and D.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? order by S.CODE";
			values = new Object[] { endDate, endDate, customerID, productID };
		} else {
			sql = "select distinct F.FINISHINGMETHOD_ID, F.CODE, F.DESCRIPTION" + ACTIVE_SDL.replace(" where ", ", FINISHINGMETHOD F where ")
					+ " and F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID and D.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? order by F.CODE";
			values = new Object[] { endDate, endDate, customerID, productID, sizeID };
		}
		ArrayList<PersistentObjectDesc> found = new ArrayList<PersistentObjectDesc>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PersistentObjectDesc desc = new PersistentObjectDesc(rs.getLong(1));
				desc.setCode(rs.getString(2));
				desc.setStrDescription(rs.getString(3));
				found.add(desc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return found;
	}

	/**
	 * Targets based on the actual usage: per department, product, size and finishing method of the customer, the
	 * amounts delivered on its packing notes from the first day of startMonth of startYear to the last of endMonth of
	 * endYear, per month (periodType 1: per week), raised or lowered by the adjustment percentage, become the budget
	 * unit's target usages from the target usage date; the ones valid until then end on the day before. The run
	 * commits what it generated (the manager, which hands back the run's log job, commits nothing).
	 */
	public void generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear,
			int endYear, int startMonth, int endMonth, long sysUserProfileID, long absLogProcessJobID) throws ServerArchipelException {
		LocalDate from = LocalDate.of(startYear, startMonth, 1);
		// from is the first day of the start month and to is the last day of the end month;
		// plusMonths then minusDays(1) handles months of any length.
		LocalDate to = LocalDate.of(endYear, endMonth, 1).plusMonths(1).minusDays(1);
		// Months are counted inclusively: start month 11 to month 2 of the next year gives 1*12 +
		// 2 - 11 + 1 = 4. With periodType 1 the inclusive day count is divided by 7, so a 28-day
		// span gives 4 weeks.
		double periods = periodType == 1 ? (to.toEpochDay() - from.toEpochDay() + 1) / 7.0 : (endYear - startYear) * 12 + endMonth - startMonth + 1;
		Date start = new Date(targetUsageDate);
		ArrayList<TargetUsagePerBudgetUnit> targets = new ArrayList<TargetUsagePerBudgetUnit>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select DP.DEPARTMENT_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, sum(PNL.DELIVEREDAMOUNT)"
					+ " from PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
					+ " and DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID and PN.CUSTOMER_ID = ? and PN.DELIVERYDATE between ? and ?"
					+ " group by DP.DEPARTMENT_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID"
					+ " order by DP.DEPARTMENT_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID",
					customerID, Date.valueOf(from), Date.valueOf(to));
			rs = stmt.executeQuery();
			while (rs.next()) {
				TargetUsagePerBudgetUnit tubu = new TargetUsagePerBudgetUnit();
				tubu.setBudgetUnit(new PersistentObject(budgetUnitID));
				tubu.setDepartment(new Department(rs.getLong(1)));
				tubu.setProduct(new Product(rs.getLong(2)));
				tubu.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				tubu.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				tubu.setStartDate(start);
				tubu.setEndDate(ABSUtil.getABSMaxDate());
				// The target is the average per period, scaled by the percentage: 120 delivered
				// over 4 periods with adjustment 10 gives 120 / 4 * 110 / 100 = 33. A negative
				// percentage lowers it.
				tubu.setTargetUsage(Double.valueOf(rs.getDouble(5) / periods * (100 + adjustmentPercentage) / 100.0));
				targets.add(tubu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Targets that started before the new start and are still valid on it are ended on the day
		// before, so the old and new periods do not overlap.
		Date dayBefore = Date.valueOf(start.toLocalDate().minusDays(1));
		for (TargetUsagePerBudgetUnit tubu : targets) {
			update("update TARGETUSAGEPERBUDGETUNIT set ENDDATE = ? where BUDGETUNIT_ID = ? and DEPARTMENT_LINK_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and FINISHONGMETHOD_ID = ? and STARTDATE < ? and (ENDDATE is null or ENDDATE >= ?)", dayBefore, budgetUnitID,
					tubu.getDepartment().getID(), tubu.getProduct().getID(), tubu.getSizeDefinition().getID(), tubu.getFinishingMethod().getID(), start, start);
			// A target already starting on the same day is deleted, so the new one replaces it
			// rather than repeating the key and start date.
			update("delete from TARGETUSAGEPERBUDGETUNIT where BUDGETUNIT_ID = ? and DEPARTMENT_LINK_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and FINISHONGMETHOD_ID = ? and STARTDATE = ?", budgetUnitID,
					tubu.getDepartment().getID(), tubu.getProduct().getID(), tubu.getSizeDefinition().getID(), tubu.getFinishingMethod().getID(), start);
			// create inserts through the base class with bindColumns. All updates, deletes and
			// inserts of the run wait for the single commit below.
			create(tubu);
		}
		// Commits every end-date change, delete and insert of the run together.
		Transaction.commit();
	}
}
