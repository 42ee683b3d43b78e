/*
 * Reads and writes INVOICEHEADER rows over JDBC for the invoice and statement delegates, along
 * with related work on lines, AR transactions and route controls. The constructor sets the insert,
 * update, load and delete SQL, and create, store and loadInfo bind or read columns in exactly
 * those statements' order. Finders build their SQL text and a matching value list side by side
 * through ofBusinessUnit, ofActivities and queryLong, then load each header they find. Payments
 * become open credit AR transactions, which applyCredit spreads over open debits as
 * CASHAPPLICATION rows. Every statement runs on Transaction.getConnection(), so all calls share
 * the caller's current connection and transaction.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.DbUtils;
import java.sql.ResultSet;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Currency;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.billing.DTOInvoiceHeaderForExportStralfors;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import java.sql.PreparedStatement;

/**
 * The delegate shared by the invoice and the statement headers (both are INVOICEHEADER rows; the
 * statement delegate is PDStatementHeader). The sequence prefix and the header type are those
 * that the subclasses hand in. Queries that nothing
 * calls throw UnsupportedOperationException.
 */
public abstract class PDGenericInvoiceHeader extends PersistenceDelegate<InvoiceHeader> implements IPDGenericInvoiceHeader {

	/**
	 * Prefix of the database sequence that numbers new headers. getNextNumber appends the business
	 * unit code to it, so each business unit has its own run of numbers for each kind of header.
	 */
	protected final String sequencePrefix;
	/**
	 * Document type that selects this delegate's rows in getCollection, existsInvoice and
	 * getInvoiceHeaderForARTransaction. A value of 2 selects only DOCUMENTTYPE 2 rows; any other
	 * value selects every row whose DOCUMENTTYPE is not 2. Those queries always bind the value 2,
	 * so headerType only changes the operator between = and <>.
	 */
	protected final int headerType;

	protected PDGenericInvoiceHeader(String sequencePrefix, int headerType) {
		this.sequencePrefix = sequencePrefix;
		this.headerType = headerType;
		// The 26 columns here and the getParams(26) placeholders must stay in step with the 26
		// binds in create. A new column must be added to both in the same position; otherwise
		// every later value lands in the wrong column.
		CREATE = "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, "
				+ "BILLTOCUSTOMER_LINK_ID, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME, DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, "
				+ "INVOICEFREQUENCY_ID, STARTDATE, ENDDATE, PREBILLAMOUNT, REALCOLLECTIONTYPE, INVOICECOMMENTS, NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, "
				+ "SYSTEMUSER_ID, TIMESTAMP, CREATIONTIMESTAMP, ROUTECONTROL_ID, STOP_ID, SPLITUPCODE) values (" + getParams(26) + ")";
		// STORE does not touch INVOICENUMBER, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME,
		// CREATIONTIMESTAMP, ROUTECONTROL_ID, STOP_ID or SPLITUPCODE, so a store never renumbers a
		// header or moves it to another route. updateInvoiceNumber and
		// updateInvoiceHeaderRouteControl change those columns. The 22 placeholders end with the
		// id and follow store's bind order.
		STORE = "update INVOICEHEADER set INVOICEDATE = ?, DOCUMENTTYPE = ?, INVOICETYPE = ?, BUSINESSUNIT_ID = ?, "
				+ "BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, STATUS_ID = ?, CURRENCY_ID = ?, INVOICEFREQUENCY_ID = ?, "
				+ "STARTDATE = ?, ENDDATE = ?, PREBILLAMOUNT = ?, REALCOLLECTIONTYPE = ?, INVOICECOMMENTS = ?, NEXTPERIODSTARTDATE = ?, "
				+ "NEXTPERIODENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, PAYTHISAMOUNT = ?, CASHCOLLECTED = ?, CREDITED = ? "
				+ "where INVOICEHEADER_ID = ?";
		// LOAD returns 31 columns, which loadInfo reads by position. The scalar subquery gives the
		// frequency's number, or NULL when the header has no frequency. A column added here must
		// be read at the same position in loadInfo, or every later field shifts.
		LOAD = "select INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, INVOICETYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, "
				+ "DELTOCUSTOMER_LINK_ID, STATUS_ID, CURRENCY_ID, INVOICEFREQUENCY_ID, STARTDATE, ENDDATE, PREBILLAMOUNT, "
				+ "REALCOLLECTIONTYPE, INVOICECOMMENTS, NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, SYSTEMUSER_ID, TIMESTAMP, ROUTECONTROL_ID, PAYTHISAMOUNT, CASHCOLLECTED, CREATIONTIMESTAMP, REMITIDENTIFICATION, "
				+ "(select F.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY F where F.INVOICEFREQUENCY_ID = INVOICEHEADER.INVOICEFREQUENCY_ID), "
				+ "FORMLAYOUTCODE, CREDITLIMITPERC, COSTCENTERHISTINVDATASTATUS, PARENTINVOICEHEADER_ID, SPLITUPCODE, CREDITED from INVOICEHEADER where INVOICEHEADER_ID = ?";
		REMOVE = "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
	}

	/**
	 * Line delegate that loadDetails asks for an invoice's lines.
	 */
	private IPDInvoiceLine pdInvoiceLine;

	/**
	 * The client delivery note N is billed on the invoice INVOICEHEADER: the note (old mechanism) or one of its lines
	 * (new mechanism) names a line of the invoice.
	 */
	static final String CLIENT_NOTE_BILLED = "exists (select 1 from INVOICELINE IL where IL.INVOICEHEADER_ID = INVOICEHEADER.INVOICEHEADER_ID"
			+ " and (IL.INVOICELINE_ID = N.INVOICELINE_ID or IL.INVOICELINE_ID in (select NL.INVOICELINE_ID from CLIENTDELIVERYNOTELINE NL"
			+ " where NL.CLIENTDELIVERYNOTE_ID = N.CLIENTDELIVERYNOTE_ID)))";

	/** The invoice's lines, in their order. */
	@Override
	public void loadDetails(InvoiceHeader ih) throws ServerArchipelException {
		// The criteria filter on the header's id and nothing else. The ordering of the lines is
		// whatever the line delegate's getCollection applies.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("INVOICEHEADER_ID", SelectionCriteria.EQUAL, ih.getID(), SelectionCriteria.AND);
		ih.setInvoiceLines(pdInvoiceLine.getCollection(sc));
	}

	/** The next number of the business unit's sequence: the prefix followed by the unit's code (e.g. SEQ_INVOICE_BU1). */
	protected long getNextNumber(String prefix, BusinessUnit businessUnit) throws SQLException {
		// A business unit known only by its id carries no code, so the code is read from
		// BUSINESSUNIT before the sequence name is built.
		String code = businessUnit.getCode();
		if (code == null) {
			try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?")) {
				stmt.setLong(1, businessUnit.getID());
				try (ResultSet rs = stmt.executeQuery()) {
					code = rs.next() ? rs.getString(1) : null;
				}
			}
		}
		String sequence = prefix + code;
		// Only letters, digits and underscores pass. A code such as BU-1, or one containing a
		// space, raises SQLException before the name reaches getSequenceNextID. With prefix
		// SEQ_INVOICE_ and code BU1, the name SEQ_INVOICE_BU1 passes.
		if (!sequence.matches("[A-Za-z0-9_]+")) {
			throw new SQLException("Invalid sequence name " + sequence);
		}
		return getSequenceNextID(Transaction.getConnection(), sequence);
	}

	/**
	 * Inserts the header with the next number of its business unit's sequence (the prefix followed by
	 * the business unit code, e.g. SEQ_STATEMENT_BU1), which it also sets on the header.
	 */
	@Override
	public long create(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		// The row id comes from the table's own id source, apart from the invoice number, which
		// comes from the business unit's sequence. Both are drawn before any bind. The number is
		// set on the header first, so the bind below writes that same value.
		long id = getTableNextID(Transaction.getConnection(), "INVOICEHEADER");
		ih.setInvoiceNumber(getNextNumber(sequencePrefix, ih.getInvoiceBusinessUnit()));
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setLong(index++, ih.getInvoiceNumber());
		stmt.setDate(index++, ih.getInvoiceDate());
		stmt.setInt(index++, ih.getDocumentType());
		stmt.setInt(index++, ih.getInvoiceType());
		setID(stmt, index++, ih.getInvoiceBusinessUnit());
		// BILLTOCUSTOMER_LINK_ID takes the debtor's id, and the debtor's number and name are also
		// copied into the row. With no debtor, two nulls are bound so that the index for the
		// following columns stays in step with the 26 placeholders.
		setID(stmt, index++, ih.getDebtor());
		if (ih.getDebtor() == null) {
			stmt.setNull(index++, Types.NUMERIC);
			stmt.setNull(index++, Types.VARCHAR);
		} else {
			stmt.setLong(index++, ih.getDebtor().getNumber());
			stmt.setString(index++, ih.getDebtor().getName());
		}
		setID(stmt, index++, ih.getCustomer());
		setID(stmt, index++, ih.getStatus());
		setID(stmt, index++, ih.getCurrency());
		setID(stmt, index++, ih.getInvoiceFrequency());
		stmt.setDate(index++, ih.getStartDate());
		stmt.setDate(index++, ih.getEndDate());
		stmt.setDouble(index++, ih.getPreBilledAmount());
		stmt.setInt(index++, ih.getRealCollectionType());
		stmt.setString(index++, ih.getInvoiceComments());
		stmt.setDate(index++, ih.getNextPeriodStartDate());
		stmt.setDate(index++, ih.getNextPeriodEndDate());
		stmt.setLong(index++, sysUserID);
		// One timestamp feeds both TIMESTAMP and CREATIONTIMESTAMP and is then set on the header,
		// so the creation time in memory equals the stored one.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, now);
		stmt.setTimestamp(index++, now);
		setID(stmt, index++, ih.getRouteControl());
		setID(stmt, index++, ih.getStop());
		stmt.setString(index++, ih.getSplitUpCode());
		ih.setCreationTimestamp(now);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader ih, long sysUserID) throws Exception {
		// Binds in STORE's order. The system user and a fresh timestamp record who changed the row
		// last. The id goes last because it fills the where clause's placeholder.
		int index = 1;
		stmt.setDate(index++, ih.getInvoiceDate());
		stmt.setInt(index++, ih.getDocumentType());
		stmt.setInt(index++, ih.getInvoiceType());
		setID(stmt, index++, ih.getInvoiceBusinessUnit());
		// As in create, BILLTOCUSTOMER_LINK_ID takes the debtor's id. A store does not refresh the
		// bill-to number and name stored beside it.
		setID(stmt, index++, ih.getDebtor());
		setID(stmt, index++, ih.getCustomer());
		setID(stmt, index++, ih.getStatus());
		setID(stmt, index++, ih.getCurrency());
		setID(stmt, index++, ih.getInvoiceFrequency());
		stmt.setDate(index++, ih.getStartDate());
		stmt.setDate(index++, ih.getEndDate());
		stmt.setDouble(index++, ih.getPreBilledAmount());
		stmt.setInt(index++, ih.getRealCollectionType());
		stmt.setString(index++, ih.getInvoiceComments());
		stmt.setDate(index++, ih.getNextPeriodStartDate());
		stmt.setDate(index++, ih.getNextPeriodEndDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, ih.getPayThisAmount());
		stmt.setDouble(index++, ih.getCashCollected());
		stmt.setInt(index++, ih.getCredited());
		stmt.setLong(index++, ih.getID());
		// An update that changes no row means the header was deleted or never inserted. It is
		// reported as NO_DATA_FOUND, like a failed load, rather than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader ih) throws Exception {
		ResultSet rs = null;
		try {
			// Reads the single row for the header's id. When there is no row, NO_DATA_FOUND is
			// raised before any field of the header changes, so a failed load leaves the object as
			// it was.
			stmt.setLong(1, ih.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			int index = 1;
			ih.setInvoiceNumber(rs.getLong(index++));
			ih.setInvoiceDate(rs.getDate(index++));
			ih.setDocumentType(rs.getInt(index++));
			ih.setInvoiceType(rs.getInt(index++));
			// getLong returns 0 for a NULL, so wasNull decides between a new object holding only
			// the id and null. This way a header never gets a business unit with id 0. The same
			// pattern repeats for every link below.
			long id = rs.getLong(index++);
			ih.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
			id = rs.getLong(index++);
			// The bill-to link becomes the Debtor; the delivered-to link, read next, becomes the
			// Customer.
			ih.setDebtor(rs.wasNull() ? null : new Debtor(id));
			id = rs.getLong(index++);
			ih.setCustomer(rs.wasNull() ? null : new Customer(id));
			id = rs.getLong(index++);
			ih.setStatus(rs.wasNull() ? null : new Status(id));
			id = rs.getLong(index++);
			ih.setCurrency(rs.wasNull() ? null : new Currency(id));
			id = rs.getLong(index++);
			ih.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(id));
			ih.setStartDate(rs.getDate(index++));
			ih.setEndDate(rs.getDate(index++));
			ih.setPreBilledAmount(rs.getDouble(index++));
			ih.setRealCollectionType(rs.getInt(index++));
			ih.setInvoiceComments(rs.getString(index++));
			ih.setNextPeriodStartDate(rs.getDate(index++));
			ih.setNextPeriodEndDate(rs.getDate(index++));
			// Numeric columns read without a wasNull check, such as SYSTEMUSER_ID here or
			// PREBILLAMOUNT and PAYTHISAMOUNT, come back as 0 when NULL.
			ih.setSystemUserID(rs.getLong(index++));
			ih.setTimestamp(rs.getTimestamp(index++));
			id = rs.getLong(index++);
			ih.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
			ih.setPayThisAmount(rs.getDouble(index++));
			ih.setCashCollected(rs.getDouble(index++));
			ih.setCreationTimestamp(rs.getTimestamp(index++));
			ih.setRemitIdentification(rs.getString(index++));
			int invoiceFrequencyNumber = rs.getInt(index++);
			// The frequency number is non-null only when the subquery found the row of
			// INVOICEFREQUENCY_ID. In that case the frequency object was created a few reads
			// earlier, so getInvoiceFrequency is not null here.
			if (!rs.wasNull()) {
				ih.getInvoiceFrequency().setInvoiceFrequencyNumber(invoiceFrequencyNumber);
			}
			ih.setFormLayoutCode(rs.getString(index++));
			ih.setCreditLimitPerc(rs.getDouble(index++));
			ih.setCostCenterHistInvDataStatus(rs.getInt(index++));
			// A header without a parent reads as parent id 0.
			ih.setParentInvoiceHeaderID(rs.getLong(index++));
			ih.setSplitUpCode(rs.getString(index++));
			ih.setCredited(rs.getInt(index++));
		} finally {
			// Only the result set is closed here; the statement stays with the caller that passed
			// it in.
			DbUtils.close(rs);
		}
	}

	/** The headers of this kind whose columns meet the criteria (the properties name the columns), by number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Ids are collected first, and the headers are loaded only after the result set and
		// statement are closed. That way no cursor stays open while each loadInfo runs its own
		// query.
		ArrayList ids = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Parameter 1 is always bound to 2, and headerType only picks = or <>. A statement
			// delegate (type 2) therefore gets statement rows, and any other delegate gets all
			// other document types. The criteria's placeholders start at index 2. The rows come
			// back ordered by invoice number.
			stmt = Transaction.getConnection().prepareStatement("select INVOICEHEADER_ID from INVOICEHEADER where DOCUMENTTYPE "
					+ (headerType == 2 ? "= ?" : "<> ?") + (where != null ? " and " + where : "") + " order by INVOICENUMBER");
			stmt.setInt(1, 2);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(new InvoiceHeader(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object header : ids) {
			loadInfo((InvoiceHeader) header);
		}
		return ids;
	}

	/** Only the statement delegate lists statements for open charges. */
	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatementsForOpenCharges");
	}

	/** Only the statement delegate reads the statements of customers. */
	public List<obvatia.dto.ra.StatementDTO> getStatemens(List<Long> customerIDList) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatemens");
	}

	/** Only the statement delegate lists statements to reprint. */
	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatementsForReprint");
	}

	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rcToUpdate) throws ServerArchipelException {
		// Runs on the caller's current transaction connection. The two-argument form lets a caller
		// pass another connection.
		return fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), rcToUpdate);
	}

	/**
	 * Fills the route control's totals from its invoices, as the direct US run adds them up: of the customers paying cash
	 * on delivery (payment method 1) and of those charged (2), the pre-billed amounts, the amounts to pay, and the plus
	 * and minus adjustments of their lines.
	 */
	@Override
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection conn, RouteControl rcToUpdate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each adjustment subquery sums one invoice's lines, and the outer sum adds those
			// totals per payment method. The first two placeholders split line adjustments by
			// sign, so a line adjusted by -15 counts only toward the minus total.
			stmt = conn.prepareStatement("select C.PAYMENTMETHOD, sum(H.PREBILLAMOUNT), sum(H.PAYTHISAMOUNT),"
					+ " sum((select sum(L.ADJUSTMENTAMOUNT) from INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and L.ADJUSTMENTAMOUNT > ?)),"
					+ " sum((select sum(L.ADJUSTMENTAMOUNT) from INVOICELINE L where L.INVOICEHEADER_ID = H.INVOICEHEADER_ID and L.ADJUSTMENTAMOUNT < ?))"
					+ " from INVOICEHEADER H, CUSTOMER C where H.ROUTECONTROL_ID = ? and H.DOCUMENTTYPE = ? and C.CUSTOMER_ID = H.DELTOCUSTOMER_LINK_ID"
					+ " and C.PAYMENTMETHOD in (?, ?) group by C.PAYMENTMETHOD");
			// Bind order: 0 and 0 for the adjustment signs, then the route control id, document
			// type 1, and payment methods 1 and 2. Invoices whose delivered-to customer has any
			// other payment method are left out.
			stmt.setInt(1, 0);
			stmt.setInt(2, 0);
			stmt.setLong(3, rcToUpdate.getID());
			stmt.setInt(4, 1);
			stmt.setInt(5, 1);
			stmt.setInt(6, 2);
			rs = stmt.executeQuery();
			// At most two rows come back, one per payment method. A method with no invoices
			// returns no row, so its totals on rcToUpdate keep whatever they held before. A NULL
			// sum, such as an invoice set with no negative adjustment, reads as 0.
			while (rs.next()) {
				if (rs.getInt(1) == 1) {
					rcToUpdate.setTotalCodPreBilled(rs.getDouble(2));
					rcToUpdate.setTotalCodPayThisAmnt(rs.getDouble(3));
					rcToUpdate.setTotalCodPlusAdj(rs.getDouble(4));
					rcToUpdate.setTotalCodMinusAdj(rs.getDouble(5));
				} else {
					rcToUpdate.setTotalChargePreBilled(rs.getDouble(2));
					rcToUpdate.setTotalChargePayThisAmnt(rs.getDouble(3));
					rcToUpdate.setTotalChargePlusAdj(rs.getDouble(4));
					rcToUpdate.setTotalChargeMinusAdj(rs.getDouble(5));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rcToUpdate;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String callerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, Boolean callerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String callerID, Boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String callerID, boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, boolean getChild) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String callerID, boolean loadDetails, boolean getChild) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, int maxElements, boolean getChild, String extraFilter, Boolean loadDetailsProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderField, Boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionMemoryImprov");
	}

	@Override
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderField, boolean loadDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionMemoryImprov");
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, int maxElements, boolean getChild, String extraFilter, Boolean loadDetailsProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("dynamicGetCollection");
	}

	/** Gives the invoice header the status (its id). */
	@Override
	public void updateInvoiceHeaderStatus(long customerInvoiceID, long invoiceHeaderStatus) throws ServerArchipelException {
		// The status id goes first because it fills the set clause; the header id fills the where
		// clause.
		update("update INVOICEHEADER set STATUS_ID = ? where INVOICEHEADER_ID = ?", invoiceHeaderStatus, customerInvoiceID);
	}

	/** The header's total (PREBILLAMOUNT), and its sum of line amounts, become the sum of its lines' amounts again. */
	@Override
	public void updateInvoiceHeaderAmounts(InvoiceHeader customerInvoice, boolean isFinal, boolean isNullOrZero, boolean useCurrFxRate, boolean useESUU) throws ServerArchipelException {
		// Example: lines of 10, 25.5 and -5 give 30.5. That total goes into the object's line sum
		// and its pre-billed amount, then into PREBILLAMOUNT. A header without lines sums to NULL
		// and becomes 0. Only PREBILLAMOUNT is stored, not the line sum.
		Object sum = selectValue("select sum(AMOUNT) from INVOICELINE where INVOICEHEADER_ID = ?", customerInvoice.getID());
		double total = sum != null ? ((Number) sum).doubleValue() : 0;
		customerInvoice.setSumInvoiceLineAmounts(total);
		customerInvoice.setPreBilledAmount(total);
		update("update INVOICEHEADER set PREBILLAMOUNT = ? where INVOICEHEADER_ID = ?", total, customerInvoice.getID());
	}

	/** Puts the invoice on the route control and its stop. */
	@Override
	public void updateInvoiceHeaderRouteControl(InvoiceHeader invoiceHeader, RouteControl routeControl, Stop stop) throws ServerArchipelException {
		// Either argument may be null, which detaches the header from the route control or from
		// the stop. The null is passed through to the update as the column value.
		update("update INVOICEHEADER set ROUTECONTROL_ID = ?, STOP_ID = ? where INVOICEHEADER_ID = ?", routeControl == null ? null : routeControl.getID(),
				stop == null ? null : stop.getID(), invoiceHeader.getID());
	}

	@Override
	public void updateInvoiceNumber(InvoiceHeader invoiceHeader, String appendixCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Here appendixCode serves as the sequence prefix, so the same header can be
			// renumbered from a sequence other than sequencePrefix. The number is set on the
			// header before the update runs, so if the update fails the object already holds the
			// new number.
			invoiceHeader.setInvoiceNumber(getNextNumber(appendixCode, invoiceHeader.getInvoiceBusinessUnit()));
			stmt = Transaction.getConnection().prepareStatement("update INVOICEHEADER set INVOICENUMBER = ? where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeader.getInvoiceNumber());
			stmt.setLong(2, invoiceHeader.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Gives the header the next number of its business unit's sequence of this kind of header. */
	@Override
	public void updateInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		updateInvoiceNumber(invoiceHeader, sequencePrefix);
	}

	@Override
	public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControl) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceNumbersForRouteControls");
	}

	@Override
	public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean isReprint) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToPrintForRouteControls");
	}

	@Override
	public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToPrintForDeliveryNotes");
	}

	/**
	 * The invoices of the route control (neither credit nor sample invoices) that no soil ticket names yet, by number,
	 * each with its stop and the route stop of that stop.
	 */
	@Override
	public ArrayList getInvoicesWithoutSWTicket(long routeControlID) throws ServerArchipelException {
		ArrayList invoices = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left joins keep invoices that have no stop, or whose stop has no route stop.
			// Binds: the route control, document type 1, and invoice type 2 to exclude. A soil
			// ticket matches on both invoice number and route control, so a ticket with the same
			// number on another route control does not count.
			stmt = prepare("select H.INVOICEHEADER_ID, H.STOP_ID, RS.ROUTESTOP_ID, RS.STOPNUMBER from INVOICEHEADER H left join STOP S on S.STOP_ID = H.STOP_ID"
					+ " left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID where H.ROUTECONTROL_ID = ? and H.DOCUMENTTYPE = ?"
					+ " and H.INVOICETYPE <> ? and not exists (select 1 from SOILTICKET T where T.INVOICENUMBER = H.INVOICENUMBER and T.ROUTECONTROL_ID = H.ROUTECONTROL_ID)"
					+ " order by H.INVOICENUMBER", routeControlID, 1, 2);
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeader invoice = new InvoiceHeader(rs.getLong(1));
				long stopID = rs.getLong(2);
				// A NULL STOP_ID reads as 0 from getLong, hence the wasNull check before a Stop is
				// created.
				invoice.setStop(rs.wasNull() ? null : new Stop(stopID));
				long routeStopID = rs.getLong(3);
				// The stop number is read only when a route stop exists; otherwise the invoice
				// gets no route stop.
				if (!rs.wasNull()) {
					invoice.setRouteStop(new RouteStop(routeStopID));
					invoice.getRouteStop().setStopNumber(rs.getInt(4));
				}
				invoices.add(invoice);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The columns that loadInfo reads above include no stop and no route stop, so the ones set
		// in the loop are kept.
		for (Object invoice : invoices) {
			loadInfo((InvoiceHeader) invoice);
		}
		return invoices;
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(RouteControl rc) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRCPrebillAndPayThisAmount");
	}

	@Override
	public void updateSubsetExtraInfo(obvatia.bl.PersistentObject currentRecord, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateSubsetExtraInfo");
	}

	@Override
	public long existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, Date start, Date end) throws ServerArchipelException {
		// Calls the form with no activities, which answers with an invoice number or -1 rather
		// than a boolean.
		return existsGeneratedInvoice(customerID, invoiceBusinessUnitID, start, end, null);
	}

	/** Whether the customer has an invoice (neither a credit invoice nor a sample invoice) of the business unit on the route control. */
	@Override
	public boolean existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, long routeControlID) throws ServerArchipelException {
		// Values follow the placeholders' order: customer, route control, invoice type 2 to
		// exclude, document type 8 to exclude. ofBusinessUnit appends the business unit id last
		// because its condition is appended to the text last. A header with NULL DOCUMENTTYPE
		// still counts.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, routeControlID, 2, 8));
		return queryLong("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and ROUTECONTROL_ID = ? and INVOICETYPE <> ?"
				+ " and (DOCUMENTTYPE is null or DOCUMENTTYPE <> ?)" + ofBusinessUnit("BUSINESSUNIT_ID", invoiceBusinessUnitID, values), 0, values.toArray()) > 0;
	}

	/**
	 * The number of the customer's invoice of a run (neither credit invoice nor credited) whose period overlaps start to end,
	 * of the business unit when invoiceBusinessUnitID is not -1, that closed one of the customer activities when some are
	 * given (an invoice per activity); -1 when there is none.
	 */
	@Override
	public long existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, Date start, Date end, ArrayList customerActivities) throws ServerArchipelException {
		// Fixed values: customer, document type 2 and invoice type 2 to exclude, credited 0, then
		// end and start. The test STARTDATE <= end and ENDDATE >= start checks for overlap: an
		// invoice that ends on the first day of the requested period counts, one that ends the day
		// before does not.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, 2, 2, 0, end, start));
		// ofBusinessUnit is called before ofActivities, the same order in which their conditions
		// appear in the text. The values each one appends therefore line up with the placeholders.
		String conditions = ofBusinessUnit("BUSINESSUNIT_ID", invoiceBusinessUnitID, values) + ofActivities(activityIDs(customerActivities), values);
		// Ordered by ENDDATE descending, and queryLong reads only the first row. Among several
		// overlapping invoices, the number of the one that ends latest comes back.
		return queryLong("select INVOICENUMBER from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and DOCUMENTTYPE <> ? and INVOICETYPE <> ?"
				+ " and (CREDITED is null or CREDITED = ?) and STARTDATE <= ? and ENDDATE >= ?" + conditions + " order by ENDDATE desc", -1, values.toArray());
	}

	/** The ids of the activities of the customer activities, also when given as the pair [include charges, activities]. */
	private static ArrayList<Long> activityIDs(ArrayList customerActivities) {
		// Example: a list holding a Boolean and a nested list of two CustomerActivities yields the
		// ids of those two activities. The Boolean and entries without an activity are skipped,
		// and duplicate ids are kept. A null list yields an empty one.
		ArrayList<Long> activityIDs = new ArrayList<Long>();
		if (customerActivities != null) {
			for (Object customerActivity : customerActivities) {
				if (customerActivity instanceof ArrayList) {
					activityIDs.addAll(activityIDs((ArrayList) customerActivity));
				} else if (customerActivity instanceof CustomerActivities && ((CustomerActivities) customerActivity).getActivity() != null) {
					activityIDs.add(((CustomerActivities) customerActivity).getActivity().getID());
				}
			}
		}
		return activityIDs;
	}

	/** The condition that the invoice is of the business unit (its column), its id added to the values; none when the id is -1 (every business unit). */
	private static String ofBusinessUnit(String column, long businessUnitID, ArrayList<Object> values) {
		// The column is a parameter so callers can qualify it, as
		// existsCreditedRestoreInvWithUnsettledCredit does with H.BUSINESSUNIT_ID when its query
		// has two INVOICEHEADER rows.
		return onlyIf(businessUnitID != -1, " and " + column + " = ?", values, businessUnitID);
	}

	/** The condition that the INVOICEHEADER row closed one of the activities (ACTIVITYPERINVOICE), their ids added to the values; none without activities. */
	private static String ofActivities(ArrayList<Long> activityIDs, ArrayList<Object> values) {
		// The exists clause refers to INVOICEHEADER without an alias, so it fits only queries
		// whose outer INVOICEHEADER has no alias. One placeholder is built per activity id.
		return onlyIf(!activityIDs.isEmpty(), " and exists (select 1 from ACTIVITYPERINVOICE A where A.INVOICEHEADER_ID = INVOICEHEADER.INVOICEHEADER_ID and A.ACTIVITY_ID in ("
				+ getParams(activityIDs.size()) + "))", values, activityIDs.toArray());
	}

	/** The first column of the query's first row, with the values as its parameters; defaultValue when it has no row. */
	private long queryLong(String sql, long defaultValue, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Values are bound with setObject in order, so Long, Integer, String and Date
			// arguments all pass through as given.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row counts, so callers choose that row with order by. No row gives
			// defaultValue, but a row holding NULL gives 0, because getLong returns 0 for NULL.
			return rs.next() ? rs.getLong(1) : defaultValue;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the error handler in the catch returns normally.
		return defaultValue;
	}

	/**
	 * Whether an invoice of the customer (of the business unit when invoiceBusinessUnitID is not -1) was credited with its
	 * cut-off restored while a credit invoice of the customer is still only created (status IN 1), not yet printed.
	 */
	@Override
	public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerID, long invoiceBusinessUnitID) throws ServerArchipelException {
		// Values: customer, CREDITED 2 on the credited invoice, INVOICETYPE 2 on the credit
		// invoice, then status type IN and code 1. Any of the customer's credit invoices with that
		// status qualifies, not only one tied to the credited invoice. The business unit filter
		// applies to the credited invoice alone.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, 2, 2, "IN", "1"));
		return queryLong("select count(*) from INVOICEHEADER H where H.DELTOCUSTOMER_LINK_ID = ? and H.CREDITED = ?"
				+ " and exists (select 1 from INVOICEHEADER C, STATUS S where C.DELTOCUSTOMER_LINK_ID = H.DELTOCUSTOMER_LINK_ID and C.INVOICETYPE = ?"
				+ " and S.STATUS_ID = C.STATUS_ID and S.STATUSTYPE = ? and S.CODE = ?)" + ofBusinessUnit("H.BUSINESSUNIT_ID", invoiceBusinessUnitID, values), 0,
				values.toArray()) > 0;
	}

	/** Whether a header of this kind meets the criteria (customer, status, invoiceType, enddate or columns). */
	@Override
	public boolean existsInvoice(obvatia.util.SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Uses the same document-type switch and binding as getCollection: parameter 1 is 2,
			// and the criteria bind from index 2. A count above 0 gives true.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICEHEADER where DOCUMENTTYPE "
					+ (headerType == 2 ? "= ?" : "<> ?") + (where != null ? " and " + where : ""));
			stmt.setInt(1, 2);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the error handler returns, and then answers false.
		return false;
	}

	@Override
	public ArrayList getInvoiceAppendixesToPrint(long customerID, long rcID, long buID, long languageID, long customCodeID, long activityID, Date start, Date end, ArrayList routes, boolean printDetails, boolean sortByProjectCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceAppendixesToPrint");
	}

	@Override
	public ArrayList getInvoiceAppendixesToPrint(ArrayList appendix, ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceAppendixesToPrint");
	}

	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long rcID, String type, boolean realInvoices, long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPreviousGeneratedInvoice");
	}

	/**
	 * The customer's last invoice of a run (neither a credit invoice nor a credited one), by its end date, loaded: other than
	 * the invoice with exceptInvoiceHeaderID; of the split-up (cost center) code when one is given; only numbered (final)
	 * ones when finalInvoices; of the invoicing business unit when invoiceBusinessUnitID is not -1; that closed one of the
	 * customer activities when some are given. Null when the customer has none.
	 */
	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long exceptInvoiceHeaderID, String splitUpCode, boolean finalInvoices,
			long invoiceBusinessUnitID, ArrayList customerActivities) throws ServerArchipelException {
		// Fixed values: customer, the id to leave out, document type 2 and invoice type 2 to
		// exclude, credited 0. The optional conditions then append in the same order as their
		// text: business unit, split-up code, 0 for the number test, activities.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, exceptInvoiceHeaderID, 2, 2, 0));
		String conditions = ofBusinessUnit("BUSINESSUNIT_ID", invoiceBusinessUnitID, values) + onlyIf(splitUpCode != null, " and SPLITUPCODE = ?", values, splitUpCode)
				+ onlyIf(finalInvoices, " and INVOICENUMBER > ?", values, 0) + ofActivities(activityIDs(customerActivities), values);
		// The nulls last clause puts headers without an end date behind all dated ones. The id
		// breaks ties, so the newest row wins among equal end dates. selectLong gives -1 when
		// nothing matches, and loadedHeader turns that into null.
		return loadedHeader(selectLong("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and INVOICEHEADER_ID <> ?"
				+ " and DOCUMENTTYPE <> ? and INVOICETYPE <> ? and (CREDITED is null or CREDITED = ?)" + conditions
				+ " order by ENDDATE desc nulls last, INVOICEHEADER_ID desc", -1L, values.toArray()));
	}

	/** The customer's last invoice of a run, as the six-argument form finds it, invoices in advance among them. */
	@Override
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long exceptInvoiceHeaderID, String splitUpCode, boolean finalInvoices,
			long invoiceBusinessUnitID, ArrayList customerActivities, boolean createInvoiceInAdvance) throws ServerArchipelException {
		return getPreviousGeneratedInvoice(customerID, exceptInvoiceHeaderID, splitUpCode, finalInvoices, invoiceBusinessUnitID, customerActivities);
	}

	@Override
	public void cleanAdditionalInfo(long invoiceID) throws ServerArchipelException {
		// Wraps the id in a one-element list so the list form can run.
		ArrayList invoices = new ArrayList();
		invoices.add(new InvoiceHeader(invoiceID));
		cleanAdditionalInfo(invoices);
	}

	/** Removes the header with its lines. */
	@Override
	public void remove(long id) throws ServerArchipelException {
		// Lines are deleted before the header, so no INVOICELINE row is left naming a removed
		// header id.
		ArrayList invoices = new ArrayList();
		invoices.add(new InvoiceHeader(id));
		updateForEachInvoice("delete from INVOICELINE where INVOICEHEADER_ID = ?", invoices);
		super.remove(id);
	}

	@Override
	public ArrayList getInvoicesToPrint(long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean isGrouped, boolean isFinal, boolean includeCreditNotes, boolean includeDraft, boolean createPrevInvoiceLinesList, boolean sortByOrderNo, int printMode, boolean byClient, boolean byDate, boolean byActivityBOM, long printTemplateID, long printThrough, boolean isAsc, boolean isPlural, int noOfCopies, long overbillCreditID, boolean printDetails, boolean printFullList) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToPrint");
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, long objectsNo, boolean printAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("getConsolidatedInvoicesToPrint");
	}

	@Override
	public ArrayList getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long activitiID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean isFinal, boolean includeCreditNotes, boolean includeDraft) throws ServerArchipelException {
		throw new UnsupportedOperationException("getConsolidatedInvoicesToPrint");
	}

	@Override
	public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long stopID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean addSplitUpCodes, boolean overBillCreditID, boolean nodesIncluded, boolean sortOnOrderNo, long selectedRangeIncluded) throws ServerArchipelException {
		throw new UnsupportedOperationException("getConsolidatedInvoicesToPrint");
	}

	@Override
	public ArrayList getInvoicesToDelete(int function, long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, boolean printAll, boolean isGrouped, int noOfCopies, boolean isFinal, boolean isCredit, boolean includeDraft, long selectedInvoices, long overbillCreditID, boolean printDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToDelete");
	}

	@Override
	public void loadWithLock(obvatia.bl.PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadWithLock");
	}

	@Override
	public void getInvoiceNumber(InvoiceHeader po, BusinessUnit bu) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceNumber");
	}

	@Override
	public obvatia.bl.PersistentObject getCustomerInfoForPrint(obvatia.bl.PersistentObject po) throws ServerArchipelException {
		// The invoice's customer with how it wants its invoices sent (by e-mail, by fax)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join drops a header without a delivered-to customer, which then gives
			// null. The left join keeps customers that have no billing info.
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, B.SENDINVOICEBYEMAIL, B.SENDINVOICEBYFAX"
					+ " from INVOICEHEADER H join CUSTOMER C on C.CUSTOMER_ID = H.DELTOCUSTOMER_LINK_ID left join CUSTOMERBILLINGINFO B on B.CUSTOMER_ID = C.CUSTOMER_ID"
					+ " where H.INVOICEHEADER_ID = ?");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Customer customer = new Customer(rs.getLong(1));
			customer.setNumber(rs.getLong(2));
			customer.setName(rs.getString(3));
			CustomerBillingInfo billingInfo = new CustomerBillingInfo(customer.getID());
			// Only the text Y sets a flag. N, any other value, NULL or a missing billing row all
			// give false.
			billingInfo.setSendInvoiceByEmail("Y".equals(rs.getString(4)));
			billingInfo.setSendInvoiceByFax("Y".equals(rs.getString(5)));
			customer.setCustomerBillingInfo(billingInfo);
			return customer;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On error the handler is called and null returned, the same answer as for a missing
			// header.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The invoice header given, loaded with its lines, as the export writes it. */
	@Override
	public PersistentObject getInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException {
		// The cast throws ClassCastException for any other kind of persistent object. The object
		// passed in is loaded and returned itself, not a new one.
		InvoiceHeader invoiceHeader = (InvoiceHeader) po;
		load(invoiceHeader);
		return invoiceHeader;
	}

	@Override
	public PersistentObject getInvoiceInfoForExport(PersistentObject po, boolean getParrent) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoForExport");
	}

	@Override
	public PersistentObject getStatementInfoForExport(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatementInfoForExport");
	}

	@Override
	public void updateEmailStatus(long invoiceHeader, int emailStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateEmailStatus");
	}

	/** A final invoice of the old mechanism: as cleanAdditionalInfoFinal, no credited invoice to restore. */
	@Override
	public void cleanAdditionalInfoOldFinal(long invoiceHeaderID) throws ServerArchipelException {
		// Passes false, so the credited-flag reset in cleanAdditionalInfoFinal is skipped.
		cleanAdditionalInfoFinal(invoiceHeaderID, false);
	}

	@Override
	public void cleanAdditionalInfoOldFinal(ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfoOldFinal");
	}

	@Override
	public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener progressListener, ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfoOldFinal");
	}

	/**
	 * A final invoice that is deleted: what it invoiced is free again (cleanAdditionalInfo) and its receivables are
	 * removed; for a credit invoice (creditedInvoice), the invoice whose receivable its own hangs under is no longer
	 * credited.
	 */
	@Override
	public void cleanAdditionalInfoFinal(long invoiceHeaderID, boolean creditedInvoice) throws ServerArchipelException {
		// Order matters here. The credited flag is reset through this invoice's AR transactions,
		// so that reset must run before the delete below removes them. The parent must differ from
		// the transaction itself, so a transaction that is its own parent resets nothing.
		cleanAdditionalInfo(invoiceHeaderID);
		if (creditedInvoice) {
			update("update INVOICEHEADER set CREDITED = ? where INVOICEHEADER_ID in (select P.INVOICEHEADER_ID from ARTRANSACTION A, ARTRANSACTION P"
					+ " where A.INVOICEHEADER_ID = ? and P.ARTRANSACTION_ID = A.PARENTARTRANSACTION_ID and P.ARTRANSACTION_ID <> A.ARTRANSACTION_ID)", 0, invoiceHeaderID);
		}
		update("delete from ARTRANSACTION where INVOICEHEADER_ID = ?", invoiceHeaderID);
	}

	@Override
	public void cleanAdditionalInfoFinal(ArrayList invoices, boolean creditedInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfoFinal");
	}

	@Override
	public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener progressListener, ArrayList invoices, boolean creditedInvoice, FileWriter pathWriter) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfoFinal");
	}

	@Override
	public long getParentInvoiceID(long currentInvoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getParentInvoiceID");
	}

	@Override
	public ArrayList getChildsOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChildsOfConsolidatedInvoice");
	}

	@Override
	public int checkARTransactionForInvoice(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkARTransactionForInvoice");
	}

	@Override
	public void restorePutUpForInvoice(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("restorePutUpForInvoice");
	}

	@Override
	public void updateDeliveredAmountForInvoice(long invoiceID, long invoiceDetailsID, long productID, long buID, double quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateDeliveredAmountForInvoice");
	}

	@Override
	public void setInvoiceToNullInHistoryTables(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("setInvoiceToNullInHistoryTables");
	}

	/** The invoices split up from the same run as the invoice, as the seven-argument form finds them, credit invoices left out. */
	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID, long businessUnitID)
			throws ServerArchipelException {
		// Passes update 0 and invoice type 2, so credit invoices are left out.
		return getAddSplitUpInvoices(invoiceHeaderID, customerID, invoiceDate, invoiceFrequencyID, businessUnitID, 0, "2");
	}

	/**
	 * The invoices split up from the same run as the invoice (its id first, as the billing service passes them): the
	 * customer's other invoices of the invoice date, frequency and business unit, not credited, of another invoice type
	 * than the one given; by number, loaded.
	 */
	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID, long businessUnitID,
			int update, String invoiceType) throws ServerArchipelException {
		// Integer.valueOf throws NumberFormatException for a non-numeric invoiceType. Values in
		// order: customer, the invoice to leave out, its date, frequency and business unit,
		// document type 2 to exclude, credited 0, and the invoice type to exclude.
		return loadedHeaders(selectColumn("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and INVOICEHEADER_ID <> ? and INVOICEDATE = ?"
				+ " and INVOICEFREQUENCY_ID = ? and BUSINESSUNIT_ID = ? and DOCUMENTTYPE <> ? and (CREDITED is null or CREDITED = ?) and INVOICETYPE <> ? order by INVOICENUMBER",
				customerID, invoiceHeaderID, invoiceDate, invoiceFrequencyID, businessUnitID, 2, 0, Integer.valueOf(invoiceType)));
	}

	@Override
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long customerID, long rcID, Date endDate, long buID, long languageID, int update, String invoiceNumber, boolean addJobSplitUp, boolean canGenInvWithoutSplitUp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAddSplitUpInvoices");
	}

	@Override
	public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceHeaderByNumber");
	}

	/** The document (invoice, statement...) of the type with the number, loaded; null when there is none. */
	@Override
	public InvoiceHeader getDocumentHeaderByNumber(long docNumber, int docType) throws ServerArchipelException {
		// Any id of 0 or below gives null, which covers the -1 default for no row. Only loadInfo
		// runs, so the header comes back without its lines.
		long id = selectLong("select INVOICEHEADER_ID from INVOICEHEADER where INVOICENUMBER = ? and DOCUMENTTYPE = ?", -1L, docNumber, docType);
		if (id <= 0)
			return null;
		InvoiceHeader header = new InvoiceHeader(id);
		loadInfo(header);
		return header;
	}

	@Override
	public Date getMinInvoiceDate() throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinInvoiceDate");
	}

	@Override
	public ArrayList getTaxPercentages(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTaxPercentages");
	}

	@Override
	public ArrayList getInvoiceNumbersForStop(Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceNumbersForStop");
	}

	@Override
	public ArrayList getInvoicesForStop(Stop stop, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForStop");
	}

	@Override
	public void cleanAdditionalInfo(ArrayList invoices) throws ServerArchipelException {
		// Table names come only from the two constant arrays below, so the concatenated SQL
		// contains no text from outside this class. Each table's update runs once per invoice.
		for (String table : INVOICED_TABLES)
			updateForEachInvoice("update " + table + " set INVOICEHEADER_ID = null where INVOICEHEADER_ID = ?", invoices);
		// The line tables find their rows through INVOICELINE, so this pass frees them only while
		// the invoice's lines still exist. It must run before those lines are deleted.
		for (String table : INVOICED_LINE_TABLES)
			updateForEachInvoice("update " + table + " set INVOICELINE_ID = null where INVOICELINE_ID in "
					+ "(select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)", invoices);
	}

	/** The tables whose rows an invoice took in: cleaning an invoice's additional info frees them for the next run. */
	private static final String[] INVOICED_TABLES = { "ROUTETRANSACTION", "ISSUEHISTORY", "REPAIRHISTORY", "OUTOFCIRCULATIONHISTORY",
			"GARMENTSALESHISTORY", "EMBLEMHISTORY", "MISCELLANEOUSCHARGE", "WEIGHINGTICKET", "UNIQUEITEMLOSS", "SQLEASE", "SQSTOCKCHARGE",
			"ONSITEINVENTORYADJUSTMENT", "PACKINGNOTE", "WORKORDERLINE" };

	/** The tables whose rows an invoice's lines took in. */
	private static final String[] INVOICED_LINE_TABLES = { "CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTELINE" };

	/** Runs the update once for each invoice (InvoiceHeader), with the values and then the invoice's id as its parameters. */
	private void updateForEachInvoice(String sql, ArrayList invoices, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement serves every invoice. prepare binds the fixed values once, and only
			// the last placeholder, at values.length + 1, changes per invoice. Example:
			// cancelInvoiceHeader passes one value, so the invoice id goes to position 2. An empty
			// list executes nothing.
			stmt = prepare(sql, values);
			for (Object invoice : invoices) {
				stmt.setLong(values.length + 1, ((InvoiceHeader) invoice).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void cleanAdditionalInfo(ArrayList invoices, boolean update) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfo");
	}

	@Override
	public void cleanAdditionalInfo(ProxyCallbackProgressListener progressListener, ArrayList invoices, boolean update) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanAdditionalInfo");
	}

	@Override
	public void removeInvoiceHeaders(ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeInvoiceHeaders");
	}

	@Override
	public void cancelInvoiceHeader(ArrayList invoices, long defaultCancelReasonID) throws ServerArchipelException {
		updateForEachInvoice("update INVOICEHEADER set STATUS_ID = ? where INVOICEHEADER_ID = ?", invoices, defaultCancelReasonID);
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(ArrayList routeControls) throws ServerArchipelException {
		updateForEachInvoice("update INVOICEHEADER set PAYTHISAMOUNT = ? where ROUTECONTROL_ID is not null and INVOICEHEADER_ID = ?", routeControls, 0);
	}

	@Override
	public ArrayList getSpecChargeCodes(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSpecChargeCodes");
	}

	/** Stores the signature that the person (identified by at most six characters) put on the invoice at delivery. */
	@Override
	public void createInvoiceSignature(long invoiceID, String personIdentification, InternalImage signature) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into INVOICESIGNATURE (INVOICESIGNATURE_ID, INVOICEHEADER_ID, PERSONIDENTIFICATION, IMAGESIZE, IMAGEDATA,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")");
			// The signature row takes its id from the table's own id source. The image size and
			// bytes are taken from the InternalImage as given, and the stored user comes from
			// getSysUserID, not from a parameter.
			stmt.setLong(1, getTableNextID(Transaction.getConnection(), "INVOICESIGNATURE"));
			stmt.setLong(2, invoiceID);
			stmt.setString(3, personIdentification);
			stmt.setInt(4, signature.getInternalImageSize());
			stmt.setBytes(5, signature.getInternalImageData());
			stmt.setLong(6, getSysUserID());
			stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public double getPreviousBalanceForStatement(Date dueDate, Customer payBy, Customer stmtPayer) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPreviousBalanceForStatement");
	}

	@Override
	public double getOldTransactionsAmountByDays(long customerID, int minDays, int maxDays) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldTransactionsAmountByDays");
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGeneratedInvoiceHeaders");
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getManualInvoiceHeaders");
	}

	@Override
	public ArrayList getInvoicesForEdiFAKT(long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, boolean createPrevInvoiceLinesList, boolean printAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForEdiFAKT");
	}

	@Override
	public boolean existsInvoiceLinesFinanceCharge(long invoiceID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICELINE l join INVOICELINETYPE t "
					+ "on t.INVOICELINETYPE_ID = l.INVOICELINETYPE_ID where l.INVOICEHEADER_ID = ? and t.TYPE = ?"); // 13: the finance charge lines
			stmt.setLong(1, invoiceID);
			stmt.setInt(2, 13);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On error the handler is called and false returned, the same answer as when no
			// finance charge line exists.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date date, long customerID, long routeControlID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInvoiceWithEndDateBiggerThanCutOffDate");
	}

	@Override
	public InvoiceHeader getPreviousFinalInvoice(long customerID, Date endDate) throws ServerArchipelException {
		// Passing -1 as the id to leave out excludes no header, as long as no header has id -1.
		return getPreviousFinalInvoice(customerID, endDate, -1L);
	}

	/**
	 * The customer's last final (numbered) invoice of a run, neither a credit invoice nor credited, that ended before the
	 * date, other than the invoice with invoiceID, loaded; null when there is none.
	 */
	@Override
	public InvoiceHeader getPreviousFinalInvoice(long customerID, Date endDate, long invoiceID) throws ServerArchipelException {
		// Values: customer, the invoice to leave out, document type 2 and invoice type 2 to
		// exclude, credited 0, number above 0 (final only), and the end date. ENDDATE must be
		// strictly before the date, so an invoice that ends on the date itself does not count as
		// previous.
		return loadedHeader(selectLong("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and INVOICEHEADER_ID <> ? and DOCUMENTTYPE <> ?"
				+ " and INVOICETYPE <> ? and (CREDITED is null or CREDITED = ?) and INVOICENUMBER > ? and ENDDATE < ? order by ENDDATE desc, INVOICEHEADER_ID desc", -1L,
				customerID, invoiceID, 2, 2, 0, 0, endDate));
	}

	/** The header of the id, loaded; null for -1. */
	private InvoiceHeader loadedHeader(long invoiceHeaderID) throws ServerArchipelException {
		// -1 is the not-found value that the selectLong callers pass through. This method uses
		// load rather than the loadInfo that loadedHeaders uses.
		if (invoiceHeaderID == -1L)
			return null;
		InvoiceHeader invoiceHeader = new InvoiceHeader(invoiceHeaderID);
		load(invoiceHeader);
		return invoiceHeader;
	}

	/** The finance charges of the invoice's customer that the invoice processed (on its invoice date) are open again. */
	@Override
	public void updateFinanceChargeForCancel(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Finance charges are matched by customer and by DATEPROCESSED equal to the invoice
			// date. Every charge of that customer processed on that date becomes open again,
			// whichever invoice processed it.
			stmt = Transaction.getConnection().prepareStatement("update FINANCECHARGE set DATEPROCESSED = null where CUSTOMER_LINK_ID = ? and DATEPROCESSED = ?");
			stmt.setLong(1, invoiceHeader.getCustomer().getID());
			stmt.setDate(2, invoiceHeader.getInvoiceDate());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int getWashBilledQuantity(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWashBilledQuantity");
	}

	@Override
	public int getWashBilledQuantity(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate, long invoiceID, boolean printDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWashBilledQuantity");
	}

	/** The US route invoice's part of the header: its stop, the amount to pay, the cash collected and the check number. */
	@Override
	public void loadUSInfo(PersistentObject invoiceHeader) throws ServerArchipelException {
		InvoiceHeader header = (InvoiceHeader) invoiceHeader;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A missing row leaves the header unchanged; a NULL STOP_ID clears its stop.
			stmt = prepare("select STOP_ID, PAYTHISAMOUNT, CASHCOLLECTED, CHECKNUMBER from INVOICEHEADER where INVOICEHEADER_ID = ?", header.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				long stopID = rs.getLong(1);
				header.setStop(rs.wasNull() ? null : new Stop(stopID));
				header.setPayThisAmount(rs.getDouble(2));
				header.setCashCollected(rs.getDouble(3));
				header.setCheckNumber(rs.getString(4));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateChildInvoices(ArrayList invoices, Status invoiceStatus, InvoiceHeader parentInvoice, boolean generateInvoiceNumberFinal, boolean creditedInvoices, boolean invoiceInAdvance) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChildInvoices");
	}

	@Override
	public void resetRCInvoiceStatus(ArrayList routeControls) throws ServerArchipelException {
		updateForEachInvoice("update ROUTECONTROL set INVOICESGENSTATUS = ? where ROUTECONTROL_ID = "
				+ "(select ROUTECONTROL_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)", routeControls, 0);
	}

	@Override
	public void updateInvoiceForCompleteSettlement(InvoiceHeader IH) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceForCompleteSettlement");
	}

	@Override
	public void updateInvoiceForFinalizeInvoices(InvoiceHeader IH) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceForFinalizeInvoices");
	}

	@Override
	public void getInvoiceExtraInfo(PersistentObject myObject) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceExtraInfo");
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesReadyToSend(long customerID, int direction, boolean isGrouped, boolean isFinal) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesReadyToSend");
	}

	@Override
	public ArrayList getInvoicesForEDIFaktSeeburger(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForEDIFaktSeeburger");
	}

	@Override
	public ArrayList getInvoicesForEDIFaktRipplinger(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForEDIFaktRipplinger");
	}

	@Override
	public ArrayList getInvoicesForEDIFaktVolvo(long customerID, Date startDate, Date endDate, String ediFaktVolvoReference) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForEDIFaktVolvo");
	}

	@Override
	public ArrayList getInvoicesForAvenanceExport(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForAvenanceExport");
	}

	@Override
	public void lockInvoiceHeadersAndLines(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("lockInvoiceHeadersAndLines");
	}

	@Override
	public boolean isInvoiceAppendixDefinedForCustomer(long customerID, int appendixID) throws ServerArchipelException {
		throw new UnsupportedOperationException("isInvoiceAppendixDefinedForCustomer");
	}

	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderID, int appendixID, boolean isReprint, boolean isFinal) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAppendixesToPrintForInvoice");
	}

	/** The appendixes that the invoice's customer has (CUSTOMERINVOICEAPPENDIX), or only the one of appendixID when it is not 0. */
	@Override
	public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderID, int appendixID, boolean isReprint, boolean isFinal, boolean isCredit) throws ServerArchipelException {
		// appendixID 0 means no filter: the criteria stay empty and every appendix of the customer
		// comes back.
		SelectionCriteria sc = new SelectionCriteria();
		if (appendixID != 0) {
			sc.addCondition("INVOICEAPPENDIX_ID", SelectionCriteria.EQUAL, (long) appendixID, SelectionCriteria.AND);
		}
		return getAppendixesToPrintForInvoiceWithSC(invoiceHeaderID, sc, isReprint, isFinal, isCredit);
	}

	@Override
	public InvoiceHeader getInvoiceInfoForPrinting(long customerID, int printDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoForPrinting");
	}

	@Override
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long customerID, long rcID, Date startDate, Date endDate, String selectedInvoices, String byDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoFromPayByListForPrinting");
	}

	@Override
	public int getPaymenttypeForPayByCustomer(long payByCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPaymenttypeForPayByCustomer");
	}

	/**
	 * The payment reference of the invoice's accept giro: with a predefined remittance the invoice number (as a
	 * statement's AR transaction is remitted by its number), else none, so that the payer writes it in.
	 */
	@Override
	public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean setPredefRemit) throws ServerArchipelException {
		// Example: invoice number 1234 gives the reference 1234. Without a predefined remittance
		// the column is set to NULL. The object and the row always receive the same value.
		invoiceHeader.setRemitIdentification(setPredefRemit ? String.valueOf(invoiceHeader.getInvoiceNumber()) : null);
		update("update INVOICEHEADER set REMITIDENTIFICATION = ? where INVOICEHEADER_ID = ?", invoiceHeader.getRemitIdentification(), invoiceHeader.getID());
	}

	@Override
	public void restoreCutOffDate(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("restoreCutOffDate");
	}

	@Override
	public void restoreCutOffDate() throws ServerArchipelException {
		throw new UnsupportedOperationException("restoreCutOffDate");
	}

	@Override
	public boolean isLastGeneratedInvoice(InvoiceHeader IH) throws ServerArchipelException {
		throw new UnsupportedOperationException("isLastGeneratedInvoice");
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerID, long rcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNotFinalizedInvoices");
	}

	@Override
	public ArrayList getNotFinalizedInvoices(long customerID, long rcID, long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNotFinalizedInvoices");
	}

	@Override
	public boolean existsNotInvoicedInfo(String path, long customerID, long rcID, boolean finalInvoices, boolean draftInvoices, boolean printAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsNotInvoicedInfo");
	}

	@Override
	public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long customerID, boolean invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToExportToPDF");
	}

	/** Stores the number of the check that paid the invoice. */
	@Override
	public void updateInvoiceCheckNumber(long invoiceID, String checkNumber) throws ServerArchipelException {
		updateColumn("INVOICEHEADER", "CHECKNUMBER", invoiceID, checkNumber, Types.VARCHAR);
	}

	@Override
	public int getFirstRouteNumberForDateAndCustomer(long customerID, Date startDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstRouteNumberForDateAndCustomer");
	}

	@Override
	public void loadOnlyDebtorAndSplitUpCode(InvoiceHeader IH) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadOnlyDebtorAndSplitUpCode");
	}

	@Override
	public String getGeneralInvoiceRemark(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGeneralInvoiceRemark");
	}

	@Override
	public long getCustomerInvoiceByNumberAndType(int transactionType, long invoiceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustomerInvoiceByNumberAndType");
	}

	/** The tax authorities of the invoice's customer: its city's and its county's, those it has. */
	@Override
	public ArrayList getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList taxAuthorities = new ArrayList();
		// Reads only the customer held in memory and runs no query, so the header's customer must
		// already carry its tax authorities. A header without a customer gives an empty list. The
		// city authority comes before the county one.
		Customer customer = invoiceHeader.getCustomer();
		if (customer != null && customer.getCityTaxAuthority() != null) {
			taxAuthorities.add(customer.getCityTaxAuthority());
		}
		if (customer != null && customer.getCountyTaxAuthority() != null) {
			taxAuthorities.add(customer.getCountyTaxAuthority());
		}
		return taxAuthorities;
	}

	@Override
	public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle res, PlantProcess plp, String path, String toDecode, NumberFormat numberFormat) throws ServerArchipelException {
		throw new UnsupportedOperationException("exportOracleAccountReceivableInvoiceInfo");
	}

	@Override
	public String getConsolidatedInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getConsolidatedInvoiceLayout");
	}

	@Override
	public ArrayList getInvoiceCollectionForRotaformExport(Date endDate, Date startDate, ArrayList buList) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceCollectionForRotaformExport");
	}

	@Override
	public ArrayList getChildInvoicesRotaformExport(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChildInvoicesRotaformExport");
	}

	@Override
	public void updateInvoicesForRotaFormAndDocuware(long customerID, long rcID, Date typeDate, boolean isFinal) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicesForRotaFormAndDocuware");
	}

	@Override
	public void updateInvoicesForRotaFormAndDocuware(long customerID, long rcID, Date typeDate, boolean isFinal, boolean isByMonth) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicesForRotaFormAndDocuware");
	}

	@Override
	public InvoiceHeader getInvoiceInfoForDocuware(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoForDocuware");
	}

	@Override
	public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllInvoicesForDocuwareExport");
	}

	/**
	 * The residents' delivery notes that the invoice bills, for its appendix: each as client number, client name,
	 * note number, delivery date and the quantity delivered (counted and scanned out), by client and note.
	 */
	@Override
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
		// CLIENT_NOTE_BILLED refers to INVOICEHEADER and to the alias N, so this from clause must
		// keep INVOICEHEADER without an alias and keep the note as N. The quantity subquery gives
		// NULL for a note that has no lines.
		return queryRows("select C.CLIENTNUMBER, C.NAME, N.NOTENUMBER, N.DELIVERYDATE, (select sum(NL.QTYCOUNTEDOUT + NL.QTYSCANNEDOUT) from CLIENTDELIVERYNOTELINE NL"
				+ " where NL.CLIENTDELIVERYNOTE_ID = N.CLIENTDELIVERYNOTE_ID) from INVOICEHEADER, CLIENTDELIVERYNOTE N join CLIENT C on C.CLIENT_ID = N.CLIENT_ID"
				+ " where INVOICEHEADER.INVOICEHEADER_ID = ? and " + CLIENT_NOTE_BILLED + " order by C.CLIENTNUMBER, N.NOTENUMBER", invoiceID);
	}

	@Override
	public void updateConsInvoiceLayout(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateConsInvoiceLayout");
	}

	/**
	 * The business unit that processed what the invoice (its id, as the invoice finalization passes it) bills: that of the
	 * invoice's lines of the largest amount; null when its lines name none.
	 */
	@Override
	public BusinessUnit getProcessBUForARTransaction(long invoiceHeaderID, boolean getARInfo, long defaultBusinessUnitID) throws ServerArchipelException {
		// Lines are grouped per processing business unit and ranked by the sum of their absolute
		// amounts, so credits weigh as much as charges. Example: unit 3 with lines of 100 and -40
		// weighs 140 and beats unit 5 with 120; equal weights go to the lower id. Lines without a
		// processing unit are ignored, and -1 means no unit was found.
		long businessUnitID = selectLong("select PROCESSINGBU_ID from INVOICELINE where INVOICEHEADER_ID = ? and PROCESSINGBU_ID is not null"
				+ " group by PROCESSINGBU_ID order by sum(abs(AMOUNT)) desc, PROCESSINGBU_ID", -1L, invoiceHeaderID);
		return businessUnitID == -1L ? null : new BusinessUnit(businessUnitID);
	}

	@Override
	public void actionsBeforeCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaders) throws ServerArchipelException {
		throw new UnsupportedOperationException("actionsBeforeCleanUp");
	}

	@Override
	public void actionsAfterCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaders, boolean update) throws ServerArchipelException {
		throw new UnsupportedOperationException("actionsAfterCleanUp");
	}

	@Override
	public ArrayList getChildrenOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChildrenOfConsolidatedInvoice");
	}

	@Override
	public int countStepsCleanAdditionalInfo()  {
		throw new UnsupportedOperationException("countStepsCleanAdditionalInfo");
	}

	@Override
	public int countStepsCleanAdditionalInfoOldFinal()  {
		throw new UnsupportedOperationException("countStepsCleanAdditionalInfoOldFinal");
	}

	@Override
	public ArrayList getInvoicesForStralforsExport() throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForStralforsExport");
	}

	@Override
	public ArrayList getInvoicesForStralforsExport(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForStralforsExport");
	}

	@Override
	public InvoiceHeader getInvoiceInfoForStralforsExport(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoForStralforsExport");
	}

	@Override
	public ArrayList getInvoicesForStralforsExport(long rcID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForStralforsExport");
	}

	@Override
	public void updateInvoiceForStralfors(long invoiceHeaderID, long invoiceNo, Date invoiceDate, Date dueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceForStralfors");
	}

	@Override
	public BusinessUnit getStralforsProcessingBU(long stralforsNumber, Language lp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStralforsProcessingBU");
	}

	@Override
	public ArrayList getChildFrontPageInfoForStralforsExport(long arTransactionID, Language lp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChildFrontPageInfoForStralforsExport");
	}

	@Override
	public ArrayList getAllChildsForPayByDeatilStralforsExport(long arTransactionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllChildsForPayByDeatilStralforsExport");
	}

	@Override
	public void loadDebtorInfoForPrint(PersistentObject invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDebtorInfoForPrint");
	}

	/** The invoices billed to the customer dated on or after the date, newest first, loaded (for the web portal). */
	@Override
	public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date dueDate, long custID) throws ServerArchipelException {
		// Only document type 1, matched on the bill-to customer, so invoices delivered to others
		// but billed to this customer are included. The date bound is inclusive.
		return loadedHeaders(selectColumn("select INVOICEHEADER_ID from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = ? and DOCUMENTTYPE = ?"
				+ " and INVOICEDATE >= ? order by INVOICEDATE desc, INVOICENUMBER desc", custID, 1, dueDate));
	}

	/** The invoices whose AR transactions the consolidated AR transaction (their parent) holds, by number, loaded. */
	@Override
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long arTransactionID) throws ServerArchipelException {
		// A transaction that is its own parent is the consolidated one, and it is left out, so
		// only the children's headers come back.
		return loadedHeaders(selectColumn("select H.INVOICEHEADER_ID from INVOICEHEADER H, ARTRANSACTION A where A.PARENTARTRANSACTION_ID = ?"
				+ " and A.ARTRANSACTION_ID <> A.PARENTARTRANSACTION_ID and H.INVOICEHEADER_ID = A.INVOICEHEADER_ID order by H.INVOICENUMBER", arTransactionID));
	}

	/** The headers of the ids, each loaded. */
	private ArrayList<InvoiceHeader> loadedHeaders(ArrayList<Object> ids) throws ServerArchipelException {
		// Uses loadInfo, so the headers come without their lines, unlike the ones loadedHeader
		// returns.
		ArrayList<InvoiceHeader> headers = new ArrayList<InvoiceHeader>();
		for (Object id : ids) {
			InvoiceHeader header = new InvoiceHeader(((Number) id).longValue());
			loadInfo(header);
			headers.add(header);
		}
		return headers;
	}

	/** The invoice to post to the ERP again: the header of the id, loaded with its lines; empty when there is none. */
	@Override
	public ArrayList getExportResendPostingToAxapta(long invoiceHeaderID) throws ServerArchipelException {
		ArrayList invoices = new ArrayList();
		// The count prevents loading an id that does not exist, so an unknown id gives an empty
		// list instead of a NO_DATA_FOUND error.
		if (selectLong("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = ?", 0L, invoiceHeaderID) > 0) {
			invoices.add(loadedHeader(invoiceHeaderID));
		}
		return invoices;
	}

	@Override
	public ArrayList getExportResendPostingToAxapta(long buID, long invoiceHeaderID, Date generationDate, Date printDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getExportResendPostingToAxapta");
	}

	@Override
	public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the invoice goes to the Axapta ERP system (an outside system) as a file of the folder axapta.folder, as the scheduled export writes it
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select INVOICENUMBER, INVOICEDATE, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME, PREBILLAMOUNT"
					+ " from INVOICEHEADER where INVOICEHEADER_ID = ?");
			stmt.setLong(1, invoiceHeader.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// One line per header row: number;date;bill-to number;bill-to name;pre-billed
				// amount, for example 1001;<invoice date>;55;Name;250.00. A NULL name becomes
				// empty text, while a NULL amount prints as null.
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + (rs.getString(4) != null ? rs.getString(4) : "")
						+ ";" + rs.getBigDecimal(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The file is written even when no row was found, and then holds no lines. Its name is
		// built from AXAPTAINVOICES and the header id.
		PlantProcessExport.write("axapta.folder", "export", PlantProcessExport.fileName("AXAPTAINVOICES", invoiceHeader.getID()), lines);
	}

	@Override
	public int hasChildInvoiceInAdvance(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasChildInvoiceInAdvance");
	}

	@Override
	public void updateInvoicesForPaidAmount(ArrayList invoiceHeaders) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicesForPaidAmount");
	}

	@Override
	public ArrayList getInvoicesForUndExport(ArrayList invoiceHeaders, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForUndExport");
	}

	@Override
	public void updateInvoicesForUndExport(long customerID, Date fromDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicesForUndExport");
	}

	@Override
	public void createEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("createEDIInfo");
	}

	@Override
	public void disconnectIHFromRC(InvoiceHeader invoiceHeader, boolean update) throws ServerArchipelException {
		throw new UnsupportedOperationException("disconnectIHFromRC");
	}

	/** The customer's last invoice (direct or periodical, neither a credit invoice nor credited) that ended before the date, loaded; null when none. */
	@Override
	public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerID, Date endDate) throws ServerArchipelException {
		return loadedHeader(selectLong("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and DOCUMENTTYPE <> ? and INVOICETYPE <> ?"
				+ " and (CREDITED is null or CREDITED = ?) and ENDDATE < ? order by ENDDATE desc, INVOICEHEADER_ID desc", -1L, customerID, 2, 2, 0, endDate));
	}

	@Override
	public ArrayList getInvoicesToCorrectForInAdvanceLines(long customerID, Date endDate, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToCorrectForInAdvanceLines");
	}

	/** The last of the invoices that getGeneratedInvoicesInAdvance finds; null when there is none. */
	@Override
	public InvoiceHeader getGeneratedInvoiceInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes) throws ServerArchipelException {
		ArrayList invoices = getGeneratedInvoicesInAdvance(customerID, rcID, startDate, endDate, invoiceTypes);
		// The list is ordered by the end of the period in advance, so the last element is the
		// invoice whose period ends latest.
		return invoices.isEmpty() ? null : (InvoiceHeader) invoices.get(invoices.size() - 1);
	}

	/**
	 * The customer's invoices of a run (neither credit invoices nor credited) whose period in advance overlaps startDate to
	 * endDate, of the business unit when rcID (the invoicing business unit) is not -1, loaded, by the end of that period;
	 * those that closed one of the customer activities when the callers pass some (invoiceTypes: an invoice per activity).
	 */
	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes) throws ServerArchipelException {
		// Uses the same value layout as the five-argument existsGeneratedInvoice, but the overlap
		// test runs on the period in advance, NEXTPERIODSTARTDATE to NEXTPERIODENDDATE. Invoices
		// without such a period never match.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, 2, 2, 0, endDate, startDate));
		String conditions = ofBusinessUnit("BUSINESSUNIT_ID", rcID, values) + ofActivities(activityIDs(invoiceTypes), values);
		ArrayList invoices = new ArrayList();
		for (Object id : selectColumn("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ?"
				+ " and DOCUMENTTYPE <> ? and INVOICETYPE <> ? and (CREDITED is null or CREDITED = ?) and NEXTPERIODSTARTDATE <= ? and NEXTPERIODENDDATE >= ?"
				+ conditions + " order by NEXTPERIODENDDATE, INVOICEHEADER_ID", values.toArray())) {
			// Each id is loaded separately through loadedHeader, so each found invoice runs its
			// own queries.
			invoices.add(loadedHeader(((Number) id).longValue()));
		}
		return invoices;
	}

	@Override
	public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteControlTotalAmountsFromInvoiceHeader");
	}

	@Override
	public ArrayList getInvoiceHeadersForSchedule(long customerID, long buID, boolean finalInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceHeadersForSchedule");
	}

	@Override
	public void updatePrintDate(ArrayList invoices, boolean calledFromFIF) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePrintDate");
	}

	@Override
	public void updateInvoiceJob(ArrayList invoices, long jobID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceJob");
	}

	@Override
	public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader IH) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceExtraPayCustForFinalizeInvoices");
	}

	@Override
	public String getIncompleteEDIInformation(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("getIncompleteEDIInformation");
	}

	@Override
	public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfCreditedChildrenForConsolidatedInvoices");
	}

	@Override
	public void connectIHToRC(InvoiceHeader invoiceHeader, RouteControl rc, Stop stop) throws ServerArchipelException {
		throw new UnsupportedOperationException("connectIHToRC");
	}

	@Override
	public ArrayList getInvoicesForPDAStop(Stop stop, long operatorID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForPDAStop");
	}

	@Override
	public String getExportInvoiceForPDA(long customerID, ArrayList doneProducts, int orderNumber, double amount) throws ServerArchipelException {
		throw new UnsupportedOperationException("getExportInvoiceForPDA");
	}

	@Override
	public Date getPaymentTermsDueDate(InvoiceHeader invoice, int paymentTerms, int paymentDays)  {
		throw new UnsupportedOperationException("getPaymentTermsDueDate");
	}

	/** The invoice's date plus the net payment days of its bill-to customer's payment terms; null when the invoice has no date. */
	@Override
	public Date getPaymentTermsDueDate(long invoiceHeaderID) throws ServerArchipelException {
		// The invoice date is read first; a NULL date or a missing header stops here and returns
		// null.
		java.util.Date invoiceDate = (java.util.Date) selectValue("select INVOICEDATE from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceHeaderID);
		if (invoiceDate == null)
			return null;
		// No billing info or payment terms gives 0 days, so the due date is the invoice date
		// itself. Example: 30 net payment days on an invoice dated the 1st give the 31st. The
		// java.util.Date is turned into a java.sql.Date for getDatePlusDays.
		long netPaymentDays = selectLong("select P.NETPAYMENTDAYS from INVOICEHEADER H, CUSTOMERBILLINGINFO B, PAYMENTTERMS P where H.INVOICEHEADER_ID = ?"
				+ " and B.CUSTOMER_ID = H.BILLTOCUSTOMER_LINK_ID and P.PAYMENTTERMS_ID = B.PAYMENTTERMS_ID", 0L, invoiceHeaderID);
		return ABSUtil.getDatePlusDays(new Date(invoiceDate.getTime()), (int) netPaymentDays);
	}

	@Override
	public String getInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceLayout");
	}

	@Override
	public void updateInvoiceDateForInvoiceHeaders(ArrayList invoiceHeaders, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceDateForInvoiceHeaders");
	}

	@Override
	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes, boolean ignoreCustSplitUp) throws ServerArchipelException {
		return getGeneratedInvoicesInAdvance(customerID, rcID, startDate, endDate, invoiceTypes);
	}

	@Override
	public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeaderID, Language lp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceHeaderInfoForStralfors");
	}

	@Override
	public long getInvoiceNumberForInvoiceHeaderID(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceNumberForInvoiceHeaderID");
	}

	/**
	 * The customer's invoices (not credit invoices) that billed a period in advance and are not credited yet, oldest first,
	 * loaded; of an invoice split up only the first, since the generators credit it with its split-up invoices
	 * (getAddSplitUpInvoices) and mark only it credited.
	 */
	@Override
	public ArrayList getPrevInvoicesInAdvToBeCredited(long customerID) throws ServerArchipelException {
		// Binds: customer, document type 1, credited 0, then invoice type 2 to exclude, once for
		// the older row O and once for H. The not exists keeps only the first header of a split-up
		// run: if headers 10, 11 and 12 share date, frequency and business unit and carry split-up
		// codes, 11 and 12 each have the older row 10 and drop out.
		return loadedHeaders(selectColumn("select H.INVOICEHEADER_ID from INVOICEHEADER H where H.DELTOCUSTOMER_LINK_ID = ? and H.DOCUMENTTYPE = ?"
				+ " and H.NEXTPERIODSTARTDATE is not null and (H.CREDITED is null or H.CREDITED = ?) and not exists (select 1 from INVOICEHEADER O"
				+ " where O.DELTOCUSTOMER_LINK_ID = H.DELTOCUSTOMER_LINK_ID and O.DOCUMENTTYPE = H.DOCUMENTTYPE and O.NEXTPERIODSTARTDATE is not null"
				+ " and O.SPLITUPCODE is not null and O.INVOICEDATE = H.INVOICEDATE"
				+ " and O.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and O.BUSINESSUNIT_ID = H.BUSINESSUNIT_ID and O.INVOICEHEADER_ID < H.INVOICEHEADER_ID"
				+ " and O.INVOICETYPE <> ?) and H.INVOICETYPE <> ? order by H.INVOICEDATE, H.INVOICEHEADER_ID", customerID, 1, 0, 2, 2));
	}

	@Override
	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long rcId, long activityID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNotFinalizedInvoicesPerActivity");
	}

	@Override
	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date cutOffDate, long customerID, long rcID, long activityID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInvoicePerActivWithEndDateBiggerThanCutOffDate");
	}

	@Override
	public boolean checkInvoicesForPayByCustomer(long customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkInvoicesForPayByCustomer");
	}

	/**
	 * The customer's open invoices and their open AR transactions are billed to its pay-by customer from now on, or to
	 * the customer itself when it has none (-1).
	 */
	@Override
	public void updateInvoicesForPayByCustomer(long customer, long payByCust) throws ServerArchipelException {
		// A payByCust of -1 sends everything back to the customer itself. Headers move only when
		// an open debit AR transaction of the customer carries their number. The second update
		// then moves all of the customer's open AR transactions, debits and credits alike.
		long billTo = payByCust == -1 ? customer : payByCust;
		update("update INVOICEHEADER set BILLTOCUSTOMER_LINK_ID = ? where DELTOCUSTOMER_LINK_ID = ? and INVOICENUMBER in"
				+ " (select INVOICENUMBER from ARTRANSACTION where DELTOCUSTOMER_LINK_ID = ? and DEBITCREDIT = ? and ISOPEN_YN = ?)", billTo, customer, customer, "D", "Y");
		update("update ARTRANSACTION set BILLTOCUSTOMER_LINK_ID = ? where DELTOCUSTOMER_LINK_ID = ? and ISOPEN_YN = ?", billTo, customer, "Y");
	}

	@Override
	public Customer getCustomerFromInvoiceNumber(long customerID, long invoiceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustomerFromInvoiceNumber");
	}

	@Override
	public ArrayList getSimpleCollection(SelectionCriteria simSC, long customerID, boolean entryOHLines) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSimpleCollection");
	}

	@Override
	public Customer getCustInfoForFinancialDetails(long payByCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustInfoForFinancialDetails");
	}

	@Override
	public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceInfoAfterUpdateOfSpecialOrder");
	}

	@Override
	public BigDecimal getInvoiceHeaderReference(long invoiceHeaderID)  {
		throw new UnsupportedOperationException("getInvoiceHeaderReference");
	}

	@Override
	public void updateReferenceForRUS(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateReferenceForRUS");
	}

	@Override
	public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesToPrintForBatches");
	}

	@Override
	public void loadMinInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadMinInfo");
	}

	@Override
	public void updateCostCenterHistInvDataStatus(long costCenterID, long jobID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateCostCenterHistInvDataStatus");
	}

	@Override
	public ArrayList getInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceHeadersForCleanUpHistInvData");
	}

	@Override
	public ArrayList getInvoicesForStralforsExportDTO(long customerID, long rcID, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoicesForStralforsExportDTO");
	}

	@Override
	public InvoiceHeader fromDTOToInvoiceHeader(DTOInvoiceHeaderForExportStralfors customerInDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("fromDTOToInvoiceHeader");
	}

	@Override
	public boolean hasCreditedInvoiceLines(long invoiceID, boolean fromInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasCreditedInvoiceLines");
	}

	@Override
	public boolean existNotExportedInvStralfors(long stralforsNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("existNotExportedInvStralfors");
	}

	@Override
	public boolean existNotExportedInvItella(long itellaNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("existNotExportedInvItella");
	}

	/**
	 * The number of the first of the customers that has an invoice up to the cut-off date on a route control that is not
	 * settled yet (settlement status 3); -1 when none has.
	 */
	@Override
	public long getCustomerWithNotSettledInvoice(ArrayList customersList, Date lastDayOfInvoicePeriod) throws ServerArchipelException {
		for (Object customer : customersList) {
			// Runs one query per customer and stops at the first hit, so the order of the list
			// decides which number comes back. Binds: customer id, document type 1, the cut-off
			// date (inclusive), and settlement status 3. A route control with NULL status counts
			// as not settled. The list entries must be PersistentObjects.
			long number = selectLong("select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = ? and exists (select 1 from INVOICEHEADER H, ROUTECONTROL R"
					+ " where H.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID and H.DOCUMENTTYPE = ? and H.INVOICEDATE <= ? and R.ROUTECONTROL_ID = H.ROUTECONTROL_ID"
					+ " and (R.SETTLEMENTSTATUS is null or R.SETTLEMENTSTATUS <> ?))", -1L, ((PersistentObject) customer).getID(), 1, lastDayOfInvoicePeriod, 3);
			// A customer number of 0 or below is treated the same as no hit.
			if (number > 0)
				return number;
		}
		return -1;
	}

	@Override
	public void updateInvoiceHeaderForCancelStop(long stopID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceHeaderForCancelStop");
	}

	@Override
	public void updateInvoiceHeaderForCancelStop(ArrayList invoiceHeaders) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceHeaderForCancelStop");
	}

	/** The header's due date, payment discount and second discount days, from its extra info (INVOICEHEADEREXTRAINFO). */
	@Override
	public void getDiscountInfoFromIHEI(PersistentObject myObject) throws ServerArchipelException {
		InvoiceHeader header = (InvoiceHeader) myObject;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A header without an extra info row keeps its current values.
			stmt = prepare("select PAYMENTTERMSDUEDATE, PAYMENTDISCOUNT, DISCOUNTDAYS2 from INVOICEHEADEREXTRAINFO where INVOICEHEADER_ID = ?", header.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				header.setPaymentTermsDueDate(rs.getDate(1));
				header.setPaymentDiscount(rs.getDouble(2));
				header.setDiscountdays2(rs.getInt(3));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Once the customer's invoice billed its wearers on their billing day, their changed changes per week and maximum
	 * inventories stand: the old values (which the rent lines compare with) become the current ones.
	 */
	@Override
	public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID) throws ServerArchipelException {
		// Only rows whose old and current values differ are updated, so unchanged rows keep their
		// user and timestamp.
		update("update WEARERINVENTORY set OLDCHANGESPERWEEK = CHANGESPERWEEK, OLDMAXINVENTORY = MAXINVENTORY, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where (OLDCHANGESPERWEEK <> CHANGESPERWEEK or OLDMAXINVENTORY <> MAXINVENTORY) and WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID"
				+ " from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)", getSysUserID(), new Timestamp(System.currentTimeMillis()), customerID);
	}

	/**
	 * A header found with NULL CREDITED reads as 0 through queryLong's getLong, so -1 means only
	 * that the stop has no such header at all.
	 */
	@Override
	public int getInvoiceCredited(long stopID) throws ServerArchipelException {
		// the credited state of the latest invoice (not a credit note) of the stop, -1 when it has none
		return (int) queryLong("select CREDITED from INVOICEHEADER where STOP_ID = ? and DOCUMENTTYPE <> ? order by INVOICEHEADER_ID desc", -1, stopID, 2);
	}

	@Override
	public void updateInvoiceRouteNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceRouteNumber");
	}

	@Override
	public Hashtable getWashBilledQuantityPerYearWeek(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate, long invoiceID, Hashtable quantityPerWeekYear) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWashBilledQuantityPerYearWeek");
	}

	/**
	 * After a period statement: the invoices whose receivables (dated up to the cut-off date) the statement lists are
	 * due when the statement is.
	 */
	@Override
	public void updateDueDateForInvoicesAfterGenerateStatement(Date generationDatest, Customer payBy, long invoiceHeaderID) throws ServerArchipelException {
		// invoiceHeaderID is the statement's own header. Its due date is copied to the invoices
		// behind the statement lines' AR transactions dated up to generationDatest. The exists
		// check leaves the invoices alone when the statement has no extra info row, so their due
		// dates are not overwritten with NULL.
		update("update INVOICEHEADEREXTRAINFO set PAYMENTTERMSDUEDATE = (select S.PAYMENTTERMSDUEDATE from INVOICEHEADEREXTRAINFO S where S.INVOICEHEADER_ID = ?)"
				+ " where INVOICEHEADER_ID in (select A.INVOICEHEADER_ID from STATEMENTLINE L, ARTRANSACTION A where L.INVOICEHEADER_ID = ?"
				+ " and A.ARTRANSACTION_ID = L.ARTRANSACTION_ID and A.ARTRANSACTIONDATE <= ?)"
				+ " and exists (select 1 from INVOICEHEADEREXTRAINFO S where S.INVOICEHEADER_ID = ?)", invoiceHeaderID, invoiceHeaderID, generationDatest, invoiceHeaderID);
	}

	@Override
	public void updateBankAccount(long customerID, String bankGiro, long bankID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateBankAccount");
	}

	@Override
	public void updateInvoiceLineExcessAmountForCredit(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoiceLineExcessAmountForCredit");
	}

	/** Marks the invoice as credited: 1 credited, 2 credited with its cut-off restored, 3 partly credited. */
	@Override
	public void updateCredited(long invoiceHeaderID, int credited) throws ServerArchipelException {
		update("update INVOICEHEADER set CREDITED = ? where INVOICEHEADER_ID = ?", credited, invoiceHeaderID);
	}

	/** The appendixes that the invoice's customer has (CUSTOMERINVOICEAPPENDIX) and that the criteria (on INVOICEAPPENDIX's columns) select. */
	@Override
	public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long invoiceHeaderID, SelectionCriteria sc, boolean isReprint, boolean isFinal, boolean isCredit) throws ServerArchipelException {
		// Null criteria mean no extra filter. Otherwise the criteria's placeholders bind from
		// index 2, after the header id.
		String where = sc != null ? getSQLWhere(sc) : null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceAppendix> appendixes = new ArrayList<InvoiceAppendix>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select INVOICEAPPENDIX_ID, INVOICEAPPENDIXTYPE from INVOICEAPPENDIX where"
					+ " INVOICEAPPENDIX_ID in (select C.INVOICEAPPENDIX_ID from CUSTOMERINVOICEAPPENDIX C, INVOICEHEADER H where H.INVOICEHEADER_ID = ?"
					+ " and C.CUSTOMER_ID = H.DELTOCUSTOMER_LINK_ID)" + (where != null ? " and " + where : "") + " order by INVOICEAPPENDIX_ID");
			stmt.setLong(1, invoiceHeaderID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendix appendix = new InvoiceAppendix(rs.getLong(1));
				appendix.setInvoiceAppendixType(rs.getInt(2));
				appendixes.add(appendix);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return appendixes;
	}

	@Override
	public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceDateFromInvoiceLine");
	}

	@Override
	public long getPayByCustomerFromInvoiceNumberAndType(int invoiceType, long invoiceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPayByCustomerFromInvoiceNumberAndType");
	}

	/**
	 * The header's totals of the adjustments of its lines, up (adjusted amount above the amount) and down, worked out
	 * again and stored; true when they changed.
	 */
	@Override
	public boolean updateTotalPlusTotalMinusAdj(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Each query binds the header id, 0 for ADJUSTMENTAMOUNT <> 0, and 0 for the sign of the
		// difference. Example: a line of 100 adjusted to 120 adds 20 to the plus total, and a line
		// of 50 adjusted to 40 adds -10 to the minus total. Lines whose adjustment is 0 are left
		// out.
		String difference = "select sum(ADJUSTMENTAMOUNT - AMOUNT) from INVOICELINE where INVOICEHEADER_ID = ? and ADJUSTMENTAMOUNT <> ? and ADJUSTMENTAMOUNT - AMOUNT";
		Object plus = selectValue(difference + " > ?", invoiceHeader.getID(), 0, 0);
		Object minus = selectValue(difference + " < ?", invoiceHeader.getID(), 0, 0);
		double totalPlus = plus != null ? ((Number) plus).doubleValue() : 0;
		double totalMinus = minus != null ? ((Number) minus).doubleValue() : 0;
		// The comparison is exact on doubles. The row is written only on a change, and the return
		// value tells the caller whether anything was stored.
		if (totalPlus == invoiceHeader.getTotalPlusAdjustment() && totalMinus == invoiceHeader.getTotalMinusAdjustment()) {
			return false;
		}
		invoiceHeader.setTotalPlusAdjustment(totalPlus);
		invoiceHeader.setTotalMinusAdjustment(totalMinus);
		update("update INVOICEHEADER set TOTALPLUSADJUSTMENT = ?, TOTALMINUSADJUSTMENT = ? where INVOICEHEADER_ID = ?", totalPlus, totalMinus, invoiceHeader.getID());
		return true;
	}

	@Override
	public void loadInvoiceDTOInfoForPDA(InvoiceDTO invoiceDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInvoiceDTOInfoForPDA");
	}

	@Override
	public ArrayList getInvoiceDTOsForPDAStop(Stop stop, long operatorID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceDTOsForPDAStop");
	}

	@Override
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getChildrenForConsolidatedInvoices");
	}

	@Override
	public boolean existsInvoiceFinalized(ArrayList invoiceHeaders) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInvoiceFinalized");
	}

	@Override
	public String getEmailAddressForInvoiceHeader(long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmailAddressForInvoiceHeader");
	}

	@Override
	public ArrayList getGeneratedInvoiceHeaders(long customerID, Date endDate, boolean getCN) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGeneratedInvoiceHeaders");
	}

	@Override
	public ArrayList getRedelivInvoiceHeaders(long rcID, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRedelivInvoiceHeaders");
	}

	@Override
	public ArrayList getManualInvoiceHeaders(long customerID, Date endDate, boolean getCN) throws ServerArchipelException {
		throw new UnsupportedOperationException("getManualInvoiceHeaders");
	}

	@Override
	public Date getLastDayInvoicePeriod(ArrayList invoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastDayInvoicePeriod");
	}

	@Override
	public void updateParentForConsolidatedInvoice(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateParentForConsolidatedInvoice");
	}

	@Override
	public void updateRCPrebillAndPayThisAmount(long currentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRCPrebillAndPayThisAmount");
	}

	@Override
	public void updateInvoicesForSettlementRejectReason(ArrayList selectedInvoices, int rejectInvoiceReason) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInvoicesForSettlementRejectReason");
	}

	/** Stores the US route invoice's part of the header (see loadUSInfo) and its total. */
	@Override
	public void storeUS(PersistentObject claims) throws ServerArchipelException {
		InvoiceHeader header = (InvoiceHeader) claims;
		// STOP_ID, which loadUSInfo reads, is not written here; PREBILLAMOUNT is written in
		// addition to the columns loadUSInfo reads.
		update("update INVOICEHEADER set PAYTHISAMOUNT = ?, CASHCOLLECTED = ?, CHECKNUMBER = ?, PREBILLAMOUNT = ? where INVOICEHEADER_ID = ?",
				header.getPayThisAmount(), header.getCashCollected(), header.getCheckNumber(), header.getPreBilledAmount(), header.getID());
	}

	@Override
	public void lockInvoiceHeaders(ArrayList<Long> selectedIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("lockInvoiceHeaders");
	}

	@Override
	public Map<Integer, Object> callAccPacExport(long invoiceID) throws SQLException {
		throw new UnsupportedOperationException("callAccPacExport");
	}

	@Override
	public void removeInvoicesWithOustandingSERfromCollection(ArrayList invoices)  {
		throw new UnsupportedOperationException("removeInvoicesWithOustandingSERfromCollection");
	}

	@Override
	public double callBudgetPrice(long customerID, CustomerBudgetDefinition customerBudgetDefinition, InvoiceHeader currentInvoice) throws SQLException {
		throw new UnsupportedOperationException("callBudgetPrice");
	}

	@Override
	public long exportCustomerData(long jobID, boolean isInvoice, String path, String path2, long arFileCounter, long apFileCounter, Date startDate, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("exportCustomerData");
	}

	@Override
	public void importReconciliationFile(String fileName, long invoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("importReconciliationFile");
	}

	@Override
	public void importNotReconciliatedPayments(String fileName, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("importNotReconciliatedPayments");
	}

	/**
	 * Books the payment as an open credit AR transaction (type C5) of its customer, then applies it
	 * to the customer's open debits: first to the invoice whose number the reference holds, then to
	 * the oldest. A debit paid in full is closed; what is left of the payment stays an open credit.
	 */
	@Override
	public void processPaymentTransaction(PaymentTransaction payment, long absLogProcessJobPartID, String remark, long systemUserID) throws SQLException {
		Connection con = Transaction.getConnection();
		// The credit row's id is drawn first because applyCredit needs it to link the cash
		// applications it creates.
		long creditID = getTableNextID(con, "ARTRANSACTION");
		// The insert takes its transaction type from ARTRANSACTIONTYPE by debit/credit C and type
		// number 5, the last two binds. Both customer links take the payment's customer, and the
		// business unit comes from the session.
		try (PreparedStatement stmt = con.prepareStatement("insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, "
				+ "DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, REMITIDENTIFICATION, REMARK, "
				+ "ABSLOGPROCESSJOBPART_ID, ISOPEN_YN, SYSTEMUSER_ID, TIMESTAMP) select ?, ?, ?, ?, ?, ?, ARTRANSACTIONTYPE_ID, ?, ?, ?, ?, ?, ?, ? "
				+ "from ARTRANSACTIONTYPE where DEBITCREDIT = ? and TYPENUMBER = ?")) {
			stmt.setLong(1, creditID);
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(3, payment.getCustomerLink().getID());
			stmt.setLong(4, payment.getCustomerLink().getID());
			stmt.setDate(5, payment.getPaymentDate());
			stmt.setString(6, "C");
			stmt.setDouble(7, payment.getAmount());
			stmt.setString(8, payment.getReference());
			stmt.setString(9, remark);
			stmt.setLong(10, absLogProcessJobPartID);
			stmt.setString(11, "Y");
			stmt.setLong(12, systemUserID);
			stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
			stmt.setString(14, "C");
			stmt.setInt(15, 5);
			stmt.executeUpdate();
		}
		// The whole payment amount is offered to the open debits; whatever they do not absorb
		// stays open on the new credit.
		applyCredit(con, creditID, payment.getAmount(), payment, systemUserID);
	}

	/**
	 * Applies the customer's open credits, oldest first, to its open debits (the invoice that the
	 * reference names first), up to the amount of the transaction.
	 */
	@Override
	public void processOpenCredit(PaymentTransaction openCredit, long absLogProcessJobPartID, String remark, long systemUserID) throws SQLException {
		Connection con = Transaction.getConnection();
		// Example: toApply 100 with open credits of 60 and 70. The first offers 60, leaving 40;
		// the second offers min(70, 40) = 40. Each credit offers at most its own open amount, and
		// toApply drops only by what applyCredit actually applied.
		double toApply = openCredit.getAmount();
		// With -1 as the invoice number, the order falls to date and id, oldest credit first, as
		// long as no transaction carries number -1.
		ArrayList<double[]> credits = getOpenAmounts(con, openCredit.getCustomerLink().getID(), "C", -1);
		for (double[] credit : credits) {
			if (toApply <= 0)
				break;
			toApply -= applyCredit(con, (long) credit[0], Math.min(credit[1], toApply), openCredit, systemUserID);
		}
	}

	/** Applies up to the amount of the credit to the open debits; returns what was applied. */
	private double applyCredit(Connection con, long creditID, double amount, PaymentTransaction payment, long systemUserID) throws SQLException {
		long invoiceNumber = -1;
		// A reference made only of digits after trimming names an invoice: " 1234 " gives 1234,
		// while INV1234 gives -1. A reference of more than 19 digits passes the pattern but makes
		// Long.parseLong throw NumberFormatException.
		if (payment.getReference() != null && payment.getReference().trim().matches("\\d+"))
			invoiceNumber = Long.parseLong(payment.getReference().trim());
		double left = amount;
		for (double[] debit : getOpenAmounts(con, payment.getCustomerLink().getID(), "D", invoiceNumber)) {
			// Amounts at or below 0.005, half a cent, count as nothing, so floating-point rounding
			// does not leave tiny open remainders.
			if (left <= 0.005)
				break;
			// Example: a credit of 100 and debits of 30 (the referenced invoice) and 80. 30 goes
			// to the first debit and closes it; 70 goes to the second, leaving 10 open on it;
			// nothing of the credit remains.
			double applied = Math.min(left, debit[1]);
			try (PreparedStatement stmt = con.prepareStatement("insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, "
					+ "DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, UNAPPLIED_YN, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
				stmt.setLong(1, getTableNextID(con, "CASHAPPLICATION"));
				stmt.setLong(2, creditID);
				stmt.setLong(3, (long) debit[0]);
				stmt.setDouble(4, applied);
				stmt.setDate(5, payment.getPaymentDate());
				stmt.setString(6, "N");
				stmt.setLong(7, systemUserID);
				stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
			// A debit is closed once less than half a cent of it stays open.
			if (debit[1] - applied < 0.005)
				closeTransaction(con, (long) debit[0]);
			left -= applied;
		}
		// The credit's open amount is read again from the database rather than taken from left.
		// The read counts the applications just inserted and any earlier ones, so a credit used up
		// over several calls still closes.
		if (getOpenAmount(con, creditID) < 0.005)
			closeTransaction(con, creditID);
		// Returns the amount actually applied, which is less than amount when the debits ran out.
		return amount - left;
	}

	/** {id, open amount} of the customer's open debits or credits, the invoice of the number first, then by date. */
	private ArrayList<double[]> getOpenAmounts(Connection con, long customerID, String debitCredit, long invoiceNumber) throws SQLException {
		ArrayList<double[]> open = new ArrayList<double[]>();
		// Open amount is AMOUNT minus every application in which the transaction is the debit or
		// the credit side, counting applications whose UNAPPLIED_YN is N or NULL. A transaction
		// matches the customer through either its bill-to or its delivered-to link.
		try (PreparedStatement stmt = con.prepareStatement("select A.ARTRANSACTION_ID, A.AMOUNT - nvl((select sum(C.AMOUNT) from CASHAPPLICATION C "
				+ "where (C.DEBITARTRANSACTION_ID = A.ARTRANSACTION_ID or C.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID) "
				+ "and nvl(C.UNAPPLIED_YN, ?) = ?), ?) from ARTRANSACTION A where A.ISOPEN_YN = ? and A.DEBITCREDIT = ? "
				+ "and (A.BILLTOCUSTOMER_LINK_ID = ? or A.DELTOCUSTOMER_LINK_ID = ?) "
				+ "order by case when A.INVOICENUMBER = ? then ? else ? end, A.ARTRANSACTIONDATE, A.ARTRANSACTION_ID")) {
			// Binds: N and N for the unapplied test, 0 when no application exists, open flag Y,
			// the side, the customer twice, then the invoice number. The matching invoice ranks 0
			// and all others 1, so the referenced invoice comes first.
			stmt.setString(1, "N");
			stmt.setString(2, "N");
			stmt.setInt(3, 0);
			stmt.setString(4, "Y");
			stmt.setString(5, debitCredit);
			stmt.setLong(6, customerID);
			stmt.setLong(7, customerID);
			stmt.setLong(8, invoiceNumber);
			stmt.setInt(9, 0);
			stmt.setInt(10, 1);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Rows with half a cent or less open are skipped, so a transaction that is
					// fully applied but still flagged open is not offered.
					if (rs.getDouble(2) > 0.005)
						open.add(new double[] { rs.getLong(1), rs.getDouble(2) });
				}
			}
		}
		return open;
	}

	/**
	 * Applies the same open-amount formula as getOpenAmounts to a single transaction; a missing
	 * row gives 0.
	 */
	private double getOpenAmount(Connection con, long arTransactionID) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement("select A.AMOUNT - nvl((select sum(C.AMOUNT) from CASHAPPLICATION C "
				+ "where (C.DEBITARTRANSACTION_ID = A.ARTRANSACTION_ID or C.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID) "
				+ "and nvl(C.UNAPPLIED_YN, ?) = ?), ?) from ARTRANSACTION A where A.ARTRANSACTION_ID = ?")) {
			stmt.setString(1, "N");
			stmt.setString(2, "N");
			stmt.setInt(3, 0);
			stmt.setLong(4, arTransactionID);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getDouble(1) : 0;
			}
		}
	}

	private void closeTransaction(Connection con, long arTransactionID) throws SQLException {
		// Closing only flips ISOPEN_YN; the cash application rows are kept.
		try (PreparedStatement stmt = con.prepareStatement("update ARTRANSACTION set ISOPEN_YN = ? where ARTRANSACTION_ID = ?")) {
			stmt.setString(1, "N");
			stmt.setLong(2, arTransactionID);
			stmt.executeUpdate();
		}
	}

	@Override
	public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException {
		throw new UnsupportedOperationException("getClientInvoicesToExportToPDF");
	}

	@Override
	public PersistentObject getClientInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException("getClientInvoiceInfoForExport");
	}

	@Override
	public boolean existsInvoice(long currentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsInvoice");
	}

	@Override
	public ArrayList getBrothersPartofConsolidatedInvoice(long parentID, String invoiceLayout) throws ServerArchipelException {
		throw new UnsupportedOperationException("getBrothersPartofConsolidatedInvoice");
	}

	@Override
	public boolean hasTestInvoices(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasTestInvoices");
	}

	@Override
	public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routes) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSampleInvoicesForRouteControls");
	}

	@Override
	public void removeAllSampleInvoices() throws ServerArchipelException {
		throw new UnsupportedOperationException("removeAllSampleInvoices");
	}

	@Override
	public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// a sample invoice takes its ID as its number
		updateColumn("INVOICEHEADER", "INVOICENUMBER", invoiceHeader.getID(), Long.valueOf(invoiceHeader.getID()), Types.NUMERIC);
	}

	@Override
	public boolean existsGeneratedSampleInvoice(long customerID, long invoiceBusinessUnitID, Date generationDate) throws ServerArchipelException {
		// a sample invoice (document type 8) of the customer dated the generation date, of the business unit when not -1
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, 8, generationDate));
		// Values: customer, document type 8, the generation date, then the business unit id when
		// it is not -1, in the same order as the text.
		return queryLong("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and DOCUMENTTYPE = ? and INVOICEDATE = ?"
				+ ofBusinessUnit("BUSINESSUNIT_ID", invoiceBusinessUnitID, values), 0, values.toArray()) > 0;
	}

	/** The header of this kind whose number the AR transaction names, loaded; null when there is none. */
	@Override
	public InvoiceHeader getInvoiceHeaderForARTransaction(long arID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long invoiceHeaderID = -1;
		try {
			// Header and AR transaction are matched by invoice number only, then filtered by this
			// delegate's document type the same way as in getCollection. When several headers
			// match, the first row returned wins.
			stmt = Transaction.getConnection().prepareStatement("select IH.INVOICEHEADER_ID from INVOICEHEADER IH join ARTRANSACTION AR on AR.INVOICENUMBER = IH.INVOICENUMBER"
					+ " where AR.ARTRANSACTION_ID = ? and IH.DOCUMENTTYPE " + (headerType == 2 ? "= ?" : "<> ?"));
			stmt.setLong(1, arID);
			stmt.setInt(2, 2);
			rs = stmt.executeQuery();
			if (rs.next()) {
				invoiceHeaderID = rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// -1 remains when no row was found, or when the query failed and the handler returned.
		if (invoiceHeaderID == -1) {
			return null;
		}
		InvoiceHeader invoiceHeader = new InvoiceHeader(invoiceHeaderID);
		loadInfo(invoiceHeader);
		return invoiceHeader;
	}

	@Override
	public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsEDIInfo");
	}

	@Override
	public ArrayList<Long> getStatementsForExportToPDF(long payByCustomerID, int stmtLayout, boolean exportToXML, boolean printPDA, int emailStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStatementsForExportToPDF");
	}

	/** The end date of the last invoice period invoiced to the customer, or null (IPDInvoiceHeader). */
	public Date getLastCustomerInvoicedBillingDate(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max over no rows still returns one row holding NULL, so a customer without numbered
			// invoices gets null through getDate.
			stmt = Transaction.getConnection().prepareStatement(
					"select max(ENDDATE) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? and INVOICENUMBER > ?");
			stmt.setLong(1, customerID);
			stmt.setInt(2, 0);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** The number of the customer's numbered invoices dated from one date to another, the given invoice left out (IPDInvoiceHeader). */
	public int countCustomerInvoicesBetween(long customerID, Date fromDate, Date toDate, long exceptInvoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// between includes both dates. INVOICENUMBER > 0 limits the count to numbered
			// invoices, and the header with exceptInvoiceHeaderID is not counted.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? "
					+ "and INVOICEDATE between ? and ? and INVOICENUMBER > ? and INVOICEHEADER_ID <> ?");
			stmt.setLong(1, customerID);
			stmt.setDate(2, fromDate);
			stmt.setDate(3, toDate);
			stmt.setInt(4, 0);
			stmt.setLong(5, exceptInvoiceHeaderID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/** The column of a header property that criteria name; any other name is a column itself. */
	@Override
	public String getDBColumnByProperty(String property) {
		// These names let criteria built on header properties filter the right columns. customer
		// maps to the delivered-to customer, not the bill-to one. Any other name passes through
		// unchanged, so it must then be a real INVOICEHEADER column.
		switch (property) {
		case "customer":
			return "DELTOCUSTOMER_LINK_ID";
		case "status":
			return "STATUS_ID";
		case "invoiceType":
			return "INVOICETYPE";
		case "enddate":
			return "ENDDATE";
		case "invoiceBusinessUnit":
			return "BUSINESSUNIT_ID";
		case "invoiceFrequency":
			return "INVOICEFREQUENCY_ID";
		default:
			return property;
		}
	}
}
