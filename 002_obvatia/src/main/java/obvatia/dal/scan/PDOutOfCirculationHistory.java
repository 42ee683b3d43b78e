/*
 * Stores and reads the out-of-circulation lines that billing charges. create inserts a line, all
 * getLinesToInvoice overloads funnel into select to fetch a customer's uninvoiced lines, and
 * setLinesToInvoiced writes back the invoice and the amounts worked out for each line. Both select
 * and loadInfo map rows through read, so both depend on the column order of SELECT. Once
 * setLinesToInvoiced has stored an invoice ID, the INVOICEHEADER_ID is null filter in select keeps
 * that line out of later runs.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RagReason;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The garments of a customer taken out of circulation (table OUTOFCIRCULATIONHISTORY), each with the charge type it
 * is charged by (2 restocking, the others loss and residual value); a garment is charged once, and INVOICEHEADER_ID
 * then holds its invoice.
 */
@Repository
public class PDOutOfCirculationHistory extends PersistenceDelegate<OutOfCirculationHistory> implements IPDOutOfCirculationHistory {

	/**
	 * Column 19 is a scalar subquery giving the rag reason's CHARGERESIDUALINSURANCE, so one query
	 * brings it along; read looks at it only when RAGREASON_ID is present.
	 */
	private static final String SELECT = "select OCH.OUTOFCIRCULATIONHISTORY_ID, OCH.WEAREREMPLOYMENT_ID, OCH.DISTRIBUTIONPOINT_ID, OCH.PROCESSBUSINESSUNIT_ID, OCH.PRODUCT_ID, OCH.SIZEDEFINITION_ID, OCH.REASONCODE_ID, OCH.OUTOFCIRCDATE, OCH.CHARGETYPE, OCH.QUANTITY, OCH.RESIDUALVALUE, OCH.TOBECHARGEPERCENTAGE, OCH.AMOUNT, OCH.STATUS, OCH.CUSTOMEROWNED, OCH.SYSTEMUSER_ID, OCH.TIMESTAMP, OCH.RAGREASON_ID,"
			+ " (select RR.CHARGERESIDUALINSURANCE from RAGREASON RR where RR.RAGREASON_ID = OCH.RAGREASON_ID) from OUTOFCIRCULATIONHISTORY OCH";

	public PDOutOfCirculationHistory() {
		LOAD = SELECT + " where OCH.OUTOFCIRCULATIONHISTORY_ID = ?";
		// There are eighteen placeholders in column order, and TIMESTAMP is set by the database.
		// create binds positions 1 to 18 in that same order, so a column added here needs a
		// matching bind there.
		CREATE = "insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID,"
				+ " PRODUCT_ID, SIZEDEFINITION_ID, REASONCODE_ID, OUTOFCIRCDATE, CHARGETYPE, QUANTITY, RESIDUALVALUE, TOBECHARGEPERCENTAGE, AMOUNT, STATUS,"
				+ " CUSTOMEROWNED, MINIMUMAMOUNTCHARGED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
	}

	/**
	 * Each rs.wasNull() refers to the getter just before it, so every nullable getLong must stay
	 * directly followed by its check. Nullable references become null, while PRODUCT_ID always
	 * yields a Product.
	 */
	private static void read(ResultSet rs, OutOfCirculationHistory garment) throws SQLException {
		garment.setID(rs.getLong(1));
		long wearerEmploymentID = rs.getLong(2);
		garment.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		long distributionPointID = rs.getLong(3);
		garment.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		long processBusinessUnitID = rs.getLong(4);
		garment.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		garment.setProduct(new Product(rs.getLong(5)));
		long sizeDefinitionID = rs.getLong(6);
		garment.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long reasonCodeID = rs.getLong(7);
		garment.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		garment.setOutOfCircDate(rs.getDate(8));
		garment.setChargeType(rs.getInt(9));
		garment.setQuantity(rs.getInt(10));
		garment.setResidualValue(rs.getDouble(11));
		garment.setToBeChargePercentage(rs.getDouble(12));
		garment.setAmount(rs.getDouble(13));
		garment.setStatus(rs.getInt(14));
		// Only the exact string Y gives true; N, any other value and null give false.
		garment.setCustomerOwned("Y".equals(rs.getString(15)));
		garment.setSystemUserID(rs.getLong(16));
		garment.setTimestamp(rs.getTimestamp(17));
		// RAGREASON_ID is built into an object only when present, and the column-19 value is
		// attached to that RagReason rather than to the line.
		long ragReasonID = rs.getLong(18);
		if (!rs.wasNull()) {
			RagReason ragReason = new RagReason(ragReasonID);
			ragReason.setChargeResidualInsurance(rs.getInt(19));
			garment.setRagReason(ragReason);
		}
	}

	@Override
	public long create(PreparedStatement stmt, OutOfCirculationHistory garment, long sysUserID) throws Exception {
		// The ID is taken before the insert and returned, so callers get the key without
		// re-reading the row.
		long id = getTableNextID("OUTOFCIRCULATIONHISTORY");
		stmt.setLong(1, id);
		// Customer and product are required because both are dereferenced directly, whereas the
		// optional references go through setID.
		stmt.setLong(2, garment.getCustomer().getID());
		setID(stmt, 3, garment.getWearerEmployment());
		setID(stmt, 4, garment.getDistributionPoint());
		setID(stmt, 5, garment.getProcessBusinessUnit());
		stmt.setLong(6, garment.getProduct().getID());
		setID(stmt, 7, garment.getSizeDefinition());
		setID(stmt, 8, garment.getReasonCode());
		stmt.setDate(9, garment.getOutOfCircDate());
		stmt.setInt(10, garment.getChargeType());
		stmt.setInt(11, garment.getQuantity());
		stmt.setDouble(12, garment.getResidualValue());
		stmt.setDouble(13, garment.getToBeChargePercentage());
		stmt.setDouble(14, garment.getAmount());
		stmt.setInt(15, garment.getStatus());
		stmt.setString(16, garment.isCustomerOwned() ? "Y" : "N");
		// MINIMUMAMOUNTCHARGED is written here and in setLinesToInvoiced but is not part of
		// SELECT, so read never fills it.
		stmt.setString(17, garment.isMinimumAmountCharged() ? "Y" : "N");
		stmt.setLong(18, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OutOfCirculationHistory garment, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOutOfCirculationHistory.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OutOfCirculationHistory garment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, garment.getID());
			rs = stmt.executeQuery();
			// When no row has the ID, this raises an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND instead of leaving the object half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, garment);
		} finally {
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOutOfCirculationHistory.getCollection");
	}

	/**
	 * Wraps a single charge type so the int overloads can share select with the list overloads.
	 */
	private static ArrayList<Integer> chargeTypes(int chargeType) {
		ArrayList<Integer> chargeTypes = new ArrayList<Integer>();
		chargeTypes.add(chargeType);
		return chargeTypes;
	}

	/**
	 * With one invoice date and no start date, every uncharged line up to that date is taken. Only
	 * this overload and the next can restrict the result to lines with a residual value.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, int chargeType, boolean residualValue)
			throws ServerArchipelException {
		return select(invoiceBU, customer, null, invoiceDate, chargeTypes(chargeType), null, residualValue);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, ArrayList chargeTypes, boolean residualValue)
			throws ServerArchipelException {
		return select(invoiceBU, customer, null, invoiceDate, chargeTypes, null, residualValue);
	}

	/**
	 * The date-range overloads always pass residualValue false; a null or empty activity list
	 * disables the activity filter.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList chargeTypes,
			ArrayList custActivities) throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, chargeTypes, custActivities, false);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList chargeTypes)
			throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, chargeTypes, null, false);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType,
			ArrayList custActivities) throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, chargeTypes(chargeType), custActivities, false);
	}

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType)
			throws ServerArchipelException {
		return select(invoiceBU, customer, startDate, endDate, chargeTypes(chargeType), null, false);
	}

	/**
	 * The customer's garments of the charge types not charged yet, out of circulation up to the end date (from the
	 * start date when given); with residualValue only those with a residual value.
	 */
	private ArrayList select(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList chargeTypes, ArrayList custActivities,
			boolean residualValue) throws ServerArchipelException {
		ArrayList<OutOfCirculationHistory> garments = new ArrayList<OutOfCirculationHistory>();
		// An empty or null charge-type list returns an empty list without querying, since there
		// would be nothing to put in the IN clause.
		if (chargeTypes == null || chargeTypes.isEmpty()) {
			return garments;
		}
		// Only a non-empty activity list adds the PRODUCT and PRODUCTGROUP join and its
		// ACTIVITY_ID filter.
		boolean perActivity = custActivities != null && custActivities.size() > 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT
					+ (perActivity ? ", PRODUCT P, PRODUCTGROUP PG" : "")
					+ " where OCH.CUSTOMER_ID = ? and OCH.INVOICEHEADER_ID is null and OCH.OUTOFCIRCDATE <= ?"
					+ " and OCH.CHARGETYPE in " + ABSUtil.addMarksInSQLStatement(chargeTypes.size())
					+ (startDate != null ? " and OCH.OUTOFCIRCDATE >= ?" : "")
					+ (invoiceBU != null ? " and OCH.PROCESSBUSINESSUNIT_ID = ?" : "")
					+ (residualValue ? " and OCH.RESIDUALVALUE > ?" : "")
					+ (perActivity ? " and P.PRODUCT_ID = OCH.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in "
							+ ABSUtil.addMarksInSQLStatement(custActivities.size()) : "")
					+ " order by OCH.OUTOFCIRCDATE, OCH.OUTOFCIRCULATIONHISTORY_ID");
			// Parameters are bound in the order the optional clauses were appended: customer, end
			// date, charge types, start date, business unit, residual threshold, activities. For
			// example, charge types [1, 3], a start date, no business unit, no residual filter and
			// two activities bind the customer at 1, the end date at 2, the types at 3 and 4, the
			// start date at 5 and the activities at 6 and 7.
			int index = 1;
			stmt.setLong(index++, customer.getID());
			stmt.setDate(index++, endDate);
			// Elements must be Integer; the cast rejects any other type.
			for (Object chargeType : chargeTypes) {
				stmt.setInt(index++, (Integer) chargeType);
			}
			if (startDate != null) {
				stmt.setDate(index++, startDate);
			}
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
			}
			if (residualValue) {
				// A threshold of 0 keeps only lines with a positive residual value.
				stmt.setInt(index++, 0);
			}
			if (perActivity) {
				for (Object custActivity : custActivities) {
					// Each element must be a CustomerActivities, and its activity's ID is matched
					// against PG.ACTIVITY_ID.
					stmt.setLong(index++, ((CustomerActivities) custActivity).getActivity().getID());
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OutOfCirculationHistory garment = new OutOfCirculationHistory();
				read(rs, garment);
				garments.add(garment);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return garments;
	}

	/**
	 * Writes the invoice ID together with the quantity, residual value, amount, status and
	 * minimum-amount flag as they stand on each object, so the values set during billing are
	 * stored in the same pass. A null list writes nothing.
	 */
	public void setLinesToInvoiced(ArrayList outOfCirculationLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (outOfCirculationLines == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update OUTOFCIRCULATIONHISTORY set INVOICEHEADER_ID = ?, QUANTITY = ?, RESIDUALVALUE = ?, AMOUNT = ?, STATUS = ?, MINIMUMAMOUNTCHARGED = ? where OUTOFCIRCULATIONHISTORY_ID = ?");
			for (Object line : outOfCirculationLines) {
				OutOfCirculationHistory garment = (OutOfCirculationHistory) line;
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setInt(2, garment.getQuantity());
				stmt.setDouble(3, garment.getResidualValue());
				stmt.setDouble(4, garment.getAmount());
				stmt.setInt(5, garment.getStatus());
				stmt.setString(6, garment.isMinimumAmountCharged() ? "Y" : "N");
				stmt.setLong(7, garment.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
