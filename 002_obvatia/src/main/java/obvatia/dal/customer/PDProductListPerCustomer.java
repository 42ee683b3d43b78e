/*
 * Persists customer product-list lines and answers lookups on them by customer, product, size,
 * finishing method and date. The delegate's create, store and loadInfo bind and read one fixed
 * column order (COLUMNS, then READ_COLUMNS), and after each insert or update the hooks write the
 * line's budget protection and no-budget distribution points according to their db flags. Nearly
 * every query goes through select, which pastes in a WHERE fragment, binds criteria variables
 * before positional values, reads each row with read and then loads every line's budget data. Most
 * lookups share one rule for activity: a line runs on a date when it started on or before that
 * date and has no end or ends after it; a few methods test only the end, or treat the end as
 * inclusive. Where a method allows it, -1 stands for "any" size or finishing method, and many
 * lookups return -1 or null when nothing matches.
 */
package obvatia.dal.customer;

import obvatia.util.ABSUtil;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.DTOSelectProductSizeFinMethod;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * The PRODUCTLISTPERCUSTOMER rows: a product of a customer in a size and finishing method, with its
 * validity and billing method; a line is stored and read with its budget usage and definition, its budget protection
 * (PLPCBUDGETPROTECTION) and the distribution points kept out of its budget (PLPCDISTRIBPOINTNOBUDGET).
 */
@Repository
public class PDProductListPerCustomer extends PersistenceDelegate<ProductListPerCustomer> implements IPDProductListPerCustomer {

	private static final Logger log = Logger.getLogger(PDProductListPerCustomer.class);

	/**
	 * This order is the binding contract for the whole class: the INSERT lists it after the id,
	 * the UPDATE's SET list repeats it, bindColumns binds it and read reads it in exactly this
	 * sequence. It holds 49 columns, so the INSERT needs 1 + 49 + 2 = 52 placeholders. A new
	 * column must be added in all four places at once, or every later value shifts by one
	 * position.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, CUSTOMCODE, CUSTOMDESCRIPTION,"
			+ " CHANGESPERWEEK, DELAYEDEVENEXCHANGE, INVENTORYINCIRC, CLIENTFILTERSTANDARDPRODUCTFM, EANNUMBER, NANNUMBER, CODEUNIQUELY,"
			+ " SOILCOUNTMETHOD, IMAGECARE, MINIMUMQUANTITY, MINIMUMTURNAROUND, LOCATION, RENTBUSINESSUNIT_ID, CUSTOMERRELATED, INVWASHBASEDONSOIL, DEEDELIVERYSCHEME_ID,"
			+ " SPECIFICPUTUPTYPE, WASHINGPROCESS_ID, MINIMUMFREQUENCY, BUDGETUSAGE, CUSTOMERBUDGETDEFINITION_ID, ALLOWRETURNTOSTOCK, BUDGETRELEVANT, RESIDUALVALUESCHEME_ID, CLEANCOUNT, QTYFREEOFCHARGE, FREEQTYFREQUENCY,"
			+ " CHARGEOVERUSE, RENTPRICEPERFREQUENCY, CHARGEWASHESONLYFORCOG, INVENTORYBILLINGTYPE, PRICEUSAGE, CHARGERENTNORETURNPOOLAFTERWKS, PERCENTAGEAFTERDEPRECIATION, INVOICEFREQRELATEDRENTPRICE, CHARGEWASHESPACK, RETURNSTOCKALLOWED,"
			+ " AUTOMATICSALES, DEPOSITSTOCKALLOWED, CHARGERESVALUENEWONLY";

	/** COLUMNS and the settings of the line that it is read with but not written with. */
	private static final String READ_COLUMNS = COLUMNS + ", REMARK, CHARGEEXCESS, ALLOWSALES, BM1FIXEDWEARERS, CHARGESERVICECOSTS, CHARGESERVICECOSTSFOR, DATEUTILCORRECTION,"
			+ " DEPRECIATIONLOSSSCHEME_ID, MINQUANTITYTOINVOICE, MINRESIDUALVALUEAMOUNT, NOTCHARGEOUTSTANDINGLOANS, PRINTREMARKONINVOICE";

	/** The activity of the line's product: that of its product group. */
	private static final String ACTIVITY_OF_PRODUCT = "(SELECT PG.ACTIVITY_ID FROM PRODUCT P, PRODUCTGROUP PG WHERE P.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID"
			+ " AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID)";

	/** The business-unit columns of an activity that the business unit invoices or processes (the unit bound twice). */
	private static final String INVOICED_OR_PROCESSED_BY = "CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID";

	/** Lines of a product whose activity the customer has with the business unit in the column(s); bound: the customer, the unit. */
	private static String ofCustomerActivityOfUnit(String businessUnitColumn) {
		// The unit column text is placed inside brackets and followed by " = ?". With
		// INVOICED_OR_PROCESSED_BY this gives (CA.INVOICEBUSINESSUNIT_ID = ? OR
		// CA.PROCESSBUSINESSUNIT_ID = ?), which needs three values (customer, unit, unit); a
		// single column needs two (customer, unit). ACTIVITY_OF_PRODUCT names
		// PRODUCTLISTPERCUSTOMER.PRODUCT_ID by table name, so the fragment only fits a query whose
		// outer table is PRODUCTLISTPERCUSTOMER without an alias, as in select.
		return " AND " + ACTIVITY_OF_PRODUCT + " IN (SELECT CA.ACTIVITY_ID FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = ? AND (" + businessUnitColumn + " = ?))";
	}

	/**
	 * Hands the delegate its four statements for one line: insert, update, read by id and delete.
	 * create, store and loadInfo bind their statement by position against these texts. The UPDATE
	 * therefore ends with SYSTEMUSER_ID, TIMESTAMP and the WHERE id, which store binds last. The
	 * read statement takes READ_COLUMNS, which has twelve more columns than the written COLUMNS.
	 */
	public PDProductListPerCustomer() {
		super("INSERT INTO PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(52) + ")",
				"UPDATE PRODUCTLISTPERCUSTOMER SET CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, DATEACTIVE = ?,"
						+ " DATEINACTIVE = ?, BILLINGMETHOD = ?, CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, CHANGESPERWEEK = ?, DELAYEDEVENEXCHANGE = ?, INVENTORYINCIRC = ?, CLIENTFILTERSTANDARDPRODUCTFM = ?, EANNUMBER = ?, NANNUMBER = ?, CODEUNIQUELY = ?,"
						+ " SOILCOUNTMETHOD = ?, IMAGECARE = ?, MINIMUMQUANTITY = ?, MINIMUMTURNAROUND = ?, LOCATION = ?, RENTBUSINESSUNIT_ID = ?, CUSTOMERRELATED = ?,"
						+ " INVWASHBASEDONSOIL = ?, DEEDELIVERYSCHEME_ID = ?, SPECIFICPUTUPTYPE = ?, WASHINGPROCESS_ID = ?, MINIMUMFREQUENCY = ?, BUDGETUSAGE = ?, CUSTOMERBUDGETDEFINITION_ID = ?, ALLOWRETURNTOSTOCK = ?, BUDGETRELEVANT = ?, RESIDUALVALUESCHEME_ID = ?, CLEANCOUNT = ?, QTYFREEOFCHARGE = ?, FREEQTYFREQUENCY = ?,"
						+ " CHARGEOVERUSE = ?, RENTPRICEPERFREQUENCY = ?, CHARGEWASHESONLYFORCOG = ?, INVENTORYBILLINGTYPE = ?, PRICEUSAGE = ?, CHARGERENTNORETURNPOOLAFTERWKS = ?, PERCENTAGEAFTERDEPRECIATION = ?, INVOICEFREQRELATEDRENTPRICE = ?, CHARGEWASHESPACK = ?, RETURNSTOCKALLOWED = ?,"
						+ " AUTOMATICSALES = ?, DEPOSITSTOCKALLOWED = ?, CHARGERESVALUENEWONLY = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				"SELECT " + READ_COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				"DELETE FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER_ID = ?");
	}

	/**
	 * Takes the next PRODUCTLISTPERCUSTOMER id from the current transaction's connection before
	 * the insert and binds it as parameter 1. The 49 columns follow at 2 to 50, the system user at
	 * 51 and the current time at 52. The id is returned to the caller; this method does not set it
	 * on the line.
	 */
	@Override
	public long create(PreparedStatement stmt, ProductListPerCustomer plpc, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERCUSTOMER");
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, plpc);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	/**
	 * Binds the same 49 columns from index 1, so they fill 1 to 49. The user goes at 50, the
	 * server's current time at 51 and the line's own id at 52 for the WHERE clause.
	 */
	@Override
	public void store(PreparedStatement stmt, ProductListPerCustomer plpc, long sysUserID) throws Exception {
		int index = bindColumns(stmt, 1, plpc);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, plpc.getID());
		stmt.executeUpdate();
	}

	/** The customer is the line's customer, or the customer id that a line without one carries. */
	private int bindColumns(PreparedStatement stmt, int index, ProductListPerCustomer plpc) throws SQLException {
		// A line whose Customer object is null is still stored, using the bare customer id it
		// carries. read always sets both, so lines read by this class never take the second
		// branch.
		stmt.setLong(index++, plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
		// Related objects go through setStoredID, while plain values are bound directly. On the
		// way back, read always rebuilds product, size and finishing method as objects, even for
		// SQL NULL (JDBC getLong gives 0 then). The optional relations (rent business unit,
		// schemes, washing process, budget definition) come back as null instead.
		setStoredID(stmt, index++, plpc.getProduct());
		setStoredID(stmt, index++, plpc.getSizeDefinition());
		setStoredID(stmt, index++, plpc.getFinishingMethod());
		stmt.setDate(index++, plpc.getDateActive());
		stmt.setDate(index++, plpc.getDateInactive());
		stmt.setInt(index++, plpc.getBillingMethod());
		stmt.setString(index++, plpc.getCustomCode());
		stmt.setString(index++, plpc.getCustomDescription());
		// Boolean settings are not stored in one way. CHANGESPERWEEK, INVWASHBASEDONSOIL,
		// BUDGETRELEVANT and AUTOMATICSALES hold 'Y'/'N' text; the others hold 1/0 numbers. read
		// decodes each with the matching test ("Y".equals or == 1), so a column's encoding must be
		// changed in both places together.
		stmt.setString(index++, plpc.isChangesPerWeek() ? "Y" : "N");
		stmt.setInt(index++, plpc.getDelayedEvenExchange());
		stmt.setInt(index++, plpc.getInventoryInCirc());
		stmt.setInt(index++, plpc.getClientFilterStandardProductFm());
		stmt.setLong(index++, plpc.getEANNumber());
		stmt.setLong(index++, plpc.getNANNumber());
		stmt.setInt(index++, plpc.isCodeUniquely() ? 1 : 0);
		stmt.setInt(index++, plpc.getSoilCountMethod());
		stmt.setInt(index++, plpc.getImageCare());
		stmt.setInt(index++, plpc.getMinimumQuantity());
		stmt.setInt(index++, plpc.getMinimumTurnAround());
		stmt.setString(index++, plpc.getLocation());
		setStoredID(stmt, index++, plpc.getRentBusinessUnit());
		stmt.setInt(index++, plpc.isCustomerRelated() ? 1 : 0);
		stmt.setString(index++, plpc.isInvWashBasedOnSoil() ? "Y" : "N");
		setStoredID(stmt, index++, plpc.getDeeDeliveryScheme());
		stmt.setInt(index++, plpc.getSpecificPutUpType());
		setStoredID(stmt, index++, plpc.getWashProcess());
		stmt.setInt(index++, plpc.getMinFrequency());
		stmt.setInt(index++, plpc.getBudgetUsage());
		setStoredID(stmt, index++, plpc.getCustomerBudegetDef());
		stmt.setInt(index++, plpc.getAllowReturnToStock());
		stmt.setString(index++, plpc.isBudgetRelevant() ? "Y" : "N");
		setStoredID(stmt, index++, plpc.getResidualValueScheme());
		stmt.setInt(index++, plpc.isCleanCount() ? 1 : 0);
		stmt.setInt(index++, plpc.getQtyFreeOfCharge());
		stmt.setInt(index++, plpc.getFreeQtyFrequency());
		stmt.setInt(index++, plpc.isChargeOverUse() ? 1 : 0);
		stmt.setInt(index++, plpc.isRentPriceFrequency() ? 1 : 0);
		stmt.setInt(index++, plpc.getChargeWashesOnlyForCOG());
		stmt.setInt(index++, plpc.getInventoryBillingType());
		stmt.setInt(index++, plpc.getPriceUsage());
		stmt.setInt(index++, plpc.getChargeRentNoReturnPoolAfterWeeks());
		stmt.setInt(index++, plpc.getPercentageAfterDepreciation());
		stmt.setInt(index++, plpc.isInvoiceFreqRelatedRentPrice() ? 1 : 0);
		stmt.setInt(index++, plpc.getChargeWashesPack());
		stmt.setInt(index++, plpc.isReturnStockAllowed() ? 1 : 0);
		stmt.setString(index++, plpc.isAutomaticSales() ? "Y" : "N");
		stmt.setInt(index++, plpc.isDepositStockAllowed() ? 1 : 0);
		stmt.setInt(index++, plpc.isChargeResValueNewOnly() ? 1 : 0);
		// The next free parameter index, which is the start index plus 49; create and store
		// continue binding from it.
		return index;
	}

	/** Reads READ_COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on. */
	private void read(ResultSet rs, int index, ProductListPerCustomer plpc) throws SQLException {
		// loadInfo calls this with index 1, because its statement has no id column; select calls
		// it with index 2, because its first column is the line's id. Every getter advances index
		// by one, so the calls must follow READ_COLUMNS, then SYSTEMUSER_ID and TIMESTAMP.
		plpc.setCustomerID(rs.getLong(index++));
		// The customer comes back as an id-only Customer. Callers that need more, such as
		// getPLPCToInvoice, replace it with the Customer they already hold.
		plpc.setCustomer(new Customer(plpc.getCustomerID()));
		// Product, size and finishing method are always created, even for a NULL column; getLong
		// returns 0 then, so the object carries id 0. getPLPCWithFirstFinishingMethod relies on
		// getFinishingMethod() never being null for lines read here.
		plpc.setProduct(new Product(rs.getLong(index++)));
		plpc.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		plpc.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		plpc.setDateActive(rs.getDate(index++));
		plpc.setDateInactive(rs.getDate(index++));
		plpc.setBillingMethod(rs.getInt(index++));
		plpc.setCustomCode(rs.getString(index++));
		plpc.setCustomDescription(rs.getString(index++));
		plpc.setChangesPerWeek("Y".equals(rs.getString(index++)));
		plpc.setDelayedEvenExchange(rs.getInt(index++));
		plpc.setInventoryInCirc(rs.getInt(index++));
		plpc.setClientFilterStandardProductFm(rs.getInt(index++));
		plpc.setEANNumber(rs.getLong(index++));
		plpc.setNANNumber(rs.getLong(index++));
		plpc.setCodeUniquely(rs.getInt(index++) == 1);
		plpc.setSoilCountMethod(rs.getInt(index++));
		plpc.setImageCare(rs.getInt(index++));
		plpc.setMinimumQuantity(rs.getInt(index++));
		plpc.setMinimumTurnAround(rs.getInt(index++));
		plpc.setLocation(rs.getString(index++));
		// For optional relations the id is read first and wasNull is checked straight after,
		// because wasNull refers to the last column read. A NULL column therefore leaves the
		// relation null rather than an object with id 0.
		long id = rs.getLong(index++);
		plpc.setRentBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		plpc.setCustomerRelated(rs.getInt(index++) == 1);
		plpc.setInvWashBasedOnSoil("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		plpc.setDeeDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
		plpc.setSpecificPutUpType(rs.getInt(index++));
		id = rs.getLong(index++);
		plpc.setWashProcess(rs.wasNull() ? null : new WashingProcess(id));
		plpc.setMinFrequency(rs.getInt(index++));
		plpc.setBudgetUsage(rs.getInt(index++));
		id = rs.getLong(index++);
		plpc.setCustomerBudegetDef(rs.wasNull() ? null : new CustomerBudgetDefinition(id));
		plpc.setAllowReturnToStock(rs.getInt(index++));
		plpc.setBudgetRelevant("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		plpc.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(id));
		plpc.setCleanCount(rs.getInt(index++) == 1);
		plpc.setQtyFreeOfCharge(rs.getInt(index++));
		plpc.setFreeQtyFrequency(rs.getInt(index++));
		plpc.setChargeOverUse(rs.getInt(index++) == 1);
		plpc.setRentPriceFrequency(rs.getInt(index++) == 1);
		plpc.setChargeWashesOnlyForCOG(rs.getInt(index++));
		plpc.setInventoryBillingType(rs.getInt(index++));
		plpc.setPriceUsage(rs.getInt(index++));
		plpc.setChargeRentNoReturnPoolAfterWeeks(rs.getInt(index++));
		plpc.setPercentageAfterDepreciation(rs.getInt(index++));
		plpc.setInvoiceFreqRelatedRentPrice(rs.getInt(index++) == 1);
		plpc.setChargeWashesPack(rs.getInt(index++));
		plpc.setReturnStockAllowed(rs.getInt(index++) == 1);
		plpc.setAutomaticSales("Y".equals(rs.getString(index++)));
		plpc.setDepositStockAllowed(rs.getInt(index++) == 1);
		plpc.setChargeResValueNewOnly(rs.getInt(index++) == 1);
		plpc.setRemark(rs.getString(index++));
		plpc.setChargeExcess(rs.getInt(index++));
		plpc.setAllowSales(rs.getInt(index++));
		plpc.setBm1FixedWearers(rs.getInt(index++) == 1);
		plpc.setChargeServiceCosts(rs.getInt(index++));
		plpc.setChargeServiceCostsFor(rs.getInt(index++));
		plpc.setDateUtilCorrection(rs.getDate(index++));
		id = rs.getLong(index++);
		// The depreciation loss scheme is kept as a plain PersistentObject that holds only its id.
		plpc.setDepreciationLossScheme(rs.wasNull() ? null : new PersistentObject(id));
		plpc.setMinQuantityToInvoice(rs.getInt(index++));
		// MINRESIDUALVALUEAMOUNT is read as a flag: only the value 1 gives true.
		plpc.setMinResidualValueAmount(rs.getInt(index++) == 1);
		plpc.setNotChargeOutstandingLoans(rs.getInt(index++) == 1);
		plpc.setPrintRemarkOnInvoice(rs.getInt(index++) == 1);
		plpc.setSystemUserID(rs.getLong(index++));
		// index is not advanced after the last column. From start index 1 the timestamp is column
		// 63; from start index 2 it is column 64.
		plpc.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerCustomer plpc) throws Exception {
		stmt.setLong(1, plpc.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, plpc);
		} finally {
			DbUtils.close(rs);
		}
		loadBudgetData(plpc);
	}

	/** The columns of the line's budget protection (PLPCBUDGETPROTECTION, keyed by the line): 'Y' for a protected component. */
	private static final String BUDGET_PROTECTION_COLUMNS = "MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR";

	/**
	 * The line's budget data beside its own row: its budget protection, its budget definition (code, period, whether it
	 * is used for invoicing; none when the definition is gone) and the distribution points kept out of its budget (PLPCDISTRIBPOINTNOBUDGET).
	 */
	private void loadBudgetData(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The protection is replaced even if the line already held one in memory; when no
		// PLPCBUDGETPROTECTION row exists it becomes null.
		plpc.setPlpcBudgetProtection(loadBudgetProtection(plpc.getID()));
		// read leaves only an id-bearing CustomerBudgetDefinition. This replaces it with the full
		// definition from its own delegate, or with null when no row has that id any more. Lines
		// without a definition id skip the query.
		if (plpc.getCustomerBudegetDef() != null) {
			SelectionCriteria ofDefinition = new SelectionCriteria();
			ofDefinition.addCondition("CUSTOMERBUDGETDEFINITION_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getCustomerBudegetDef().getID()), SelectionCriteria.AND);
			ArrayList definitions = pdCustomerBudgetDefinition.getCollection(ofDefinition);
			plpc.setCustomerBudegetDef(definitions.isEmpty() ? null : (CustomerBudgetDefinition) definitions.get(0));
		}
		// The list of no-budget distribution points is always reloaded and replaces whatever list
		// the line held. storeDistribPointsNoBudget later walks this same list by its db flags.
		plpc.setAllPLPCDistribPointNoBudget(pdPLPCDistribPointNoBudget.getCollection(lineCriteria(plpc.getID())));
	}

	/** Inserts the line's budget protection and its no-budget distribution points after the line. */
	@Override
	protected void actionsAfterCreatePO(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Both helpers read plpc.getID(), so the line must already carry the id that create
		// returned when this runs.
		storeBudgetProtection(plpc);
		storeDistribPointsNoBudget(plpc);
	}

	/** Saves the line's budget protection and its no-budget distribution points after the line. */
	@Override
	protected void actionsAfterStorePO(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Runs after the line's own update. Dependents are written only by their db flags, so
		// entries flagged 'X' cause no statements.
		storeBudgetProtection(plpc);
		storeDistribPointsNoBudget(plpc);
	}

	/**
	 * Saves the distribution points kept out of the line's budget by their db flags, each under the line: 'I' inserted,
	 * 'U' updated (then both as read, 'X'), 'D' removed from the table and the list; any other flag leaves it as it is.
	 */
	private void storeDistribPointsNoBudget(ProductListPerCustomer plpc) throws ServerArchipelException {
		// A null list means there is nothing to write; an empty list has the same effect.
		if (plpc.getAllPLPCDistribPointNoBudget() == null) {
			return;
		}
		// An explicit Iterator is used so that entries flagged 'D' can be dropped with it.remove()
		// while the list is being walked. Removing through a java.util.ArrayList during a for-each
		// loop would throw ConcurrentModificationException.
		Iterator it = plpc.getAllPLPCDistribPointNoBudget().iterator();
		while (it.hasNext()) {
			PLPCDistribPointNoBudget noBudget = (PLPCDistribPointNoBudget) it.next();
			// New and changed entries get the line's id first, because a new line's id is only
			// known after its own insert. Deleted entries keep the id they were read with.
			if (noBudget.getDbFlag() == 'I' || noBudget.getDbFlag() == 'U') {
				noBudget.setProductListPerCustomerID(plpc.getID());
			}
			if (noBudget.getDbFlag() == 'I') {
				pdPLPCDistribPointNoBudget.create(noBudget);
				// After the write the entry is marked 'X', so storing the same line again does not
				// insert or update it a second time.
				noBudget.setDbFlag('X');
			} else if (noBudget.getDbFlag() == 'U') {
				pdPLPCDistribPointNoBudget.store(noBudget);
				noBudget.setDbFlag('X');
			} else if (noBudget.getDbFlag() == 'D') {
				pdPLPCDistribPointNoBudget.remove(noBudget);
				// The deleted entry also leaves the in-memory list, so the line matches the table
				// after the call.
				it.remove();
			}
		}
	}

	/** Saves the line's budget protection by its db flag: 'I' inserted, 'U' updated, 'D' removed; any other flag leaves it as it is. */
	private void storeBudgetProtection(ProductListPerCustomer plpc) throws ServerArchipelException {
		PLPCBudgetProtection protection = plpc.getPlpcBudgetProtection();
		if (protection == null) {
			return;
		}
		// The protection row is keyed by the line's id. Setting it here gives a protection created
		// on a new line the id that create returned.
		protection.setID(plpc.getID());
		// The values follow the INSERT column order: the five BUDGET_PROTECTION_COLUMNS, the user,
		// the time, then the line id. The UPDATE below reuses the same array, because its SET list
		// names the same columns in the same order and puts the line id last, in the WHERE.
		Object[] values = { Double.valueOf(protection.getMmpSpecificPercentage()), protection.isGarmentSetup() ? "Y" : "N",
				protection.isGarmentMaintenance() ? "Y" : "N", protection.isGarmentLoss() ? "Y" : "N", protection.isGarmentRepair() ? "Y" : "N",
				Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(plpc.getID()) };
		if (protection.getDbFlag() == 'I') {
			update("INSERT INTO PLPCBUDGETPROTECTION (" + BUDGET_PROTECTION_COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, PRODUCTLISTPERCUSTOMER_ID) VALUES (" + getParams(8) + ")", values);
		} else if (protection.getDbFlag() == 'U') {
			// replace turns "A, B, C" into "A = ?, B = ?, C", and the appended " = ?" completes
			// the last column. That gives five assignments taking values 1 to 5; SYSTEMUSER_ID,
			// TIMESTAMP and the WHERE id take values 6 to 8.
			update("UPDATE PLPCBUDGETPROTECTION SET " + BUDGET_PROTECTION_COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?", values);
		} else if (protection.getDbFlag() == 'D') {
			// The delete binds only the line id; the prepared values array is not used in this
			// branch.
			update("DELETE FROM PLPCBUDGETPROTECTION WHERE PRODUCTLISTPERCUSTOMER_ID = ?", Long.valueOf(plpc.getID()));
		}
	}

	/** The line's budget protection as read from the database (flag 'X'); null when the line has none. */
	private PLPCBudgetProtection loadBudgetProtection(long plpcID) throws ServerArchipelException {
		// The row reader maps column 1 (the line id) to the protection's id. Columns 2 to 6 become
		// its percentage and four 'Y' flags, in BUDGET_PROTECTION_COLUMNS order, and columns 7 and
		// 8 become the user and timestamp. Each protection read is flagged 'X', so a later store
		// leaves it alone until the caller sets another flag.
		ArrayList<PLPCBudgetProtection> protections = selectObjects("SELECT PRODUCTLISTPERCUSTOMER_ID, " + BUDGET_PROTECTION_COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
				+ " FROM PLPCBUDGETPROTECTION", lineCriteria(plpcID), "PRODUCTLISTPERCUSTOMER_ID", rs -> {
					PLPCBudgetProtection protection = new PLPCBudgetProtection(rs.getLong(1));
					protection.setMmpSpecificPercentage(rs.getDouble(2));
					protection.setGarmentSetup("Y".equals(rs.getString(3)));
					protection.setGarmentMaintenance("Y".equals(rs.getString(4)));
					protection.setGarmentLoss("Y".equals(rs.getString(5)));
					protection.setGarmentRepair("Y".equals(rs.getString(6)));
					protection.setSystemUserID(rs.getLong(7));
					protection.setTimestamp(rs.getTimestamp(8));
					protection.setDbFlag('X');
					return protection;
				});
		// Only the first row is used.
		return protections.isEmpty() ? null : protections.get(0);
	}

	/** The lines that the criteria select (CUSTOMER_ID, PRODUCT_ID ...), by product, size and finishing method. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// getSQLWhere turns the criteria into a condition text, and select then binds that text's
		// placeholders from the same criteria. No further values are passed.
		return select(getSQLWhere(sc), sc, null);
	}

	/** The lines that the condition gives: the criteria's values bound first, then the values. */
	private ArrayList<ProductListPerCustomer> select(String where, SelectionCriteria sc, Object[] values) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> al = new ArrayList<ProductListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The id comes first and READ_COLUMNS starts at column 2, which is why read is given
			// index 2. The ORDER BY groups all periods of one product, size and finishing method
			// together, oldest start first. getProductListPerCustomerForResValue relies on this
			// when it takes the last row as the latest start.
			stmt = Transaction.getConnection().prepareStatement("SELECT PRODUCTLISTPERCUSTOMER_ID, " + READ_COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
					+ " FROM PRODUCTLISTPERCUSTOMER" + (where != null ? " WHERE " + where : "")
					+ " ORDER BY PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE");
			int index = 1;
			// Criteria placeholders come first in every WHERE this method receives, so the extra
			// values start after the number of variables the criteria bound. For example,
			// getCollection with onlyActive might bind two criteria conditions at 1 and 2 and its
			// end-date value at 3. Criteria are skipped when there is no WHERE text, because
			// nothing would be left for them to fill.
			if (sc != null && where != null) {
				doBindVariables(stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			// The loop condition also covers a null values array. Values go through setObject, so
			// Long, Integer, String and java.sql.Date values are bound as they are.
			for (int i = 0; values != null && i < values.length; i++) {
				stmt.setObject(index + i, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				read(rs, 2, plpc);
				al.add(plpc);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Budget data is loaded only after the result set and statement are closed, so each line's
		// follow-up queries (protection, definition, no-budget points) do not run while this
		// cursor is open. Each line returned costs several more queries.
		for (ProductListPerCustomer plpc : al) {
			loadBudgetData(plpc);
		}
		return al;
	}

	/** The customer's line of the product, size and finishing method that is active on the date, null when there is none. */
	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		// Active means the start is on or before the date and the end, if any, is after it. A line
		// that ends on the date is no longer active that day. When several lines match, select's
		// ordering puts the earliest start first.
		ArrayList<ProductListPerCustomer> al = select("CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ?"
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", null,
				new Object[] { customerID, productID, sizeDefinitionID, finishingMethodID, date, date });
		return al.isEmpty() ? null : al.get(0);
	}

	/** The id of the special size * (a line of every size of its product), -1 when there is none. */
	@Override
	public long getSpecialSizeID() throws ServerArchipelException {
		// MIN returns one id even when several sizes carry the code '*'. selectLong is given -1 as
		// the fallback for this lookup.
		return selectLong("SELECT MIN(SIZEDEFINITION_ID) FROM SIZEDEFINITION WHERE CODE = ?", -1L, "*");
	}

	/** The first column of the first row of the query on the values. */
	private static long queryLong(String sql, Object... values) throws ServerArchipelException {
		// No fallback value is taken. The first row is read without checking the result of
		// rs.next(), so this method suits queries that always return one row; its only callers
		// here run COUNT(*). A SQLException goes to ExceptionHandlerServer.handle, and -1 is
		// returned if that handler returns normally.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void setPlantProcess(PlantProcess plantProcess) {
		throw new UnsupportedOperationException("PDProductListPerCustomer.setPlantProcess");
	}

	@Override
	public ArrayList getProdContractSizeCollection(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProdContractSizeCollection");
	}

	@Override
	public ArrayList getProdContractSizeCollection(long customerID, long productID, boolean checkPlantProduct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProdContractSizeCollection");
	}

	@Override
	public ArrayList getProdContractSizeCollection(long customerID, long productID, boolean checkPlantProduct, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProdContractSizeCollection");
	}

	/** True when the customer has a line of the product and size (and finishing method, with one above 0) that no product conversion took as its source. */
	@Override
	public boolean existsNotConvertedPlpc(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// Values are gathered in placeholder order: customer and product, then whatever
		// idCondition adds for the size, then the finishing method. The finishing method is added
		// only when it is above 0, because only then is its condition appended.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		String ofSize = idCondition("P.SIZEDEFINITION_ID", sizeID, values);
		if (finishingMethodID > 0) {
			values.add(Long.valueOf(finishingMethodID));
		}
		// NOT EXISTS keeps only lines that are not the source of any conversion line. A null from
		// selectValue means no row, so any matching line gives true.
		return selectValue("SELECT 1 FROM PRODUCTLISTPERCUSTOMER P WHERE P.CUSTOMER_ID = ? AND P.PRODUCT_ID = ? AND " + ofSize
				+ (finishingMethodID > 0 ? " AND P.FINISHINGMETHOD_ID = ?" : "") + " AND NOT EXISTS (SELECT 1 FROM PRODUCTCONVERSIONLINE L WHERE L.SOURCEPLPC_ID = P.PRODUCTLISTPERCUSTOMER_ID)",
				values.toArray()) != null;
	}

	/** The line that a product conversion made of the original line; null when it was not converted. */
	@Override
	public ProductListPerCustomer existsConvertedPlpc(long originalPlpcID) throws ServerArchipelException {
		// MAX picks the highest destination id when one line was the source of several
		// conversions. A result of 0 or below, including the -1 fallback, returns null.
		long destinationID = selectLong("SELECT MAX(DESTINATIONPLPC_ID) FROM PRODUCTCONVERSIONLINE WHERE SOURCEPLPC_ID = ?", -1L, Long.valueOf(originalPlpcID));
		if (destinationID <= 0) {
			return null;
		}
		// The converted line is built from its id and filled through the delegate's own load.
		ProductListPerCustomer converted = new ProductListPerCustomer(destinationID);
		load(converted);
		return converted;
	}

	@Override
	public ArrayList getProdContractFinMethCollection(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProdContractFinMethCollection");
	}

	/** The customer's lines of the product (their sizes and finishing methods as the valid combinations): all, or those running today. */
	@Override
	public ArrayList getProdContractValidCombinations(long customerID, long productID, boolean all) throws ServerArchipelException {
		// With all true, only customer and product are bound. Otherwise the database's
		// CURRENT_DATE decides activity, not the application server's clock used by the methods
		// that take new Date(System.currentTimeMillis()).
		return select("CUSTOMER_ID = ? AND PRODUCT_ID = ?" + (all ? "" : " AND DATEACTIVE <= CURRENT_DATE AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)"), null,
				new Object[] { customerID, productID });
	}

	/** The customer's line of the product, size and finishing method that is active on the date, read whole; null when there is none. */
	@Override
	public ProductListPerCustomer getProductListPerCustomerLoadInfo(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// The plain lookup already returns a line read in full, budget data included, so nothing
		// more is loaded.
		return getProductListPerCustomer(validDate, customerID, productID, sizeId, finishingMethodId);
	}

	@Override
	public HashMap getProductListPerCustomerForMoveWearer(Date validDate, long customerID, ArrayList sizePlantProductIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForMoveWearer");
	}

	/**
	 * The customer's line of the product, size and finishing method that a charge at the date goes to: the one active
	 * then, else the last that started before it; with its delivery days; null when there is none. The second id is
	 * the customer's, as the callers hand it in.
	 */
	@Override
	public ProductListPerCustomer getOldProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// The residual-value lookup supplies the fallback to an earlier line. Only a found line
		// gets delivery days, read from PRODUCTDELIVERYDAY by its own id.
		ProductListPerCustomer plpc = getProductListPerCustomerForResValue(validDate, customerID, productID, sizeId, finishingMethodId);
		if (plpc != null) {
			plpc.setDeliveryDays(loadDeliveryDays(plpc.getID()));
		}
		return plpc;
	}

	/**
	 * The counts on site (ONSITEINVENTORYADJUSTMENT) of the line's products at its distribution points in the period that
	 * no invoice charged yet, each with its distribution point and that one's cost center, by distribution point, cost
	 * center and inventory date.
	 */
	private ArrayList<OnSiteInventoryAdjustment> loadOnSiteInventoryToInvoice(long plpcID, Date startDate, Date endDate) throws ServerArchipelException {
		// The period is inclusive at both ends, and only counts without an INVOICEHEADER_ID are
		// taken. DISTRIBUTIONPOINT is joined only to sort by its cost centre; each row carries the
		// point's id but not the cost centre, which genericLoad fills in below.
		ArrayList<OnSiteInventoryAdjustment> counts = queryObjects("SELECT OSIA.ONSITEINVENTORYADJUSTMENT_ID, OSIA.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID,"
				+ " OSIA.INVENTORYDATE, OSIA.QUANTITY FROM ONSITEINVENTORYADJUSTMENT OSIA, PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DP"
				+ " WHERE PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = OSIA.PRODUCTLISTPERDISTRIBPOINT_ID AND DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
				+ " AND PLPDP.PRODUCTLISTPERCUSTOMER_ID = ? AND OSIA.INVOICEHEADER_ID IS NULL AND OSIA.INVENTORYDATE >= ? AND OSIA.INVENTORYDATE <= ?"
				+ " ORDER BY PLPDP.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, OSIA.INVENTORYDATE, OSIA.ONSITEINVENTORYADJUSTMENT_ID", rs -> {
					OnSiteInventoryAdjustment count = new OnSiteInventoryAdjustment(rs.getLong(1));
					ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(2));
					plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
					count.setProductListPerDistribPoint(plpdp);
					count.setInventoryDate(rs.getDate(4));
					count.setQuantity(rs.getInt(5));
					return count;
				}, Long.valueOf(plpcID), startDate, endDate);
		for (OnSiteInventoryAdjustment count : counts) {
			// Every count's distribution point is loaded in full, one load per count. Counts at
			// the same point get separate objects and separate loads.
			genericLoad(count.getProductListPerDistribPoint().getDistributionPoint());
		}
		return counts;
	}

	/** The delivery days (PRODUCTDELIVERYDAY) of the line, each with its day number and type (B billed, D delivered only), by day. */
	private ArrayList<DeliveryDay> loadDeliveryDays(long plpcID) throws ServerArchipelException {
		// Here the row reader is an anonymous RowReader class rather than a lambda. A NULL or
		// empty DELIVERYTYPE counts as 'D', and only its first character is kept.
		return selectObjects("SELECT DAY_ID, DELIVERYTYPE FROM PRODUCTDELIVERYDAY", lineCriteria(plpcID), "DAY_ID", new RowReader<DeliveryDay>() {
			public DeliveryDay read(ResultSet rs) throws SQLException {
				DeliveryDay deliveryDay = new DeliveryDay(new Day(rs.getLong(1)));
				String type = rs.getString(2);
				deliveryDay.setDeliveryType(type != null && type.length() > 0 ? type.charAt(0) : 'D');
				return deliveryDay;
			}
		});
	}

	/**
	 * Builds a one-condition criteria on the line's id. The loads of budget protection, no-budget
	 * distribution points and delivery days share it, since all of them key their rows by
	 * PRODUCTLISTPERCUSTOMER_ID.
	 */
	private static SelectionCriteria lineCriteria(long plpcID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		return sc;
	}

	/** As the collection with the date and flag: active on today, the fixed quantities per date as the fixed quantities. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
			boolean loadFixedQuantity) throws ServerArchipelException {
		// Today is taken from the application server's clock, not the database's.
		return getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()));
	}

	/** As the collection with the flag: the fixed quantities per date as the fixed quantities. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
			boolean loadFixedQuantity, Date date) throws ServerArchipelException {
		// loadFixedQuantity is passed twice: once as itself and once as loadFixedQuantityPerDate.
		return getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, date, loadFixedQuantity);
	}

	/**
	 * The customer's product-list lines that the criteria select, by product, size and finishing method; with onlyActive
	 * those active on the date. With loadPrices each line carries its own prices of each price type (wash, rent,
	 * replacement, sales) and, as its current price of the type, the one in force on the date: its own, else that of
	 * its customer's price lists. No rental or fixed quantity is kept on the line itself, so those flags load nothing.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
			boolean loadFixedQuantity, Date date, boolean loadFixedQuantityPerDate) throws ServerArchipelException {
		// When the caller passes criteria, the conditions below are added to that same object, so
		// the caller sees the customer (and date) conditions in it afterwards.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		criteria.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		if (onlyActive) {
			// The start test goes through the criteria. The end test needs an OR with IS NULL, so
			// it is appended as text, and its date is bound after all criteria variables, matching
			// select's binding order.
			criteria.addCondition("DATEACTIVE", SelectionCriteria.LESS_OR_EQUAL, date, SelectionCriteria.AND);
		}
		ArrayList<ProductListPerCustomer> lines = select(getSQLWhere(criteria) + (onlyActive ? " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)" : ""), criteria,
				onlyActive ? new Object[] { date } : null);
		// loadPrices is part of the loop condition, so without it no line is touched.
		for (int i = 0; loadPrices && i < lines.size(); i++) {
			ProductListPerCustomer plpc = lines.get(i);
			// Price types 1 to 4 are the same four listed in INVOICED_PRICE_TYPES.
			for (int priceType = 1; priceType <= 4; priceType++) {
				ArrayList ownPrices = pdPrices.getAllCustomerPrices(priceType, plpc);
				plpc.setAllPrices(priceType, ownPrices);
				GenericPrice current = null;
				for (Object own : ownPrices) {
					GenericPrice price = (GenericPrice) own;
					// The line's own price in force is the one with the latest start on or before
					// the date; on equal starts the first one listed stays. For example, own
					// prices starting on days 1, 10 and 20 with the date on day 15 give the day-10
					// price. With the date before day 1 none qualifies, and findPrice supplies the
					// price instead, which can be null.
					if (!price.getStartDate().after(date) && (current == null || price.getStartDate().after(current.getStartDate()))) {
						current = price;
					}
				}
				plpc.setCurrentPrice(priceType, current != null ? current : pdPrices.findPrice(priceType, plpc, date));
			}
		}
		return lines;
	}

	/**
	 * The number of records that keep the line from being deleted, at the check level: the customer's wearers' running
	 * inventories of its product, size and finishing method (1), the delivery variations of them at the customer's
	 * distribution points (2), or the line's standard delivery lines (3).
	 */
	@Override
	public int getNumberOfDependentRecords(ProductListPerCustomer pplpc, int numberOfDependentRecordsCheckLevel) throws ServerArchipelException {
		// The customer is read from the stored row, not from the passed object, so only the line's
		// id needs to be set. -1 is the fallback when the row is gone.
		long customerID = selectLong("SELECT CUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER_ID = ?", -1L, Long.valueOf(pplpc.getID()));
		Object[] line = { Long.valueOf(customerID), Long.valueOf(pplpc.getID()) };
		// sameProduct ties the counted row T to the line's product, size and finishing method. It
		// treats two NULL sizes, or two NULL finishing methods, as equal, which a plain = would
		// not. Its placeholder takes the line id, the second value in line, after the customer
		// placeholder of the outer WHERE.
		String sameProduct = " AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER S WHERE S.PRODUCTLISTPERCUSTOMER_ID = ? AND S.PRODUCT_ID = T.PRODUCT_ID"
				+ " AND (S.SIZEDEFINITION_ID = T.SIZEDEFINITION_ID OR S.SIZEDEFINITION_ID IS NULL AND T.SIZEDEFINITION_ID IS NULL)"
				+ " AND (S.FINISHINGMETHOD_ID = T.FINISHINGMETHOD_ID OR S.FINISHINGMETHOD_ID IS NULL AND T.FINISHINGMETHOD_ID IS NULL))";
		switch (numberOfDependentRecordsCheckLevel) {
		case 1:
			// A wearer inventory runs when it has no end or ends after the database's SYSDATE;
			// ended inventories do not block.
			return (int) selectLong("SELECT COUNT(*) FROM WEARERINVENTORY T JOIN WEAREREMPLOYMENT E ON E.WEAREREMPLOYMENT_ID = T.WEAREREMPLOYMENT_ID"
					+ " JOIN WEARER W ON W.WEARER_ID = E.WEARER_ID WHERE W.CUSTOMER_ID = ? AND (T.DATEINACTIVE IS NULL OR T.DATEINACTIVE > SYSDATE)" + sameProduct, 0,
					line);
		case 2:
			return (int) selectLong("SELECT COUNT(*) FROM DELIVERYVARIATIONS T JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = T.DISTRIBUTIONPOINT_ID"
					+ " JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID WHERE D.CUSTOMER_ID = ?" + sameProduct, 0, line);
		// Level 3 and every other level count the standard delivery lines that point at the line
		// itself, binding only its id.
		default:
			return (int) selectLong("SELECT COUNT(*) FROM STANDARDDELIVERYLINE WHERE PRODUCTLISTPERCUSTOMER_ID = ?", 0, Long.valueOf(pplpc.getID()));
		}
	}

	@Override
	public int getNumberWashesSpecialTreatment(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getNumberWashesSpecialTreatment");
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date endDate, long processObjectID) throws ServerArchipelException {
		// processObjectID is not passed on, and -1 as the business unit means no business-unit
		// filter. The end date also serves as the start, so the period is that single day.
		return getPLPCToInvoice(customer, endDate, endDate, -1L, null);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long processObjectID, long invoiceMethod) throws ServerArchipelException {
		// The invoiceMethod argument fills the private method's business-unit id. custActivities
		// is null, so no activity filter applies.
		return getPLPCToInvoice(customer, startDate, endDate, invoiceMethod, null);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long processObjectID, long invoiceMethod, boolean fullMonth) throws ServerArchipelException {
		// As the overload above; fullMonth does not change the query.
		return getPLPCToInvoice(customer, startDate, endDate, invoiceMethod, null);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long processObjectID, long invoiceMethod, boolean fullMonth, boolean singleInvoicing) throws ServerArchipelException {
		// As the overload above; fullMonth and singleInvoicing do not change the query.
		return getPLPCToInvoice(customer, startDate, endDate, invoiceMethod, null);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long processObjectID, long invoiceMethod, boolean fullMonth, ArrayList coreProducts, Date startDateSoil, boolean calculateSoilForComputedSalesMerch) throws ServerArchipelException {
		// Only coreProducts is passed on, as the customer activities; startDateSoil and the two
		// flags do not change the query.
		return getPLPCToInvoice(customer, startDate, endDate, invoiceMethod, coreProducts);
	}

	/** The price types that an invoice bills a product list line at: wash, rent, loss (replacement) and sales. */
	private static final int[] INVOICED_PRICE_TYPES = { 1, 2, 3, 4 };

	/**
	 * Price lookups by price type: getAllCustomerPrices returns a line's own prices, and findPrice
	 * returns the price in force at a date.
	 */
	private PricesPDHelper pdPrices;

	/**
	 * Reads a line's standard delivery lines for getMinFrequencyPerPLPC.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	/**
	 * Writes the report parameters gathered by createReportParamsForCustomerPrices and returns the
	 * report run's id.
	 */
	private IPDReportParam pdReportParam;

	/**
	 * Reads and writes a line's PLPCDISTRIBPOINTNOBUDGET rows; storeDistribPointsNoBudget drives
	 * the writes by db flag.
	 */
	private IPDPLPCDistribPointNoBudget pdPLPCDistribPointNoBudget;

	/**
	 * Reads a line's full budget definition for loadBudgetData.
	 */
	private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;

	/**
	 * The customer's product list lines active in the period from the start date to the end date, with their products
	 * and sizes loaded: of the products whose activity the business unit invoices for the customer when its id is not -1, and
	 * of the customer activities ({@link obvatia.bl.customer.CustomerActivities}) when they are given.
	 */
	private ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long invoiceBUID, ArrayList custActivities)
			throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// The overlap test here is inclusive at both ends: a line that ends on the start date
		// still counts (>=), while most other lookups in this class treat the end date as excluded
		// (>). For example, a line from day 1 to day 10 is taken for a period from day 10 to day
		// 20.
		StringBuilder where = new StringBuilder("CUSTOMER_ID = ? AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)");
		values.add(customer.getID());
		values.add(endDate);
		values.add(startDate);
		// The customer is bound a second time because the activity subquery also filters
		// CUSTOMERACTIVITIES by customer.
		if (invoiceBUID != -1L) {
			where.append(ofCustomerActivityOfUnit("CA.INVOICEBUSINESSUNIT_ID"));
			values.add(customer.getID());
			values.add(invoiceBUID);
		}
		// Each given activity adds one placeholder, bound with its activity id in list order. An
		// empty list is treated like null, which avoids an IN with nothing in it, since that is
		// not valid SQL.
		if (custActivities != null && custActivities.size() > 0) {
			where.append(" AND ").append(ACTIVITY_OF_PRODUCT).append(" IN ").append(ABSUtil.addMarksInSQLStatement(custActivities.size()));
			for (Object custActivity : custActivities) {
				values.add(((CustomerActivities) custActivity).getActivity().getID());
			}
		}
		// No criteria are passed: every value was collected above in placeholder order.
		ArrayList<ProductListPerCustomer> plpcLines = select(where.toString(), null, values.toArray());
		for (ProductListPerCustomer plpc : plpcLines) {
			// The Customer object the caller holds replaces the id-only one read from the row.
			plpc.setCustomer(customer);
			genericLoad(plpc.getProduct());
			genericLoad(plpc.getSizeDefinition());
			// On-site counts are loaded only for lines that invoice washes on the soil count, and
			// for the same period.
			if (plpc.isInvWashBasedOnSoil()) {
				plpc.setOnSiteInventoryAdjustmentLines(loadOnSiteInventoryToInvoice(plpc.getID(), startDate, endDate));
			}
			// Prices are looked up at the period's end date. A type with no price leaves the
			// line's current price for that type unset.
			for (int priceType : INVOICED_PRICE_TYPES) {
				GenericPrice price = pdPrices.findPrice(priceType, plpc, endDate);
				if (price != null) {
					plpc.setCurrentPrice(priceType, price);
				}
			}
		}
		return plpcLines;
	}

	@Override
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date endDate, long plantLanguageID) throws ServerArchipelException {
		return getPLPCForLossChargesToInvoice(customer, endDate, plantLanguageID, null);
	}

	/**
	 * The customer's product list lines that ended on or before the end date, whose items still in circulation are
	 * charged as lost, with their products and sizes and their loss price loaded; of the customer activities
	 * ({@link obvatia.bl.customer.CustomerActivities}) when they are given.
	 */
	@Override
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date endDate, long plantLanguageID, ArrayList custActivities) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// Takes lines that ended on or before the end date, whatever their start; IS NOT NULL
		// leaves out lines that are still running.
		StringBuilder where = new StringBuilder("CUSTOMER_ID = ? AND DATEINACTIVE IS NOT NULL AND DATEINACTIVE <= ?");
		values.add(customer.getID());
		values.add(endDate);
		if (custActivities != null && custActivities.size() > 0) {
			where.append(" AND ").append(ACTIVITY_OF_PRODUCT).append(" IN ").append(ABSUtil.addMarksInSQLStatement(custActivities.size()));
			for (Object custActivity : custActivities) {
				values.add(((CustomerActivities) custActivity).getActivity().getID());
			}
		}
		ArrayList<ProductListPerCustomer> plpcLines = select(where.toString(), null, values.toArray());
		for (ProductListPerCustomer plpc : plpcLines) {
			plpc.setCustomer(customer);
			genericLoad(plpc.getProduct());
			genericLoad(plpc.getSizeDefinition());
			// The loss price (type 3) is looked up at the line's own end date, not at the
			// invoice's end date.
			GenericPrice price = pdPrices.findPrice(3, plpc, plpc.getDateInactive());
			if (price != null) {
				plpc.setCurrentPrice(3, price);
			}
		}
		return plpcLines;
	}

	/**
	 * The customer's product list lines active on the end date, whose items the driver takes back soiled, with their
	 * products and sizes loaded.
	 */
	@Override
	public ArrayList getSoilPLPC(Customer customer, Date endDate) throws ServerArchipelException {
		// Unlike getPLPCToInvoice, this tests the single end date with the end excluded, so a line
		// that ends on that date is not returned.
		ArrayList<ProductListPerCustomer> plpcLines = select("CUSTOMER_ID = ? AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", null,
				new Object[] { customer.getID(), endDate, endDate });
		for (ProductListPerCustomer plpc : plpcLines) {
			plpc.setCustomer(customer);
			genericLoad(plpc.getProduct());
			genericLoad(plpc.getSizeDefinition());
		}
		return plpcLines;
	}

	/**
	 * Ends the customer's product list lines that run past the date on that date: those of the products of the
	 * activity, or all when no activity is given. The lost reason and competitor are the contracts' (CONTRACTSPERCUSTOMER).
	 */
	@Override
	public void setProductListPerCustomerInactive(ProxyCallbackProgressListener proxyListener, Customer customer, Activity activity, Date validDate, GainLostReason reason, Competitor competitor) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Lines that already ended on or before validDate stay as they are. Lines that end
			// later, or never, get validDate as their end, so from that day on the active-line
			// lookups no longer find them. The activity subquery selects products by their product
			// group's activity.
			stmt = Transaction.getConnection().prepareStatement("UPDATE PRODUCTLISTPERCUSTOMER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " WHERE CUSTOMER_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)"
					+ (activity != null ? " AND PRODUCT_ID IN (SELECT P.PRODUCT_ID FROM PRODUCT P, PRODUCTGROUP PG WHERE PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND PG.ACTIVITY_ID = ?)" : ""));
			// Placeholders 1 to 3 fill the SET list and 4 and 5 the WHERE; 6 holds the activity
			// only when the subquery was appended.
			stmt.setDate(1, validDate);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customer.getID());
			stmt.setDate(5, validDate);
			if (activity != null) {
				stmt.setLong(6, activity.getID());
			}
			// Unlike most methods here, a SQLException is thrown to the caller instead of being
			// passed to ExceptionHandlerServer; the statement is still closed.
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The finishing method of the customer's line of the product and size in force today (the first of several); -1 when there is none. */
	@Override
	public long getPLPCFinishingMethod(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Both dates go after the size values because the size condition comes first in the SQL.
		// ORDER BY FINISHINGMETHOD_ID makes the lowest id the one returned when several lines
		// match.
		Date today = new Date(System.currentTimeMillis());
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		String ofSize = idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values);
		values.addAll(List.of(today, today));
		return selectLong("SELECT FINISHINGMETHOD_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND " + ofSize
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)" + " ORDER BY FINISHINGMETHOD_ID", -1L, values.toArray());
	}

	/** The customer's line of the product, size and finishing method active on the date that an issue goes to: that of the size, else that of the special size * (every size); null when there is none. */
	@Override
	public ProductListPerCustomer getProductListPerCustomerForIssue(Date validDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		ProductListPerCustomer plpc = getProductListPerCustomer(validDate, customerID, productID, sizeDefinitionID, finishingMethodID);
		// The special size is looked up before it is known whether it is needed. A line of the
		// exact size wins; the lookup is repeated with the '*' size id only when no such line is
		// active and a '*' size exists.
		long specialSizeID = getSpecialSizeID();
		return plpc != null || specialSizeID <= 0 ? plpc : getProductListPerCustomer(validDate, customerID, productID, specialSizeID, finishingMethodID);
	}

	@Override
	/**
	 * The date the customer's rent of the product ends: the end of the customer's line of the product (of the size
	 * and finishing method where the line names them) in force today, null while it runs on. The lines hold no
	 * return schedule, so returnScheduleID does not narrow them.
	 */
	public Date getEndDateFullRent(long productID, long sizeDefinitionID, long customerID, long finishingMethodID, int returnScheduleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A line with no size or finishing method matches any requested one, and a NULL start
			// counts as started. Of the lines started by the database's CURRENT_DATE, the latest
			// start is read first even if it has ended, so the date returned may lie in the past.
			stmt = Transaction.getConnection().prepareStatement("select DATEINACTIVE from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
					+ " and (SIZEDEFINITION_ID is null or SIZEDEFINITION_ID = ?) and (FINISHINGMETHOD_ID is null or FINISHINGMETHOD_ID = ?)"
					+ " and (DATEACTIVE is null or DATEACTIVE <= CURRENT_DATE) order by DATEACTIVE desc");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			rs = stmt.executeQuery();
			// null is returned both when no line matches and when the first line has no end date.
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The season type of the line; -1 when it has none. */
	@Override
	public long getSeasonTypeID(long plpcID) throws ServerArchipelException {
		// selectLong is given -1 as the fallback for a line without a season type.
		return selectLong("SELECT SEASONTYPE_ID FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER_ID = ?", -1L, Long.valueOf(plpcID));
	}

	/** As the fixed rent quantity on the date. */
	@Override
	public int getFixedRentQuantity(Date validDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// The date check is on by default.
		return getFixedRentQuantity(validDate, customerID, productID, sizeDefinitionID, finishingMethodID, true);
	}

	/** The fixed rent quantity of the customer's product, size and finishing method: the sum over the standard delivery lines of its product-list lines, with checkAlsoForDate of those in force on the date. */
	@Override
	public int getFixedRentQuantity(Date validDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean checkAlsoForDate) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		// The size and finishing-method conditions are built in SQL order, size first, so their
		// values follow customer and product in that same order. SUM over no rows gives NULL, and
		// 0 is passed as the fallback.
		String sql = "SELECT SUM(SDL.FIXEDRENTQUANTITY) FROM STANDARDDELIVERYLINE SDL JOIN PRODUCTLISTPERCUSTOMER PLPC"
				+ " ON PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID WHERE PLPC.CUSTOMER_ID = ? AND PLPC.PRODUCT_ID = ?"
				+ " AND " + idCondition("PLPC.SIZEDEFINITION_ID", sizeDefinitionID, values) + " AND " + idCondition("PLPC.FINISHINGMETHOD_ID", finishingMethodID, values);
		// Without the date check, every standard delivery line of the matching lines counts,
		// whatever its period. With it, only those whose own DATEACTIVE and DATEINACTIVE include
		// the date count. The product-list line's own dates are never tested.
		if (!checkAlsoForDate) {
			return (int) selectLong(sql, 0, values.toArray());
		}
		values.addAll(List.of(validDate, validDate));
		return (int) selectLong(sql + " AND SDL.DATEACTIVE <= ? AND (SDL.DATEINACTIVE IS NULL OR SDL.DATEINACTIVE > ?)", 0, values.toArray());
	}

	/**
	 * Whether the customer's line of the product, size and finishing method active on the date has a season type, its
	 * washes charged by season, with a season that holds the week (SEASONWEEK.WEEKNUMBER).
	 */
	@Override
	public boolean isProductInActiveSeasonChargedWashings(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int weekNo) throws ServerArchipelException {
		// The line is read in full only for its id. getSeasonTypeID then reads SEASONTYPE_ID on
		// its own, so a line without a season type binds -1 as the season type.
		ProductListPerCustomer plpc = getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		return plpc != null && selectValue("SELECT 1 FROM SEASON S JOIN SEASONWEEK W ON W.SEASON_ID = S.SEASON_ID WHERE S.SEASONTYPE_ID = ? AND W.WEEKNUMBER = ?",
				Long.valueOf(getSeasonTypeID(plpc.getID())), Integer.valueOf(weekNo)) != null;
	}

	@Override
	public void updateMinQtyInProductListPerCustomer(long productID, long sizeDefinitionID, long finishingMethodID, long customerID, int minimumQuantity, Date validDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updateMinQtyInProductListPerCustomer");
	}

	@Override
	public void loadAdditionalInfoForManualInvoice(ProductListPerCustomer plpc, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.loadAdditionalInfoForManualInvoice");
	}

	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int sdpID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return getFirstActiveProductListPerCustomer(customerID, productID, sdpID, sizeDefinitionID, finishingMethodID, new Date(System.currentTimeMillis()));
	}

	/** The first of the customer's lines of the product active on the date (today without one); see getActiveLines. */
	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, int sdpID, long sizeDefinitionID, long finishingMethodID, Date validDate) throws ServerArchipelException {
		// getActiveLines orders by size, finishing method and start, so the first line has the
		// lowest size id, then the lowest finishing method, then the earliest start.
		ArrayList<ProductListPerCustomer> al = getActiveLines(validDate, customerID, productID, sizeDefinitionID, finishingMethodID);
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * The customer's lines of the product active on the date, in the size and finishing method when given (any when
	 * -1), by size, finishing method and start. A line holds no delivery scheme (sdp) of its own to select on.
	 */
	private ArrayList<ProductListPerCustomer> getActiveLines(Date date, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		// List.of rejects null elements, so the date must not be null here; customer and product
		// are autoboxed to Long.
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, productID));
		// Only -1 means "any"; 0 or any other value is bound and matched as an id.
		if (sizeID != -1) {
			values.add(sizeID);
		}
		if (finishingMethodID != -1) {
			values.add(finishingMethodID);
		}
		values.addAll(List.of(date, date));
		return select("CUSTOMER_ID = ? AND PRODUCT_ID = ?" + (sizeID != -1 ? " AND SIZEDEFINITION_ID = ?" : "") + (finishingMethodID != -1 ? " AND FINISHINGMETHOD_ID = ?" : "")
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", null, values.toArray());
	}

	/**
	 * Returns true when the count is 0. The three arguments are bound by position to CUSTOMER_ID,
	 * the excluded line id and EANNUMBER, so only a different line of the customer that holds the
	 * number makes the result false.
	 */
	@Override
	public boolean isEANNumberUnique(long ID, long eanNumber, long productID) throws ServerArchipelException {
		// ContractMgr.isEANPNumberUnique hands in the customer, the line being edited and the number, in that order.
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCTLISTPERCUSTOMER_ID <> ? AND EANNUMBER = ?", 0L,
				Long.valueOf(ID), Long.valueOf(eanNumber), Long.valueOf(productID)) == 0L;
	}

	@Override
	public long getFirstFinishingMethodForProduct(long customerID, long productID, Date validDate, int invoiceMethodID, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getFirstFinishingMethodForProduct");
	}

	@Override
	public long getMostRecentInactivePLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date validDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getMostRecentInactivePLPC");
	}

	/** Whether the customer has a line of the product (in any size, finishing method and period). */
	@Override
	public boolean extstsProductListPerCustomer(long customerID, long productID) throws ServerArchipelException {
		// queryLong has no fallback, which suits COUNT(*) because it always returns one row.
		return queryLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ?", customerID, productID) > 0;
	}

	/** Whether the customer has a line of the product in the size. */
	@Override
	public boolean extstsProductListPerCustomer(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// A line stored without a size never matches here, since NULL = ? is never true.
		return queryLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?",
				customerID, productID, sizeDefinitionID) > 0;
	}

	@Override
	public ProductListPerCustomer isInProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long plantID, Date validDate, boolean isContractProduct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isInProductListPerCustomer");
	}

	@Override
	public ProductListPerCustomer isInProductListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long plantID, Date validDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isInProductListPerCustomer");
	}

	@Override
	public ArrayList getPLPCForInitialUpload(long customerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForInitialUpload");
	}

	@Override
	public ArrayList getPLPCSizesForInitialUpload(long productID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCSizesForInitialUpload");
	}

	@Override
	public String getPLPCDescriptionForInitialUpload(long sizeID, String shortCount, String productDescription) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCDescriptionForInitialUpload");
	}

	@Override
	public ArrayList getPLPCWithoutOtherBillingDay(long customerID, long customerInternalPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCWithoutOtherBillingDay");
	}

	@Override
	public ArrayList getPLPCWithoutOtherBillingDays(long originalPlpcID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCWithoutOtherBillingDays");
	}

	@Override
	public void copyDeliveryDay(long originalPlpcID, long targetPlpcID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.copyDeliveryDay");
	}

	@Override
	public void deleteDeliveryDay(long billingDayPLPCID, long clientPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.deleteDeliveryDay");
	}

	/**
	 * The customer's lines active on the date that the distribution point carries (PRODUCTLISTPERDISTRIBPOINT), in the
	 * order the callers hand them in; of the merchandise type when it is not -1, and with endLifePLPC the lines that
	 * ended before the date too; of the products whose activity the business unit (when above 0) invoices or processes
	 * for the customer (CUSTOMERACTIVITIES). Every caller passes false for onlyWardrobe and -1 for the plant.
	 */
	@Override
	public ArrayList getCollectionForSoilCount(long distributionPointID, long customerID, Date date, long typeOfMerchandise, boolean endLifePLPC, long businessUnitID, boolean onlyWardrobe, long customerPlantID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, date));
		if (!endLifePLPC) {
			values.add(date);
		}
		values.add(distributionPointID);
		if (typeOfMerchandise != -1) {
			values.add(typeOfMerchandise);
		}
		if (businessUnitID > 0) {
			values.addAll(List.of(customerID, businessUnitID, businessUnitID));
		}
		return select("CUSTOMER_ID = ? AND DATEACTIVE <= ?" + (endLifePLPC ? "" : " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)")
				+ " AND PRODUCTLISTPERCUSTOMER_ID IN (SELECT PRODUCTLISTPERCUSTOMER_ID FROM PRODUCTLISTPERDISTRIBPOINT WHERE DISTRIBUTIONPOINT_ID = ?)"
				+ (typeOfMerchandise != -1 ? " AND PRODUCT_ID IN (SELECT PRODUCT_ID FROM PRODUCT WHERE TYPEOFMERCHANDISE = ?)" : "")
				+ (businessUnitID > 0 ? ofCustomerActivityOfUnit(INVOICED_OR_PROCESSED_BY) : ""), null, values.toArray());
	}

	@Override
	public EmblemTemplate getEmblemTemplate(long customerID, long productID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getEmblemTemplate");
	}

	/**
	 * The products of the customer's product list (of its lines active today, onlyActive), by code, with their
	 * description in the language; with budgetRelevant only those of its budget relevant lines.
	 */
	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long languageID, boolean onlyActive, boolean budgetRelevant) throws ServerArchipelException {
		ArrayList<Product> products = new ArrayList<Product>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(languageID), Long.valueOf(customerID)));
			stmt = prepare("SELECT DISTINCT PR.PRODUCT_ID, PR.CODE, D.DESCRIPTION FROM PRODUCTLISTPERCUSTOMER P JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID"
					+ " LEFT JOIN PRODUCT_DESC D ON D.PRODUCT_ID = PR.PRODUCT_ID AND D.LANGUAGE_ID = ? WHERE P.CUSTOMER_ID = ?"
					+ onlyIf(budgetRelevant, " AND P.BUDGETRELEVANT = ?", values, "Y") + (onlyActive ? " AND P.DATEACTIVE <= SYSDATE AND (P.DATEINACTIVE IS NULL OR P.DATEINACTIVE > SYSDATE)" : "")
					+ " ORDER BY PR.CODE", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				product.addDescription(new DescriptionObject('X', new Language(languageID), rs.getString(3)));
				products.add(product);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return products;
	}

	@Override
	public boolean isProductChargeWashOnlyForCog(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isProductChargeWashOnlyForCog");
	}

	@Override
	public boolean isProductChargeWashForCog(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isProductChargeWashForCog");
	}

	/** As the check with no size * and the line's start date. */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The trackTrace and size-star options are off, and the date is the line's start, so lines
		// ending on or before that start do not count. A line without a start date is checked
		// against today.
		return existsProductListPerCustomer(plpc, false, false, plpc.getDateActive());
	}

	@Override
	public int existsSizeStarForProductListPerCustomer(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsSizeStarForProductListPerCustomer");
	}

	/** As the check with no size * and the line's start date. */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean trackTrace) throws ServerArchipelException {
		// trackTrace does not change the check.
		return existsProductListPerCustomer(plpc, false, false, plpc.getDateActive());
	}

	/** As the check on the line's start date. */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean trackTrace, boolean standardContract) throws ServerArchipelException {
		// Only standardContract is passed on, and it fills the sizeStar parameter of the
		// four-argument check.
		return existsProductListPerCustomer(plpc, false, standardContract, plpc.getDateActive());
	}

	/**
	 * Returns the product of the customer's line with the lowest id, by id order rather than date;
	 * -1 is the fallback when the customer has no line.
	 */
	@Override
	public long getFirstProductOfProductListPerCustomer(long plpcID) throws ServerArchipelException {
		// ProductMgr.getInvoiceBusinessUnitForProduct hands in the customer: the product of its first line.
		return selectLong("SELECT PRODUCT_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? ORDER BY PRODUCTLISTPERCUSTOMER_ID", -1L, Long.valueOf(plpcID));
	}

	/** The customer's line of the product (in the size; any when -1) active today with the first finishing method; null when none. */
	@Override
	public ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		ProductListPerCustomer first = null;
		// -1 as finishing method means any. getFinishingMethod() is never null here, because read
		// always creates one. The lowest finishing-method id wins; on equal ids the line that came
		// first, with the earliest start, stays.
		for (ProductListPerCustomer plpc : getActiveLines(new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, -1L)) {
			if (first == null || plpc.getFinishingMethod().getID() < first.getFinishingMethod().getID()) {
				first = plpc;
			}
		}
		return first;
	}

	/** Gives the customer a line from the start date for each product, size and finishing method that the general price list prices and that its product list does not run on that date yet. */
	@Override
	public void copyPLPCFromPriceList(long customerID, long generalPriceListID, Date startDate) throws ServerArchipelException {
		// The price list's type selects the price table through PDGeneralPriceList.PRICE_TABLES. 0
		// is the fallback when the list is missing, and a type without a table ends the method
		// with nothing inserted.
		String table = PDGeneralPriceList.PRICE_TABLES.get(Integer.valueOf((int) selectLong("SELECT PRICETYPE FROM GENERALPRICELIST WHERE GENERALPRICELIST_ID = ?", 0,
				Long.valueOf(generalPriceListID))));
		if (table == null) {
			return;
		}
		// NEXTVAL is taken in the outer SELECT while DISTINCT sits in the inline view, because
		// Oracle does not allow a sequence in a query that uses DISTINCT. A new line gets only the
		// key columns, the start date, user and time; its other columns are left to the table's
		// defaults or NULL. A combination is skipped when the customer has a line of it (NULL
		// matching NULL) with no end, or an end after the start date, whatever that line's own
		// start.
		update("INSERT INTO PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
				+ " SYSTEMUSER_ID, TIMESTAMP) SELECT PRODUCTLISTPERCUSTOMER_SEQ.NEXTVAL, ?, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, ?, ?, ?"
				+ " FROM (SELECT DISTINCT P.PRODUCT_ID, P.SIZEDEFINITION_ID, P.FINISHINGMETHOD_ID FROM " + table + " P WHERE P.GENERALPRICELIST_ID = ?"
				+ " AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER L WHERE L.CUSTOMER_ID = ? AND L.PRODUCT_ID = P.PRODUCT_ID"
				+ " AND (L.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID OR L.SIZEDEFINITION_ID IS NULL AND P.SIZEDEFINITION_ID IS NULL)"
				+ " AND (L.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID OR L.FINISHINGMETHOD_ID IS NULL AND P.FINISHINGMETHOD_ID IS NULL)"
				+ " AND (L.DATEINACTIVE IS NULL OR L.DATEINACTIVE > ?)))", Long.valueOf(customerID), startDate, Long.valueOf(getSysUserID()),
				new Timestamp(System.currentTimeMillis()), Long.valueOf(generalPriceListID), Long.valueOf(customerID), startDate);
	}

	/**
	 * Process 48: turns the soil count off (SOILCOUNTMETHOD 0) on each product-list line that counts soil, of the
	 * customers whose default business unit belongs to the process's plant.
	 */
	@Override
	public void disableSoilCountPerProduct(PlantProcess plantProcess) throws ServerArchipelException {
		// 0 is bound twice, as the new value and in SOILCOUNTMETHOD <> ?, so lines already at 0
		// are neither rewritten nor counted. The customers are those whose default business unit
		// belongs to the process's plant. update returns the number of rows changed, and that
		// number is logged.
		int lines = update("UPDATE PRODUCTLISTPERCUSTOMER SET SOILCOUNTMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE SOILCOUNTMETHOD <> ?"
				+ " AND CUSTOMER_ID IN (SELECT C.CUSTOMER_ID FROM CUSTOMER C, BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID AND BU.PLANT_ID = ?)",
				Integer.valueOf(0), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Integer.valueOf(0), Long.valueOf(plantProcess.getPlant().getID()));
		log.info("Soil count turned off on " + lines + " product list lines of plant " + plantProcess.getPlant().getID());
	}

	@Override
	public ArrayList getAllProductsForASCIIOrderForm(long plantID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllProductsForASCIIOrderForm");
	}

	/**
	 * The customer's lines with their products and sizes loaded: running today when onlyActive is true, ended when it
	 * is false, all when it is null; of the merchandise types and billing methods given (any when none); of the
	 * products whose activity the business unit, invoice business unit or processing business unit (each when above 0)
	 * serves for the customer (CUSTOMERACTIVITIES). The remaining flags shape a grid's columns, not which lines come.
	 */
	@Override
	public ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID, long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStarWithRealSizes, boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder where = new StringBuilder("CUSTOMER_ID = ?");
		values.add(Long.valueOf(customerID));
		// A null onlyActive adds no date condition. false selects lines whose end is on or before
		// the database's current date, which leaves out lines without an end.
		if (onlyActive != null) {
			where.append(onlyActive.booleanValue() ? " AND DATEACTIVE <= CURRENT_DATE AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)"
					: " AND DATEINACTIVE <= CURRENT_DATE");
		}
		if (allowedMerchandizeTypes != null && allowedMerchandizeTypes.size() > 0) {
			where.append(" AND PRODUCT_ID IN (SELECT PRODUCT_ID FROM PRODUCT WHERE TYPEOFMERCHANDISE IN ").append(ABSUtil.addMarksInSQLStatement(allowedMerchandizeTypes.size())).append(")");
			values.addAll(allowedMerchandizeTypes);
		}
		if (allowedBillingMethods != null && allowedBillingMethods.size() > 0) {
			where.append(" AND BILLINGMETHOD IN ").append(ABSUtil.addMarksInSQLStatement(allowedBillingMethods.size()));
			values.addAll(allowedBillingMethods);
		}
		// Each business-unit filter pairs a column text with an id by position. The first pair
		// uses the combined invoice-or-process text, which needs the unit bound twice. For
		// example, businessUnitID 5, invoiceBusinessUnitID 0 and internalProcessingBUID 7 add two
		// clauses and bind customer, 5, 5, then customer, 7.
		String[] buColumns = { INVOICED_OR_PROCESSED_BY, "CA.INVOICEBUSINESSUNIT_ID", "CA.PROCESSBUSINESSUNIT_ID" };
		long[] buIDs = { businessUnitID, invoiceBusinessUnitID, internalProcessingBUID };
		for (int i = 0; i < buIDs.length; i++) {
			if (buIDs[i] > 0) {
				where.append(ofCustomerActivityOfUnit(buColumns[i]));
				values.add(Long.valueOf(customerID));
				values.add(Long.valueOf(buIDs[i]));
				if (i == 0) {
					values.add(Long.valueOf(buIDs[i]));
				}
			}
		}
		ArrayList<ProductListPerCustomer> lines = select(where.toString(), null, values.toArray());
		for (ProductListPerCustomer plpc : lines) {
			// Products and sizes are loaded per line, so a product shared by many lines is loaded
			// once for each of them.
			genericLoad(plpc.getProduct());
			genericLoad(plpc.getSizeDefinition());
		}
		return lines;
	}

	@Override
	public int getTypeOfMerchandiseFromPLPC(long plpcID) throws ServerArchipelException {
		// 0 is the fallback when the line or its product is missing.
		return (int) selectLong("SELECT P.TYPEOFMERCHANDISE FROM PRODUCTLISTPERCUSTOMER PLC JOIN PRODUCT P ON P.PRODUCT_ID = PLC.PRODUCT_ID"
				+ " WHERE PLC.PRODUCTLISTPERCUSTOMER_ID = ?", 0L, Long.valueOf(plpcID));
	}

	/**
	 * The merchandise type is checked first, so a product of another type returns null without any
	 * line being read. A missing product gives the fallback 0, which then matches a requested type
	 * of 0.
	 */
	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId, int typeMerchandise) throws ServerArchipelException {
		// The customer's line of the product (size and finishing method; any when -1) active on the date, when the product is of the type of merchandise.
		if (selectLong("SELECT TYPEOFMERCHANDISE FROM PRODUCT WHERE PRODUCT_ID = ?", 0L, Long.valueOf(productID)) != typeMerchandise) {
			return null;
		}
		ArrayList<ProductListPerCustomer> lines = getActiveLines(validDate, customerID, productID, sizeId, finishingMethodId);
		return lines.isEmpty() ? null : lines.get(0);
	}

	/**
	 * Returns true when the customer (the argument, bound as CUSTOMER_ID) has at least one line
	 * with CODEUNIQUELY 1, in any period.
	 */
	@Override
	public boolean isPLPCUniqueCoded(long plpcID) throws ServerArchipelException {
		// ContractMgr.isPLPCUniqueCoded hands in the customer: whether one of its lines is coded uniquely.
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND CODEUNIQUELY = ?", 0L, Long.valueOf(plpcID), Integer.valueOf(1)) > 0L;
	}

	@Override
	public int checkImpProductAssignPLPC(long fromID, long toID, long additionalID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkImpProductAssignPLPC");
	}

	@Override
	public ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date date, int deposit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllPricesForPlpc");
	}

	/**
	 * The product overview of the transparency overview: the lines running today of the customer with the customer
	 * number, with their products loaded, of whatever customer kind (a customer keeps no kind in the schema).
	 */
	@Override
	public ArrayList getProductOverview(long customerNumber, int customerType) throws ServerArchipelException {
		// The customer number may belong to several customers, which is why the customer is
		// matched with IN. The running lines of all of them come back together, sorted only by
		// product, size, finishing method and start.
		ArrayList<ProductListPerCustomer> lines = select(OVERVIEW, null, new Object[] { customerNumber });
		for (ProductListPerCustomer plpc : lines) {
			genericLoad(plpc.getProduct());
		}
		return lines;
	}

	/**
	 * The shared condition of the overview methods, with one placeholder for the customer number;
	 * activity is judged by the database's CURRENT_DATE.
	 */
	private static final String OVERVIEW = "CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER = ?) AND DATEACTIVE <= CURRENT_DATE"
			+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)";

	/** Whether the product overview of the customer with the customer number has lines (see getProductOverview). */
	@Override
	public boolean existsProductOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// Reads every matching line, budget data included, only to test whether the list is empty.
		return !select(OVERVIEW, null, new Object[] { customerNumber }).isEmpty();
	}

	@Override
	public boolean isSales(long productID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isSales");
	}

	/**
	 * As getFirstActiveProductListPerCustomer on the date (these forms too): the line carries its residual value scheme
	 * (its id); the other relations that the flags ask for (pack material, emblem template) are not held in the line's row.
	 */
	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int deliverySchemeID, boolean getResidualValueScheme) throws ServerArchipelException {
		// The delivery scheme id fills the sdp parameter, which the active-line lookup does not
		// use, and the flags do not change the result.
		return getFirstActiveProductListPerCustomer(customerID, productID, deliverySchemeID, sizeID, finishingMethodID, validDate);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int deliverySchemeID, boolean getResidualValueScheme, boolean getPackMaterial) throws ServerArchipelException {
		// As the overload above; getPackMaterial does not change the result.
		return getFirstActiveProductListPerCustomer(customerID, productID, deliverySchemeID, sizeID, finishingMethodID, validDate);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int deliverySchemeID, boolean getResidualValueScheme, boolean getPackMaterial, boolean emblemTemplateID) throws ServerArchipelException {
		// As the overload above; the pack material and emblem flags do not change the result.
		return getFirstActiveProductListPerCustomer(customerID, productID, deliverySchemeID, sizeID, finishingMethodID, validDate);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int deliverySchemeID, boolean getResidualValueScheme, boolean getPackMaterial, boolean emblemTemplateID, boolean billingMethod) throws ServerArchipelException {
		// As the overload above; none of the flags changes the result.
		return getFirstActiveProductListPerCustomer(customerID, productID, deliverySchemeID, sizeID, finishingMethodID, validDate);
	}

	/**
	 * Refuses (ServerArchipelException) a line without a start date or whose end date lies before its start, and one
	 * whose period overlaps another of the customer's lines of the same product, size and finishing method.
	 */
	@Override
	public void checkLifespan(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// A start date is required. An end equal to the start passes this test, because before is
		// strict.
		if (productListPerCustomer.getDateActive() == null || (productListPerCustomer.getDateInactive() != null
				&& productListPerCustomer.getDateInactive().before(productListPerCustomer.getDateActive()))) {
			throw new ServerArchipelException(getResourceBundle().getString("msgPLPCLifespan"));
		}
		long customerID = productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID();
		// A line with no end is treated as running until a far-future end date, so an open period
		// is compared like any other.
		Date end = productListPerCustomer.getDateInactive() != null ? productListPerCustomer.getDateInactive() : Date.valueOf("9999-12-31");
		// Two periods overlap when each starts before the other ends: the other line's start is
		// before this end, and the other's end is missing or after this start. A line from day 10
		// to day 20 clashes with one from day 15 with no end, but not with one starting on day 20,
		// so back-to-back periods are allowed. The line's own id is excluded, so a stored line can
		// be saved again; product, size and finishing method must be set, or getID() on them
		// throws NullPointerException.
		if (selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ?"
				+ " AND PRODUCTLISTPERCUSTOMER_ID <> ? AND DATEACTIVE < ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", 0, Long.valueOf(customerID),
				Long.valueOf(productListPerCustomer.getProduct().getID()), Long.valueOf(productListPerCustomer.getSizeDefinition().getID()),
				Long.valueOf(productListPerCustomer.getFinishingMethod().getID()), Long.valueOf(productListPerCustomer.getID()), end,
				productListPerCustomer.getDateActive()) > 0) {
			throw new ServerArchipelException(getResourceBundle().getString("msgPLPCLifespan"));
		}
	}

	@Override
	public boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber) throws ServerArchipelException {
		// Returns true when no other line of the same customer holds the number; the line's own
		// row is excluded by its id.
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCTLISTPERCUSTOMER_ID <> ? AND NANNUMBER = ?", 0L,
				Long.valueOf(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID()), Long.valueOf(plpc.getID()), Long.valueOf(nanNumber)) == 0L;
	}

	/** The customer's line of the product, size and finishing method that a residual value is charged on at the date: the one active then, else the last that started before it; null when there is none. */
	@Override
	public ProductListPerCustomer getProductListPerCustomerForResValue(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// The active line wins. Otherwise the lines started on or before the date are read, ended
		// or not, in select's order by start, so the last one is the most recent start. For
		// example, periods starting on days 1 and 10, both ended by day 20, give the day-10 line
		// for date 20.
		ProductListPerCustomer plpc = getProductListPerCustomer(validDate, customerID, productID, sizeId, finishingMethodId);
		if (plpc != null) {
			return plpc;
		}
		ArrayList<ProductListPerCustomer> ended = select("CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? AND DATEACTIVE <= ?",
				null, new Object[] { customerID, productID, sizeId, finishingMethodId, validDate });
		return ended.isEmpty() ? null : ended.get(ended.size() - 1);
	}

	/**
	 * Whether the location that must be unique is taken in the period by another product-list line (other than plpcID)
	 * of the customers that the processing business unit serves (CUSTOMERACTIVITIES): with onStandardDeliveries false
	 * on the line itself, with it true on a standard delivery line of it. A location that need not be unique is never taken.
	 */
	@Override
	public boolean existsPlpcLocation(long plpcID, long processBusinessUnitID, String location, boolean uniqueLocation, boolean onStandardDeliveries, Date fromDate, Date toDate) throws ServerArchipelException {
		// A location that need not be unique, or no location at all, returns false without running
		// a query.
		if (!uniqueLocation || location == null) {
			return false;
		}
		// ofLines excludes the line itself and keeps lines of any customer that has a
		// CUSTOMERACTIVITIES row with the processing business unit.
		String ofLines = " AND PLPC.PRODUCTLISTPERCUSTOMER_ID <> ? AND PLPC.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES WHERE PROCESSBUSINESSUNIT_ID = ?)";
		// An open toDate becomes a far-future end date. The overlap test is: start on or before
		// the period's end, and no end or an end after the period's start. Values follow
		// placeholder order: location, to, from, line id, business unit.
		Date to = toDate != null ? toDate : Date.valueOf("9999-12-31");
		if (onStandardDeliveries) {
			return selectLong("SELECT COUNT(*) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC WHERE PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID"
					+ " AND SDL.LOCATION = ? AND SDL.DATEACTIVE <= ? AND (SDL.DATEINACTIVE IS NULL OR SDL.DATEINACTIVE > ?)" + ofLines, 0, location, to, fromDate,
					Long.valueOf(plpcID), Long.valueOf(processBusinessUnitID)) > 0;
		}
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER PLPC WHERE PLPC.LOCATION = ? AND PLPC.DATEACTIVE <= ? AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > ?)"
				+ ofLines, 0, location, to, fromDate, Long.valueOf(plpcID), Long.valueOf(processBusinessUnitID)) > 0;
	}

	@Override
	public String getSortAddressForPlpcIdAndPlantId(long pricePerCustomerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSortAddressForPlpcIdAndPlantId");
	}

	/**
	 * The sizes, loaded, that the general price lists of the customer (of the filter customer when above 0) active
	 * today price the product in, in the finishing method when the filter one is above 0; each once.
	 */
	@Override
	public ArrayList getProdContractSizesInPriceListPerCustomer(long customerID, long productID, long filterCustomerID, long filterFinishingMethodID) throws ServerArchipelException {
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		// A positive filter customer replaces the customer; the finishing-method filter narrows
		// the result only when it is above 0.
		for (Object id : pricedInCustomerLists("SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", filterCustomerID > 0 ? filterCustomerID : customerID, productID, filterFinishingMethodID)) {
			SizeDefinition size = new SizeDefinition(((Number) id).longValue());
			genericLoad(size);
			sizes.add(size);
		}
		return sizes;
	}

	@Override
	public int getCirculatingInventory(long productID, long sizeDefinitionID, Date validDate, long finishingMethodID, long customerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getCirculatingInventory");
	}

	/**
	 * The inventory in circulation that the customer's lines of the product and size (in the finishing method; any when
	 * -1) active on the date hold, in the order the callers hand them in (customer, plant, date, product, size, finishing
	 * method). The plant and calculateFirstClean narrow nothing: the only callers (the soil tickets of InvoiceDirectGenerator)
	 * pass -1 (any plant) and false, and no column or caller says what a first clean would add to the sum.
	 */
	@Override
	public int getCirculatingInventory(long customerID, long plantID, Date validDate, long productID, long sizeDefinitionID, long finishingMethodID, boolean calculateFirstClean) throws ServerArchipelException {
		// The size is bound as given; only the finishing method has the -1 wildcard. onlyIf is
		// called before the dates are added, so its value, when it adds one, comes before them, as
		// its placeholder does in the SQL.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID)));
		String ofFinishingMethod = onlyIf(finishingMethodID != -1, " AND FINISHINGMETHOD_ID = ?", values, Long.valueOf(finishingMethodID));
		values.addAll(List.of(validDate, validDate));
		// Sums INVENTORYINCIRC over every active matching line; 0 is the fallback, which also
		// covers SUM over no rows.
		return (int) selectLong("SELECT SUM(INVENTORYINCIRC) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?"
				+ ofFinishingMethod + " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", 0, values.toArray());
	}

	@Override
	public int getCirculatingInventory(long clientID, Date date, long productID, long finishingMethodID, long deliverySchemeType, boolean propToSource, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getCirculatingInventory");
	}

	@Override
	public ArrayList getProductsForSoilCount(long customerID, Date startDate, boolean endLifePLPC) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductsForSoilCount");
	}

	@Override
	public ArrayList getSizesForSoilCount(long customerID, Date startDate, long plpdpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSizesForSoilCount");
	}

	@Override
	public ArrayList getProdContractFinMethCollection(long customerID, long plantID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProdContractFinMethCollection");
	}

	@Override
	/**
	 * The finishing methods of the product in the customer's product list lines valid at the date (the product
	 * manager asks it with the product's id); with excludeConvertedPlpc not those of lines that a product conversion
	 * converted (PRODUCTCONVERSIONLINE.SOURCEPLPC_ID).
	 */
	public ArrayList getProdContractFinMethCollection(long customerID, long productID, Date date, boolean excludeConvertedPlpc) throws ServerArchipelException {
		// The end test here is inclusive (DATEINACTIVE >= date), so a line ending on the date
		// still yields its finishing method, and a NULL start counts as started. Each method
		// appears once because the outer query reads FINISHINGMETHOD rows, not lines.
		return queryObjects("SELECT FM.FINISHINGMETHOD_ID, FM.CODE, FM.DESCRIPTION FROM FINISHINGMETHOD FM"
				+ " WHERE FM.FINISHINGMETHOD_ID IN (SELECT PLPC.FINISHINGMETHOD_ID FROM PRODUCTLISTPERCUSTOMER PLPC WHERE PLPC.CUSTOMER_ID = ?"
				+ " AND PLPC.PRODUCT_ID = ? AND (PLPC.DATEACTIVE IS NULL OR PLPC.DATEACTIVE <= ?) AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE >= ?)"
				+ (excludeConvertedPlpc ? " AND NOT EXISTS (SELECT 1 FROM PRODUCTCONVERSIONLINE L WHERE L.SOURCEPLPC_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID)" : "") + ")"
				+ " ORDER BY FM.CODE", rs -> {
			FinishingMethod fm = new FinishingMethod(rs.getLong(1));
			fm.setCode(rs.getString(2));
			fm.setStrDescription(rs.getString(3));
			return fm;
		}, customerID, productID, date, date);
	}

	@Override
	public ArrayList getProductsForSoilCountFromWashPriceTable(long customerID, Date startDate, boolean endLifePLPC) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductsForSoilCountFromWashPriceTable");
	}

	@Override
	public ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, Date startDate, long plpdpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSizesForSoilCountFromWashPriceTable");
	}

	/** The first of the customer's lines of the product (any size and finishing method) active on the date. */
	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID) throws ServerArchipelException {
		// -1 for size and finishing method means any; the sdp value -1 is not used.
		return getFirstActiveProductListPerCustomer(customerID, productID, -1, -1L, -1L, validDate);
	}

	@Override
	public ArrayList getPendingDeliveries(SelectionCriteria selectionCriteria, long processObjectID, long customerID, Date filterStartDate, Date filterEndDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPendingDeliveries");
	}

	/** The customer's lines active on the date that have no price of the type, neither their own nor from the customer's price lists. */
	@Override
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, Date referenceDate) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> missing = new ArrayList<ProductListPerCustomer>();
		// Lines are read in full, budget data included, and the product is loaded only for the
		// lines that are kept.
		for (ProductListPerCustomer plpc : select("CUSTOMER_ID = ? AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", null,
				new Object[] { customerID, referenceDate, referenceDate })) {
			if (pdPrices.findPrice(priceType, plpc, referenceDate) == null) {
				genericLoad(plpc.getProduct());
				missing.add(plpc);
			}
		}
		return missing;
	}

	@Override
	public ArrayList getProductListsForExportToIndaut(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListsForExportToIndaut");
	}

	/**
	 * The parameters of the customer price report under one new report run, whose id it returns: a parameter for each
	 * product-list line active on the date of the customers numbered from the first to the last number whose default
	 * business unit is the one given (any when not above 0), its customer in NUMBER1VALUE, by customer number and product.
	 */
	@Override
	public long createReportParamsForCustomerPrices(ProxyCallbackProgressListener proxyListener, Date forDate, long minCustomerNumber, long maxCustomerNumber, long businessUnitID) throws ServerArchipelException {
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Values follow placeholder order: the customer-number range, the business unit only
			// when it is above 0, then the date twice.
			ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(minCustomerNumber), Long.valueOf(maxCustomerNumber)));
			String ofBusinessUnit = onlyIf(businessUnitID > 0, " AND C.DEFAULTBUSINESSUNIT_ID = ?", values, Long.valueOf(businessUnitID));
			// Arrays.asList is used here instead of List.of because List.of rejects null elements;
			// the date is bound as given.
			values.addAll(Arrays.asList(forDate, forDate));
			stmt = prepare("SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C WHERE C.CUSTOMER_ID = PLPC.CUSTOMER_ID"
					+ " AND C.CUSTOMERNUMBER BETWEEN ? AND ?" + ofBusinessUnit + " AND PLPC.DATEACTIVE <= ?"
					+ " AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > ?) ORDER BY C.CUSTOMERNUMBER, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A parameter's sequence number is its position in the list, counted from 1 and
				// following the ORDER BY. NUMBER1VALUE carries the customer id, not the customer
				// number.
				ReportParam param = new ReportParam(rs.getLong(1), params.size() + 1);
				param.setNumber1Value(rs.getLong(2));
				params.add(param);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The parameters are written only after the statement is closed. The run id comes from
		// createReportParams even when no line matched.
		return pdReportParam.createReportParams(params);
	}

	/**
	 * Gives each of the customer's lines of the merchandise type (1 linen, 2 garments) that runs today the customer's
	 * delivery days of that type (CUSTOMERDELIVERYDAY) that it lacks, as delivery days (D).
	 */
	@Override
	public void copyProductDeliveryDaysFromCustomer(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		// The merchandise type is bound twice, for the product's type and for the customer
		// delivery day's type, so a line only receives days of its own kind. Lines are selected by
		// their end only, so a line not yet started also gets the days. NOT EXISTS skips days a
		// line already has, so a repeated run adds nothing twice. Values: 'D', user, time,
		// customer, type, type.
		update("INSERT INTO PRODUCTDELIVERYDAY (PRODUCTLISTPERCUSTOMER_ID, DAY_ID, DELIVERYTYPE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID, CDD.DAY_ID, ?, ?, ? FROM PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P, CUSTOMERDELIVERYDAY CDD"
				+ " WHERE PLPC.CUSTOMER_ID = ? AND P.PRODUCT_ID = PLPC.PRODUCT_ID AND P.TYPEOFMERCHANDISE = ? AND CDD.CUSTOMER_ID = PLPC.CUSTOMER_ID"
				+ " AND CDD.TYPEOFDELIVERYDAY = ? AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > CURRENT_DATE) AND NOT EXISTS (SELECT 1"
				+ " FROM PRODUCTDELIVERYDAY PDD WHERE PDD.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID AND PDD.DAY_ID = CDD.DAY_ID)",
				"D", Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(customerID), Integer.valueOf(typeOfMerchandise),
				Integer.valueOf(typeOfMerchandise));
	}

	/**
	 * Whether another of the customer's lines of the product and size, in another finishing method, invoices its
	 * washes on the soil count in a period that overlaps the given one (no end: open), in the order the caller hands
	 * them in; the line itself (plpcID) does not count.
	 */
	@Override
	public boolean existsAnotherFinMethodForInvWashBasedOnSoil(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDate, Date endDate, long plpcID) throws ServerArchipelException {
		// Values in placeholder order: customer, product, size, the finishing method to exclude,
		// the line to exclude, 'Y', the end (only when given), then the start.
		ArrayList<Object> values = new ArrayList<Object>(
				List.of(Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(finishingMethodID), Long.valueOf(plpcID), "Y"));
		// Overlap means the other line starts before the given end (not tested when the end is
		// open) and has no end or an end after the given start. A period from day 10 to day 20
		// overlaps another from day 19 with no end, but not one starting on day 20.
		String beforeEnd = onlyIf(endDate != null, " AND DATEACTIVE < ?", values, endDate);
		values.add(startDate);
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID <> ?"
				+ " AND PRODUCTLISTPERCUSTOMER_ID <> ? AND INVWASHBASEDONSOIL = ?" + beforeEnd + " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", 0, values.toArray()) > 0;
	}

	@Override
	public boolean getPLPCCustomerRelated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCCustomerRelated");
	}

	@Override
	public String getSortAddressPerCustProdSizeFmForOutscanScreen(long customerID, long sizeDefinitionID, long finishingMethodID, long productID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSortAddressPerCustProdSizeFmForOutscanScreen");
	}

	@Override
	public boolean isPLPCCodeUniquely(Date validDate, long sizeDefinitionID, long finishingMethodID, long productID, long originalPlpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isPLPCCodeUniquely");
	}

	@Override
	public Date getStartDateForNextActivePlpc(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getStartDateForNextActivePlpc");
	}

	@Override
	public ArrayList getCollectionForProductConversion(long originalCustomerID, long currentPlantID, long originalProdContractSizeID, long originalFinishingMethodID, Date productConversionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getCollectionForProductConversion");
	}

	/**
	 * The customer's line of the product and size (any finishing method) active on the date with the highest image
	 * care; null when there is none. The line carries its residual value scheme (its id); it holds no pack material, so
	 * that flag loads nothing.
	 */
	@Override
	public ProductListPerCustomer getProductListPerCustomerWithMaxImageCare(Date date, long customerID, long productID, long sizeID, boolean getResidualValueScheme, boolean getPackMaterial) throws ServerArchipelException {
		ProductListPerCustomer withMax = null;
		for (ProductListPerCustomer plpc : getActiveLines(date, customerID, productID, sizeID, -1L)) {
			if (withMax == null || plpc.getImageCare() > withMax.getImageCare()) {
				withMax = plpc;
			}
		}
		return withMax;
	}

	@Override
	public int getSpecificPutUpTypeByPLPC(Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSpecificPutUpTypeByPLPC");
	}

	@Override
	public int getSpecificPutUpTypeByPLPC(ProductListPerCustomer plpc, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSpecificPutUpTypeByPLPC");
	}

	/**
	 * Gives the lines of the product of the customers of the plant (whose default business unit belongs to it) the
	 * plant's put-up type and washing process, in the order the caller hands them in.
	 */
	@Override
	public void updateForPlantSpecificSettings(long plantID, long productID, int putUpType, long washingProcessID) throws ServerArchipelException {
		// A washing process id of 0 or below is written as NULL. Every line of the product for
		// those customers is changed, ended ones included.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET SPECIFICPUTUPTYPE = ?, WASHINGPROCESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCT_ID = ?"
				+ " AND CUSTOMER_ID IN (SELECT C.CUSTOMER_ID FROM CUSTOMER C, BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID AND BU.PLANT_ID = ?)",
				Integer.valueOf(putUpType), washingProcessID > 0 ? Long.valueOf(washingProcessID) : null, Long.valueOf(getSysUserID()),
				new Timestamp(System.currentTimeMillis()), Long.valueOf(productID), Long.valueOf(plantID));
	}

	@Override
	public PersistentObject getPLPCForNonPoolItem(long plantID, long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForNonPoolItem");
	}

	@Override
	public long getHighestFreqDeliverySchemeIdFromSdl(long finishingMethodID, long customerID, Date deliveryDate, long productID, long plantID, long sizeDefinitionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getHighestFreqDeliverySchemeIdFromSdl");
	}

	@Override
	public void testAllPrices() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.testAllPrices");
	}

	@Override
	public StringBuffer getPDAContractProducts(long plantID, Timestamp timeStamp, long customerID, boolean isTablet) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPDAContractProducts");
	}

	@Override
	public StringBuffer getPDAContractCustomer(long plantID, long customerID, long vatGroupID, Date currentDate, int paymentConditionID, long clientID, boolean isTablet) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPDAContractCustomer");
	}

	@Override
	public ProductListPerCustomer loadPLPCminInfo(long plpcID) throws ServerArchipelException {
		// The whole line is read through load, budget data included.
		ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
		load(plpc);
		return plpc;
	}

	/** The return merchandise option (delayed even exchange) of the customer's latest line of the product, size and finishing method; -1 when it has none. */
	@Override
	public int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// With isLimitedFrequencyDelivery off there is no frequency filter.
		return getDelayedEvenExchangeFromPLCP(customerID, productID, sizeDefinitionID, finishingMethodID, false);
	}

	/** As above; with isLimitedFrequencyDelivery, of the lines with a minimum delivery frequency (MINIMUMFREQUENCY above 0). */
	@Override
	public int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean isLimitedFrequencyDelivery) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, productID, sizeDefinitionID, finishingMethodID));
		// onlyIf adds MINIMUMFREQUENCY > ? and puts its value 0 after the four ids. The latest
		// start comes first and only that row is fetched, whether active or not; -1 is the
		// fallback.
		return (int) selectLong("SELECT DELAYEDEVENEXCHANGE FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ?"
				+ onlyIf(isLimitedFrequencyDelivery, " AND MINIMUMFREQUENCY > ?", values, 0) + " ORDER BY DATEACTIVE DESC FETCH FIRST 1 ROWS ONLY", -1L, values.toArray());
	}

	@Override
	public boolean existsPLPCForProductAndFinishingMethod(long customerID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsPLPCForProductAndFinishingMethod");
	}

	@Override
	public ProductListPerCustomer getPLPCForLctTransaction(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForLctTransaction");
	}

	@Override
	public ArrayList getPrices(long productID, long sizeDefinitionID, long originPlantID, long customerID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPrices");
	}

	/** Another of the customer's lines running today (not of the product, size and finishing method) whose code is the short count code; null when there is none. */
	@Override
	public ProductListPerCustomer getPLPCWithSameShortCountCode(long customerID, String shortCountCode, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// NOT (A AND B AND C) follows SQL's three-valued logic: for a line of the same product
		// whose size or finishing method is NULL, the inner test is unknown, and such a line is
		// not returned. Only the end is tested, so a line starting later also counts.
		ArrayList<ProductListPerCustomer> lines = select("CUSTOMER_ID = ? AND CUSTOMCODE = ? AND NOT (PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ?)"
				+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)", null, new Object[] { customerID, shortCountCode, productID, sizeDefinitionID, finishingMethodID });
		return lines.isEmpty() ? null : lines.get(0);
	}

	/** Marks the customer's lines customer related as the customer is (CUSTOMER.CUSTOMERRELATED not 0). */
	@Override
	public void updateCustomerRelated(long customerID) throws ServerArchipelException {
		// A customer CUSTOMERRELATED of NULL or 0 gives 0 on the lines; any other value gives 1.
		// Placeholders: 0 for the test, 0 and 1 as the two results, then user, time and the
		// customer.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET CUSTOMERRELATED = (SELECT CASE WHEN C.CUSTOMERRELATED IS NULL OR C.CUSTOMERRELATED = ? THEN ? ELSE ? END FROM CUSTOMER C"
				+ " WHERE C.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ?", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1), Long.valueOf(getSysUserID()),
				new Timestamp(System.currentTimeMillis()), Long.valueOf(customerID));
	}

	@Override
	public ProductListPerCustomer getPLPCForInvoiceLineAdjust(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForInvoiceLineAdjust");
	}

	/** The finishing method that the customer's lines of the product and size in force today take: the given one when a line has it, else that of the first line; -1 when there is none. */
	@Override
	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		String ofSize = idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values);
		// The CASE ranks the given finishing method 0 and all others 1, so it comes first when a
		// line has it; otherwise the lowest id comes first. For example, with lines of methods 3,
		// 5 and 7, asking for 5 returns 5 and asking for 9 returns 3.
		values.addAll(List.of(today, today, Long.valueOf(finishingMethodID), Integer.valueOf(0), Integer.valueOf(1)));
		return selectLong("SELECT FINISHINGMETHOD_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND " + ofSize
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)" + " ORDER BY CASE WHEN FINISHINGMETHOD_ID = ? THEN ? ELSE ? END, FINISHINGMETHOD_ID", -1L,
				values.toArray());
	}

	@Override
	public DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long finishingMethodID, String exactSizeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPSFMForExactMatchingShortCode");
	}

	@Override
	public ArrayList getAllPSFMForShortCode(long finishingMethodID, String exactSizeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllPSFMForShortCode");
	}

	/**
	 * The finishing methods of the customer's lines of the product and size active on the date, each once, loaded; with
	 * checkClean (as CustomerMgr names it) only those of lines counted clean (CLEANCOUNT).
	 */
	@Override
	public ArrayList<FinishingMethod> getPLPCFinishingMethods(long customerID, long productID, long sizeDefinitionID, boolean checkClean, Date validDate) throws ServerArchipelException {
		ArrayList<FinishingMethod> methods = new ArrayList<FinishingMethod>();
		// Arrays.asList accepts a null date, which List.of would reject. The CLEANCOUNT value is
		// added after the dates, matching its place at the end of the WHERE.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), validDate, validDate));
		for (Object id : selectColumn("SELECT DISTINCT FINISHINGMETHOD_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ?"
				+ " AND FINISHINGMETHOD_ID IS NOT NULL AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)" + onlyIf(checkClean, " AND CLEANCOUNT = ?", values, Integer.valueOf(1))
				+ " ORDER BY FINISHINGMETHOD_ID", values.toArray())) {
			// Each distinct id becomes a FinishingMethod loaded through genericLoad; NULL ids were
			// already excluded in the SQL.
			FinishingMethod method = new FinishingMethod(((Number) id).longValue());
			genericLoad(method);
			methods.add(method);
		}
		return methods;
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Today comes from the server clock.
		return getPLPCBillingMethod(customerID, productID, sizeDefinitionID, finishingMethodID, new Date(System.currentTimeMillis()));
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date newDate) throws ServerArchipelException {
		// The billing method of the customer's line of the product (size and finishing method; any when -1) active on the date; -1 without one.
		ArrayList<ProductListPerCustomer> lines = getActiveLines(newDate, customerID, productID, sizeDefinitionID, finishingMethodID);
		// The first active line decides: lowest size, then lowest finishing method, then earliest
		// start.
		return lines.isEmpty() ? -1 : lines.get(0).getBillingMethod();
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date newDate, boolean selectProductIfSizeNotExist) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCBillingMethod");
	}

	@Override
	public long getFirstSizeNotStar(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		// The first size (by its sequence) of the customer's lines of the product and finishing method (any when -1) other than the star size; -1 without one.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		// Unlike most lookups here, no date is tested, so ended and future lines count. '*' goes
		// last because its placeholder closes the WHERE; sizes are ranked by SEQUENCENUMBER, then
		// by code.
		String ofFinishingMethod = onlyIf(finishingMethodID != -1, " AND PLC.FINISHINGMETHOD_ID = ?", values, Long.valueOf(finishingMethodID));
		values.add("*");
		return selectLong("SELECT S.SIZEDEFINITION_ID FROM PRODUCTLISTPERCUSTOMER PLC JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = PLC.SIZEDEFINITION_ID"
				+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRODUCT_ID = ?" + ofFinishingMethod + " AND S.CODE <> ? ORDER BY S.SEQUENCENUMBER, S.CODE", -1L, values.toArray());
	}

	@Override
	public ProductListPerCustomer getPLPCbelongingToRAT(long rentalAverageTicketID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCbelongingToRAT");
	}

	@Override
	public int getPLPCChargeWashOnlyForCog(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCChargeWashOnlyForCog");
	}

	/**
	 * Of the line's standard delivery lines in force on the date that have a delivery scheme, the one whose scheme
	 * delivers most often (the lowest frequency in weeks); null when there is none.
	 */
	@Override
	public StandardDeliveryLine getMinFrequencyPerPLPC(long plpcID, Date deliveryTime) throws ServerArchipelException {
		StandardDeliveryLine found = null;
		// Inactive lines and lines without a scheme are skipped; on equal frequency the first line
		// listed stays.
		for (Object line : pdStandardDeliveryLine.loadAllForPLPC(plpcID)) {
			StandardDeliveryLine sdl = (StandardDeliveryLine) line;
			if (sdl.isActive(deliveryTime) && sdl.getDeliveryScheme() != null
					&& (found == null || sdl.getDeliveryScheme().getFrequency() < found.getDeliveryScheme().getFrequency())) {
				found = sdl;
			}
		}
		return found;
	}

	@Override
	public int getPLPCChargeWashOnlyForCog(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCChargeWashOnlyForCog");
	}

	/** The days (DeliveryDay) on which the customer of the line is delivered by the delivery scheme, not suspended, by day. */
	@Override
	public ArrayList loadDeliveryDaysPerDeliveryScheme(long plpcID, long deliverySchemeID, long customerID) throws ServerArchipelException {
		// The days come from the customer's delivery scheme rows rather than from the line. A
		// SUSPENDED of NULL counts as not suspended, like 0.
		return queryObjects("select DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?"
				+ " and (SUSPENDED is null or SUSPENDED = ?) order by DAY_ID", rs -> new DeliveryDay(new Day(rs.getLong(1))), customerID, deliverySchemeID, 0);
	}

	/** Sets the line's DEE delivery scheme, in the order the caller hands them in. */
	@Override
	public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID) throws ServerArchipelException {
		// A scheme id of 0 or below clears the column to NULL.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET DEEDELIVERYSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				deliverySchemeID > 0 ? Long.valueOf(deliverySchemeID) : null, Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(plpcID));
	}

	@Override
	public boolean isAutomaticSales(long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isAutomaticSales");
	}

	@Override
	public ArrayList getCollectionForSoilCountInternalCalc(long customerID, long customerInternalPlantID, Date startDate, SoilCount soilCount, boolean calculateFirstSoil, boolean onlyPLPCWithMinFreqDelScheme, long garmentCategoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getCollectionForSoilCountInternalCalc");
	}

	/** The other lines of the line's customer that the criteria select. */
	@Override
	public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		SelectionCriteria sc = selectionCriteria != null ? selectionCriteria : new SelectionCriteria();
		// The line's customer is read first, and a missing line gives -1 as the customer id. When
		// criteria are passed, both conditions are added to the caller's own object.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(selectLong("SELECT CUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				-1L, Long.valueOf(plpcID))), SelectionCriteria.AND);
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.NOT_EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** Sets how the excess is charged on the lines given by id. */
	@Override
	public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs) throws ServerArchipelException {
		for (Object plpcID : plpcIDs) {
			// Each element must be a Number. Each id gets its own UPDATE, with the same user and a
			// fresh timestamp every time.
			update("UPDATE PRODUCTLISTPERCUSTOMER SET CHARGEEXCESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?", Integer.valueOf(chargeExcess),
					Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(((Number) plpcID).longValue()));
		}
	}

	/** The history of the lines that the criteria select: every period (ended ones too) of each product, size and finishing method, by start. */
	@Override
	public ArrayList getPLPCDeliveryHistory(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// The same as getCollection: criteria only, with no date filter, so ended periods are
		// included and select's ordering lists each combination's periods by start.
		return getCollection(selectionCriteria);
	}

	@Override
	public int getBundleSize(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getBundleSize");
	}

	@Override
	public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID, Date date, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllActiveProductListPerCustomerPerDate");
	}

	@Override
	public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID, Date date, long plantID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllActiveProductListPerCustomerPerDate");
	}

	@Override
	public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID, Date date, long plantID, long productID, boolean includeDeletedProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllActiveProductListPerCustomerPerDate");
	}

	@Override
	public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID, Date date, long plantID, long productID, boolean includeDeletedProducts, int invoiceMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllActiveProductListPerCustomerPerDate");
	}

	@Override
	public ArrayList getAllActiveProductListPerCustomerPerDate(long customerID, Date date, long plantID, long productID, boolean includeDeletedProducts, int invoiceMethodID, boolean showActualProductsOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAllActiveProductListPerCustomerPerDate");
	}

	/** The number of the customer's other lines of the line's product, size (or, with sizeStar, the special size *) and finishing method that still run on the date (today without one): 0 when the line is the only one. */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean trackTrace, boolean sizeStar, Date date) throws ServerArchipelException {
		// A null date means today by the server clock. A missing size or finishing method is
		// treated as id 0.
		Date onDate = date != null ? date : new Date(System.currentTimeMillis());
		long sizeID = plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : 0L;
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID()),
				Long.valueOf(plpc.getProduct().getID())));
		// The finishing-method condition is built before the size condition because it comes first
		// in the SQL; with sizeStar, the special size id follows as the OR's value. Unlike the
		// active-line lookups, only the end is tested, so lines starting after the date also
		// count.
		String ofMethod = idCondition("FINISHINGMETHOD_ID", plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : 0L, values);
		String ofSize = idCondition("SIZEDEFINITION_ID", sizeID, values);
		if (sizeStar) {
			values.add(Long.valueOf(getSpecialSizeID()));
		}
		values.addAll(List.of(Long.valueOf(plpc.getID()), onDate));
		return (int) selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND " + ofMethod
				+ " AND (" + ofSize + (sizeStar ? " OR SIZEDEFINITION_ID = ?" : "") + ") AND PRODUCTLISTPERCUSTOMER_ID <> ?"
				+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", 0, values.toArray());
	}

	/** The customer's line of the product, size and finishing method running today, in the order the caller hands them in; null when there is none. */
	@Override
	public ProductListPerCustomer loadPLPForWeb(long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException {
		// The argument order differs from the lookup's; the date is the server's today.
		return getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	@Override
	public ArrayList getCustomDescriptions(Date date, long customerID, long sizeDefinitionID, long productID, long garmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getCustomDescriptions");
	}

	@Override
	public ArrayList getDefaultValuesForStockTakeInsert(long customerID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getDefaultValuesForStockTakeInsert");
	}

	@Override
	public int getPLPCBillingMethodForSizeStar(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCBillingMethodForSizeStar");
	}

	@Override
	public boolean existsSDLForPLPC(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsSDLForPLPC");
	}

	@Override
	public ArrayList getPLPCForGDABSStandardInitialUpload(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForGDABSStandardInitialUpload");
	}

	/** The products, loaded, of the customer's lines running today of which pool items (UNIQUEITEM.POOLITEM) exist, by code; their descriptions in the language. */
	@Override
	public ArrayList<Product> getAllActivePoolProductsPerCustomer(long customerID, long languageID) throws ServerArchipelException {
		ArrayList<Product> products = new ArrayList<Product>();
		// Only products of lines running today that have at least one UNIQUEITEM with POOLITEM 1
		// are returned, each once, because the outer query reads PRODUCT rows.
		for (Object id : selectColumn("SELECT P.PRODUCT_ID FROM PRODUCT P WHERE P.PRODUCT_ID IN (SELECT PLPC.PRODUCT_ID FROM PRODUCTLISTPERCUSTOMER PLPC"
				+ " WHERE PLPC.CUSTOMER_ID = ? AND PLPC.DATEACTIVE <= CURRENT_DATE AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > CURRENT_DATE))"
				+ " AND EXISTS (SELECT 1 FROM UNIQUEITEM U WHERE U.PRODUCT_ID = P.PRODUCT_ID AND U.POOLITEM = ?) ORDER BY P.CODE", Long.valueOf(customerID), Integer.valueOf(1))) {
			Product product = new Product(((Number) id).longValue());
			genericLoad(product);
			// The description comes from DescriptionObjectPDHelper, which is passed the session's
			// locale, or null when there is no session. A product without a description in the
			// language is still returned, just without one.
			String description = DescriptionObjectPDHelper.getDescription("PRODUCT", product.getID(), languageID, getSession() != null ? getSession().getLocale() : null);
			if (description != null) {
				product.addDescription(new DescriptionObject('X', new Language(languageID), description));
			}
			products.add(product);
		}
		return products;
	}

	@Override
	public ArrayList getActivePLPCForCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getActivePLPCForCustomer");
	}

	/**
	 * The delivery days (DeliveryDay: day number, B billed or D delivered only) of the line, or, when it is not the
	 * customer's line of the product, size and finishing method active on the date, of that active line. The
	 * connection is the current transaction's.
	 */
	@Override
	public ArrayList loadActiveDeliveryDays(Connection connection, long plpcID, Date date, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The line active on the date is preferred to plpcID; plpcID is used only when no line is
		// active then.
		ProductListPerCustomer active = getProductListPerCustomer(date, customerID, productID, sizeID, finishingMethodID);
		return loadDeliveryDays(active != null ? active.getID() : plpcID);
	}

	@Override
	public void updateRentBUFromPLPC(long newBusinessUnitID, long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updateRentBUFromPLPC");
	}

	/** The customer's line of the product, size and finishing method active on the date (today without one), else its latest; null when there is none. */
	@Override
	public ProductListPerCustomer getPLPCRentBU(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
		// A null date means the server's today; the residual-value lookup then falls back to the
		// latest line started by that day.
		return getProductListPerCustomerForResValue(date != null ? date : new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	/**
	 * Gives the customer's lines of the product, size and finishing method without a rent business unit the business
	 * unit that invoices the product's activity for the customer (CUSTOMERACTIVITIES), else the customer's default one.
	 */
	@Override
	public void updatePLPCRentBusinessUnitForRQA(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// NVL takes the lowest invoice business unit among the customer's activities for the
		// product's activity, and otherwise the customer's default business unit. Only lines
		// without a rent business unit are changed, so values already set are never overwritten.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET RENTBUSINESSUNIT_ID = NVL((SELECT MIN(CA.INVOICEBUSINESSUNIT_ID) FROM CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " WHERE CA.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID AND P.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
				+ " AND CA.ACTIVITY_ID = PG.ACTIVITY_ID), (SELECT C.DEFAULTBUSINESSUNIT_ID FROM CUSTOMER C WHERE C.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID)),"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? AND FINISHINGMETHOD_ID = ? AND RENTBUSINESSUNIT_ID IS NULL",
				Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID),
				Long.valueOf(finishingMethodID));
	}

	@Override
	public int getPLPCSelfPayment(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCSelfPayment");
	}

	@Override
	public Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getTimestampFromPLPC");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItemLoadInfo(Date validDate, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem, int sdpID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem, int sdpID, boolean addExtraSDP) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem, int sdpID, boolean addExtraSDP, boolean dontUseClientID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem, int sdpID, boolean addExtraSDP, boolean dontUseClientID, boolean updateImageCare) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date validDate, UniqueItem uniqueItem, int sdpID, boolean addExtraSDP, boolean dontUseClientID, boolean updateImageCare, boolean setImageCare) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForUniqueItem");
	}

	@Override
	public void updateImageCare(long productID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updateImageCare");
	}

	/** Whether the customer's line of the product, size and finishing method running today has image (easy) care, in the order the caller hands them in. */
	@Override
	public boolean isEasyCareFromPLPC(long productID, long sizeDefinitionID, long finishingMethodID, long customerID) throws ServerArchipelException {
		// Image care above 0 counts as easy care; when no line is active the result is false.
		ProductListPerCustomer plpc = getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, finishingMethodID);
		return plpc != null && plpc.getImageCare() > 0;
	}

	@Override
	/**
	 * The product list lines of the customers that are active on the date, by customer, product, size and
	 * finishing method, with the product's type of merchandise and whether the line is rented per changes a week, for
	 * the route assistant.
	 */
	public List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> distributionPointClientIDLists_, Plant clientplant, Date validDate) throws ServerArchipelException {
		List<CustomerProductDTO> products = new ArrayList<CustomerProductDTO>();
		// A null or empty list returns an empty result before any SQL runs, since an IN without
		// placeholders would not be valid SQL.
		if (distributionPointClientIDLists_ == null || distributionPointClientIDLists_.isEmpty()) {
			return products;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per customer id, bound in list order from 1, then the date twice.
			stmt = Transaction.getConnection().prepareStatement("SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID,"
					+ " PLPC.FINISHINGMETHOD_ID, PLPC.BILLINGMETHOD, P.TYPEOFMERCHANDISE, PLPC.CHANGESPERWEEK FROM PRODUCTLISTPERCUSTOMER PLPC JOIN PRODUCT P ON P.PRODUCT_ID = PLPC.PRODUCT_ID"
					+ " WHERE PLPC.CUSTOMER_ID IN (" + getParams(distributionPointClientIDLists_.size()) + ") AND PLPC.DATEACTIVE <= ?"
					+ " AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > ?)"
					+ " ORDER BY PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID");
			int index = 1;
			for (Long customerID : distributionPointClientIDLists_) {
				stmt.setLong(index++, customerID.longValue());
			}
			stmt.setDate(index++, validDate);
			stmt.setDate(index, validDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProductDTO dto = new CustomerProductDTO();
				dto.setPlpc_id(rs.getLong(1));
				dto.setCustomer_id(rs.getLong(2));
				dto.setProduct_id(rs.getLong(3));
				dto.setSize_id(rs.getLong(4));
				dto.setFinMethod_id(rs.getLong(5));
				dto.setBillingMethod(rs.getInt(6));
				dto.setTypeOfMerchandise(rs.getInt(7));
				// CHANGESPERWEEK holds 'Y'/'N' text, as in bindColumns.
				dto.setChangesPerWeek(Boolean.valueOf("Y".equals(rs.getString(8))));
				products.add(dto);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return products;
	}

	@Override
	public boolean isFreeCleanChange(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isFreeCleanChange");
	}

	@Override
	/**
	 * The line valid at the date, as the plain lookup finds it, with its residual value scheme (its id). The other
	 * arguments are left out, each for its reason: sdpID, every caller passes -1 (none); firstOnly, every caller passes
	 * false, and the lookup's line is the only one of the product, size and finishing method active on the date
	 * (checkLifespan refuses overlapping periods); loanRestPrice, the wearer inventory form and the work order generator
	 * pass true, but no table keeps a loan or rest price and neither reads a price from the line; updateImageCare, the
	 * work order generator passes true (origin 4), but this body neither works out nor writes an image care: the line
	 * comes with its IMAGECARE as stored; dontUseClientID, every caller passes false.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException {
		return getProductListPerCustomer(validDate, customerID, productID, sizeID, finishingMethodID);
	}

	@Override
	public ArrayList<ProductListPerCustomer> getSoilCountFilteredOnDeliveryScheme(ArrayList<ProductListPerCustomer> plpcsWithoutDeliverySchemeFilter, long processObjectID, Date createdAsOfValidDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSoilCountFilteredOnDeliveryScheme");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForGD(long internalProductNumber, String shortSize, String shortCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForGD");
	}

	@Override
	public long getResidualValueSchemeID(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getResidualValueSchemeID");
	}

	@Override
	public void updatePLPCPreWashFromCustomer(long customerID, int preWash) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updatePLPCPreWashFromCustomer");
	}

	@Override
	public void updatePLPCPreWashFromProduct(long customerID, boolean contract, int preWash) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updatePLPCPreWashFromProduct");
	}

	/**
	 * Whether the customer has product-list lines running today; with filterPLPC only those with a pre-wash.
	 * filterProduct narrows nothing: products hold no pre-wash setting of their own (PRODUCT has no such column).
	 */
	@Override
	public boolean existsPLPCForAllowPreWashCustomer(long customerID, boolean filterProduct, boolean filterPLPC) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		// PREWASH is tested only with filterPLPC, and any value other than 0 counts as a pre-wash.
		// Only the end is tested, so lines starting later also count.
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)"
				+ onlyIf(filterPLPC, " AND PREWASH <> ?", values, Integer.valueOf(0)), 0, values.toArray()) > 0;
	}

	/**
	 * Whether product-list lines of the product run today; with filterPLPC only those with a pre-wash (plpcWithPreWash)
	 * or without one. filterCustomer narrows nothing: customers hold no pre-wash setting of their own (CUSTOMER has no
	 * such column).
	 */
	@Override
	public boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer, boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(productID)));
		// With filterPLPC, plpcWithPreWash chooses between PREWASH <> 0 and PREWASH = 0; a NULL
		// PREWASH matches neither.
		return selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE PRODUCT_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)"
				+ onlyIf(filterPLPC, plpcWithPreWash ? " AND PREWASH <> ?" : " AND PREWASH = ?", values, Integer.valueOf(0)), 0, values.toArray()) > 0;
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, boolean filterOnCreatedAsOfValidDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomer");
	}

	@Override
	public boolean existsPLPCWithDeeSchemeDelivery(long productID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsPLPCWithDeeSchemeDelivery");
	}

	@Override
	public ArrayList<ProductListPerCustomer> getActivePLPCGarmentsForGDImportRelevant(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getActivePLPCGarmentsForGDImportRelevant");
	}

	@Override
	public boolean isPLPCTheOnlyRowActive(Connection connection, ProductListPerCustomer plpc, boolean useDateFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isPLPCTheOnlyRowActive");
	}

	@Override
	public void markPLPCsGDImportRelevant(ArrayList<ProductListPerCustomer> actualPlpcs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.markPLPCsGDImportRelevant");
	}

	@Override
	public boolean existsGDWithConditions(Connection connection, long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsGDWithConditions");
	}

	@Override
	public ProductListPerCustomer retrievePLPCForCreatePNL(Product product, PackingNoteLine packingNoteLine) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.retrievePLPCForCreatePNL");
	}

	@Override
	public void retrieveStandardDeliveryForCreatePNL(PackingNoteLine packingNoteLine, Product product, PackingNote packingNote, StandardDelivery standardDelivery) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.retrieveStandardDeliveryForCreatePNL");
	}

	@Override
	public ArrayList<String> runCheckPriceListPerCustomer(long priceListID, Customer customer, Date date) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.runCheckPriceListPerCustomer");
	}

	@Override
	public int checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkProductAlreadyDefinedForCopyPLPC");
	}

	@Override
	public int checkProductAlreadyDefinedFMForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkProductAlreadyDefinedFMForCopyPLPC");
	}

	@Override
	public String checkProductGroupNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkProductGroupNotDefinedForCopyPLPC");
	}

	@Override
	public int checkActivityNotDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkActivityNotDefinedForCopyPLPC");
	}

	@Override
	public int checkCustomerActivityExistForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws SQLException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.checkCustomerActivityExistForCopyPLPC");
	}

	@Override
	public double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long productID, boolean getServicePrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.determinePriceForResValueWearerReport");
	}

	@Override
	public double getResidualValueWithLinearDepreciationPrice(UniqueItem uniqueItem, Date exchangeDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getResidualValueWithLinearDepreciationPrice");
	}

	@Override
	public double getSoilWeight(long sizeDefinitionID, long customerID, long plantID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getSoilWeight");
	}

	@Override
	public boolean isSterilizationRequired(long customerID, long productID, long sizeID, long fmID, boolean checkPlant) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.isSterilizationRequired");
	}

	@Override
	public ArrayList loadDeliveryDays(long customerID, boolean deliveryDaysPerSizeNotUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.loadDeliveryDays");
	}

	@Override
	public boolean useChippingRateExchangeCart(long customerID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.useChippingRateExchangeCart");
	}

	@Override
	public boolean hasWashPrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.hasWashPrice");
	}

	@Override
	public ProductListPerCustomer getAdditionalInfoForSoilTicket(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getAdditionalInfoForSoilTicket");
	}

	/**
	 * The finishing methods, loaded, that the general price lists of the customer (of the filter customer when above 0)
	 * active today price the product in, in the size when the filter size is above 0; each once.
	 */
	@Override
	public ArrayList getProdContractFinMethInPriceListPerCustomer(long customerID, long productID, long filterCustomerID, long filterSizeDefinitionID) throws ServerArchipelException {
		ArrayList<FinishingMethod> methods = new ArrayList<FinishingMethod>();
		// A positive filter customer replaces the customer; the size filter narrows the result
		// only when it is above 0.
		for (Object id : pricedInCustomerLists("FINISHINGMETHOD_ID", "SIZEDEFINITION_ID", filterCustomerID > 0 ? filterCustomerID : customerID, productID, filterSizeDefinitionID)) {
			FinishingMethod method = new FinishingMethod(((Number) id).longValue());
			genericLoad(method);
			methods.add(method);
		}
		return methods;
	}

	/**
	* The values of the column (each once, in order) of the general wash, rent, replacement and sales prices of the
	* product in the customer's price lists active today; where filterValue is above 0 only those whose filter column
	* holds it.
	*/
	private ArrayList<Object> pricedInCustomerLists(String column, String filterColumn, long customerID, long productID, long filterValue) throws ServerArchipelException {
		// One SELECT per price table, joined by UNION. Each has the product placeholder, the
		// filter placeholder only when filterValue is above 0, and then the customer's price-list
		// subquery, which keeps only lists active on the database's current date.
		StringBuilder union = new StringBuilder();
		for (String table : new String[] { "GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE", "GENERALSALESPRICE" }) {
			union.append(union.length() > 0 ? " UNION " : "").append("SELECT ").append(column).append(" FROM ").append(table).append(" WHERE PRODUCT_ID = ?")
					.append(filterValue > 0 ? " AND " + filterColumn + " = ?" : "").append(" AND GENERALPRICELIST_ID IN (SELECT GENERALPRICELIST_ID FROM PRICELISTPERCUSTOMER")
					.append(" WHERE CUSTOMER_ID = ? AND (DATEACTIVE IS NULL OR DATEACTIVE <= CURRENT_DATE) AND (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE))");
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// The values repeat that same triple (or pair) once per table, in table order. For
		// example, productID 8, filterValue 0 and customer 3 bind 8, 3 four times.
		for (int i = 0; i < 4; i++) {
			values.add(Long.valueOf(productID));
			if (filterValue > 0) {
				values.add(Long.valueOf(filterValue));
			}
			values.add(Long.valueOf(customerID));
		}
		// The outer DISTINCT and IS NOT NULL give each non-null value once, sorted by the column.
		return selectColumn("SELECT DISTINCT " + column + " FROM (" + union + ") WHERE " + column + " IS NOT NULL ORDER BY " + column, values.toArray());
	}

	@Override
	public ProductListPerCustomer getPLPCForSpecialScanProduct(long productID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCForSpecialScanProduct");
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForLA(long customerID, ProductListPerDistributionPoint pplpdp) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductListPerCustomerForLA");
	}

	@Override
	public List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getProductsForClientFilterOnProductAndFM");
	}

	/** The customer's line of the product that is its standard finishing method; -1 when it has none. */
	@Override
	public long getExistingStandardProduct(long customerID, long assignToProductID) throws ServerArchipelException {
		// Any period counts; -1 is returned when no line of the product has
		// CLIENTFILTERSTANDARDPRODUCTFM 1.
		return selectLong("SELECT PRODUCTLISTPERCUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND CLIENTFILTERSTANDARDPRODUCTFM = ?",
				-1L, Long.valueOf(customerID), Long.valueOf(assignToProductID), Integer.valueOf(1));
	}

	/** The line is no longer its product's standard finishing method. */
	@Override
	public void removeStandardFromProduct(long existingID) throws ServerArchipelException {
		// Sets the marker to 0 on that one line only; other lines of the product are not touched.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET CLIENTFILTERSTANDARDPRODUCTFM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				Integer.valueOf(0), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(existingID));
	}

	/** The finishing method of the customer's standard line of the product; -1 when it has none. */
	@Override
	public long getStandardFinishingMethodForCustomer(long customerID, long productID) throws ServerArchipelException {
		return selectLong("SELECT FINISHINGMETHOD_ID FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND CLIENTFILTERSTANDARDPRODUCTFM = ?",
				-1L, Long.valueOf(customerID), Long.valueOf(productID), Integer.valueOf(1));
	}

	@Override
	public long getSingleNotStandardProductFinishingMethod(long customerID, long productID) throws ServerArchipelException {
		// Reads the customer's lines of the product that are not marked standard, in any period.
		ArrayList<ProductListPerCustomer> lines = select("CUSTOMER_ID = ? AND PRODUCT_ID = ? AND CLIENTFILTERSTANDARDPRODUCTFM = ?", null,
				new Object[] { Long.valueOf(customerID), Long.valueOf(productID), Integer.valueOf(0) });
		// Returns -1 when there is no such line, 0 when there are several, and otherwise the id of
		// that single line, not a finishing-method id.
		return lines.isEmpty() ? -1L : lines.size() > 1 ? 0L : lines.get(0).getID();
	}

	@Override
	public void updateStandardForProduct(long plpcID) throws ServerArchipelException {
		// Marks only this line; the other lines of the product keep their marker.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET CLIENTFILTERSTANDARDPRODUCTFM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?",
				Integer.valueOf(1), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(plpcID));
	}

	@Override
	public long getStandardFinishingMethodForClient(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getStandardFinishingMethodForClient");
	}

	@Override
	public long existsPlpcForContractProduct(long plpcID, long customerID, Date selectionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.existsPlpcForContractProduct");
	}

	@Override
	public ProductListPerCustomer getPLPCIfActive(long plpcID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPLPCIfActive");
	}

	@Override
	public void updatePLPCForModifyBillingTransaction(ProductListPerCustomer plpc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updatePLPCForModifyBillingTransaction");
	}

	@Override
	public ProductListPerCustomer getPlpcForContractProduct(long productID, long customerID, Date selectionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.getPlpcForContractProduct");
	}

	@Override
	public void inactivatePLPCForRouteTransaction(Date date, long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.inactivatePLPCForRouteTransaction");
	}

	@Override
	public void updateReturnScheduleForRouteTransaction(int returnScheduleID, long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerCustomer.updateReturnScheduleForRouteTransaction");
	}

	/** The code of the contract that the line's customer is on today (the earliest of several); null when there is none. */
	@Override
	public String getContractCodeForPLPC(long plpcID) throws ServerArchipelException {
		// The customer is linked through CONTRACTCUSTOMER.CUSTOMER_LINK_ID. When several contracts
		// run on the database's SYSDATE, the earliest start comes first.
		Object code = selectValue("SELECT C.CODE FROM PRODUCTLISTPERCUSTOMER P JOIN CONTRACTCUSTOMER CC ON CC.CUSTOMER_LINK_ID = P.CUSTOMER_ID"
				+ " JOIN CONTRACT C ON C.CONTRACT_ID = CC.CONTRACT_ID WHERE P.PRODUCTLISTPERCUSTOMER_ID = ? AND CC.STARTDATE <= SYSDATE"
				+ " AND (CC.ENDDATE IS NULL OR CC.ENDDATE > SYSDATE) ORDER BY CC.STARTDATE", Long.valueOf(plpcID));
		return code != null ? code.toString() : null;
	}

	/** The sizes of the customer's lines of the product (of the finishing method, with one above 0) active on the date (any, without one), by sequence and code; with excludeConvertedPlpc only of lines not converted to another product. */
	@Override
	public ArrayList getProdContractSizeCollection(long customerID, long productID, boolean excludeConvertedPlpc, long finishingMethodID, Date date) throws ServerArchipelException {
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		// Values follow placeholder order: customer, product, the finishing method when it is
		// above 0, and the date twice when one is given.
		ArrayList<Object> sizeValues = new ArrayList<Object>(List.of(Long.valueOf(customerID), Long.valueOf(productID)));
		if (finishingMethodID > 0) {
			sizeValues.add(Long.valueOf(finishingMethodID));
		}
		if (date != null) {
			sizeValues.addAll(List.of(date, date));
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// S.SEQUENCENUMBER is in the select list because Oracle requires the ORDER BY columns
			// of a SELECT DISTINCT to be selected; it is not read. Sizes come back with id and
			// code only and are not loaded in full.
			stmt = prepare("SELECT DISTINCT S.SIZEDEFINITION_ID, S.CODE, S.SEQUENCENUMBER FROM PRODUCTLISTPERCUSTOMER P JOIN SIZEDEFINITION S"
					+ " ON S.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID WHERE P.CUSTOMER_ID = ? AND P.PRODUCT_ID = ?" + (finishingMethodID > 0 ? " AND P.FINISHINGMETHOD_ID = ?" : "")
					+ (date != null ? " AND P.DATEACTIVE <= ? AND (P.DATEINACTIVE IS NULL OR P.DATEINACTIVE > ?)" : "")
					+ (excludeConvertedPlpc ? " AND NOT EXISTS (SELECT 1 FROM PRODUCTCONVERSIONLINE L WHERE L.SOURCEPLPC_ID = P.PRODUCTLISTPERCUSTOMER_ID)" : "") + " ORDER BY S.SEQUENCENUMBER, S.CODE",
					sizeValues.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeDefinition size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				sizes.add(size);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}

	/** Whether the line is delivered on more than one day of the week (PRODUCTDELIVERYDAY). */
	@Override
	public boolean existMultipleProductDeliveryDays(long plpcID) throws ServerArchipelException {
		// Requires more than one PRODUCTDELIVERYDAY row; one day or none gives false.
		return selectLong("SELECT COUNT(*) FROM PRODUCTDELIVERYDAY WHERE PRODUCTLISTPERCUSTOMER_ID = ?", 0, Long.valueOf(plpcID)) > 1;
	}

	/** Whether a conversion that has begun by the date phases the product list line in (its lines' destination). */
	@Override
	public boolean existProductConversionLines(long plpcID, Date date) throws ServerArchipelException {
		// Counts conversion lines whose destination is this line and whose conversion started on
		// or before the date.
		return queryLong("SELECT COUNT(*) FROM PRODUCTCONVERSIONLINE L, PRODUCTCONVERSION PC WHERE L.DESTINATIONPLPC_ID = ?"
				+ " AND PC.PRODUCTCONVERSION_ID = L.PRODUCTCONVERSION_ID AND PC.STARTDATE <= ?", plpcID, date) > 0;
	}

	/** Whether the customer has a conversion to the product that began in the week up to the selection date (the seven days ending on it). */
	@Override
	public boolean isProductConversionInThePastWeek(long productID, long customerID, Date selectionDate) throws ServerArchipelException {
		// The week excludes its first day: a conversion counts if it starts after the selection
		// date minus 7 days and on or before the selection date. For selection day 15, days 9 to
		// 15 count and day 8 does not.
		return queryLong("SELECT COUNT(*) FROM PRODUCTCONVERSION WHERE CUSTOMER_ID = ? AND CONVERTTOPRODUCT_ID = ? AND STARTDATE > ? AND STARTDATE <= ?",
				customerID, productID, ABSUtil.getDatePlusDays(selectionDate, -7), selectionDate) > 0;
	}

	/**
	 * The product list line that a conversion begun by the date phases out for the given one (the source of the
	 * conversion line whose destination it is); null when there is none.
	 */
	@Override
	public ProductListPerCustomer retrieveProductConversionSourcePLPC(long originalPlpcID, Date aDate) throws ServerArchipelException {
		// If several conversion lines have this destination, select's ordering decides and the
		// first line is returned.
		ArrayList<ProductListPerCustomer> al = select("PRODUCTLISTPERCUSTOMER_ID IN (SELECT L.SOURCEPLPC_ID"
				+ " FROM PRODUCTCONVERSIONLINE L, PRODUCTCONVERSION PC WHERE L.DESTINATIONPLPC_ID = ? AND PC.PRODUCTCONVERSION_ID = L.PRODUCTCONVERSION_ID"
				+ " AND PC.STARTDATE <= ?)", null, new Object[] { originalPlpcID, aDate });
		return al.isEmpty() ? null : al.get(0);
	}

}
