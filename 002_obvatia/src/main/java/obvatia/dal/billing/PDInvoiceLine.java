/*
 * Persists the three kinds of invoice line in the single INVOICELINE table and answers the billing
 * queries about them. create and store bind the COLUMNS and STORE lists through a running index,
 * filling product-only columns with null or 0 for the other kinds. read maps a row back by fixed
 * positions, and getCollection picks the Java class from LINEKIND. The history queries share the
 * LINES_OF_CUSTOMER join. Child tables keyed on INVOICELINE_ID (cost centre split, cost centre
 * report, additions, extra texts, currency amounts) are written and read by generic helpers.
 * Errors go to ExceptionHandlerServer, after which the methods return what they had.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The lines of the invoices (INVOICELINE): what a line charges (its type and sub type, code, text,
 * quantities, price, discount and amount, tax and turnover groups, cost centre, processing business
 * unit) and, for a product line, the product, size, finishing method, weighing category and the
 * customer's product list line it comes from. LINEKIND tells a product line (P) from a various line
 * (V) and a plain one (L). Queries that nothing
 * calls throw UnsupportedOperationException.
 */
@Repository
public class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

	/**
	 * These 33 columns fix the positions that create binds and read uses: 1 id, 4 kind, 14 cost
	 * centre, 33 wearer employment. A change must be made here, in create and in read together.
	 * The queries that prefix each column with IL. rely on every separator being exactly a comma
	 * and a space.
	 */
	private static final String COLUMNS = "INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, DESCRIPTION, "
			+ "PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRODUCTLISTPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, COSTCENTER_ID, "
			+ "DELIVEREDQTY, BILLEDQTY, INVENTORYQTY, PRICE, DISCOUNTPERCENTAGE, AMOUNT, ADJUSTMENTAMOUNT, EXTEND_YN, TAXTYPE, "
			+ "TAXGROUP_ID, TURNOVERGROUP_ID, PROCESSINGBU_ID, REMARK, SYSTEMUSER_ID, TIMESTAMP, ADJUSTMENTBILLEDQTY, ADJUSTMENTREASON_ID, ADJUSTMENTDELIVEREDQTY, WEAREREMPLOYMENT_ID";

	public PDInvoiceLine() {
		// One placeholder per entry of COLUMNS, 33 in all.
		CREATE = "insert into INVOICELINE (" + COLUMNS + ") values (" + getParams(33) + ")";
		// Only these 17 columns change on store; header, kind, type, product data, cost centre,
		// tax and turnover data keep their created values. The line id is parameter 18.
		STORE = "update INVOICELINE set LINENUMBER = ?, INVOICELINESUBTYPE = ?, CODE = ?, DESCRIPTION = ?, DELIVEREDQTY = ?, BILLEDQTY = ?, PRICE = ?, "
				+ "DISCOUNTPERCENTAGE = ?, AMOUNT = ?, ADJUSTMENTAMOUNT = ?, EXTEND_YN = ?, REMARK = ?, ADJUSTMENTBILLEDQTY = ?, ADJUSTMENTREASON_ID = ?, "
				+ "ADJUSTMENTDELIVEREDQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINE_ID = ?";
		LOAD = "select " + COLUMNS + " from INVOICELINE where INVOICELINE_ID = ?";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the two properties that criteria use by name onto their columns; any other property
		// is used as the column name itself.
		return "invoiceHeader".equals(property) ? "INVOICEHEADER_ID" : "extend".equals(property) ? "EXTEND_YN" : property;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLine line, long sysUserID) throws Exception {
		// The id is taken before binding because it is both the new row's key and the credit line
		// id written onto the lines this line credits.
		long id = getTableNextID("INVOICELINE");
		// productLine is null for the other kinds, and every product-only value below tests it.
		InvoiceLineProduct productLine = line instanceof InvoiceLineProduct ? (InvoiceLineProduct) line : null;
		int index = 1;
		stmt.setLong(index++, id);
		setID(stmt, index++, line.getInvoiceHeader());
		stmt.setInt(index++, line.getLineNumber());
		// The kind follows the class: P for InvoiceLineProduct, V for InvoiceLineVarious, L
		// otherwise. getCollection reverses this when reading, so a new kind needs a letter both
		// here and there.
		stmt.setString(index++, productLine != null ? "P" : line instanceof InvoiceLineVarious ? "V" : "L");
		setID(stmt, index++, line.getInvoiceLineType());
		stmt.setLong(index++, line.getInvoiceLineSubType());
		stmt.setString(index++, line.getCode());
		stmt.setString(index++, line.getDescription());
		// For non-product lines, null objects are passed to setID for the product, size, finishing
		// method, product-list line and weighing category.
		setID(stmt, index++, productLine != null ? productLine.getProduct() : null);
		setID(stmt, index++, productLine != null ? productLine.getSizeDefinition() : null);
		setID(stmt, index++, productLine != null ? productLine.getFinishingMethod() : null);
		setID(stmt, index++, productLine != null ? productLine.getProductListPerCustomer() : null);
		setID(stmt, index++, productLine != null ? productLine.getWeighingCategory() : null);
		setID(stmt, index++, line.getCostCenter());
		// Delivered and inventory quantities exist only on product lines; the other kinds store 0.
		stmt.setDouble(index++, productLine != null ? productLine.getDeliveredQty() : 0);
		stmt.setDouble(index++, line.getBilledQty());
		stmt.setDouble(index++, productLine != null ? productLine.getInventoryQty() : 0);
		stmt.setDouble(index++, line.getPrice());
		stmt.setDouble(index++, line.getDiscountPercentage());
		stmt.setDouble(index++, line.getAmount());
		stmt.setDouble(index++, line.getAdjustmentAmount());
		// The flag is stored as Y or N, and read turns only Y back into true.
		stmt.setString(index++, line.isExtend() ? "Y" : "N");
		stmt.setInt(index++, line.getTaxType());
		setID(stmt, index++, line.getTaxGroup());
		setID(stmt, index++, line.getTurnoverGroup());
		setID(stmt, index++, line.getProcessingBusinessUnit());
		stmt.setString(index++, line.getRemark());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's time at insert, not a value held by the line.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, line.getAdjustmentBilledQty());
		setID(stmt, index++, line.getAdjustmentReason());
		stmt.setDouble(index++, productLine != null ? productLine.getAdjustmentDeliveredQty() : 0);
		setID(stmt, index++, productLine != null ? productLine.getWearerEmployment() : null);
		stmt.executeUpdate();
		// the lines that an excess amount line charges are credited by it
		if (line instanceof InvoiceLineVarious && ((InvoiceLineVarious) line).getAllAdjustments() != null) {
			// Each element is cast to Number and passed to updateCreditInvoiceLine, which points
			// that line's CREDITINVOICELINE_ID at the new id. This runs after the insert, so the
			// crediting line already exists.
			for (Object creditedLineID : ((InvoiceLineVarious) line).getAllAdjustments()) {
				updateCreditInvoiceLine(((Number) creditedLineID).longValue(), id);
			}
		}
		return id;
	}

	/** Stores what a settlement changes on the line: its texts, quantities, price, amounts, extension and adjustment. */
	@Override
	public void store(PreparedStatement stmt, InvoiceLine line, long sysUserID) throws Exception {
		// Non-product lines store 0 for the delivered and the adjustment delivered quantity, as in
		// create.
		InvoiceLineProduct productLine = line instanceof InvoiceLineProduct ? (InvoiceLineProduct) line : null;
		int index = 1;
		stmt.setInt(index++, line.getLineNumber());
		stmt.setLong(index++, line.getInvoiceLineSubType());
		stmt.setString(index++, line.getCode());
		stmt.setString(index++, line.getDescription());
		stmt.setDouble(index++, productLine != null ? productLine.getDeliveredQty() : 0);
		stmt.setDouble(index++, line.getBilledQty());
		stmt.setDouble(index++, line.getPrice());
		stmt.setDouble(index++, line.getDiscountPercentage());
		stmt.setDouble(index++, line.getAmount());
		stmt.setDouble(index++, line.getAdjustmentAmount());
		stmt.setString(index++, line.isExtend() ? "Y" : "N");
		stmt.setString(index++, line.getRemark());
		stmt.setDouble(index++, line.getAdjustmentBilledQty());
		setID(stmt, index++, line.getAdjustmentReason());
		stmt.setDouble(index++, productLine != null ? productLine.getAdjustmentDeliveredQty() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// The last placeholder is the id, bound without advancing the index.
		stmt.setLong(index, line.getID());
		// No updated row means the id is unknown; this is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLine line) throws Exception {
		ResultSet rs = null;
		try {
			// stmt must hold LOAD's single id placeholder. The statement belongs to the caller, so
			// only the result set is closed here.
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// read fills only what the object's class allows. A plain InvoiceLine passed here
			// skips the product columns even when the row is a product line.
			read(rs, line);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The lines that meet the criteria (e.g. "invoiceHeader"), each of its kind, by line number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		// A null WHERE means no criteria; every line is read and nothing is bound.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from INVOICELINE"
					+ (where != null ? " where " + where : "") + " order by LINENUMBER, INVOICELINE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				String kind = rs.getString(4);
				// Column 4 is LINEKIND. An unknown or null kind gives a plain InvoiceLine.
				InvoiceLine line = "P".equals(kind) ? new InvoiceLineProduct() : "V".equals(kind) ? new InvoiceLineVarious() : new InvoiceLine();
				read(rs, line);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/**
	 * Document type 2 is always parameter 1 and is excluded; the delivery customer is parameter 2.
	 * Placeholders in any text appended after this one follow from 3 on.
	 */
	private static final String LINES_OF_CUSTOMER = " from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
			+ "where IH.DOCUMENTTYPE <> ? and IH.DELTOCUSTOMER_LINK_ID = ? ";
	/**
	 * Product, size and finishing method are bound right after the customer, in that order. A null
	 * in any of these columns never matches.
	 */
	private static final String OF_PRODUCT = "and IL.PRODUCT_ID = ? and IL.SIZEDEFINITION_ID = ? and IL.FINISHINGMETHOD_ID = ? ";

	/** Whether a replacement line (type 7) was ever invoiced to the customer. */
	@Override
	public boolean existsReplacementInvoicedForCustomer(long customerID) throws ServerArchipelException {
		// Parameters in order: document type 2, the customer, then line type 7 for the subselect
		// on INVOICELINETYPE.TYPE.
		Object count = selectValue("select count(*)" + LINES_OF_CUSTOMER + "and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?)", 2, customerID, 7);
		return count != null && ((Number) count).intValue() > 0;
	}

	/** The end of the last invoice period in which the customer was invoiced the product in this size and finishing method; null when never. */
	@Override
	public Date getLastInvoicedBillingDateForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Object endDate = selectValue("select max(IH.ENDDATE)" + LINES_OF_CUSTOMER + OF_PRODUCT, 2, customerID, productID, sizeDefinitionID, finishingMethodID);
		// max() over no rows gives null; otherwise the value comes back as a java.util.Date and
		// goes through ABSUtil.getDateClear before it is returned.
		return endDate != null ? ABSUtil.getDateClear((java.util.Date) endDate) : null;
	}

	/**
	 * The quantity of the product in this size and finishing method invoiced to the customer as
	 * replacement (type 7, of the sub type) on invoices dated after the from date up to the to date;
	 * with onlyNotExtended, only the lines that were not extended count.
	 */
	@Override
	public int getBilledAmountReplacementGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			int invoiceLineSubType, Date fromBillingDate, Date toBillingDate, boolean onlyNotExtended) throws ServerArchipelException {
		return sumBilled(7, invoiceLineSubType, customerID, productID, sizeDefinitionID, finishingMethodID, fromBillingDate, toBillingDate, onlyNotExtended);
	}

	/** As getBilledAmountReplacementGenerated, for the rent lines (type 1) of any sub type. */
	@Override
	public int getBilledAmountRentGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date fromBillingDate, Date toBillingDate, boolean onlyNotExtended) throws ServerArchipelException {
		// A sub type of -1 means any sub type, because sumBilled adds the sub type condition only
		// for values of 0 and up.
		return sumBilled(1, -1, customerID, productID, sizeDefinitionID, finishingMethodID, fromBillingDate, toBillingDate, onlyNotExtended);
	}

	/** The rent (type 1) of the product in this size and finishing method invoiced to the customer per week of the year, by the week the invoice period ends in. */
	@Override
	public HashMap<Integer, Integer> getBilledAmountRentGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int year) throws ServerArchipelException {
		// Keys are week numbers. A week with no billing is absent from the map rather than mapped
		// to 0.
		HashMap<Integer, Integer> billedPerWeek = new HashMap<Integer, Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// No date range is bound. All of the customer's rent rows for the product are read,
			// and the year is filtered in Java.
			stmt = prepare("select IH.ENDDATE, IL.BILLEDQTY" + LINES_OF_CUSTOMER + OF_PRODUCT
					+ "and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?)", 2, customerID, productID, sizeDefinitionID,
					finishingMethodID, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Date endDate = rs.getDate(1);
				// Rows without an end date are skipped, and so are rows whose
				// ABSUtil.getYearNumberOfWeek differs from year. The week's year is compared, not
				// the calendar year.
				if (endDate == null || ABSUtil.getYearNumberOfWeek(endDate) != year) {
					continue;
				}
				Integer week = Integer.valueOf(ABSUtil.getWeekNumber(endDate));
				Integer billed = billedPerWeek.get(week);
				// Quantities of the same week add up, each truncated to int before adding: 2.7 and
				// 3.6 in week 14 give 2 + 3 = 5.
				billedPerWeek.put(week, Integer.valueOf((billed != null ? billed.intValue() : 0) + (int) rs.getDouble(2)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return billedPerWeek;
	}

	private int sumBilled(int invoiceLineType, int invoiceLineSubType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date fromBillingDate, Date toBillingDate, boolean onlyNotExtended) throws ServerArchipelException {
		// The fixed values in placeholder order are: document type 2, customer, product, size,
		// finishing method, line type, then the from and to dates.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(2, customerID, productID, sizeDefinitionID, finishingMethodID, invoiceLineType,
				fromBillingDate, toBillingDate));
		// The optional fragments are joined in the same order as their values follow the dates in
		// values. With sub type 3 and onlyNotExtended, two more placeholders take 3 and then N.
		// With sub type -1 and no flag, nothing is added.
		String conditions = onlyIf(invoiceLineSubType >= 0, " and IL.INVOICELINESUBTYPE = ?", values, invoiceLineSubType)
				+ onlyIf(onlyNotExtended, " and IL.EXTEND_YN = ?", values, "N");
		Object sum = selectValue("select sum(IL.BILLEDQTY)" + LINES_OF_CUSTOMER + OF_PRODUCT
				+ "and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?) "
				+ "and IH.INVOICEDATE > ? and IH.INVOICEDATE <= ?" + conditions, values.toArray());
		// A sum over no rows is null and returns 0; otherwise the sum is truncated to int.
		return sum != null ? ((Number) sum).intValue() : 0;
	}

	/**
	 * Reads by the fixed positions of COLUMNS. Product columns (9 to 13, 15, 17, 32, 33) are read
	 * only into an InvoiceLineProduct, so the caller must pick the class first. Every optional
	 * reference checks wasNull, so SQL null gives a null object, never one with id 0.
	 */
	private static void read(ResultSet rs, InvoiceLine line) throws SQLException {
		line.setID(rs.getLong(1));
		line.setInvoiceHeader(new InvoiceHeader(rs.getLong(2)));
		line.setLineNumber(rs.getInt(3));
		long id = rs.getLong(5);
		line.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(id));
		// The sub type is read with getLong, so a null sub type becomes 0.
		line.setInvoiceLineSubType(rs.getLong(6));
		line.setCode(rs.getString(7));
		line.setDescription(rs.getString(8));
		if (line instanceof InvoiceLineProduct) {
			InvoiceLineProduct productLine = (InvoiceLineProduct) line;
			id = rs.getLong(9);
			productLine.setProduct(rs.wasNull() ? null : new Product(id));
			id = rs.getLong(10);
			productLine.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
			id = rs.getLong(11);
			productLine.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
			id = rs.getLong(12);
			productLine.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(id));
			id = rs.getLong(13);
			productLine.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(id));
			productLine.setDeliveredQty(rs.getDouble(15));
			productLine.setInventoryQty(rs.getDouble(17));
			productLine.setAdjustmentDeliveredQty(rs.getDouble(32));
			id = rs.getLong(33);
			productLine.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		}
		id = rs.getLong(14);
		line.setCostCenter(rs.wasNull() ? null : new CostCenter(id));
		line.setBilledQty(rs.getDouble(16));
		line.setPrice(rs.getDouble(18));
		line.setDiscountPercentage(rs.getDouble(19));
		line.setAmount(rs.getDouble(20));
		line.setAdjustmentAmount(rs.getDouble(21));
		// Any value other than Y, null included, reads as not extended.
		line.setExtend("Y".equals(rs.getString(22)));
		line.setTaxType(rs.getInt(23));
		id = rs.getLong(24);
		line.setTaxGroup(rs.wasNull() ? null : new TaxGroup(id));
		id = rs.getLong(25);
		line.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(id));
		id = rs.getLong(26);
		line.setProcessingBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		line.setRemark(rs.getString(27));
		line.setSystemUserID(rs.getLong(28));
		line.setTimestamp(rs.getTimestamp(29));
		line.setAdjustmentBilledQty(rs.getDouble(30));
		id = rs.getLong(31);
		line.setAdjustmentReason(rs.wasNull() ? null : new ReasonCode(id));
	}

	@Override
	public int getMaxLineNumber(long invoiceHeaderId,int lineType,int lineSubType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getMaxLineNumber");
	}

	/** The type of the line, loaded; null when the line does not exist or has no type. */
	@Override
	public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
		// -1 is selectLong's fallback. Both the fallback and any id up to 0 mean there is no type
		// to load.
		long typeID = selectLong("select INVOICELINETYPE_ID from INVOICELINE where INVOICELINE_ID = ?", -1L, invoiceLineId);
		if (typeID <= 0)
			return null;
		InvoiceLineType invoiceLineType = new InvoiceLineType(typeID);
		genericLoadInfo(invoiceLineType);
		return invoiceLineType;
	}

	@Override
	public double getSumOfInvoiceLineAmounts(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumOfInvoiceLineAmounts");
	}

	@Override
	public void updateAmount(long invoiceLineId,double amount) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmount");
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious tempIllDTO, SpecialCharge specialCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForSpecialChargeInvoiceLine");
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious spcTempInvLine,SpecialCharge specialCharge, int serviceLevelLocationStatusId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForSpecialChargeInvoiceLine");
	}

	@Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious spcTempInvLine,SpecialCharge specialCharge, int serviceLevelLocationStatusId, GenericSpecialChargePrice genericSpecialChargePrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForSpecialChargeInvoiceLine");
	}

	@Override
	public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSpecialChargeInvoiceLine");
	}

	/** The product lines of the invoice, whose inventory a soil ticket counts: those of a product (a weight line has none). */
	@Override
	public ArrayList getSoilCountInvLines(long invoiceHeaderId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("INVOICEHEADER_ID", SelectionCriteria.EQUAL, invoiceHeaderId, SelectionCriteria.AND);
		sc.addCondition("LINEKIND", SelectionCriteria.EQUAL, "P", SelectionCriteria.AND);
		sc.addCondition("PRODUCT_ID", SelectionCriteria.IS_NOT_NULL, null, SelectionCriteria.AND, 0);
		return getCollection(sc);
	}

	@Override
	public double getSumOfAmountsOrAdjustments(long specialChargeInvLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumOfAmountsOrAdjustments");
	}

	/** The sum over the lines that meet the criteria of each line's adjusted amount, or its amount when it was not adjusted. */
	@Override
	public double getSumOfAmountsOrAdjustments(SelectionCriteria critInvLineAdjustment) throws ServerArchipelException {
		String where = getSQLWhere(critInvLineAdjustment);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each line counts once: its ADJUSTMENTAMOUNT when that is not 0, otherwise its
			// AMOUNT. Lines (amount 100, adjustment 0) and (amount 50, adjustment 40) sum to 140.
			// A null adjustment fails the <> test, so its amount is used.
			stmt = Transaction.getConnection().prepareStatement("select sum(case when ADJUSTMENTAMOUNT <> ? then ADJUSTMENTAMOUNT else AMOUNT end) from INVOICELINE"
					+ (where != null ? " where " + where : ""));
			// The 0 takes parameter 1, so the criteria's variables are bound from 2 on.
			stmt.setInt(1, 0);
			if (where != null) {
				doBindVariables(2, stmt, critInvLineAdjustment);
			}
			rs = stmt.executeQuery();
			// A sum over no lines is null, which getDouble reads as 0.
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean shouldAddMinInvAmountLine(double amount, InvoiceLine invHeaderFkT, boolean isGlobalMin) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.shouldAddMinInvAmountLine");
	}

	@Override
	public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumOfInvoiceLinePlusAdjustments");
	}

	@Override
	public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumOfInvoiceLineMinusAdjustments");
	}

	/** As getCollection, each line with its invoice line type loaded (its texts in the languages) when getLanguage. */
	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage) throws ServerArchipelException {
		ArrayList lines = getCollection(selectionCriteria);
		if (getLanguage) {
			for (Object line : lines) {
				// Lines without a type are skipped. A type is loaded again for each line, even
				// when several lines share it.
				if (((InvoiceLine) line).getInvoiceLineType() != null) {
					genericLoadInfo(((InvoiceLine) line).getInvoiceLineType());
				}
			}
		}
		return lines;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollection");
	}

	/** As getCollection(selectionCriteria, getLanguage): invoice lines have no inactive, contract or special-rate state that the other flags could select on. */
	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean noSpecialRates) throws ServerArchipelException {
		return getCollection(selectionCriteria, getLanguage);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean calculateWearers, boolean noSpecialRates) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean getLanguage,boolean includeInactive, boolean activeContractsOnly, boolean calculateWearers, boolean noSpecialRates, boolean specRatesOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollection");
	}

	/** Inserts the line's split over cost centres (CostCenterInvoiceLine). */
	@Override
	public void createCostCenterInvoiceLines(long invoiceLineID, ArrayList costCenterInvoiceLines) throws ServerArchipelException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : costCenterInvoiceLines) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) o;
			// The values follow the column list given to insertChildRows: cost centre (null when
			// none), quantity, delivered quantity, amount.
			rows.add(new Object[] { line.getCostCenter() != null ? line.getCostCenter().getID() : null, line.getQuantity(), line.getDeliveredQuantity(), line.getAmount() });
		}
		insertChildRows("COSTCENTERINVOICELINE", "COSTCENTER_ID, QUANTITY, DELIVEREDQUANTITY, AMOUNT", invoiceLineID, rows);
	}

	/** Inserts the line's cost-centre report lines (CostCenterReport): per cost centre and week, what was delivered and billed. */
	@Override
	public void createCostCenterReport(long invoiceLineID, ArrayList costCenterReports) throws ServerArchipelException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : costCenterReports) {
			CostCenterReport report = (CostCenterReport) o;
			// The values follow the column list: cost centre (null when none), year, week,
			// quantity, delivered, minimum, amount.
			rows.add(new Object[] { report.getCostCenter() != null ? report.getCostCenter().getID() : null, report.getYear(), report.getWeek(),
					report.getQuantity(), report.getDeliveredQty(), report.getMinimumQty(), report.getAmount() });
		}
		insertChildRows("COSTCENTERREPORT", "COSTCENTER_ID, YEARNUMBER, WEEKNUMBER, QUANTITY, DELIVEREDQTY, MINIMUMQTY, AMOUNT", invoiceLineID, rows);
	}

	/** Inserts the line's additions (InvoiceLineAddition): the wearers' quantities per week that the line adds up. */
	@Override
	public void createInvoiceLineAddition(long invoiceLineID, ArrayList additions) throws ServerArchipelException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : additions) {
			InvoiceLineAddition addition = (InvoiceLineAddition) o;
			// The values follow the column list: wearer employment (null when none), year, week,
			// quantity, sequence number.
			rows.add(new Object[] { addition.getWearerEmployment() != null ? addition.getWearerEmployment().getID() : null, addition.getYear(),
					addition.getWeek(), addition.getQuantity(), addition.getSequenceNumber() });
		}
		insertChildRows("INVOICELINEADDITION", "WEAREREMPLOYMENT_ID, YEARNUMBER, WEEKNUMBER, QUANTITY, SEQUENCENUMBER", invoiceLineID, rows);
	}

	/** Inserts the rows (the values of the columns) under the invoice line, each with the next id of the table. */
	private void insertChildRows(String table, String columns, long invoiceLineID, ArrayList<Object[]> rows) throws ServerArchipelException {
		// Returns before anything is prepared when there are no rows; this also keeps rows.get(0)
		// from failing.
		if (rows == null || rows.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// The id column is the table name plus _ID. The placeholder count is the first row's
			// length plus four (id, line, user, time), so all rows must be the same length; a cost
			// centre split row of 4 values gives 8 placeholders.
			stmt = Transaction.getConnection().prepareStatement("insert into " + table + " (" + table + "_ID, INVOICELINE_ID, " + columns + ", SYSTEMUSER_ID, TIMESTAMP) values ("
					+ getParams(rows.get(0).length + 4) + ")");
			for (Object[] row : rows) {
				int index = 1;
				// Every row gets a new id for its table.
				stmt.setLong(index++, getTableNextID(Transaction.getConnection(), table));
				stmt.setLong(index++, invoiceLineID);
				for (Object value : row) {
					// setObject binds each value by its own type, so nulls and boxed numbers go in
					// as given.
					stmt.setObject(index++, value);
				}
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The invoice line's rows of the table, ordered by id, each made by the reader from its columns. */
	private <T> ArrayList<T> childRows(String table, String columns, long invoiceLineID, RowReader<T> reader) throws ServerArchipelException {
		ArrayList<T> rows = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table's id is column 1 of the result, so each reader finds the listed columns
			// from 2 on. Rows come ordered by that id.
			stmt = Transaction.getConnection().prepareStatement("select " + table + "_ID, " + columns + " from " + table + " where INVOICELINE_ID = ? order by " + table + "_ID");
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				rows.add(reader.read(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/**
	 * Turns the row at the cursor into one object; childRows moves the cursor and closes the
	 * result set.
	 */
	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private static CostCenter costCenter(ResultSet rs, int index) throws SQLException {
		// wasNull keeps a null cost centre null instead of giving id 0.
		long id = rs.getLong(index);
		return rs.wasNull() ? null : new CostCenter(id);
	}

	@Override
	public ArrayList getCostCenterReports(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterReports");
	}

	@Override
	public ArrayList getInvoiceLinesAddition(long invoiceLineID) throws ServerArchipelException {
		return childRows("INVOICELINEADDITION", "WEAREREMPLOYMENT_ID, YEARNUMBER, WEEKNUMBER, QUANTITY, SEQUENCENUMBER", invoiceLineID, rs -> {
			// Column 1 is the row id; a null wearer employment gives null.
			InvoiceLineAddition addition = new InvoiceLineAddition(rs.getLong(1));
			long wearerEmploymentID = rs.getLong(2);
			addition.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
			addition.setYear(rs.getInt(3));
			addition.setWeek(rs.getInt(4));
			addition.setQuantity(rs.getDouble(5));
			addition.setSequenceNumber(rs.getInt(6));
			return addition;
		});
	}

	@Override
	public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException {
		return childRows("COSTCENTERREPORT", "COSTCENTER_ID, YEARNUMBER, WEEKNUMBER, QUANTITY, DELIVEREDQTY, MINIMUMQTY, AMOUNT", invoiceLineID, rs -> {
			CostCenterReport report = new CostCenterReport(rs.getLong(1));
			report.setCostCenter(costCenter(rs, 2));
			report.setYear(rs.getInt(3));
			report.setWeek(rs.getInt(4));
			report.setQuantity(rs.getDouble(5));
			report.setDeliveredQty(rs.getDouble(6));
			report.setMinimumQty(rs.getDouble(7));
			report.setAmount(rs.getDouble(8));
			return report;
		});
	}

	@Override
	public void deleteCostCenterInfo(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.deleteCostCenterInfo");
	}

	@Override
	public void deleteCostCenterInfo(long invoiceHeaderId, long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.deleteCostCenterInfo");
	}

	/** The cost centre of the invoice line (the id is the line's, as BillingService.getInvoiceLine passes it), loaded; null when it has none. */
	@Override
	public CostCenter getCostCenter(long invoiceLineId) throws ServerArchipelException {
		// The -1 fallback, or any id up to 0, means the line has no cost centre or does not exist.
		long costCenterID = selectLong("select COSTCENTER_ID from INVOICELINE where INVOICELINE_ID = ?", -1L, invoiceLineId);
		if (costCenterID <= 0)
			return null;
		CostCenter costCenter = new CostCenter(costCenterID);
		genericLoadInfo(costCenter);
		return costCenter;
	}

	@Override
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious tempIllDTO,int taxSpecIdentifier, String changedValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForTaxInvoiceLine");
	}

	@Override
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious tempIllDTO,int taxSpecIdentifier, String changedValue, int parentInvoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForTaxInvoiceLine");
	}

	@Override
	public ArrayList processPossibleLossInvoiceLine(long invoiceHeaderId,Date billingDate, int invoiceLineSubType, int invoiceLineSubTypeForAdjustment, boolean shouldBeChecked) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.processPossibleLossInvoiceLine");
	}

	@Override
	public ArrayList processLossInvoiceLine(long invoiceLineId,long customerId, long wearerInventoryId,long articleId, long invHeaderId, Date dueDate, double amount, long invoiceCount, int billingInterval, String code, int installTypeId,boolean inPupilsPrice, boolean failure, long wearId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.processLossInvoiceLine");
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	/**
	 * Gives the line its turnover group, that of its line sub type or else that of its line type, and its amount per
	 * "turnoverGroupID||businessUnitID" on its processing business unit (the current one when it has none); a line
	 * whose type names no turnover group gets neither.
	 */
	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// coalesce takes the sub type's turnover group when INVOICELINESUBTYPE has a row for
			// this type and sub type with a group; otherwise it takes the type's own group.
			stmt = Transaction.getConnection().prepareStatement("select coalesce((select ST.TURNOVERGROUP_ID from INVOICELINESUBTYPE ST"
					+ " where ST.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID and ST.SUBTYPE = ?), T.TURNOVERGROUP_ID) from INVOICELINETYPE T where T.INVOICELINETYPE_ID = ?");
			stmt.setLong(1, invoiceLine.getInvoiceLineSubType());
			// Precondition: the line has a type, whose id is read without a null test.
			stmt.setLong(2, invoiceLine.getInvoiceLineType().getID());
			rs = stmt.executeQuery();
			if (!rs.next() || rs.getObject(1) == null) {
				// When there is no type row, or no group on either table, the line's turnover
				// group and amounts are left unchanged.
				return;
			}
			invoiceLine.setTurnoverGroup(new TurnoverGroup(rs.getLong(1)));
			// The amount is booked on the line's processing business unit, or on the session's
			// current business unit when the line has none.
			long businessUnitID = invoiceLine.getProcessingBusinessUnit() != null ? invoiceLine.getProcessingBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID();
			HashMap<String, Double> amounts = new HashMap<String, Double>();
			// The key joins the group id and the business unit id with ||: group 7 on unit 3 gives
			// 7||3, mapped to the line's full amount. Any map the line had before is replaced, not
			// merged.
			amounts.put(rs.getLong(1) + "||" + businessUnitID, invoiceLine.getAmount());
			invoiceLine.setAmountPerCustomerTurnoverGroupAndBU(amounts);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** As the form without the percentages of NL, which the line's turnover group does not depend on. */
	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL) throws ServerArchipelException {
		updateTurnoverGroupForInvoiceLine(invoiceLine, invoiceLinePercentages, updateInCustomerFields, turnoverGroupsNL, customerTurnoverGroup, currencyEuro, debug, discountPercent, isAdditionalPriceRule);
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE, TurnoverGroup[] turnoverGroupsCH) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, ArrayList invoiceLinePercentages, boolean updateInCustomerFields, TurnoverGroup[] turnoverGroupsNL, Customer customerTurnoverGroup, Currency currencyEuro, boolean debug, boolean discountPercent, boolean isAdditionalPriceRule, ArrayList invoiceLinePercentagesNL, TurnoverGroup[] turnoverGroupsBE, TurnoverGroup[] turnoverGroupDE, HashMap invoiceLinePercentagesBE, TurnoverGroup[] turnoverGroupsCH, HashMap invoiceLinePercentagesCH) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateTurnoverGroupForInvoiceLine");
	}

	@Override
	public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, Customer customerTurnoverGroup, Currency currencyEuro, boolean discountPercent, boolean makeTurnoversZeroIfDependentPriceWasUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.fillCustomerTurnoverGroupForInvoiceLine");
	}

	@Override
	public ArrayList getInvoiceLineCodeAndDescription(int invLineType, long invoiceHeaderId,long contractId, long costCenterId,long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineCodeAndDescription");
	}

	@Override
	public ArrayList getSpecChargeCodes(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSpecChargeCodes");
	}

	@Override
	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID) throws ServerArchipelException {
		return childRows("COSTCENTERINVOICELINE", "COSTCENTER_ID, QUANTITY, DELIVEREDQUANTITY, AMOUNT", invoiceLineID, rs -> {
			CostCenterInvoiceLine line = new CostCenterInvoiceLine(rs.getLong(1));
			line.setCostCenter(costCenter(rs, 2));
			line.setQuantity(rs.getDouble(3));
			// DELIVEREDQUANTITY is read with getInt, so a fractional value is truncated.
			line.setDeliveredQuantity(rs.getInt(4));
			line.setAmount(rs.getDouble(5));
			return line;
		});
	}

	@Override
	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterIdFromCostCenterInvoiceLines");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyMovedIN,boolean forPreBillingReport) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollection");
	}

	@Override
	public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesForEDIFaktSeeburger");
	}

	@Override
	public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getResidualLineForEDIFaktSeeburger");
	}

	@Override
	public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader ivhdrFromServer, long residualInvoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getResValueLinesForEDIFaktSeeburger");
	}

	@Override
	public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId, Date billingDateFrom, Date billingDateTo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getTaxPercForEDIFaktSeeburger");
	}

	@Override
	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader ivhdrFromServer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesForEDIFaktRipplinger");
	}

	@Override
	public double getAmountForTax(long invoiceHeaderId, int locationType,String countryCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAmountForTax");
	}

	@Override
	public double getAmountForStatesForTaxUS(long invoiceHeaderId, int locationType, long taxRegionIdNY,long taxRegionIdCT) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAmountForStatesForTaxUS");
	}

	@Override
	public double getAmountForStatesForTaxEU(long invoiceHeaderId, String countryCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAmountForStatesForTaxEU");
	}

	@Override
	public double getDeliveryQtyForSoilTicketLine(long soilTicketLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getDeliveryQtyForSoilTicketLine");
	}

	@Override
	public boolean hasUnSettledInvoiceLine(String invoiceLineNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.hasUnSettledInvoiceLine");
	}

	@Override
	public double getOverAmountForInvAmtDependentSpecialCharge(long customerId, String perchandiseClassCodes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getOverAmountForInvAmtDependentSpecialCharge");
	}

	@Override
	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invHeaderId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterInvoiceLine");
	}

	@Override
	public CostCenterReport getCostCenterReportLine(long invHeaderId, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterReportLine");
	}

	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId,String countryCode, long costCenterId, int locationType, int invLineType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumAmountAndQtyForTaxAndCostCenter");
	}

	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId,String countryCode, long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumAmountAndQtyForTaxAndCostCenter");
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesToRecordLostCustomer");
	}

	@Override
	public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesRotaformExport_NormalInvoice");
	}

	@Override
	public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesRotaformExport_Additions");
	}

	@Override
	public ArrayList getLinesRotaformExport_ConsInvoice(long custnumId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesRotaformExport_ConsInvoice");
	}

	@Override
	public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(long custnumId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getLinesRotaformExport_ConsInvoiceLayout3");
	}

	@Override
	public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllLinesForConsolidatedVolvoExport");
	}

	@Override
	public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllLinesForVolvoExport");
	}

	@Override
	public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllTaxLinesForVolvoExport");
	}

	/** The invoice line that charges the wearer inventory's loss (its dummy loss charge line when it has no real one); -1 for none. */
	@Override
	public long getInvoiceLineForLossCharge(long wearerInventoryId) throws ServerArchipelException {
		// nvl prefers the real loss charge line over the dummy one. A missing inventory row gives
		// the -1 fallback.
		return selectLong("select nvl(LOSSCHARGEINVOICELINE_ID, DUMMYLOSSCHARGEINVOICELINE_ID) from WEARERINVENTORY where WEARERINVENTORY_ID = ?", -1L, wearerInventoryId);
	}

	/**
	 * The rent lines (type 1) that the customer's other invoices (neither credit invoices nor credited) billed, each with
	 * its cost center report lines (the quantities per week that a correction compares with).
	 */
	@Override
	public ArrayList getInvoiceLinesCorrection(InvoiceHeader invoiceHeaderFromServer) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// COLUMNS.replace prefixes every column with IL., so names shared with INVOICEHEADER
			// stay unambiguous and read's positions still hold. Parameters: document type 2,
			// customer, this invoice's id (excluded), invoice type 2 (excluded), CREDITED 0 or
			// null, kind P, line type 1.
			stmt = prepare("select IL." + COLUMNS.replace(", ", ", IL.") + LINES_OF_CUSTOMER
					+ "and IH.INVOICEHEADER_ID <> ? and IH.INVOICETYPE <> ? and (IH.CREDITED is null or IH.CREDITED = ?) and IL.LINEKIND = ? "
					+ "and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?) order by IH.ENDDATE, IL.LINENUMBER",
					2, invoiceHeaderFromServer.getCustomer().getID(), invoiceHeaderFromServer.getID(), 2, 0, "P", 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineProduct line = new InvoiceLineProduct();
				read(rs, line);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Report lines are loaded after the result set is closed, with one childRows query per
		// line.
		for (Object line : lines) {
			((InvoiceLineProduct) line).setAllCostCenterReportLines(getCostCenterReportLines(((InvoiceLineProduct) line).getID()));
		}
		return lines;
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExport(long customerId, long invHeaderIdOld, boolean oldAddress, int invLineType, Language language,boolean getLossChargesOnlyFromSeparateLine,boolean debug) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExport");
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExport(long customerId, long invHeaderIdOld, boolean oldAddress, int invLineType, Language language,boolean getLossChargesOnlyFromSeparateLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExport");
	}

	@Override
	public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long custNumId, long invoiceHeaderId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExportCostReport");
	}

	/**
	 * What the customer was billed already: the rent product lines of its invoices dated up to dateTo, each with its
	 * quantities per cost center and week (COSTCENTERREPORT).
	 */
	@Override
	public ArrayList getCummulatedInvoiceLineInfo(long customerID, Date dateTo) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The invoice date bound is inclusive. Rows come by invoice date and then by line
			// number, each read as a product line because the query asks for kind P.
			stmt = prepare("select IL." + COLUMNS.replace(", ", ", IL.") + LINES_OF_CUSTOMER + "and IL.LINEKIND = ? and IH.INVOICEDATE <= ?"
					+ " and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?) order by IH.INVOICEDATE, IL.LINENUMBER", 2, customerID, "P",
					dateTo, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineProduct line = new InvoiceLineProduct();
				read(rs, line);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object line : lines) {
			((InvoiceLineProduct) line).setAllCostCenterReportLines(getCostCenterReportLines(((InvoiceLineProduct) line).getID()));
		}
		return lines;
	}

	@Override
	public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollectionSimple");
	}

	@Override
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious spcTempInvLine, double value) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForStatesTaxInvoiceLine");
	}

	@Override
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious spcTempInvLine, double value, int parentLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateAmountForStatesTaxInvoiceLine");
	}

	@Override
	public void createInvoiceLineDetail(InvoiceLine persObj, ArrayList invLinesDetail) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineDetail");
	}

	@Override
	public double getTotalInvoiceAmount(long invHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getTotalInvoiceAmount");
	}

	/**
	 * Whether the customer (its id first, then the product, size and finishing method of the product-list line) was
	 * invoiced an image care line (type 11) of that product on an invoice dated between the two dates.
	 */
	@Override
	public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date startDate, Date endDate, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		// BETWEEN includes both dates. count(*) always gives a row, so the 0 fallback applies only
		// when the read fails.
		return selectLong("select count(*)" + LINES_OF_CUSTOMER + OF_PRODUCT + "and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?)"
				+ " and IH.INVOICEDATE between ? and ?", 0L, 2, customerID, productID, sizeDefinitionID, finishingMethodID, 11, startDate, endDate) > 0;
	}

	@Override
	public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader ihdr) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getFirstCostCenterInvLineForInvHeader");
	}

	@Override
	public void updateCostCenterInvLines(long invHeaderId,long costCenterId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateCostCenterInvLines");
	}

	/** The description, in the session's language, of the sub-type of the line (of its type); null when it has none. */
	@Override
	public String getInvoiceLineSubTypeDescription(long invLineId) throws ServerArchipelException {
		// Null when there is no description in the session's current language, or when the line's
		// sub type has no INVOICELINESUBTYPE row.
		return (String) selectValue("select D.DESCRIPTION from INVOICELINE L, INVOICELINESUBTYPE S, INVOICELINESUBTYPEDESC D"
				+ " where L.INVOICELINE_ID = ? and S.INVOICELINETYPE_ID = L.INVOICELINETYPE_ID and S.SUBTYPE = L.INVOICELINESUBTYPE"
				+ " and D.INVOICELINESUBTYPE_ID = S.INVOICELINESUBTYPE_ID and D.LANGUAGE_ID = ?", invLineId, getSession().getCurrentLanguage().getID());
	}

	/** Links the line to the line that credits it. */
	@Override
	public void updateCreditInvoiceLine(long invoiceLineID, long creditInvoiceLineID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Overwrites any credit link the line already had.
			stmt = Transaction.getConnection().prepareStatement("update INVOICELINE set CREDITINVOICELINE_ID = ? where INVOICELINE_ID = ?");
			stmt.setLong(1, creditInvoiceLineID);
			stmt.setLong(2, invoiceLineID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The product line with its product, size and finishing method, and its invoice's customer, date and route control
	 * with its driving date, that a settlement adjusts; null when the line is no product line.
	 */
	@Override
	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions are ANDed. A non-product line or an unknown id gives an empty list, and
		// the method returns null.
		sc.addCondition("INVOICELINE_ID", SelectionCriteria.EQUAL, Long.valueOf(invoiceLineId), SelectionCriteria.AND);
		sc.addCondition("LINEKIND", SelectionCriteria.EQUAL, "P", SelectionCriteria.AND);
		ArrayList lines = getCollection(sc);
		if (lines.isEmpty()) {
			return null;
		}
		InvoiceLineProduct line = (InvoiceLineProduct) lines.get(0);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select IH.DELTOCUSTOMER_LINK_ID, IH.INVOICEDATE, RC.ROUTECONTROL_ID, RC.DRIVINGDATE from INVOICEHEADER IH"
					+ " left join ROUTECONTROL RC on RC.ROUTECONTROL_ID = IH.ROUTECONTROL_ID where IH.INVOICEHEADER_ID = ?");
			stmt.setLong(1, line.getInvoiceHeader().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The header arrived from read with only its id. The customer set here is the
				// header's delivery customer.
				line.getInvoiceHeader().setCustomer(new Customer(rs.getLong(1)));
				line.getInvoiceHeader().setInvoiceDate(rs.getDate(2));
				long routeControlID = rs.getLong(3);
				if (!rs.wasNull()) {
					RouteControl routeControl = new RouteControl(routeControlID);
					routeControl.setDrivingDate(rs.getDate(4));
					line.getInvoiceHeader().setRouteControl(routeControl);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return line;
	}

	@Override
	public boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.isInvoiceLineCredited");
	}

	/** Inserts the line's extra cost-report texts (one String a row). */
	@Override
	public void createCostReportExtraInfo(long invoiceLineID, ArrayList extraInfoLines) throws ServerArchipelException {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Object info : extraInfoLines) {
			// Each element becomes a one-value row for the INFO column.
			rows.add(new Object[] { info });
		}
		insertChildRows("COSTREPORTEXTRAINFO", "INFO", invoiceLineID, rows);
	}

	@Override
	public ArrayList getCostReportExtraInfoLines(long invoiceLineID) throws ServerArchipelException {
		// Column 1 is the row id, so the text is column 2.
		return childRows("COSTREPORTEXTRAINFO", "INFO", invoiceLineID, rs -> rs.getString(2));
	}

	@Override
	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollectionInvoiceLineExcessAmount");
	}

	@Override
	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getCollectionForClientRestExcessAmounts");
	}

	@Override
	public void updateInvoiceLineExcessAmount(ArrayList selVilExcDTOs, long ilExcUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.updateInvoiceLineExcessAmount");
	}

	@Override
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invHeaderIdCreditedFk) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineExcessAmountDummy");
	}

	@Override
	public ArrayList getWearerInventoriesToCreditLossChargeLine(long wearerInventoryId, long articleId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getWearerInventoriesToCreditLossChargeLine");
	}

	@Override
	public void createInvoiceLineClientRents(long invoiceHeaderId, ArrayList invoiceLineClientRents) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineClientRents");
	}

	@Override
	public void createInvoiceLineActivitiesPerProcBU(long invoiceHeaderId, ArrayList invoiceLineActivitiesPerProcBUs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineActivitiesPerProcBU");
	}

	@Override
	public int getDeliveredQtyForSoilTicketLine(long soilTicketLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getDeliveredQtyForSoilTicketLine");
	}

	@Override
	public void removeAllInvoiceLineAdjustments(long invHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.removeAllInvoiceLineAdjustments");
	}

	@Override
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long workingUnitId, long contractId, long customerId, long costCenterId, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineProductTypeAutoReplacement");
	}

	@Override
	public boolean existsInvoiceLineForContractPOCustomer(long contractPOId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.existsInvoiceLineForContractPOCustomer");
	}

	@Override
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.getSumInvoiceLineAmountWithoutPO");
	}

	@Override
	public boolean existsInvoiceLineWithoutContractPO(long customerId,long contractId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.existsInvoiceLineWithoutContractPO");
	}

	@Override
	public boolean hasSpecialChargeLinePercForLoss(long contractId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceLine.hasSpecialChargeLinePercForLoss");
	}

	/** The wearer inventory that the line charges (or may charge) for loss; -1 when it charges none. */
	@Override
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
		// min() picks one inventory when several point at the line, as either the real or the
		// dummy loss charge. None gives null, returned as -1.
		Object id = selectValue("select min(WEARERINVENTORY_ID) from WEARERINVENTORY where LOSSCHARGEINVOICELINE_ID = ? or DUMMYLOSSCHARGEINVOICELINE_ID = ?", invoiceLineId, invoiceLineId);
		return id != null ? ((Number) id).longValue() : -1;
	}

	/** Inserts the line's amounts in other currencies (InvoiceLineCurrency). */
	@Override
	public void createInvoiceLineCurrency(long persistentObjId, ArrayList invoiceLineCurrency) throws ServerArchipelException {
		insertCurrencyRows("INVOICELINECURRENCY", "INVOICELINE_ID", persistentObjId, invoiceLineCurrency);
	}

	private void insertCurrencyRows(String table, String lineColumn, long lineID, ArrayList currencies) throws ServerArchipelException {
		for (Object element : currencies) {
			InvoiceLineCurrency lineCurrency = (InvoiceLineCurrency) element;
			try {
				// Each currency row is inserted on its own. If one fails and the handler returns,
				// the next row is still tried.
				update("insert into " + table + " (" + table + "_ID, " + lineColumn + ", CURRENCY_ID, AMOUNT) values (?, ?, ?, ?)",
						getTableNextID(Transaction.getConnection(), table), lineID, lineCurrency.getCurrency().getID(), lineCurrency.getAmount());
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/** Inserts the various-charge line's amounts in other currencies (InvoiceLineCurrency). */
	@Override
	public void createInvoiceLineVariousCurrency(long persistentObjId, ArrayList invoiceLineVariousCurrency) throws ServerArchipelException {
		insertCurrencyRows("INVOICELINEVARIOUSCURRENCY", "INVOICELINEVARIOUS_ID", persistentObjId, invoiceLineVariousCurrency);
	}

	@Override
	public void removeCreditInvoiceLineIDFromOriginalLines(long invHeaderIdNew) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The subselect finds every line of the given invoice, and any line whose credit link
			// points at one of them loses that link.
			stmt = Transaction.getConnection().prepareStatement("update INVOICELINE set CREDITINVOICELINE_ID = null where CREDITINVOICELINE_ID in "
					+ "(select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)");
			stmt.setLong(1, invHeaderIdNew);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getRentLinesBilledAfterCutOff(long customerID, Date cutOffDate) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// STARTDATE and ENDDATE follow the 33 line columns, so they are read at positions 34
			// and 35. Only invoices whose ENDDATE falls strictly after the cut-off count.
			stmt = prepare("select IL." + COLUMNS.replace(", ", ", IL.") + ", IH.STARTDATE, IH.ENDDATE" + LINES_OF_CUSTOMER
					+ "and IL.LINEKIND = ? and IH.ENDDATE > ? and IL.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?) "
					+ "order by IH.STARTDATE, IL.LINENUMBER", 2, customerID, "P", cutOffDate, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineProduct line = new InvoiceLineProduct();
				read(rs, line);
				line.getInvoiceHeader().setStartDate(rs.getDate(34));
				line.getInvoiceHeader().setEndDate(rs.getDate(35));
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
