/*
 * Reads and writes rental quantity adjustments, the dated changes to how many items of a product a
 * customer rents at a distribution point, and sums them into the quantity rented at given dates.
 * Rows go through PDTable's generic create, store and select, using the column order fixed in the
 * constructor and mirrored in readColumns and bindColumns. The quantity queries share
 * ofCustomerProduct, which builds a subquery of the customer's product lines and appends its bind
 * values to a list that callers extend in placeholder order. sumAdjustments sums the QUANTITY
 * values up to a date and backs the per-date and per-invoice totals, while
 * getRQAtoInvoicePerCostCenter runs its own grouped query once per week end.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The RENTALQUANTITYADJUSTMENT rows: a change of the quantity that a customer rents of a product at a distribution
 * point (PRODUCTLISTPERDISTRIBPOINT_ID) from its adjustment date, with its reason, origin, quality grade and the
 * mounting order that brought it.
 */
@Repository
public class PDRentalQuantityAdjustment extends PDTable<RentalQuantityAdjustment> implements IPDRentalQuantityAdjustment {

	public PDRentalQuantityAdjustment() {
		// The column names after the table name and the first "ADJUSTMENTDATE" must stay in the
		// order that readColumns reads and bindColumns binds, or values land in the wrong columns.
		super("RENTALQUANTITYADJUSTMENT", "ADJUSTMENTDATE", "PRODUCTLISTPERDISTRIBPOINT_ID", "ADJUSTMENTDATE", "QUANTITY", "ORIGIN", "REASONCODE_ID",
				"REMARK", "SAMPLEITEM", "MOUNTINGORDER_ID", "QUALITYGRADE_ID");
	}

	@Override
	protected RentalQuantityAdjustment newRow(long id) {
		return new RentalQuantityAdjustment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, RentalQuantityAdjustment rqa) throws SQLException {
		// Reading starts at the index PDTable passes and returns the index after the last column,
		// so the columns are consumed in constructor order.
		rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
		rqa.setAdjustmentDate(rs.getDate(index++));
		rqa.setQuantity(rs.getInt(index++));
		rqa.setOrigin(rs.getInt(index++));
		// getLong gives 0 for an SQL NULL, so wasNull right after each read is what tells a
		// missing reason code, mounting order or quality grade from an id of 0.
		long id = rs.getLong(index++);
		rqa.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		rqa.setRemark(rs.getString(index++));
		// Only an exact "Y" counts as a sample item; "N", NULL or any other text reads as false.
		rqa.setSampleItem("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		rqa.setMountingOrder(rs.wasNull() ? null : new WorkOrder(id));
		id = rs.getLong(index++);
		rqa.setQualityGrade(rs.wasNull() ? null : new QualityGrade(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, RentalQuantityAdjustment rqa) throws SQLException {
		// The binding order must match the constructor's column list, as in readColumns; the
		// sample flag is written back as the same "Y"/"N" text it is read from.
		setID(stmt, index++, rqa.getProductListPerDistributionPoint());
		stmt.setDate(index++, rqa.getAdjustmentDate());
		stmt.setInt(index++, rqa.getQuantity());
		stmt.setInt(index++, rqa.getOrigin());
		setID(stmt, index++, rqa.getReasonCode());
		stmt.setString(index++, rqa.getRemark());
		stmt.setString(index++, rqa.isSampleItem() ? "Y" : "N");
		setID(stmt, index++, rqa.getMountingOrder());
		setID(stmt, index++, rqa.getQualityGrade());
		return index;
	}

	/** The adjustments of a product list line of a distribution point: the new ones are created, the others stored. */
	@Override
	public void storeAllForProductListPerDistribPoint(Object allRentalQuantitiesAdjustment, long productListPerDistrPointID) throws ServerArchipelException {
		// A null collection stores nothing; any other argument must be a Collection of
		// RentalQuantityAdjustment, or the casts below throw ClassCastException.
		if (allRentalQuantitiesAdjustment == null) {
			return;
		}
		for (Object adjustment : (Collection) allRentalQuantitiesAdjustment) {
			RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) adjustment;
			// Every adjustment is repointed at the given line, overwriting whatever line it
			// carried before it is saved.
			rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(productListPerDistrPointID));
			// An id above 0 marks a row that already exists and is updated; 0 or a negative id
			// makes a new row.
			if (rqa.getID() > 0) {
				store(rqa);
			} else {
				create(rqa);
			}
		}
	}

	/**
	 * The adjustments up to the count date of the product, size and finishing method on the product list of the
	 * distribution point, by date: quantity type 1 the circulating (sample item) quantities, another the rented ones.
	 */
	@Override
	public ArrayList getCircInventoryPerProductDip(long productDipID, long productID, long sizeDefinitionID, long finishingMethodID, Date countDate, int quantityType) throws ServerArchipelException {
		// The bind values follow the placeholders: productDipID matches DISTRIBUTIONPOINT_ID, and
		// quantityType 1 selects "Y" while any other value selects "N". The id after the date
		// keeps adjustments of the same day in insertion order.
		return queryObjects(select + " where PRODUCTLISTPERDISTRIBPOINT_ID in (select PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?)"
				+ " and ADJUSTMENTDATE <= ? and SAMPLEITEM = ? order by ADJUSTMENTDATE, RENTALQUANTITYADJUSTMENT_ID", rs -> readRow(rs),
				productDipID, productID, sizeDefinitionID, finishingMethodID, countDate, quantityType == 1 ? "Y" : "N");
	}

	/** The adjustments of the rented quantity that the criteria select (those of related loan billing), by date. */
	@Override
	public ArrayList getCollectionForRelatedLoanBilling(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return getCollection(selectionCriteria);
	}

	/** The customer's rented (not sample) adjustments of the product, size and finishing method dated in the correction period, by date. */
	@Override
	public ArrayList getRQAPerPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date firstDayOfCorrectionPeriod, Date lastDayOfCorrectionPeriod) throws ServerArchipelException {
		// Values are collected in placeholder order: the subquery's customer, product, size and
		// optional finishing method first, then the sample flag and the two period bounds.
		ArrayList<Object> values = new ArrayList<Object>();
		String lines = ofCustomerProduct(customerID, productID, sizeDefinitionID, finishingMethodID, values);
		values.addAll(Arrays.asList("N", firstDayOfCorrectionPeriod, lastDayOfCorrectionPeriod));
		// BETWEEN includes both bounds, so adjustments dated on the first or the last day of the
		// correction period both count.
		return selectRows("PRODUCTLISTPERDISTRIBPOINT_ID in (" + lines + ") and SAMPLEITEM = ? and ADJUSTMENTDATE between ? and ?", null,
				" order by ADJUSTMENTDATE, RENTALQUANTITYADJUSTMENT_ID", values.toArray());
	}

	/**
	 * The lines per distribution point of the customer's product, size and finishing method (any finishing method
	 * when it is -1); their values go to the values.
	 */
	private static String ofCustomerProduct(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList<Object> values) {
		// The values are appended in the order of the returned subquery's placeholders, so a
		// caller must add its own later values only after this call. A finishingMethodID of -1
		// drops both the condition and its value, leaving one placeholder fewer.
		values.addAll(Arrays.asList(customerID, productID, sizeDefinitionID));
		if (finishingMethodID != -1) {
			values.add(finishingMethodID);
		}
		return "select PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PLPDP, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPDP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and PLPC.SIZEDEFINITION_ID = ?" + (finishingMethodID != -1 ? " and PLPC.FINISHINGMETHOD_ID = ?" : "");
	}

	@Override
	/**
	 * The quantity that the customer rents of the product, size and finishing method on each week end, per cost
	 * center of its distribution points: the rented (not sample) adjustments up to the week end, of the product
	 * list per distribution point of the standard delivery line (sdlID), or of all of them (sdlID -1). Each
	 * quantity also goes into minQuantityPerCCPerYearWeek, when given, under "costCenterID*year*week".
	 */
	public ArrayList getRQAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, ArrayList endWeekends, long sdlID, HashMap<String,Integer> minQuantityPerCCPerYearWeek) throws ServerArchipelException {
		// One statement is prepared and run again for each week end; only parameter 6, the date,
		// changes between runs, while JDBC keeps the other bound parameters.
		ArrayList<CostCenterReport> quantities = new ArrayList<CostCenterReport>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DP.COSTCENTER_ID, sum(RQA.QUANTITY) from RENTALQUANTITYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPDP,"
					+ " PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " and PLPDP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
					+ " and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ? and RQA.SAMPLEITEM = ?"
					+ " and RQA.ADJUSTMENTDATE <= ?" + (sdlID != -1 ? " and PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = (select SDL.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " from STANDARDDELIVERYLINE SDL where SDL.STANDARDDELIVERYLINE_ID = ?)" : "") + " group by DP.COSTCENTER_ID order by DP.COSTCENTER_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			stmt.setString(5, "N");
			if (sdlID != -1) {
				// Parameter 7 exists only when the standard delivery line condition is in the SQL,
				// so it is bound only for an sdlID other than -1.
				stmt.setLong(7, sdlID);
			}
			// An empty list of week ends runs no query and returns an empty list.
			for (Object element : endWeekends) {
				Date weekEnd = (Date) element;
				stmt.setDate(6, weekEnd);
				rs = stmt.executeQuery();
				while (rs.next()) {
					CostCenterReport quantity = new CostCenterReport();
					quantity.setCostCenter(new CostCenter(rs.getLong(1)));
					// Year and week both come from ABSUtil for the week end, so a key such as
					// "12*<year>*5" means cost center 12, week 5 of that week's own year.
					quantity.setYear(ABSUtil.getYearNumberOfWeek(weekEnd));
					quantity.setWeek(ABSUtil.getWeekNumber(weekEnd));
					quantity.setQuantity(rs.getInt(2));
					quantity.setDummyDate(weekEnd);
					quantities.add(quantity);
					if (minQuantityPerCCPerYearWeek != null) {
						// A later week end that gives the same cost center, year and week replaces
						// the earlier value in the map, while the returned list keeps both
						// entries.
						minQuantityPerCCPerYearWeek.put(rs.getLong(1) + "*" + quantity.getYear() + "*" + quantity.getWeek(), Integer.valueOf(rs.getInt(2)));
					}
				}
				// Each result set is closed before the next execution; the finally block closes
				// whatever is still open after an exception.
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the rows gathered so far are still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantities;
	}

	/**
	 * The quantity that the customer rents of the product, size and finishing method at the distribution point on each
	 * date of the invoice period (an Integer a date, in their order): the sum of its adjustments (the sample items with
	 * sampleQuantity, else the others) up to that date. The dates already start after a gap correction date, and the
	 * quantity is that of the customer's product at the point, whichever of its lines (plpcID) ran then.
	 */
	@Override
	public ArrayList getRQAtoInvoicePerDip(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, ArrayList allDatesInInvoicePeriod, boolean sampleQuantity, boolean isGAPCorrectionDate, long plpcID) throws ServerArchipelException {
		// One summing query runs per date, and the result list keeps the order of the dates; an
		// empty period gives an empty list.
		ArrayList<Integer> quantities = new ArrayList<Integer>();
		for (Object date : allDatesInInvoicePeriod) {
			quantities.add(Integer.valueOf(sumAdjustments(customerID, productID, sizeDefinitionID, finishingMethodID, (Date) date, distributionPointID, sampleQuantity ? "Y" : "N", false)));
		}
		return quantities;
	}

	/**
	 * The sum of the customer's adjustments of the product, size and finishing method (any when -1) dated up to the
	 * date, at the distribution point (all when -1), of the kind (sampleItem Y or N; both when null); forBudgetProtection
	 * leaves out the distribution points kept out of the line's budget (PLPCDISTRIBPOINTNOBUDGET).
	 */
	private int sumAdjustments(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long distributionPointID,
			String sampleItem, boolean forBudgetProtection) throws ServerArchipelException {
		// Placeholders fill in this order: the subquery's customer, product, size and optional
		// finishing method, then the optional distribution point, the date and the optional sample
		// flag.
		ArrayList<Object> values = new ArrayList<Object>();
		String lines = ofCustomerProduct(customerID, productID, sizeDefinitionID, finishingMethodID, values);
		if (distributionPointID != -1) {
			values.add(distributionPointID);
		}
		values.add(date);
		if (sampleItem != null) {
			values.add(sampleItem);
		}
		// The distribution point and budget conditions are spliced inside the IN subquery, before
		// its closing parenthesis, because they refer to its PLPDP and PLPC aliases. The long sum
		// is cast to int.
		return (int) selectLong("select sum(QUANTITY) from RENTALQUANTITYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID in (" + lines
				+ (distributionPointID != -1 ? " and PLPDP.DISTRIBUTIONPOINT_ID = ?" : "") + (forBudgetProtection ? " and not exists (select 1 from PLPCDISTRIBPOINTNOBUDGET NB"
				+ " where NB.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and NB.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID)" : "") + ")"
				+ " and ADJUSTMENTDATE <= ?" + (sampleItem != null ? " and SAMPLEITEM = ?" : ""), 0, values.toArray());
	}

	/** As the rent amount with the samples left out. */
	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long distributionPointID, int dayOfWeek, boolean lastWeekOnly) throws ServerArchipelException {
		// Passes false for both budget protection and includeSamples, so only rows with SAMPLEITEM
		// "N" are summed, for no budget exclusion.
		return getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, date, distributionPointID, dayOfWeek, lastWeekOnly, false, false);
	}

	/**
	 * The quantity that the customer rents of the product, size and finishing method (any finishing method when -1) on
	 * the invoice date, at the distribution point (all when -1): the sum of the rented adjustments up to that date, the
	 * sample items too with includeSamples. With a day of the week (a Calendar day, -1 for none) it is the quantity on
	 * the last such day up to the date, which always lies in the date's last week, as lastWeekOnly asks. For a budget protection, the distribution points kept out of the line's
	 * budget are left out.
	 */
	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date invoiceDate, long distributionPointID, int dayOfWeek, boolean lastWeekOnly, boolean forBudgetProtection, boolean includeSamples) throws ServerArchipelException {
		// With a weekday the search starts seven days before the invoice date, and ABSUtil picks
		// that weekday after it as the date to sum up to; with -1 the invoice date is used as it
		// is.
		Date date = dayOfWeek == -1 ? invoiceDate : ABSUtil.getNextDayAfterDate(ABSUtil.getDatePlusDays(invoiceDate, -7), dayOfWeek);
		// includeSamples passes null, which drops the SAMPLEITEM condition so sample and rented
		// adjustments are summed together.
		return sumAdjustments(customerID, productID, sizeDefinitionID, finishingMethodID, date, distributionPointID, includeSamples ? null : "N", forBudgetProtection);
	}

	/**
	 * The id of the adjustment of the same product list line, date, reason, origin and kind (sample item or not) as
	 * the given one; -1 when there is none.
	 */
	@Override
	public long getUnique(RentalQuantityAdjustment rqa) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A missing reason code needs "is null", since "= ?" with a NULL value matches no row;
			// without it ORIGIN becomes parameter 3 instead of 4.
			stmt = Transaction.getConnection().prepareStatement("select RENTALQUANTITYADJUSTMENT_ID from RENTALQUANTITYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ?"
					+ " and ADJUSTMENTDATE = ? and " + (rqa.getReasonCode() != null ? "REASONCODE_ID = ?" : "REASONCODE_ID is null") + " and ORIGIN = ? and SAMPLEITEM = ?"
					+ " order by RENTALQUANTITYADJUSTMENT_ID");
			int index = 1;
			setID(stmt, index++, rqa.getProductListPerDistributionPoint());
			stmt.setDate(index++, rqa.getAdjustmentDate());
			if (rqa.getReasonCode() != null) {
				stmt.setLong(index++, rqa.getReasonCode().getID());
			}
			stmt.setInt(index++, rqa.getOrigin());
			stmt.setString(index++, rqa.isSampleItem() ? "Y" : "N");
			rs = stmt.executeQuery();
			// With several matching rows the ordering makes the lowest id the one returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After the handler returns, -1 is given just as when no row matches.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The adjustments of the rented quantity of the product at the distribution point, by date. */
	@Override
	public ArrayList loadAll(long productListPerDistributionPointID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Selects on the product list line id alone, so sample and rented adjustments are both
		// returned.
		sc.addCondition("PRODUCTLISTPERDISTRIBPOINT_ID", SelectionCriteria.EQUAL, Long.valueOf(productListPerDistributionPointID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The quantity that the customer rents of the product, size and finishing method on the date, at all its distribution points. */
	@Override
	public int getRentAmountPerPLPCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
		// Passes -1 for every distribution point and -1 for no weekday, so the sum runs up to the
		// given date itself and samples are left out.
		return getRentAmountPerPLPCustomer(customerID, productID, sizeDefinitionID, finishingMethodID, date, -1L, -1, true);
	}
}
