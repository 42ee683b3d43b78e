/*
 * Maps status quo lines of items in circulation to SQItemInCirculation objects and answers the
 * invoicing and inventory queries over them. readColumns and bindColumns follow the constructor's
 * column list, and getHeader gives the PDStatusQuoLine base the line's run. Invoice lines are read
 * through getLinesToInvoiceForCustomer_OLD and the inherited getLines, then copied into DTOs
 * together with the cost centre of each distribution point. The per-customer totals share two SQL
 * fragments: one picks the customer's distribution points, the other its last run up to a date.
 * They bind their values in the order customer, date, customer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.DTOStatusQuoHeader;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TooManySqitemincirculationLinesToProcessException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * The status quo lines of the items in circulation (SQITEMINCIRCULATION): per run, distribution point, employment,
 * product, size and finishing method the items in circulation, the maximum inventory, those rented per piece ...
 */
@Repository
public class PDSQItemInCirculation extends PDStatusQuoLine<SQItemInCirculation> implements IPDSQItemInCirculation {

	/** The distribution points of the customer (one bind variable). */
	private static final String POINTS_OF_CUSTOMER = "select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?";

	/** The last status quo run up to the date that holds items of the customer (the customer, the date). */
	private static final String LAST_RUN_OF_CUSTOMER = "select max(SQH.STATUSQUOHEADER_ID) from STATUSQUOHEADER SQH where SQH.STATUSQUODATE = (select max(H.STATUSQUODATE)"
			+ " from STATUSQUOHEADER H, SQITEMINCIRCULATION L where L.STATUSQUOHEADER_ID = H.STATUSQUOHEADER_ID and L.DISTRIBUTIONPOINT_ID in (" + POINTS_OF_CUSTOMER + ") and H.STATUSQUODATE <= ?)";

	public PDSQItemInCirculation() {
		// readColumns and bindColumns walk this list in exactly this order. The two emblem columns
		// come after WEAREREMPLOYMENT_ID, not in alphabetical place.
		super("SQITEMINCIRCULATION", true, "BEYONDLIFETIMECIRC", "DISTRIBUTIONPOINT_ID", "FINISHINGMETHOD_ID", "FREEISSUEDCIRCINV", "FREESEASONCIRCINV", "ISNODEPARTMENTBUDGET", "MAXINV", "PRODUCT_ID", "QTYCUSTOMERRENTSTOP", "QTYRENTEDDEPOSITSTOCK", "QTYRENTEDPERPIECE", "QTYRENTEDPERPIECEPOOL", "SIZEDEFINITION_ID", "STATUSQUOHEADER_ID", "TOTALCIRCINV", "WEAREREMPLOYMENT_ID", "EMBLEMTEMPLATE_ID", "QTYRENTEMBLEM");
	}

	@Override
	protected StatusQuoHeader getHeader(SQItemInCirculation line) {
		return line.getStatusQuoHeader();
	}

	@Override
	protected SQItemInCirculation newRow(long id) {
		return new SQItemInCirculation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQItemInCirculation po) throws SQLException {
		// One variable serves every reference column. Each wasNull call must come directly after
		// its getLong, or it would test the wrong column.
		long id;
		po.setBeyondLifeTimeCirc(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		po.setFreeIssuedCircInv(rs.getInt(index++));
		po.setFreeSeasonCircInv(rs.getInt(index++));
		// Only "Y" reads as true; bindColumns writes false back as "N".
		po.setNoDepartmentBudget("Y".equals(rs.getString(index++)));
		po.setMaxInv(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setQtyCustomerRentStop(rs.getInt(index++));
		po.setQtyRentedDepositStock(rs.getInt(index++));
		po.setQtyRentedPerPiece(rs.getInt(index++));
		po.setQtyRentedPerPiecePool(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		po.setTotalCircInv(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		po.setQtyRentEmblem(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQItemInCirculation po) throws SQLException {
		stmt.setInt(index++, po.getBeyondLifeTimeCirc());
		setID(stmt, index++, po.getDistributionPoint());
		setID(stmt, index++, po.getFinishingMethod());
		stmt.setInt(index++, po.getFreeIssuedCircInv());
		stmt.setInt(index++, po.getFreeSeasonCircInv());
		stmt.setString(index++, po.isNoDepartmentBudget() ? "Y" : "N");
		stmt.setInt(index++, po.getMaxInv());
		setID(stmt, index++, po.getProduct());
		stmt.setInt(index++, po.getQtyCustomerRentStop());
		stmt.setInt(index++, po.getQtyRentedDepositStock());
		stmt.setInt(index++, po.getQtyRentedPerPiece());
		stmt.setInt(index++, po.getQtyRentedPerPiecePool());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getStatusQuoHeader());
		stmt.setInt(index++, po.getTotalCircInv());
		setID(stmt, index++, po.getWearerEmployment());
		setID(stmt, index++, po.getEmblemTemplate());
		stmt.setInt(index++, po.getQtyRentEmblem());
		return index;
	}

	/** As below, in every customer activity. */
	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerId, long invoiceBusinessUnitId, Date startDate, Date endDate, int year, int week, ArrayList sqSubTypes) throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException {
		// Passing null for the activities applies no activity filter.
		return getLinesToInvoiceForCustomer(customerId, invoiceBusinessUnitId, startDate, endDate, year, week, sqSubTypes, null);
	}

	/**
	 * The lines of the items of the customer in circulation that getLinesToInvoiceForCustomer_OLD reads, as the
	 * periodical run reads them (DTOSQItemsInCirculation): each with the year, week, date and process business unit of
	 * its run, the cost centre of its distribution point and its emblem template.
	 */
	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerId, long invoiceBusinessUnitId, Date startDate, Date endDate, int year, int week, ArrayList sqSubTypes, ArrayList customerActivities) throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException {
		// The cost centres of all the customer's points are read once, up front, so each line
		// costs a map lookup instead of a query. Points without a cost centre are left out of the
		// map.
		HashMap<Long, Long> costCenterPerPoint = new HashMap<Long, Long>();
		for (Object[] point : queryRows("select DP.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and D.CUSTOMER_ID = ? and DP.COSTCENTER_ID is not null", customerId)) {
			costCenterPerPoint.put(((Number) point[0]).longValue(), ((Number) point[1]).longValue());
		}
		ArrayList<DTOSQItemsInCirculation> lines = new ArrayList<DTOSQItemsInCirculation>();
		for (Object row : getLinesToInvoiceForCustomer_OLD(customerId, invoiceBusinessUnitId, startDate, endDate, year, week, sqSubTypes, customerActivities)) {
			SQItemInCirculation item = (SQItemInCirculation) row;
			DTOSQItemsInCirculation line = new DTOSQItemsInCirculation(item.getID());
			line.setDistributionPointID(item.getDistributionPoint().getID());
			// A point missing from the map gets cost centre 0.
			line.setCostCenterID(costCenterPerPoint.getOrDefault(item.getDistributionPoint().getID(), 0L));
			// idOf turns a missing product, size, finishing method or employment into 0.
			line.setProductID(idOf(item.getProduct()));
			line.setSizeDefID(idOf(item.getSizeDefinition()));
			line.setFinishingMethodID(idOf(item.getFinishingMethod()));
			line.setWearerEmploymentID(idOf(item.getWearerEmployment()));
			if (item.getEmblemTemplate() != null) {
				// The emblem template is loaded in place, once per line that has one, so the DTO
				// carries the loaded object.
				genericLoadInfo(item.getEmblemTemplate());
			}
			line.setEmblemTemplate(item.getEmblemTemplate());
			line.setBeyondLifeTimeCirc(item.getBeyondLifeTimeCirc());
			line.setFreeIssuedCircInv(item.getFreeIssuedCircInv());
			line.setFreeSeasonCircInv(item.getFreeSeasonCircInv());
			line.setNoDepartmentBudget(item.isNoDepartmentBudget());
			line.setMaxInv(item.getMaxInv());
			line.setQtyCustomerRentStop(item.getQtyCustomerRentStop());
			line.setQtyRentedDepositStock(item.getQtyRentedDepositStock());
			line.setQtyRentedPerPiece(item.getQtyRentedPerPiece());
			line.setQtyRentedPerPiecePool(item.getQtyRentedPerPiecePool());
			line.setTotalCircInv(item.getTotalCircInv());
			line.setQtyRentEmblem(item.getQtyRentEmblem());
			StatusQuoHeader run = item.getStatusQuoHeader();
			DTOStatusQuoHeader header = new DTOStatusQuoHeader(run.getID());
			// A null year becomes 0. The DTO gets a header copied field by field rather than the
			// StatusQuoHeader itself.
			header.setYear(run.getYear() == null ? 0 : run.getYear());
			header.setWeek(run.getWeek());
			header.setStatusQuoDate(run.getStatusQuoDate());
			// Without a process business unit, the header's business unit ID keeps its default.
			if (run.getProcessBusinessUnit() != null) {
				header.setProcessBusinessUnitID(run.getProcessBusinessUnit().getID());
			}
			line.setStatusQuoHeader(header);
			lines.add(line);
		}
		return lines;
	}

	/** As below, in every customer activity. */
	@Override
	public ArrayList getLinesToInvoiceForCustomer_OLD(long customerId, long secondId, Date startDate, Date endDate, int firstValue, int secondValue, ArrayList items) throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException {
		return getLinesToInvoiceForCustomer_OLD(customerId, secondId, startDate, endDate, firstValue, secondValue, items, null);
	}

	/** The lines of the items of the customer in circulation from the start date to the end date (when null: of the year and week), of the business unit (secondId, any when -1), of the status quo sub types (items, any when none), in the customer activities (extraItems, all when null). */
	@Override
	public ArrayList getLinesToInvoiceForCustomer_OLD(long customerId, long secondId, Date startDate, Date endDate, int firstValue, int secondValue, ArrayList items, ArrayList extraItems) throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException {
		// No sub types means no sub type condition, so the empty string goes to getLines.
		if (items == null || items.isEmpty()) {
			return getLines(customerId, secondId, startDate, endDate, firstValue, secondValue, extraItems, "");
		}
		// The placeholder list is sized to the sub types, and the sub types themselves follow as
		// its bind values.
		return getLines(customerId, secondId, startDate, endDate, firstValue, secondValue, extraItems,
				"SQSUBTYPE in " + ABSUtil.addMarksInSQLStatement(items.size()), items.toArray());
	}

	/** The maximum inventory of the items of the customer in the last status quo run up to the date. */
	@Override
	public int getMaxInventoryForCustomer(long customerId, Date date) throws ServerArchipelException {
		// The values bind in placeholder order: the customer and the date for the run, then the
		// customer again for the points in the outer test. With no matching lines the sum is NULL
		// and 0 is returned. The long sum is narrowed to int.
		return (int) selectLong("select sum(MAXINV) from SQITEMINCIRCULATION where STATUSQUOHEADER_ID = (" + LAST_RUN_OF_CUSTOMER + ")"
				+ " and DISTRIBUTIONPOINT_ID in (" + POINTS_OF_CUSTOMER + ")", 0L, customerId, date, customerId);
	}

	/** The items of the customer in circulation in the last status quo run up to the date. */
	@Override
	public int getInCircInventoryForCustomer(long customerId, Date date) throws ServerArchipelException {
		// The binding is the same as in getMaxInventoryForCustomer, but TOTALCIRCINV is summed
		// instead of MAXINV.
		return (int) selectLong("select sum(TOTALCIRCINV) from SQITEMINCIRCULATION where STATUSQUOHEADER_ID = (" + LAST_RUN_OF_CUSTOMER + ")"
				+ " and DISTRIBUTIONPOINT_ID in (" + POINTS_OF_CUSTOMER + ")", 0L, customerId, date, customerId);
	}

	/** The customer's items in circulation in the last status quo run up to the date, per product, size and finishing method. */
	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerId, Date date) throws ServerArchipelException {
		// Both per-PSFM methods share quantityPerPSFM and differ only in the column summed.
		return quantityPerPSFM("TOTALCIRCINV", customerId, date);
	}

	/** The maximum inventory of the customer's items in the last status quo run up to the date, per product, size and finishing method. */
	@Override
	public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerId, Date date) throws ServerArchipelException {
		return quantityPerPSFM("MAXINV", customerId, date);
	}

	/** The line of the employment (firstId), distribution point (secondId), product (thirdId), size (fourthId, any when -1,
	 * none of the sizes in items) and finishing method (fifthId) in the item runs of the business unit (sixthId, any when -1):
	 * of the year and week (firstFlag), else the last before the start date (secondFlag: the first week of a monthly invoice)
	 * or before the week; of the status quo subtypes that the helper's reference statements (thirdFlag: the reference items)
	 * or its regular ones were prepared for, when it has them; null when there is none. */
	@Override
	public SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper helper, int firstValue, int secondValue, WearerEmployment wearerEmployment, long firstId, long secondId, long thirdId, long fourthId, long fifthId, boolean firstFlag, long sixthId, ArrayList items, boolean secondFlag, boolean thirdFlag, Date startDate, Date endDate) throws ServerArchipelException {
		// values follows the placeholders of condition in order. Employment, point, product and
		// finishing method come first, then each optional part appends its placeholder and its
		// value together.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList((Object) firstId, secondId, thirdId, fifthId));
		StringBuilder condition = new StringBuilder("WEAREREMPLOYMENT_ID = ? and DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?");
		// -1 means any size. Any other value, 0 included, is tested as a size ID.
		if (fourthId != -1L) {
			condition.append(" and SIZEDEFINITION_ID = ?");
			values.add(fourthId);
		}
		if (items != null && !items.isEmpty()) {
			// The excluded sizes are bound one placeholder each, after the size.
			condition.append(" and SIZEDEFINITION_ID not in ").append(ABSUtil.addMarksInSQLStatement(items.size()));
			values.addAll(items);
		}
		// Without a helper, no sub type list is passed. The third flag picks the helper's
		// reference sub types instead of its regular ones.
		ArrayList<Integer> subTypes = helper == null ? null : helper.getSubTypes(thirdFlag);
		condition.append(SQProcessHelper.ofSubTypes("SQSUBTYPE", subTypes, values));
		// The header subquery opened here is closed by whichever of the three week cases below
		// applies.
		condition.append(" and STATUSQUOHEADER_ID in (select STATUSQUOHEADER_ID from STATUSQUOHEADER where SQTYPE = ?");
		// The run type value 1 is bound as a value, like all the others, not written into the
		// text.
		values.add(1);
		// -1 means any business unit.
		if (sixthId != -1L) {
			condition.append(" and PROCESSBUSINESSUNIT_ID = ?");
			values.add(sixthId);
		}
		if (firstFlag) {
			condition.append(" and STATUSQUOYEAR = ? and WEEK = ?)");
			values.add(firstValue);
			values.add(secondValue);
		} else if (secondFlag) {
			condition.append(" and STATUSQUODATE < ?)");
			values.add(startDate);
		} else {
			// Year and week are folded into one number. Year 7 week 3 gives 703, which is below
			// week 10 of that year (710) and below any week of year 8 (801 and up). The comparison
			// keeps calendar order as long as weeks stay below 100.
			condition.append(" and STATUSQUOYEAR * ? + WEEK < ?)");
			values.add(100);
			values.add(firstValue * 100 + secondValue);
		}
		// The newest run (highest header ID) sorts first, and lines within one run go by ascending
		// ID.
		return selectRow(condition + " order by STATUSQUOHEADER_ID desc, SQITEMINCIRCULATION_ID", values.toArray());
	}

	/** Whether the status quo holds items of the wearers of the customer for every week from the start year and week to the end year and week. */
	@Override
	public boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException {
		return existWeeksOnWearerLevel(customerID, startYear, startWeek, endYear, endWeek);
	}

	private static long idOf(PersistentObject po) {
		// A missing reference yields ID 0 instead of failing.
		return po != null ? po.getID() : 0;
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long customerId, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesToRecordLostCustomer");
	}

	@Override
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer productListPerCustomer, Date startDate, Date endDate, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllRealQtyInCirculationPerPLPC");
	}

	@Override
	public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer productListPerCustomer, Date startDate, Date endDate, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRealQtyInCirculationPerPLPC");
	}

	/** The quantity (a column) of the customer's items in the last status quo run up to the date, per product, size and finishing method. */
	private ArrayList<CustomerProdSizeFM> quantityPerPSFM(String quantity, long customerId, Date date) throws ServerArchipelException {
		// quantity is put into the SQL text, not bound, so it must be a column name. In this class
		// it is only ever TOTALCIRCINV or MAXINV.
		ArrayList<CustomerProdSizeFM> result = new ArrayList<CustomerProdSizeFM>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The bind order is customer, date, customer, as in the other per-customer totals.
			// Rows come grouped and sorted by product, size and finishing method.
			stmt = prepare("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, sum(" + quantity + ") from SQITEMINCIRCULATION where STATUSQUOHEADER_ID = ("
					+ LAST_RUN_OF_CUSTOMER + ") and DISTRIBUTIONPOINT_ID in (" + POINTS_OF_CUSTOMER + ") group by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID"
					+ " order by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID", customerId, date, customerId);
			rs = stmt.executeQuery();
			// PDWearerInventory.readPerPSFM turns the rows into CustomerProdSizeFM entries added
			// to result.
			PDWearerInventory.readPerPSFM(rs, customerId, result);
		} catch (SQLException e) {
			// An SQLException goes to ExceptionHandlerServer rather than leaving the method as
			// SQLException.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed whether or not the query failed.
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
