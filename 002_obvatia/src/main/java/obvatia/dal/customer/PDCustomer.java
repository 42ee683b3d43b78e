/*
 * Maps Customer objects to the CUSTOMER table and answers most of the application's customer
 * lookups. The constructor gives the base class the insert, update, select and delete statements,
 * and the overriding create, store and loadInfo bind them. Those statements share one column list:
 * bindColumns writes it and read reads it in the same order, and read is reused at other offsets
 * by the list and statement queries. loadInfo first turns the row into objects that carry only an
 * id, then hands them to the delegate fields (address, currency, invoice frequency, budget
 * protection) after its result set is closed. Most finders are one SQL string with positional
 * values passed to the base class's selectValue, selectLong, queryRows or update. A few private
 * helpers (customers, loadedCustomer, customerAtEnd) turn the rows into customers.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.Connection;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.util.ABSUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.NoDataFoundException;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber2;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTORoute;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * The CUSTOMER rows: number, name, validity, default business unit, visit and invoice address (ADDRESS,
 * through IPDAddress), sales area and chain. The customer's other parts have their own delegates.
 */
@Repository
public class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {

	/** The price type of the special charges. */
	private static final int SPECIAL_CHARGE_PRICE_TYPE = 10;

	/** The price type of the washes of customer-owned goods. */
	private static final int COG_WASH_PRICE_TYPE = 100;

	/**
	 * The 18 row columns shared by the insert, the update and most selects. bindColumns writes
	 * them and read reads them in exactly this order. The constructor's 21 insert placeholders are
	 * these 18 plus the id, the user and the timestamp. Adding or moving a column means changing
	 * bindColumns, read and that count together. The offsets in getCustomerForStatement and
	 * getCustomerRelatedInfo count the list with split(","), so they follow it.
	 */
	private static final String COLUMNS = "CUSTOMERNUMBER, NAME, DATEACTIVE, DATEINACTIVE, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID,"
			+ " INVOICEADDRESS_ID, SALESAREA_ID, CHAIN_ID, CURRENCY_ID, CONTRACTUSAGE, CUSTOMERRELATED, QUALITYGRADE_ID, FIRSTISSUEGRADE_ID, LANGUAGE_ID,"
			+ " CITYTAXAUTHORITY_ID, COUNTYTAXAUTHORITY_ID, SPLITINVOICES";

	/** The customer's settings that loadInfo reads besides its columns above. */
	private static final String SETTINGS = "ALLOCATIONMETHOD, ALLOWAUTOMATICSALES, CHARGELOSSFORPOOLITEMS, CHARGEPRECHARGE, CHARGERESIDUALVALUE,"
			+ " CHARGESERVICECOSTS, CODEGARMENTSUNIQUELY, COMMONCUSTOMER_ID, CONTRACTCOEFFICIENT, DAYSNOPREPCHARGE, DEPOSITSTOCKALLOWED, DEPRECIATIONLOSSCHARGE,"
			+ " FIRSTDAYSGRADE_ID, GARMENTBATCHSORTING, INSURANCESTARTDATE, INVWEARERBREAKDOWN, INVOICECURRENCY_ID, MAILADDRESS_ID, MAINORDERCUTOFFDATE,"
			+ " MAINORDEREXPECTEDDELIVERYDATE, MINIMUMINVOICEAMOUNT, ORDERINGSTOCKROOM_ID, OTHERCUSTOMER_ID, PLANTDEPARTMENT_ID, RETURNGARMENTS, RETURNLINEN, SPLITINVOICESPERACTIVITY,"
			+ " SWINGSUITDELIVERY, USEPRODSIZESURCHARGEPRICING, WEARERGARMENTSBUDGET, WEEKLYMININVAMOUNT";

	/**
	 * Fills the visit, invoice and mail addresses that read and readSettings create with only
	 * their ids. It also writes new or changed addresses before the customer row that refers to
	 * them.
	 */
	private IPDAddress pdAddress;
	/**
	 * Loads the customer's own currency and its invoice currency, and gives the plant currency of
	 * a business unit when the customer has no currency of its own or is loaded for invoicing.
	 */
	private IPDCurrency pdCurrency;
	/**
	 * Used only by loadCustomerGrades, to fill the two quality grades that read leaves as bare
	 * ids.
	 */
	private IPDQualityGrade pdQualityGrade;
	/**
	 * Used with pdPlant by loadDetailForWeb. The unit is loaded first, because only then does it
	 * know its plant.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	/**
	 * Fills the customer's language for the web portal in loadDetailForWeb.
	 */
	private IPDLanguage pdLanguage;
	/**
	 * Its loader signals a customer without internet options by NoDataFoundException, which
	 * loadDetailForWeb turns into null options.
	 */
	private IPDCustomerInternetOptions pdCustomerInternetOptions;
	/**
	 * Loads the invoice frequency found in the customer row, both in loadInfo and in
	 * getCustomerDefaultFrequency.
	 */
	private IPDInvoiceFrequency pdInvoiceFrequency;
	/**
	 * Loads the budget protection that readSettings creates, with the customer's id, when the
	 * count of protections is above zero.
	 */
	private IPDCustomerBudgetProtection pdCustomerBudgetProtection;

	/**
	 * The select returns COLUMNS, the user and the timestamp at positions 1 to 20, so loadInfo can
	 * call read from 1. The other columns after them are read by name. The insert binds the new id
	 * first; the update binds its WHERE id last, after the user and the timestamp. The three
	 * subqueries at the end give counts and the debtor fallback that readSettings and loadInfo
	 * expect under those aliases.
	 */
	public PDCustomer() {
		super("INSERT INTO CUSTOMER (CUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(21) + ")",
				"UPDATE CUSTOMER SET CUSTOMERNUMBER = ?, NAME = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DEFAULTBUSINESSUNIT_ID = ?,"
						+ " VISITADDRESS_ID = ?, INVOICEADDRESS_ID = ?, SALESAREA_ID = ?, CHAIN_ID = ?, CURRENCY_ID = ?, CONTRACTUSAGE = ?, CUSTOMERRELATED = ?, QUALITYGRADE_ID = ?, FIRSTISSUEGRADE_ID = ?, LANGUAGE_ID = ?, CITYTAXAUTHORITY_ID = ?, COUNTYTAXAUTHORITY_ID = ?, SPLITINVOICES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " WHERE CUSTOMER_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, DIRECTINVDELIVERIES, DIRECTINVCLEANWEIGHTS, DIRECTINVSOILWEIGHTS, DIRECTINVSALESNOTES, CHARGELOSSCHARGE, MASTERACCOUNT_ID, CODELABELLAYOUT_ID, NAMELABELLAYOUT_ID, TAXABLE, PAYMENTMETHOD, INTERNETORDERING, MARKETSEGMENT_ID, RENTPERIOD, INVOICEFREQUENCY_ID, " + SETTINGS + ","
						+ " (SELECT COUNT(*) FROM CUSTOMERBUDGETPROTECTION P WHERE P.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID) AS BUDGETPROTECTIONS,"
						+ " (SELECT COUNT(*) FROM CUSTOMERGARMENTDISPENSER G WHERE G.CUSTOMERGARMENTDISPENSER_ID = CUSTOMER.CUSTOMER_ID) AS GARMENTDISPENSERS,"
						+ " NVL((SELECT CB.DEBTOR_ID FROM CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID), NVL(DEBTOR_ID, CUSTOMER_ID)) AS CUSTOMERDEBTOR_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?",
				"DELETE FROM CUSTOMER WHERE CUSTOMER_ID = ?");
		// Set after super because it is a base-class field, not a constructor argument. FOR UPDATE
		// locks the customer row for the rest of the transaction while its last user and timestamp
		// are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMER where CUSTOMER_ID = ? for update";
	}

	/** The addresses are written first, so that the customer row can refer to them. */
	@Override
	public long create(PreparedStatement stmt, Customer customer, long sysUserID) throws Exception {
		// The addresses are saved before binding because bindColumns takes VISITADDRESS_ID and
		// INVOICEADDRESS_ID from the address objects. Doing it the other way round would bind a
		// new address before its row exists.
		storeAddress(customer.getVisitAddress());
		storeAddress(customer.getInvoiceAddress());
		// The key is taken from getTableNextID before the insert and is what create returns. It
		// fills placeholder 1, which is why bindColumns starts at 2.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMER");
		stmt.setLong(1, id);
		// bindColumns returns the next free position, here 2 + 18 = 20. The user goes to 20 and
		// the timestamp to 21, the last placeholder of the insert.
		int index = bindColumns(stmt, 2, customer);
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the application server's clock, not the database's. The same
		// holds for every TIMESTAMP written in this class.
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	/**
	 * The update's placeholders are the 18 columns at 1 to 18, the user at 19, the timestamp at 20
	 * and the WHERE id at 21. bindColumns started at 1 returns 19, which lines these up. As in
	 * create, the addresses are written first.
	 */
	@Override
	public void store(PreparedStatement stmt, Customer customer, long sysUserID) throws Exception {
		storeAddress(customer.getVisitAddress());
		storeAddress(customer.getInvoiceAddress());
		int index = bindColumns(stmt, 1, customer);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, customer.getID());
		stmt.executeUpdate();
	}

	/**
	 * An id above zero means the address already has a row, which is rewritten. Zero or less means
	 * it is new and gets inserted. A null address is skipped here, and bindColumns still binds its
	 * column through setStoredID.
	 */
	private void storeAddress(Address address) throws ServerArchipelException {
		if (address == null) {
			return;
		}
		if (address.getID() > 0) {
			pdAddress.store(address);
		} else {
			pdAddress.create(address);
		}
	}

	/**
	 * Binds COLUMNS from index on, in declared order, and returns index + 18. The references go
	 * through setStoredID with the related object itself, so a null object is passed on as it is
	 * rather than dereferenced here.
	 */
	private int bindColumns(PreparedStatement stmt, int index, Customer customer) throws Exception {
		stmt.setLong(index++, customer.getNumber());
		stmt.setString(index++, customer.getName());
		stmt.setDate(index++, customer.getDateActive());
		stmt.setDate(index++, customer.getDateInactive());
		setStoredID(stmt, index++, customer.getDefaultBU());
		setStoredID(stmt, index++, customer.getVisitAddress());
		setStoredID(stmt, index++, customer.getInvoiceAddress());
		setStoredID(stmt, index++, customer.getSalesArea());
		setStoredID(stmt, index++, customer.getChain());
		setStoredID(stmt, index++, customer.getCurrency());
		// CONTRACTUSAGE, CUSTOMERRELATED and SPLITINVOICES are bound with setInt, so they are
		// always written as numbers and never as NULL.
		stmt.setInt(index++, customer.getContractUsage());
		stmt.setInt(index++, customer.getCustomerRelated());
		setStoredID(stmt, index++, customer.getQualityGrade());
		setStoredID(stmt, index++, customer.getFirstIssueGrade());
		setStoredID(stmt, index++, customer.getLanguage());
		setStoredID(stmt, index++, customer.getCityTaxAuthority());
		setStoredID(stmt, index++, customer.getCountyTaxAuthority());
		stmt.setInt(index++, customer.getSplitInvoices());
		return index;
	}

	/** Reads COLUMNS, SYSTEMUSER_ID and TIMESTAMP from index on; the addresses are loaded with their rows. */
	private void read(ResultSet rs, int index, Customer customer) throws Exception {
		// The positions read here must match COLUMNS one for one. A column inserted there without
		// a matching read shifts every later value into the wrong field.
		customer.setNumber(rs.getLong(index++));
		customer.setName(rs.getString(index++));
		// Both dates have to be set before the two flags below, because the flags are computed
		// from the customer's dates.
		customer.setDateActive(rs.getDate(index++));
		customer.setDateInactive(rs.getDate(index++));
		// active: activated, and not ended by today
		customer.setActive(customer.getDateActive() != null && customer.isActiveAlsoConsideringInactiveDate(ABSUtil.getTruncSysdate()));
		// shown as inactive: ended by today
		customer.setDisplayInactive(!customer.isActiveAlsoConsideringInactiveDate(ABSUtil.getTruncSysdate()));
		// getLong gives 0 for SQL NULL, so only wasNull, called right after, tells a missing
		// reference from an id of 0. Each getLong and its wasNull must stay adjacent, with no
		// other column read between them.
		long id = rs.getLong(index++);
		customer.setDefaultBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		customer.setVisitAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(index++);
		customer.setInvoiceAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(index++);
		customer.setSalesArea(rs.wasNull() ? null : new SalesArea(id));
		id = rs.getLong(index++);
		customer.setChain(rs.wasNull() ? null : new Chain(id));
		id = rs.getLong(index++);
		customer.setCurrency(rs.wasNull() ? null : new Currency(id));
		customer.setContractUsage(rs.getInt(index++));
		customer.setCustomerRelated(rs.getInt(index++));
		id = rs.getLong(index++);
		customer.setQualityGrade(rs.wasNull() ? null : new QualityGrade(id));
		id = rs.getLong(index++);
		customer.setFirstIssueGrade(rs.wasNull() ? null : new QualityGrade(id));
		id = rs.getLong(index++);
		customer.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(index++);
		customer.setCityTaxAuthority(rs.wasNull() ? null : new CityCounty(id));
		id = rs.getLong(index++);
		customer.setCountyTaxAuthority(rs.wasNull() ? null : new CityCounty(id));
		customer.setSplitInvoices(rs.getInt(index++));
		// The last two positions of the block, 19 and 20 when read starts at 1. Callers that read
		// further columns therefore skip 18 + 2 from where read started.
		customer.setSystemUserID(rs.getLong(index++));
		customer.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * The statement is the constructor's select. The row is read by position through read and by
	 * column name for the rest. The other delegates are called only after the result set is
	 * closed, so this method never holds two result sets at once.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Customer customer) throws Exception {
		stmt.setLong(1, customer.getID());
		ResultSet rs = stmt.executeQuery();
		InvoiceFrequency invoiceFrequency = null;
		try {
			// The select is by primary key, so at most one row is expected.
			if (!rs.next()) {
				// A missing customer becomes a SQLException with empty reason and state and
				// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code. It leaves loadInfo and
				// is not handled here.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, customer);
			// The Y/N columns count as true only for exactly "Y". "N", NULL or any other text
			// gives false.
			customer.setDirectInvDeliveries("Y".equals(rs.getString("DIRECTINVDELIVERIES")));
			customer.setDirectInvCleanWeights("Y".equals(rs.getString("DIRECTINVCLEANWEIGHTS")));
			customer.setDirectInvSoilWeights("Y".equals(rs.getString("DIRECTINVSOILWEIGHTS")));
			customer.setDirectInvSalesNotes("Y".equals(rs.getString("DIRECTINVSALESNOTES")));
			customer.setChargeLossCharge("Y".equals(rs.getString("CHARGELOSSCHARGE")));
			customer.setTaxable("Y".equals(rs.getString("TAXABLE")));
			customer.setInternetOrdering("Y".equals(rs.getString("INTERNETORDERING")));
			// No wasNull check here: a NULL MARKETSEGMENT_ID gives a segment with id 0.
			// storeMarketSegment writes id 0 back as NULL, so a load followed by a store keeps the
			// column as it was.
			customer.setMarketSegment(new PersistentObject(rs.getLong("MARKETSEGMENT_ID")));
			customer.setPaymentMethod(rs.getInt("PAYMENTMETHOD"));
			customer.setRentPeriod(rs.getInt("RENTPERIOD"));
			// A NULL master account and one that names the customer itself both make it its own
			// master account. The master account object is set only otherwise, so an own master
			// account leaves getMasterAccount as it was on the object.
			long masterAccountID = rs.getLong("MASTERACCOUNT_ID");
			boolean ownMasterAccount = rs.wasNull() || masterAccountID == customer.getID();
			customer.setOwnMasterAccount(ownMasterAccount);
			if (!ownMasterAccount) {
				customer.setMasterAccount(new Customer(masterAccountID));
			}
			// The two label layouts follow the same getLong and wasNull pairing as read. A NULL
			// column gives a null layout.
			long labelLayoutID = rs.getLong("CODELABELLAYOUT_ID");
			customer.setCodeLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutID));
			labelLayoutID = rs.getLong("NAMELABELLAYOUT_ID");
			customer.setNameLabelLayout(rs.wasNull() ? null : new LabelLayout(labelLayoutID));
			// the debtor of its billing info, else of its row, else the customer itself (its own debtor)
			customer.setDebtor(new Debtor(rs.getLong("CUSTOMERDEBTOR_ID")));
			// The frequency is only created here and loaded after the result set is closed. With a
			// NULL INVOICEFREQUENCY_ID it stays null, and setting it below then clears any
			// frequency the customer object had.
			long invoiceFrequencyID = rs.getLong("INVOICEFREQUENCY_ID");
			if (!rs.wasNull()) {
				invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
			}
			// Reads the remaining settings while the same row is current. It must run before the
			// result set is closed, since it reads by column name.
			readSettings(rs, customer);
		} finally {
			DbUtils.close(rs);
		}
		// read left both addresses as bare ids; pdAddress fills them here.
		if (customer.getVisitAddress() != null) {
			pdAddress.loadInfo(customer.getVisitAddress());
		}
		if (customer.getInvoiceAddress() != null) {
			pdAddress.loadInfo(customer.getInvoiceAddress());
		}
		// The customer's own currency wins. Without one, the plant currency of the default
		// business unit is used, and with neither the currency stays null. getCustomerCurrency
		// returns exactly this result.
		if (customer.getCurrency() != null) {
			pdCurrency.loadInfo(customer.getCurrency());
		} else if (customer.getDefaultBU() != null) {
			customer.setCurrency(pdCurrency.getPlantCurrencyByBU(customer.getDefaultBU().getID()));
		}
		if (invoiceFrequency != null) {
			pdInvoiceFrequency.loadInfo(invoiceFrequency);
		}
		// Always set, including null, so the object reflects the row even when it was reused.
		customer.setInvoiceFrequency(invoiceFrequency);
		// The mail address, the invoice currency and the budget protection come from readSettings.
		// They can only be loaded after it has run, and only when it found them.
		if (customer.getMailAddress() != null) {
			pdAddress.loadInfo(customer.getMailAddress());
		}
		if (customer.getInvoiceCurrency() != null) {
			pdCurrency.loadInfo(customer.getInvoiceCurrency());
		}
		if (customer.getCustomerBudgetProtection() != null) {
			pdCustomerBudgetProtection.loadInfo(customer.getCustomerBudgetProtection());
		}
	}

	/**
	 * Reads SETTINGS, the budget protection (keyed by the customer) where the customer has one (BUDGETPROTECTIONS), and
	 * whether it uses a garment dispenser (GARMENTDISPENSERS, as loadCustomerGarmentDispenserAndLockerManagement counts them).
	 */
	private void readSettings(ResultSet rs, Customer customer) throws SQLException {
		customer.setAllocationMethod(rs.getInt("ALLOCATIONMETHOD"));
		customer.setAllowAutomaticSales("Y".equals(rs.getString("ALLOWAUTOMATICSALES")));
		customer.setChargeLossForPoolItems(rs.getInt("CHARGELOSSFORPOOLITEMS"));
		customer.setChargePreCharge("Y".equals(rs.getString("CHARGEPRECHARGE")));
		customer.setChargeResidualValue("Y".equals(rs.getString("CHARGERESIDUALVALUE")));
		customer.setChargeServiceCosts("Y".equals(rs.getString("CHARGESERVICECOSTS")));
		customer.setCodeGarmentsUniquely("Y".equals(rs.getString("CODEGARMENTSUNIQUELY")));
		// Same getLong and wasNull pairing as in read: the common customer is null only when the
		// column is NULL.
		long id = rs.getLong("COMMONCUSTOMER_ID");
		customer.setCommonCustomer(rs.wasNull() ? null : new Customer(id));
		customer.setContractCoefficient(rs.getDouble("CONTRACTCOEFFICIENT"));
		customer.setDaysNoPrepCharge(rs.getInt("DAYSNOPREPCHARGE"));
		customer.setDepositStockAllowed("Y".equals(rs.getString("DEPOSITSTOCKALLOWED")));
		customer.setDepreciationLossCharge("Y".equals(rs.getString("DEPRECIATIONLOSSCHARGE")));
		id = rs.getLong("FIRSTDAYSGRADE_ID");
		customer.setFirstDaysGrade(rs.wasNull() ? null : new QualityGrade(id));
		customer.setGarmentBatchSorting(rs.getInt("GARMENTBATCHSORTING"));
		customer.setInsuranceStartDate(rs.getDate("INSURANCESTARTDATE"));
		customer.setInvWearerBreakdown(rs.getInt("INVWEARERBREAKDOWN"));
		// The invoice currency is separate from CURRENCY_ID, which read sets; loadInfo loads both.
		id = rs.getLong("INVOICECURRENCY_ID");
		customer.setInvoiceCurrency(rs.wasNull() ? null : new Currency(id));
		id = rs.getLong("MAILADDRESS_ID");
		customer.setMailAddress(rs.wasNull() ? null : new Address(id));
		customer.setMainOrderCutOffDate(rs.getDate("MAINORDERCUTOFFDATE"));
		customer.setMainOrderExpectedDeliveryDate(rs.getDate("MAINORDEREXPECTEDDELIVERYDATE"));
		customer.setMinimumInvoiceAmount(rs.getDouble("MINIMUMINVOICEAMOUNT"));
		id = rs.getLong("ORDERINGSTOCKROOM_ID");
		customer.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong("OTHERCUSTOMER_ID");
		customer.setOtherCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong("PLANTDEPARTMENT_ID");
		customer.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		customer.setReturnGarments(rs.getInt("RETURNGARMENTS"));
		customer.setReturnLinen(rs.getInt("RETURNLINEN"));
		customer.setSplitInvoicesPerActivity("Y".equals(rs.getString("SPLITINVOICESPERACTIVITY")));
		customer.setSwingSuitDelivery("Y".equals(rs.getString("SWINGSUITDELIVERY")));
		// USEPRODSIZESURCHARGEPRICING is numeric, unlike the Y/N columns around it. Only 1 gives
		// true; 0, NULL or any other number gives false.
		customer.setUseProdSizeSurchargePricing(rs.getInt("USEPRODSIZESURCHARGEPRICING") == 1);
		customer.setWearerGarmentsBudget("Y".equals(rs.getString("WEARERGARMENTSBUDGET")));
		customer.setWeeklyMinInvAmount("Y".equals(rs.getString("WEEKLYMININVAMOUNT")));
		// BUDGETPROTECTIONS is the constructor select's count of protection rows for the customer.
		// Any count above zero creates a protection whose id is the customer's id, which loadInfo
		// then loads. A count of zero clears it.
		customer.setCustomerBudgetProtection(rs.getInt("BUDGETPROTECTIONS") > 0 ? new CustomerBudgetProtection(customer.getID()) : null);
		// GARMENTDISPENSERS compares CUSTOMERGARMENTDISPENSER_ID with the customer's id, as
		// loadCustomerGarmentDispenserAndLockerManagement also does.
		customer.setUsesGarmentDispenser(rs.getInt("GARMENTDISPENSERS") > 0);
	}

	/** The customer's market segment (none: id 0) is stored with its row; a customer that carries none keeps the stored one. */
	@Override
	protected void actionsAfterCreatePO(Customer customer) throws ServerArchipelException {
		// The insert and update statements leave MARKETSEGMENT_ID out, so after a create this
		// separate update is the only thing that writes it.
		storeMarketSegment(customer);
	}

	/**
	 * Same as after a create: the row's own update never touches MARKETSEGMENT_ID.
	 */
	@Override
	protected void actionsAfterStorePO(Customer customer) throws ServerArchipelException {
		storeMarketSegment(customer);
	}

	private void storeMarketSegment(Customer customer) throws ServerArchipelException {
		PersistentObject marketSegment = customer.getMarketSegment();
		if (marketSegment != null) {
			// An id above zero is written as the id, zero or less as NULL. For example, segment 7
			// stores 7 and segment 0 clears the column.
			update("UPDATE CUSTOMER SET MARKETSEGMENT_ID = ? WHERE CUSTOMER_ID = ?", marketSegment.getID() > 0 ? Long.valueOf(marketSegment.getID()) : null,
					Long.valueOf(customer.getID()));
		}
	}

	/** The customers that the criteria select (CUSTOMERNUMBER, NAME ...), by number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// No fixed condition: only the criteria filter the customers.
		return collection(null, sc);
	}

	/** The customers that the condition (none: null) with its values and the criteria select, by number. */
	private ArrayList<Customer> collection(String condition, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		ArrayList<Customer> al = new ArrayList<Customer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria's WHERE text is put in parentheses after the fixed condition, so an OR
			// inside it stays within the criteria. For example, condition A with criteria X OR Y
			// gives A AND (X OR Y).
			String where = getSQLWhere(sc);
			if (condition != null) {
				where = where != null ? condition + " AND (" + where + ")" : condition;
			}
			// The fixed values take placeholders 1 to values.length, ahead of any placeholder the
			// criteria wrote. The list is always sorted by customer number.
			stmt = prepare("SELECT CUSTOMER_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CUSTOMER" + (where != null ? " WHERE " + where : "")
					+ " ORDER BY CUSTOMERNUMBER", values);
			// The criteria are bound right after the fixed values. This happens only when they
			// produced WHERE text, since otherwise they contribute no placeholder.
			if (sc != null && getSQLWhere(sc) != null) {
				doBindVariables(values.length + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				// Column 1 is CUSTOMER_ID, so read starts at 2. The columns fill 2 to 19, and the
				// user and timestamp 20 and 21.
				read(rs, 2, customer);
				al.add(customer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Whether one of the customer's activities is processed by the business unit. */
	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException {
		// Passes processed only, so an activity that the unit merely invoices does not count.
		return isCustomerProcessedOrInvoicedByBU(customerID, businessUnitID, true, false);
	}

	/** The other customer (not the current one) that has the CRM number, with its id, number and name; null when there is none. */
	public DTONumber getCustomerForCrmNumber(long currentCustomerID, String crmNumber) throws ServerArchipelException {
		// Only the first row of the ordered query is used, and the loop returns on its first pass.
		// With several other customers holding the CRM number, the one with the lowest customer
		// number is returned.
		for (Object[] row : queryRows("SELECT CUSTOMER_ID, CUSTOMERNUMBER, NAME FROM CUSTOMER WHERE CRMNUMBER = ? AND CUSTOMER_ID <> ? ORDER BY CUSTOMERNUMBER", crmNumber,
				currentCustomerID)) {
			// intValue keeps only the low 32 bits of the customer number for the DTONumber.
			DTONumber customer = new DTONumber(((Number) row[1]).intValue());
			customer.setID(((Number) row[0]).longValue());
			customer.setName((String) row[2]);
			return customer;
		}
		return null;
	}

	/**
	 * The lowest-numbered customer that the filters keep, loaded. The one selectedBusinessUnitId
	 * feeds every unit filter asked for. isDefaultBussinessUnit also requires it to be the
	 * customer's default unit.
	 */
	public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return customerAtEnd("MIN", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, null, false, false);
	}

	/**
	 * As the criteria form, and additionally limited to the given GARMENTINSURANCE values. A null
	 * or empty list adds no limit.
	 */
	public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
		return customerAtEnd("MIN", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes, false,
				false);
	}

	/**
	 * No criteria. onlyActiveCustomers keeps customers with DATEINACTIVE NULL or after today, so
	 * an end date of today already excludes one.
	 */
	public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, boolean onlyActiveCustomers) throws ServerArchipelException {
		return customerAtEnd("MIN", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, null, null, onlyActiveCustomers, false);
	}

	/**
	 * The MAX counterpart of the criteria form: the customer with the highest number among those
	 * kept.
	 */
	public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return customerAtEnd("MAX", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, null, false, false);
	}

	/**
	 * The MAX counterpart of the insurance-type form.
	 */
	public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
		return customerAtEnd("MAX", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes, false,
				false);
	}

	/**
	 * The MAX counterpart of the active-only form.
	 */
	public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit, boolean onlyActiveCustomers) throws ServerArchipelException {
		return customerAtEnd("MAX", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, null, null, onlyActiveCustomers, false);
	}

	public Customer getMinInvCustomer(long debtorPayBy_id, long businessUnit_id, boolean isDebtor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getMinInvCustomer");
	}

	public Customer getMaxInvCustomer(long debtorPayBy_id, long businessUnit_id, boolean isDebtor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getMaxInvCustomer");
	}

	/** getMinInvCustomer among the customers invoiced consolidated. */
	public Customer getMinInvConsolidatedCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// Consolidated only, in any cluster state, and limited to customers that the given unit
		// invoices an activity of.
		return invoicedCustomerAtEnd("MIN", invoiceBusinessUnitID, invoiceFrequencyID, true, true, false);
	}

	/** getMinInvConsolidatedCustomer, among the customers in no invoice cluster unless that is ignored, and of any business unit when its id is zero. */
	public Customer getMinInvConsolidatedCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID, boolean ignoreIfClusterOrNot, boolean invoiceBusinessUnitIDZero) throws ServerArchipelException {
		// ignoreIfClusterOrNot becomes anyCluster. invoiceBusinessUnitIDZero becomes
		// anyBusinessUnit, which drops the invoicing-unit condition entirely rather than matching
		// a unit with id 0.
		return invoicedCustomerAtEnd("MIN", invoiceBusinessUnitID, invoiceFrequencyID, true, ignoreIfClusterOrNot, invoiceBusinessUnitIDZero);
	}

	/** getMaxInvCustomer among the customers invoiced consolidated. */
	public Customer getMaxInvConsolidatedCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// The MAX counterpart: consolidated, any cluster, invoicing unit required.
		return invoicedCustomerAtEnd("MAX", invoiceBusinessUnitID, invoiceFrequencyID, true, true, false);
	}

	/** getMaxInvConsolidatedCustomer, among the customers in no invoice cluster unless that is ignored, and of any business unit when its id is zero. */
	public Customer getMaxInvConsolidatedCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID, boolean ignoreIfClusterOrNot, boolean invoiceBusinessUnitIDZero) throws ServerArchipelException {
		// The MAX counterpart with the same mapping of the two flags as the MIN form.
		return invoicedCustomerAtEnd("MAX", invoiceBusinessUnitID, invoiceFrequencyID, true, ignoreIfClusterOrNot, invoiceBusinessUnitIDZero);
	}

	public ArrayList getDetailsCollection(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getDetailsCollection");
	}

	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCollectionForSearchField");
	}

	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria, boolean forInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCollectionForSearchField");
	}

	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria, boolean forInvoice, boolean isDebtor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCollectionForSearchField");
	}

	/**
	 * The customers of the search field that the criteria select (by number and name); with justDebtors only the
	 * debtors (those that a billing info names as its debtor); without alsoNotExisting only the customers that are
	 * still active today. The criteria filterForBUOfCurrentUserGroup (those of the business units of the user's
	 * group) and internalProcessingBU (those with an activity that the business unit processes internally) are no
	 * columns of CUSTOMER: each selects through its subquery.
	 */
	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria, boolean justDebtors, boolean alsoNotExisting, String visibleColumns) throws ServerArchipelException {
		// A new criteria object receives only the conditions that are real CUSTOMER columns. The
		// two pseudo-fields become SQL text here, and their values go into values so that
		// collection binds them ahead of the criteria.
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList<String> conditions = new ArrayList<String>();
		if (justDebtors) {
			conditions.add("CUSTOMER_ID IN (SELECT DEBTOR_ID FROM CUSTOMERBILLINGINFO)");
		}
		ArrayList<Object> values = new ArrayList<Object>();
		// A null criteria adds no conditions. The caller's object is only read, never changed.
		for (int i = 0; criteria != null && i < criteria.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = criteria.getCondition(i);
			// The pseudo-fields are always joined with AND; their own logical operators are not
			// carried over.
			if ("filterForBUOfCurrentUserGroup".equals(co.getField())) {
				conditions.add(OF_USER_GROUP);
				// OF_USER_GROUP has three placeholders, one per USER_UNITS inside it, so the
				// current system user id is added three times.
				values.addAll(Arrays.asList(getSysUserID(), getSysUserID(), getSysUserID()));
			} else if ("internalProcessingBU".equals(co.getField())) {
				// The value of the condition is the internal processing business unit, bound to
				// the subquery's single placeholder.
				conditions.add("CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES WHERE INTERNALPROCESSINGBU_ID = ?)");
				values.add(co.getValue());
			} else {
				// The condition is copied with its operator, logical operator and bind count, so
				// getSQLWhere and doBindVariables treat it as they would in the caller's criteria.
				sc.addCondition(co.getField(), co.getOperator(), co.getValue(), co.getLogicalOperator(), co.getNoOfBindVariables());
			}
		}
		// Here "active" means DATEINACTIVE NULL or not before today, so an end date of today still
		// counts. isCustomerActive uses a strict > and would not count it.
		if (!alsoNotExisting) {
			conditions.add("(DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)");
			values.add(ABSUtil.getTruncSysdate());
		}
		// The conditions are joined with AND in the order they were added, which is also the order
		// of values: the debtor test (no value), the pseudo-fields in criteria order, then today.
		return collection(conditions.isEmpty() ? null : String.join(" AND ", conditions), sc, values.toArray());
	}

	/** The properties that the customer search field selects on, as columns of CUSTOMER. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the search field's property names to CUSTOMER columns for the criteria.
		if ("number".equals(property)) {
			return "CUSTOMERNUMBER";
		}
		if ("name".equals(property)) {
			return "NAME";
		}
		if ("businessUnit".equals(property)) {
			return "DEFAULTBUSINESSUNIT_ID";
		}
		// Any other property is used unchanged as the column name, so fields already given as
		// columns, such as CUSTOMERNUMBER or GARMENTINSURANCE, pass straight through.
		return property;
	}

	/** The customers of the search field (the five-argument form) with one of the garment insurances allowed (none given: any). */
	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria, boolean justDebtors, boolean alsoNotExisting, String visibleColumns, ArrayList allowedGarmentInsurances) throws ServerArchipelException {
		// When the caller passes criteria, the insurance condition is added to that very object,
		// so the caller sees it too. With null, a new object is used.
		SelectionCriteria sc = criteria != null ? criteria : new SelectionCriteria();
		// A null or empty list of insurances adds no condition, so any insurance passes.
		if (allowedGarmentInsurances != null && !allowedGarmentInsurances.isEmpty()) {
			sc.addCondition("GARMENTINSURANCE", SelectionCriteria.IN, allowedGarmentInsurances, SelectionCriteria.AND);
		}
		return getCollectionForSearchField(lovCallback, sc, justDebtors, alsoNotExisting, visibleColumns);
	}

	/** The customers that the criteria select, by number: the debtors only (isDebtor), those with an invoiced activity (forInvoice), those weighed soiled, clean (each as asked) in a weighing category. */
	public ArrayList getCollectionForSearchField(CallbackObject lovCallback, SelectionCriteria criteria, boolean forInvoice, boolean isDebtor, boolean haveSoilWeighingCategory, boolean haveCleanWeighingCategory) throws ServerArchipelException {
		ArrayList<String> conditions = new ArrayList<String>();
		if (isDebtor) {
			conditions.add("CUSTOMER_ID IN (SELECT DEBTOR_ID FROM CUSTOMERBILLINGINFO)");
		}
		if (forInvoice) {
			conditions.add("EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INVOICEBUSINESSUNIT_ID IS NOT NULL)");
		}
		// One EXISTS on WEIGHINGCATEGPERCUSTOMER carries both tests. With both asked, a single
		// weighing-category row must be weighed both soiled and clean; two rows with one flag each
		// do not qualify.
		if (haveSoilWeighingCategory || haveCleanWeighingCategory) {
			conditions.add("EXISTS (SELECT 1 FROM WEIGHINGCATEGPERCUSTOMER W WHERE W.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID"
					+ (haveSoilWeighingCategory ? " AND W.WEIGHTSOILED = ?" : "") + (haveCleanWeighingCategory ? " AND W.WEIGHTCLEAN = ?" : "") + ")");
		}
		// flags counts the placeholders just added, each bound to "Y": two when both are asked,
		// one when one is, none otherwise. collection binds the criteria after them.
		int flags = (haveSoilWeighingCategory ? 1 : 0) + (haveCleanWeighingCategory ? 1 : 0);
		return collection(conditions.isEmpty() ? null : String.join(" AND ", conditions), criteria,
				flags == 2 ? new Object[] { "Y", "Y" } : flags == 1 ? new Object[] { "Y" } : new Object[0]);
	}

	/** The customers that pay for others (the pay-by customer of a billing info) that the criteria select, by number. */
	public ArrayList getAllPayByCustomersForSearchField(CallbackObject lovCallback, SelectionCriteria criteria) throws ServerArchipelException {
		// The customers named as PAYBYCUSTOMER_ID by any billing info, including one that names
		// itself.
		return collection("CUSTOMER_ID IN (SELECT PAYBYCUSTOMER_ID FROM CUSTOMERBILLINGINFO)", criteria);
	}

	public Customer findByInternetLoginInfo(String param_loginName, String param_loginPwd) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.findByInternetLoginInfo");
	}

	public void loadDeliveryNoteLayout(Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadDeliveryNoteLayout");
	}

	/** Whether the customer has a delivery day (of any type) on the day of the week of the date. */
	public boolean isCustomerDeliveredOnDate(long customerID, Date date) throws ServerArchipelException {
		// ABSUtil.getABSDayOfWeek turns the date into the DAY_ID numbering, so any two dates on
		// the same weekday give the same answer. Any single matching row is enough.
		return selectValue("SELECT 1 FROM CUSTOMERDELIVERYDAY WHERE CUSTOMER_ID = ? AND DAY_ID = ?", customerID, ABSUtil.getABSDayOfWeek(date)) != null;
	}

	public Language getCustomerLanguage(long customerId) throws ServerArchipelException {
		// A result of 0 or less, which is also what selectLong gives here for an unknown customer,
		// returns null instead of a language.
		long languageID = selectLong("SELECT LANGUAGE_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?", 0, customerId);
		return languageID > 0 ? new Language(languageID) : null;
	}

	public boolean isCustomerDeliveredOnDate(long param_PLPC_id, Date param_date, int deliveryType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerDeliveredOnDate");
	}

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException {
		// DISTINCT counts a customer with several dispensers once. With no dispensers at all the
		// count is 0.
		return selectLong("SELECT COUNT(DISTINCT CUSTOMER_ID) FROM GARMENTDISPENSER", 0);
	}

	/** The days of the week on which the customer is delivered with the type of delivery day, as Day objects. */
	public ArrayList getAllDeliveryDays(long customerId, int typeOfDeliveryDay) throws ServerArchipelException {
		// Each DeliveryDay from loadDeliveryDays becomes a Day with its day number, in
		// loadDeliveryDays' DAY_ID order.
		ArrayList<Day> days = new ArrayList<Day>();
		for (Object deliveryDay : loadDeliveryDays(customerId, typeOfDeliveryDay)) {
			days.add(new Day(((DeliveryDay) deliveryDay).getDayNumber()));
		}
		return days;
	}

	public boolean isAnotherCustomerWithSameLoginName(String param_loginName, String param_loginPwd, long param_customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isAnotherCustomerWithSameLoginName");
	}

	/** Replaces the customer's delivery days of the type by the days given (DeliveryDay or Day objects). */
	public void storeDeliveryDays(long customerId, int typeOfDeliveryDay, ArrayList deliveryDays) throws ServerArchipelException {
		// Delete, then insert: the whole set of days of this type is replaced, and the customer's
		// days of other types are left alone. An empty list leaves the customer with no days of
		// the type.
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			delete = Transaction.getConnection().prepareStatement("delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFDELIVERYDAY = ?");
			delete.setLong(1, customerId);
			delete.setInt(2, typeOfDeliveryDay);
			delete.executeUpdate();
			insert = Transaction.getConnection().prepareStatement("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, TYPEOFDELIVERYDAY, DAY_ID,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
			// One insert per element, each with its own timestamp from the server clock.
			for (Object day : deliveryDays) {
				insert.setLong(1, customerId);
				insert.setInt(2, typeOfDeliveryDay);
				// A DeliveryDay gives its day number; anything else is cast to Day and gives its
				// id. Any other element type fails with a ClassCastException, which is not caught
				// here, after the delete has already run.
				insert.setLong(3, day instanceof DeliveryDay ? ((DeliveryDay) day).getDayNumber() : ((Day) day).getID());
				insert.setLong(4, getSysUserID());
				insert.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(delete, insert);
		}
	}

	/**
	 * Active on selectDate means started on or before it and ended strictly after it. Both bounds
	 * are compared with CUSTOMERNUMBER and included. Only activities processed by the business
	 * unit count.
	 */
	public ArrayList getAllActiveCustomersProcessedByBU(Date selectDate, long selectedBU, long customerNumberFromId, long customerNumberToId) throws ServerArchipelException {
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMERNUMBER BETWEEN ? AND ? AND (C.DATEACTIVE IS NULL OR C.DATEACTIVE <= ?)"
				+ " AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > ?) AND EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " AND CA.PROCESSBUSINESSUNIT_ID = ?) ORDER BY C.CUSTOMERNUMBER", customerNumberFromId, customerNumberToId, selectDate, selectDate, selectedBU);
	}

	/**
	 * The ids of the customers that get a statement: the debtors, and the customers of the debtors
	 * whose statements are per customer; within the customer numbers, the debtor's statement
	 * frequency and layout, the chain codes and the default business unit given (-1 or null: any),
	 * by customer number (sortOn 0) or name.
	 */
	public ArrayList getSelectedCustomersForStatement(int sortOn, long minCustomerNumber, long maxCustomerNumber, long statementFrequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBusinessUnitID) throws ServerArchipelException {
		ArrayList customerIDs = new ArrayList();
		ArrayList<Object> values = new ArrayList<Object>();
		// CB is the customer's own billing info, DB that of its debtor. A customer is kept when it
		// is its own debtor, or when its debtor's STATEMENTPERCUSTOMER is Y. For example, with
		// customer 5 billed to debtor 9, debtor 9 is kept through its own billing info, and 5 only
		// if 9's statements are per customer.
		StringBuilder sql = new StringBuilder("SELECT C.CUSTOMER_ID FROM CUSTOMER C, CUSTOMERBILLINGINFO CB, CUSTOMERBILLINGINFO DB "
				+ "WHERE CB.CUSTOMER_ID = C.CUSTOMER_ID AND DB.CUSTOMER_ID = CB.DEBTOR_ID AND (CB.DEBTOR_ID = C.CUSTOMER_ID OR DB.STATEMENTPERCUSTOMER = ?)");
		// The Y for STATEMENTPERCUSTOMER is the first value, matching the first placeholder of the
		// base text.
		values.add("Y");
		// -1 disables each numeric filter, and null disables a chain bound. Each filter that is
		// kept appends its text and its value in the same step, so placeholders and values stay in
		// order.
		if (minCustomerNumber != -1) {
			sql.append(" AND C.CUSTOMERNUMBER >= ?");
			values.add(Long.valueOf(minCustomerNumber));
		}
		if (maxCustomerNumber != -1) {
			sql.append(" AND C.CUSTOMERNUMBER <= ?");
			values.add(Long.valueOf(maxCustomerNumber));
		}
		if (statementFrequencyID != -1) {
			sql.append(" AND DB.STATEMENTFREQUENCY_ID = ?");
			values.add(Long.valueOf(statementFrequencyID));
		}
		if (layoutID != -1) {
			sql.append(" AND DB.STATEMENTLAYOUT_ID = ?");
			values.add(Long.valueOf(layoutID));
		}
		// The chain bounds compare the chain's CODE, not its id, each through its own subquery.
		// Codes compare as text.
		if (minChainCode != null) {
			sql.append(" AND C.CHAIN_ID IN (SELECT CHAIN_ID FROM CHAIN WHERE CODE >= ?)");
			values.add(minChainCode);
		}
		if (maxChainCode != null) {
			sql.append(" AND C.CHAIN_ID IN (SELECT CHAIN_ID FROM CHAIN WHERE CODE <= ?)");
			values.add(maxChainCode);
		}
		if (defaultBusinessUnitID != -1) {
			sql.append(" AND C.DEFAULTBUSINESSUNIT_ID = ?");
			values.add(Long.valueOf(defaultBusinessUnitID));
		}
		// sortOn 0 sorts by number; any other value sorts by name, with the number breaking ties.
		sql.append(sortOn == 0 ? " ORDER BY C.CUSTOMERNUMBER" : " ORDER BY C.NAME, C.CUSTOMERNUMBER");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// setObject binds each value by its Java type, in the order the fragments were
			// appended.
			for (int i = 0; i < values.size(); i++)
				stmt.setObject(i + 1, values.get(i));
			rs = stmt.executeQuery();
			while (rs.next())
				customerIDs.add(Long.valueOf(rs.getLong(1)));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customerIDs;
	}

	/**
	 * The customer with its debtor (the customer it is billed to): the debtor's customer row with its invoice address,
	 * extra names, payment method and type, its statement comment valid today (CUSTOMERBILLINGCOMMENT type 2) and the
	 * country of the plant of its default business unit, and the debtor's billing data that statements and finance
	 * charges read (CUSTOMERBILLINGINFO); null when it has none.
	 */
	public PersistentObject getCustomerForStatement(long customerId) throws ServerArchipelException {
		// All four tables are inner joins, so the customer needs a billing info, and its debtor
		// needs one too. Without either, no row comes back.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The regex prefixes every word of COLUMNS with C. and then with D., so the same
			// 18-column block appears twice. The customer's id is at 1 and its block at 2 to 21;
			// the debtor's id is at 22 and its block at 23 to 42. The extra debtor columns start
			// at 43, the country at 48 and 49, and the billing data at 50 to 57.
			stmt = Transaction.getConnection().prepareStatement("SELECT C.CUSTOMER_ID, " + COLUMNS.replaceAll("(\\w+)", "C.$1")
					+ ", C.SYSTEMUSER_ID, C.TIMESTAMP, D.CUSTOMER_ID, " + COLUMNS.replaceAll("(\\w+)", "D.$1") + ", D.SYSTEMUSER_ID, D.TIMESTAMP, "
					+ "D.EXTRANAME1, D.EXTRANAME2, D.PAYMENTMETHOD, D.PAYMENTTYPE, (SELECT M.DESCRIPTION FROM CUSTOMERBILLINGCOMMENT M WHERE M.CUSTOMER_ID = D.CUSTOMER_ID "
					+ "AND M.TYPE = ? AND (M.STARTDATE IS NULL OR M.STARTDATE <= CURRENT_DATE) AND (M.ENDDATE IS NULL OR M.ENDDATE >= CURRENT_DATE) "
					+ "ORDER BY M.STARTDATE DESC FETCH FIRST 1 ROWS ONLY), (SELECT P.COUNTRY_ID FROM BUSINESSUNIT U, PLANT P WHERE U.BUSINESSUNIT_ID = D.DEFAULTBUSINESSUNIT_ID "
					+ "AND P.PLANT_ID = U.PLANT_ID), (SELECT O.CODE FROM BUSINESSUNIT U, PLANT P, COUNTRY O WHERE U.BUSINESSUNIT_ID = D.DEFAULTBUSINESSUNIT_ID "
					+ "AND P.PLANT_ID = U.PLANT_ID AND O.COUNTRY_ID = P.COUNTRY_ID), B.FINANCECHARGEDAYS, B.FINANCECHARGEPUTON, "
					+ "B.STATEMENTPERCUSTOMER, B.PAYMENTTERMS_ID, B.STATEMENTFREQUENCY_ID, B.STATEMENTCUTOFFDATE, B.GENERATEPAYMENT, B.PROFILENUMBER "
					+ "FROM CUSTOMER C, CUSTOMERBILLINGINFO CB, CUSTOMER D, CUSTOMERBILLINGINFO B "
					+ "WHERE C.CUSTOMER_ID = ? AND CB.CUSTOMER_ID = C.CUSTOMER_ID AND D.CUSTOMER_ID = CB.DEBTOR_ID AND B.CUSTOMER_ID = D.CUSTOMER_ID");
			// Placeholder 1 is the comment type inside the subquery (2, the statement comment);
			// placeholder 2 is the customer id. The comment's validity is judged by the database's
			// CURRENT_DATE, not by ABSUtil.getTruncSysdate as elsewhere.
			stmt.setInt(1, 2);
			stmt.setLong(2, customerId);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Customer customer = new Customer(rs.getLong(1));
			// 2 + 18 + 2 = 22: past the customer's id, its columns, its user and its timestamp,
			// which is where D.CUSTOMER_ID sits.
			int index = 2 + COLUMNS.split(",").length + 2;
			read(rs, 2, customer);
			Debtor debtor = new Debtor(rs.getLong(index++));
			// Passing a Debtor to read compiles because Debtor is a Customer. read fills it from
			// the same 20 positions starting at 23.
			read(rs, index, debtor);
			// Skips the debtor's 18 columns plus its user and timestamp, to 43, the first extra
			// name.
			index += COLUMNS.split(",").length + 2;
			debtor.setExtraname1(rs.getString(index++));
			debtor.setExtraname2(rs.getString(index++));
			debtor.setPaymentMethod(rs.getInt(index++));
			debtor.setPaymentType(rs.getInt(index++));
			String statementComment = rs.getString(index++);
			// A comment object is created only for a non-null description. The subquery keeps the
			// comment with the latest start among those valid today, and ties go to whichever row
			// the database returns first.
			if (statementComment != null) {
				CustomerBillingComment comment = new CustomerBillingComment();
				comment.setType(2);
				comment.setDescription(statementComment);
				debtor.setStatementComment(comment);
			}
			// The country code at 49 is read only when there is a country. The index++ after the
			// block skips it either way, so the billing columns always start at 50.
			long countryID = rs.getLong(index++);
			if (!rs.wasNull()) {
				debtor.setCountry(new Country(countryID));
				debtor.getCountry().setCode(rs.getString(index));
			}
			index++;
			// Only the debtor's invoice address is loaded. The customer's own addresses and the
			// debtor's visit address stay as bare ids.
			if (debtor.getInvoiceAddress() != null) {
				pdAddress.loadInfo(debtor.getInvoiceAddress());
			}
			// The billing info carries the debtor's id because it comes from the debtor's own
			// CUSTOMERBILLINGINFO row, B.
			CustomerBillingInfo billingInfo = new CustomerBillingInfo(debtor.getID());
			billingInfo.setFinanceChargeDays(rs.getInt(index++));
			billingInfo.setFinanceChargePutOn(rs.getInt(index++));
			billingInfo.setStatementPerCustomer("Y".equals(rs.getString(index++)));
			long paymentTermsID = rs.getLong(index++);
			billingInfo.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
			long statementFrequencyID = rs.getLong(index++);
			billingInfo.setStatementFrequency(rs.wasNull() ? null : new InvoiceFrequency(statementFrequencyID));
			billingInfo.setStatementCutOffDate(rs.getDate(index++));
			billingInfo.setGeneratePayment(rs.getInt(index++));
			billingInfo.setProfileNumber(rs.getString(index));
			debtor.setCustomerBillingInfo(billingInfo);
			customer.setDebtor(debtor);
			return customer;
		} catch (Exception e) {
			// Any exception, including one from pdAddress.loadInfo, goes to the handler. If that
			// returns, null is returned below once finally has closed the statement.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Debtors here are customers named in some customer's DEBTOR_ID column of CUSTOMER, not those
	 * named by billing infos as in the search field. No criteria and no default-unit test.
	 */
	public PersistentObject getMinDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
		return customerAtEnd("MIN", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, false, null, null, false, true);
	}

	/**
	 * The MAX counterpart of getMinDebtor.
	 */
	public PersistentObject getMaxDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
		return customerAtEnd("MAX", filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, false, null, null, false, true);
	}

	/** The customer is no longer active from the date, unless it already ended before it. */
	public void setCustomerInactive(Customer customer, Date date) throws SQLException {
		// The WHERE keeps an earlier end. With DATEINACTIVE 1 March and a date of 1 June nothing
		// changes, while NULL or 1 September becomes 1 June. The customer object's own date is
		// left as it was. A SQLException reaches the caller directly rather than going through
		// ExceptionHandlerServer.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("UPDATE CUSTOMER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " WHERE CUSTOMER_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)");
			stmt.setDate(1, date);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customer.getID());
			stmt.setDate(5, date);
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void loadInfoLink(PersistentObject object) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadInfoLink");
	}

	public void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadInfoForPrintQueue");
	}

	/** The customer, loaded. */
	public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException {
		// The customer passed in is filled in place and returned, so the argument and the result
		// are the same object.
		loadInfo(customer);
		return customer;
	}

	/**
	 * The customer's main information with the customers it is related to: its debtor (the customer it is billed to,
	 * CUSTOMERBILLINGINFO) and its master account; null when there is no such customer.
	 */
	public Customer getCustomerRelatedInfo(long customerId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The LEFT JOIN keeps a customer without billing info, whose debtor is then null.
			// After the customer block come the debtor at 22, the master account at 23, the common
			// customer at 24 and the other customer at 25.
			stmt = Transaction.getConnection().prepareStatement("SELECT C.CUSTOMER_ID, " + COLUMNS.replaceAll("(\\w+)", "C.$1")
					+ ", C.SYSTEMUSER_ID, C.TIMESTAMP, CB.DEBTOR_ID, C.MASTERACCOUNT_ID, C.COMMONCUSTOMER_ID, C.OTHERCUSTOMER_ID FROM CUSTOMER C"
					+ " LEFT JOIN CUSTOMERBILLINGINFO CB ON CB.CUSTOMER_ID = C.CUSTOMER_ID WHERE C.CUSTOMER_ID = ?");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Customer customer = new Customer(rs.getLong(1));
			// Same offset as in getCustomerForStatement: the columns after the 20-column customer
			// block begin at 22.
			int index = 2 + COLUMNS.split(",").length + 2;
			read(rs, 2, customer);
			long id = rs.getLong(index++);
			customer.setDebtor(rs.wasNull() ? null : new Debtor(id));
			id = rs.getLong(index++);
			// Unlike loadInfo, a master account equal to the customer itself is still set as its
			// master account here. Only NULL gives none.
			customer.setMasterAccount(rs.wasNull() ? null : new Customer(id));
			id = rs.getLong(index++);
			customer.setCommonCustomer(rs.wasNull() ? null : new Customer(id));
			id = rs.getLong(index);
			customer.setOtherCustomer(rs.wasNull() ? null : new Customer(id));
			return customer;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A handled failure gives null, the same as an unknown id.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The customer's own row: number, name, dates, business unit, addresses, sales area and chain. */
	public Customer getCustomerMinimalInfo(long customerId) throws ServerArchipelException {
		// The customer is created from the id and loaded through the base class's loadInfo; what
		// an unknown id leads to is decided there.
		Customer customer = new Customer(customerId);
		loadInfo(customer);
		return customer;
	}

	/** The last distribution point (highest id) of the customer's last department that has one; -1 when there is none. */
	public long getLastDistibutionOfLastDepartment(long customerId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join drops departments without distribution points. Sorting by department
			// and then by point, both descending, puts the highest point of the highest-id
			// department that has any first.
			stmt = Transaction.getConnection().prepareStatement("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ " where D.CUSTOMER_ID = ? order by D.DEPARTMENT_ID desc, DP.DISTRIBUTIONPOINT_ID desc");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			// Only the first row is read; -1 when there is none, and also after a handled failure.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getDetailsCollection(SelectionCriteria criteria, boolean filterOnBillTo, boolean filterOnDelivery) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getDetailsCollection");
	}

	public ArrayList getVisitDaysOfCustomer(long customerId, long businessUnitId, int deliveryWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getVisitDaysOfCustomer");
	}

	public ArrayList getCustomersToInvoice(long invFrequencyId, boolean invoiceMaterials, ArrayList invDebtorsId, BusinessUnit businessUnit, boolean manuallyInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersToInvoice");
	}

	public ArrayList getCustomersToInvoice(long idCluster, boolean bFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersToInvoice");
	}

	public ArrayList getCustomersToInvoice(long invFrequencyId, long debtorId, long businessUnit, boolean invoiceMaterials, boolean manuallyInvoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersToInvoice");
	}

	/**
	 * Passes no cluster (-1) and no residential limit, and hands the frequency, number range,
	 * cluster exclusion, rent periods and invoicing unit to the private query.
	 */
	public ArrayList getCustomersToInvoice(long invFrequencyId, long minCustomerNo, long maxCustomerNo, boolean invoiceGoodsAndService, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyCorrectionInvoices) throws ServerArchipelException {
		return getCustomersToInvoice(-1, invFrequencyId, minCustomerNo, maxCustomerNo, excludeCustomersInCluster, allowedCustomerRentPeriods, invoiceBU, false);
	}

	public ArrayList getCustomersToInvoice(long invFrequencyId, boolean invoiceMaterials, ArrayList debtorsId, BusinessUnit businessUnit, boolean consInvoice, boolean isSuperUser) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersToInvoice");
	}

	/** The customers of the cluster, of the rent periods allowed (any where none are given), that the business unit invoices an activity of; the residential ones (pwbCustomersOnly) when asked. */
	public ArrayList getCustomersToInvoice(long clusterID, boolean invGoodsAndService, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyCorrectionInvoices, boolean isSuperUser, boolean pwbCustomersOnly, boolean correctionsOnly, boolean manuallyCreateInvoice, boolean withoutPrinting) throws ServerArchipelException {
		// Any frequency and any number range (-1), with excludeCustomersInCluster false, since the
		// cluster itself is the filter. pwbCustomersOnly is passed on.
		return getCustomersToInvoice(clusterID, -1, -1, -1, false, allowedCustomerRentPeriods, invoiceBU, pwbCustomersOnly);
	}

	public ArrayList getCustomersToInvoice(long invoiceFrequency, long debtorId, long businessUnitId, boolean invoiceGoodsAndService, boolean manuallyInvoice, ArrayList debtorsIds, BusinessUnit businessUnit, boolean editInvoicingQueue, boolean allInvoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersToInvoice");
	}

	public ArrayList getCustomersToInvoice(long invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean invoiceGoodsAndService, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyCorrectionInvoices, boolean zeroInvoices, boolean pwbCustomersOnly, boolean correctionsOnly, boolean headersWithoutLines, boolean headersWithLines) throws ServerArchipelException {
		// As the eight-argument form, but passing pwbCustomersOnly on.
		return getCustomersToInvoice(-1, invoiceFrequency, minCustomerNo, maxCustomerNo, excludeCustomersInCluster, allowedCustomerRentPeriods, invoiceBU, pwbCustomersOnly);
	}

	/**
	 * The customers, loaded, by customer number from the minimum to the maximum (all when -1), of the cluster (any
	 * when -1), with the invoice frequency (any when -1), of the rent periods allowed (CUSTOMER.RENTPERIOD: 0 invoiced
	 * in arrear, 1 and 2 in advance; any where none are given), that the business unit invoices an activity of;
	 * without the customers of a cluster when they are excluded; only the residential customers (with residential settings) when asked.
	 */
	private ArrayList getCustomersToInvoice(long clusterID, long invoiceFrequencyID, long minCustomerNo, long maxCustomerNo, boolean excludeCustomersInCluster,
			ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean pwbCustomersOnly) throws ServerArchipelException {
		// The invoicing unit is always required. invoiceBU must not be null, since its id is read
		// unconditionally.
		StringBuilder sql = new StringBuilder("select C.CUSTOMER_ID from CUSTOMER C where exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and CA.INVOICEBUSINESSUNIT_ID = ?)");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(invoiceBU.getID());
		// -1 disables each numeric filter. 0 does not: it would look for frequency, number or
		// cluster 0.
		if (invoiceFrequencyID != -1) {
			sql.append(" and C.INVOICEFREQUENCY_ID = ?");
			values.add(invoiceFrequencyID);
		}
		if (minCustomerNo != -1) {
			sql.append(" and C.CUSTOMERNUMBER >= ?");
			values.add(minCustomerNo);
		}
		if (maxCustomerNo != -1) {
			sql.append(" and C.CUSTOMERNUMBER <= ?");
			values.add(maxCustomerNo);
		}
		// A cluster and excludeCustomersInCluster exclude each other: one needs a cluster row and
		// the other needs none, so together they select nobody. The callers here pass one or the
		// other.
		if (clusterID != -1) {
			sql.append(" and exists (select 1 from CUSTOMERSPERCLUSTER CC where CC.CUSTOMER_ID = C.CUSTOMER_ID and CC.INVOICECLUSTER_ID = ?)");
			values.add(clusterID);
		}
		if (excludeCustomersInCluster) {
			sql.append(" and not exists (select 1 from CUSTOMERSPERCLUSTER CC where CC.CUSTOMER_ID = C.CUSTOMER_ID)");
		}
		// Residential customers are those with a CUSTOMERRESIDENTIALSETTINGS row.
		if (pwbCustomersOnly) {
			sql.append(" and exists (select 1 from CUSTOMERRESIDENTIALSETTINGS R where R.CUSTOMER_ID = C.CUSTOMER_ID)");
		}
		if (allowedCustomerRentPeriods != null && !allowedCustomerRentPeriods.isEmpty()) {
			// One placeholder per rent period inside IN. For example, the periods 1 and 2 give two
			// placeholders bound to 1 and 2.
			sql.append(" and C.RENTPERIOD in (").append(getParams(allowedCustomerRentPeriods.size())).append(")");
			for (Object rentPeriod : allowedCustomerRentPeriods) {
				// Each period must be a Number. It is bound as an int, in list order.
				values.add(((Number) rentPeriod).intValue());
			}
		}
		ArrayList<Customer> customers = new ArrayList<Customer>();
		// The ids are collected first and the customers loaded afterwards, so selectColumn's query
		// is finished before loadCustomerInfoForInvoice runs its own queries.
		for (Object customerID : selectColumn(sql + " order by C.CUSTOMERNUMBER", values.toArray())) {
			customers.add(new Customer(((Number) customerID).longValue()));
		}
		// Each customer is fully loaded for invoicing, which runs several queries per customer, so
		// the cost grows with the number of customers selected.
		for (Customer customer : customers) {
			loadCustomerInfoForInvoice(customer);
		}
		return customers;
	}

	public Date getLastCustomerCutOffDate(Cluster cluster, InvoiceFrequency invoiceFrequency, long billToCustomerId, long invoiceBUId, boolean mixedInvoicing, boolean consolidateBilling, ArrayList excludedCustomers, BusinessUnit selectedBU, boolean invoiceServicesToo, boolean invoicesDetailsPerType, boolean mustBeActiveOnLastDayOfMonth) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getLastCustomerCutOffDate");
	}

	/** The customer with the lowest number of those with the invoice frequency (-1: any) that the business unit invoices an activity of; null for none. */
	public Customer getMinInvCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// Not consolidated, any cluster, invoicing unit required; -1 for any frequency.
		return invoicedCustomerAtEnd("MIN", invoiceBusinessUnitID, invoiceFrequencyID, false, true, false);
	}

	/** The customer with the highest number of those with the invoice frequency (-1: any) that the business unit invoices an activity of; null for none. */
	public Customer getMaxInvCustomer(long invoiceBusinessUnitID, long invoiceFrequencyID) throws ServerArchipelException {
		// The MAX counterpart: not consolidated, any cluster, invoicing unit required.
		return invoicedCustomerAtEnd("MAX", invoiceBusinessUnitID, invoiceFrequencyID, false, true, false);
	}

	/**
	 * The customer's row with its addresses and invoice frequency, its debtor with the debtor's billing data, and the
	 * country and currency that both are invoiced in: those of the plant of the customer's
	 * default business unit.
	 */
	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException {
		// The full load comes first. The query below then replaces the invoice frequency that
		// loadInfo loaded with an object carrying only its id, and sets the country.
		loadInfo(customer);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The LEFT JOINs keep a customer without a default unit or plant. The country then
			// comes out NULL and is set to null.
			stmt = Transaction.getConnection().prepareStatement("SELECT C.INVOICEFREQUENCY_ID, P.COUNTRY_ID FROM CUSTOMER C LEFT JOIN BUSINESSUNIT B ON B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
					+ " LEFT JOIN PLANT P ON P.PLANT_ID = B.PLANT_ID WHERE C.CUSTOMER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				long invoiceFrequencyID = rs.getLong(1);
				// A NULL frequency clears what loadInfo set.
				customer.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
				long countryID = rs.getLong(2);
				customer.setCountry(rs.wasNull() ? null : new Country(countryID));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The debtor and its billing data come from getCustomerForStatement. When that gives null
		// (no billing info for the customer or its debtor), the debtor that loadInfo set from
		// CUSTOMERDEBTOR_ID stays.
		Customer withDebtor = (Customer) getCustomerForStatement(customer.getID());
		if (withDebtor != null)
			customer.setDebtor(withDebtor.getDebtor());
		// The plant currency of the default unit replaces the customer's own currency from
		// loadInfo and is given to the debtor too, so both are invoiced in one currency. Without a
		// default unit, both keep what they had.
		if (customer.getDefaultBU() != null) {
			customer.setCurrency(pdCurrency.getPlantCurrencyByBU(customer.getDefaultBU().getID()));
			if (customer.getDebtor() != null)
				customer.getDebtor().setCurrency(customer.getCurrency());
		}
	}

	/**
	 * The same currency rule for a debtor loaded on its own: the plant currency of its default
	 * unit replaces its own currency.
	 */
	public void loadDebtorInfoForInvoice(Debtor debtor) throws ServerArchipelException {
		loadInfo(debtor);
		if (debtor.getDefaultBU() != null)
			debtor.setCurrency(pdCurrency.getPlantCurrencyByBU(debtor.getDefaultBU().getID()));
	}

	/** The customer's own currency, else its plant's (as loadInfo sets it). */
	public Currency getCustomerCurrency(long customerId) throws ServerArchipelException {
		// A loadInfo on a new object, kept only for its currency.
		Customer customer = new Customer(customerId);
		loadInfo(customer);
		return customer.getCurrency();
	}

	/** Whether the debtor has customers: with onlyActiveDeliveryCust only those not inactive by the date (today where none is given). */
	public boolean existsCustomersForDebtor(long debtorId, boolean onlyActiveDeliveryCust, Date endOfReport) throws ServerArchipelException {
		// Uses CUSTOMER.DEBTOR_ID, not the billing info. The debtor's own row counts as well when
		// it names itself.
		if (!onlyActiveDeliveryCust) {
			return selectValue("SELECT 1 FROM CUSTOMER WHERE DEBTOR_ID = ?", debtorId) != null;
		}
		// A customer whose DATEINACTIVE equals the date no longer counts (strict >). Without a
		// date, today is used.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE DEBTOR_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", debtorId,
				endOfReport != null ? endOfReport : ABSUtil.getTruncSysdate()) != null;
	}

	/**
	 * True when an activity is processed by the unit but invoiced by another one. An activity with
	 * a NULL invoicing unit does not match, because <> with NULL is never true.
	 */
	public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customerId, long currentBUId) throws ServerArchipelException {
		return selectValue("SELECT 1 FROM CUSTOMERACTIVITIES WHERE CUSTOMER_ID = ? AND PROCESSBUSINESSUNIT_ID = ? AND INVOICEBUSINESSUNIT_ID <> ?", customerId,
				currentBUId, currentBUId) != null;
	}

	/**
	 * Writes only the level, stamping the user and the time like the class's other writes.
	 */
	public void updateCustomerRelated(long customerID, int related) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("UPDATE CUSTOMER SET CUSTOMERRELATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ?");
			stmt.setInt(1, related);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, customerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The customer's customer-related level (0 when it is not related). */
	public int getCustomerRelatedValue(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CUSTOMERRELATED FROM CUSTOMER WHERE CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// An unknown id, and a handled failure, also give 0.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public int getCustomerContractType(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerContractType");
	}

	public ArrayList getAllDebtors() throws ServerArchipelException {
		// A debtor here is any customer named in some customer's DEBTOR_ID column, including one
		// that names itself.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID IN (SELECT DEBTOR_ID FROM CUSTOMER) ORDER BY C.CUSTOMERNUMBER");
	}

	public Address getVisitAddress(long custId) throws ServerArchipelException {
		// 0 is the fallback, so an unknown customer or an id of 0 or less returns null without
		// calling pdAddress.
		long addressID = selectLong("SELECT VISITADDRESS_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?", 0, custId);
		if (addressID <= 0) {
			return null;
		}
		Address address = new Address(addressID);
		pdAddress.loadInfo(address);
		return address;
	}

	/** The customers of the stops of the route control's route on its driving date that get their order forms by a communication method, by stop. */
	public ArrayList getCustomersToPrintOrderForm(RouteControl routeControl) throws ServerArchipelException {
		// Stops are judged active on the control's driving date. With no DISTINCT, a customer with
		// two stops on the route is listed once per stop.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM ROUTECONTROL RC, ROUTESTOP RS, CUSTOMER C WHERE RC.ROUTECONTROL_ID = ? AND RS.ROUTE_ID = RC.ROUTE_ID"
				+ " AND C.CUSTOMER_ID = RS.CUSTOMER_ID AND C.COMMUNICATIONMETHOD_ID IS NOT NULL AND (RS.ACTIVEDATE IS NULL OR RS.ACTIVEDATE <= RC.DRIVINGDATE)"
				+ " AND (RS.INACTIVEDATE IS NULL OR RS.INACTIVEDATE > RC.DRIVINGDATE) ORDER BY RS.STOPNUMBER, C.CUSTOMERNUMBER", routeControl.getID());
	}

	/** The customers that the criteria select, by number, the first one (number 0) too. */
	public ArrayList getCollectionForCombo(SelectionCriteria criteria) throws ServerArchipelException {
		// The same result as getCollection(criteria): nothing is added or removed here.
		return getCollection(criteria);
	}

	public int getNrActiveDepartments(long debtorCustNo) throws ServerArchipelException {
		// The customer is matched by CUSTOMERNUMBER, so the argument is a number, not an id.
		// ACTIVE is compared with 1.
		return (int) selectLong("SELECT COUNT(*) FROM DEPARTMENT D, CUSTOMER C WHERE C.CUSTOMER_ID = D.CUSTOMER_ID AND C.CUSTOMERNUMBER = ? AND D.ACTIVE = ?", 0,
				debtorCustNo, 1);
	}

	public void updateUsesBundles(long custID, boolean usesBundles) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateUsesBundles");
	}

	public void copyDeliveryDay(long custId, long sourceDayId, long targetDayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.copyDeliveryDay");
	}

	public void deleteDeliveryDay(long custId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.deleteDeliveryDay");
	}

	/**
	 * The customers to print an order form for: those with a stop, active on the delivery date, on a route of the plant driven on
	 * that date (a route control), in the ranges of route and customer numbers and of communication method codes (an empty code
	 * leaves its end open), of the language where one is given (above 0), by number. No route or customer names a depot and no
	 * selection type is named, so the depot codes and the selection type select the same customers.
	 */
	public ArrayList getCustomersToPrintOrderForm(Date deliveryDate, int selectionType, String minDepotCode, String maxDepotCode, long minRouteNr, long maxRouteNr,
			long minCustomerNr, long maxCustomerNr, String minCommMeth, String maxCommMeth, long languageID, long plantID) throws ServerArchipelException {
		// DISTINCT folds a customer with several stops into one row. The inner join with
		// COMMUNICATIONMETHOD drops customers without a method.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM ROUTECONTROL RC, ROUTE R, ROUTESTOP RS, CUSTOMER C,"
				+ " COMMUNICATIONMETHOD CM WHERE RC.DRIVINGDATE = ? AND RC.PLANT_ID = ? AND R.ROUTE_ID = RC.ROUTE_ID AND R.ROUTENUMBER BETWEEN ? AND ? AND RS.ROUTE_ID = R.ROUTE_ID"
				+ " AND (RS.ACTIVEDATE IS NULL OR RS.ACTIVEDATE <= RC.DRIVINGDATE) AND (RS.INACTIVEDATE IS NULL OR RS.INACTIVEDATE > RC.DRIVINGDATE)"
				+ " AND C.CUSTOMER_ID = RS.CUSTOMER_ID AND C.CUSTOMERNUMBER BETWEEN ? AND ? AND CM.COMMUNICATIONMETHOD_ID = C.COMMUNICATIONMETHOD_ID");
		// The six fixed values in placeholder order: date, plant, route range, customer range.
		// Both ranges include their bounds.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(deliveryDate, plantID, minRouteNr, maxRouteNr, minCustomerNr, maxCustomerNr));
		// Codes compare as text, so "B" is above "AZ". The two bounds are independent.
		if (minCommMeth != null && !minCommMeth.isEmpty()) {
			sql.append(" AND CM.CODE >= ?");
			values.add(minCommMeth);
		}
		if (maxCommMeth != null && !maxCommMeth.isEmpty()) {
			sql.append(" AND CM.CODE <= ?");
			values.add(maxCommMeth);
		}
		// 0 or less means any language.
		if (languageID > 0) {
			sql.append(" AND C.LANGUAGE_ID = ?");
			values.add(languageID);
		}
		return customers(sql + " ORDER BY C.CUSTOMERNUMBER", values.toArray());
	}

	/** Whether one of the customers (given as ids or customers) gets its order forms by a communication method. */
	public boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException {
		// An empty list returns false before any SQL is built, which also keeps an empty IN ()
		// from being written.
		if (customerIDs == null || customerIDs.isEmpty()) {
			return false;
		}
		ArrayList<Object> ids = new ArrayList<Object>();
		for (Object customer : customerIDs) {
			// Mixed lists work: a PersistentObject gives its id, and anything else must be a
			// Number.
			ids.add(customer instanceof PersistentObject ? ((PersistentObject) customer).getID() : ((Number) customer).longValue());
		}
		// One placeholder per id, in list order.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE COMMUNICATIONMETHOD_ID IS NOT NULL AND CUSTOMER_ID IN (" + getParams(ids.size()) + ")", ids.toArray()) != null;
	}

	/** The customer's active department for bulk deliveries; -1 when it has none. */
	public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException {
		// MIN takes the lowest department id when several qualify; -1 is the fallback when none
		// do.
		return selectLong("SELECT MIN(DEPARTMENT_ID) FROM DEPARTMENT WHERE CUSTOMER_ID = ? AND BULKDELIVERIES = ? AND ACTIVE = ?", -1, customerID, 1, 1);
	}

	public boolean isCustomerActive(long customerId, Date forDate) throws ServerArchipelException {
		// Both ends use forDate: started on or before it, ended strictly after it. A customer
		// whose DATEINACTIVE equals forDate is already inactive.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE CUSTOMER_ID = ? AND (DATEACTIVE IS NULL OR DATEACTIVE <= ?) AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)",
				customerId, forDate, forDate) != null;
	}

	/** The customer with its dates active and inactive; a customer without an end is inactive from the maximum date. */
	public Customer getCustomerInfoForActive(long customerId) throws ServerArchipelException {
		Customer customer = new Customer(customerId);
		loadInfo(customer);
		// A null end becomes ABSUtil.getABSMaxDate only on the object, so callers can compare
		// dates without a null check; the row keeps NULL.
		if (customer.getDateInactive() == null) {
			customer.setDateInactive(ABSUtil.getABSMaxDate());
		}
		return customer;
	}

	public long getFirstFreeCustomerNumber() throws ServerArchipelException {
		// Searches the whole positive range starting at 1.
		return getFirstFreeCustomerNumber(1, Long.MAX_VALUE);
	}

	public long getFirstFreeCustomerNumber(long firstCustomer, long lastCustomer) throws ServerArchipelException {
		// If the first number is free, it is returned at once. The search below cannot find it,
		// since it only looks just above numbers that are taken.
		if (selectValue("SELECT 1 FROM CUSTOMER WHERE CUSTOMERNUMBER = ?", firstCustomer) == null) {
			return firstCustomer;
		}
		// The lowest taken number in the range whose successor no customer holds, plus 1, is the
		// first gap. With 1, 2, 3 and 5 taken and a range from 1, that is 3 + 1 = 4. The successor
		// check looks at all customers, not only those in the range.
		long free = selectLong("SELECT MIN(C.CUSTOMERNUMBER) + ? FROM CUSTOMER C WHERE C.CUSTOMERNUMBER BETWEEN ? AND ? AND NOT EXISTS (SELECT 1 FROM CUSTOMER N"
				+ " WHERE N.CUSTOMERNUMBER = C.CUSTOMERNUMBER + ?)", -1, 1, firstCustomer, lastCustomer, 1);
		// A gap past lastCustomer counts as none. With 1 to 10 taken and a last of 10, 10 + 1 = 11
		// gives -1. When the query finds nothing, its fallback is -1 too.
		return free <= lastCustomer ? free : -1;
	}

	public long getMaxCustomerNumber() throws ServerArchipelException {
		// 0 when there are no customers.
		return selectLong("SELECT MAX(CUSTOMERNUMBER) FROM CUSTOMER", 0);
	}

	public ArrayList existsCustomersForMasterAccount(long masterId) throws ServerArchipelException {
		// Returns a list, empty for none: the customers with masterId as master account, the
		// master's own row excluded.
		return customers("SELECT CUSTOMER_ID, CUSTOMERNUMBER, NAME FROM CUSTOMER WHERE MASTERACCOUNT_ID = ? AND CUSTOMER_ID <> ? ORDER BY CUSTOMERNUMBER", masterId, masterId);
	}

	public void updateLastSurveyDate(long customerId, Date surveyDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateLastSurveyDate");
	}

	public ArrayList getInUseByCustomerCollection(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getInUseByCustomerCollection");
	}

	public boolean isCustomerInscanBasedForecast(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerInscanBasedForecast");
	}

	/** The days of the week of the customer's delivery schemes that are not suspended, by day. */
	public ArrayList getSchemeDeliveryDaysOnCustomer(long customerId) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		// DISTINCT lists a day with several schemes once. SUSPENDED 0 is what counts as not
		// suspended.
		for (Object dayID : selectColumn("SELECT DISTINCT DAY_ID FROM CUSTOMERDELIVERYSCHEME WHERE CUSTOMER_ID = ? AND SUSPENDED = ? ORDER BY DAY_ID", customerId, 0)) {
			days.add(new Day(((Number) dayID).longValue()));
		}
		return days;
	}

	public long getFirstDeliverToCustomerNumber(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getFirstDeliverToCustomerNumber");
	}

	public boolean isCustomerDefaultOrProcessedBusinessUnit(long customerId, long businessUnitId) throws ServerArchipelException {
		// True when the unit is the default one or processes an activity. An activity it only
		// invoices does not count.
		return selectValue("SELECT 1 FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? AND (C.DEFAULTBUSINESSUNIT_ID = ? OR EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA"
				+ " WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID AND CA.PROCESSBUSINESSUNIT_ID = ?))", customerId, businessUnitId, businessUnitId) != null;
	}

	public boolean isCustomerChargeRestockingFee(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerChargeRestockingFee");
	}

	public void exportOracleAccountReceivableCustomerInfo(ABSResourceBundle bundle, PlantProcess plantProcess, String filePath) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.exportOracleAccountReceivableCustomerInfo");
	}

	public boolean importPaymentConditionsFromFromAxapta(ArrayList convertedList, ScheduledProcessLogFile processLogFile, ABSResourceBundle abs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.importPaymentConditionsFromFromAxapta");
	}

	public boolean importPaymentConditionsFromFromAxapta(ArrayList convertedList, ScheduledProcessLogFile processLogFile, ABSResourceBundle abs, PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.importPaymentConditionsFromFromAxapta");
	}

	public int getCustomerSplitInvoices(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerSplitInvoices");
	}

	public boolean isCustomerAcceptAllProducts(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerAcceptAllProducts");
	}

	/** The highest legacy customer number (of those that are numbers); 0 when there is none. */
	public long getMaxLegacyCustomerNumber() throws ServerArchipelException {
		// REGEXP_LIKE keeps only values made entirely of digits, so the CAST never meets letters.
		// For example, "120", "A7" and "95" give 120.
		return selectLong("SELECT MAX(CAST(LEGACYCUSTOMERNUMBER AS NUMBER)) FROM CUSTOMER WHERE REGEXP_LIKE(LEGACYCUSTOMERNUMBER, ?)", 0, "^[0-9]+$");
	}

	/** Whether the master account passes its customer price lists on to the customers that use it. */
	public boolean isMasterAccountInheritPriceList(long paybyCustomerId) throws ServerArchipelException {
		// Read from the pay-by customer's INHERITPRICELIST; "Y" is the only value that gives true.
		return isFlagSet("INHERITPRICELIST", paybyCustomerId);
	}

	/** The customer is inactive from its inactive date on. */
	public void updateCustomerForRecordLost(Customer customer) throws ServerArchipelException {
		// Unlike setCustomerInactive, this writes the object's date unconditionally, replacing an
		// earlier end and writing whatever the object holds, null included.
		update("UPDATE CUSTOMER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ?", customer.getDateInactive(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), customer.getID());
	}

	/** The customers of the query (CUSTOMER_ID, CUSTOMERNUMBER, NAME), each with its number and name. */
	private ArrayList<Customer> customers(String sql, Object... values) throws ServerArchipelException {
		// Expects id, number and name as the first three columns. The id must not be NULL.
		ArrayList<Customer> customers = new ArrayList<Customer>();
		for (Object[] row : queryRows(sql, values)) {
			Customer customer = new Customer(((Number) row[0]).longValue());
			// A NULL number becomes 0.
			customer.setNumber(row[1] != null ? ((Number) row[1]).longValue() : 0);
			customer.setName((String) row[2]);
			customers.add(customer);
		}
		return customers;
	}

	/** The customer with the id, loaded; null for none (0 or less). */
	private Customer loadedCustomer(long customerID) throws ServerArchipelException {
		// Many finders pass selectLong's 0 fallback straight in, so "no row" arrives as 0 and
		// becomes null without a query.
		if (customerID <= 0) {
			return null;
		}
		Customer customer = new Customer(customerID);
		loadInfo(customer);
		return customer;
	}

	/**
	 * The customer, loaded, with the lowest (MIN) or highest (MAX) number among those whose activities the business unit
	 * processes or invoices (as filtered), of which it is the default unit (isDefaultBusinessUnit), that the criteria
	 * select, with one of the insurance types (GARMENTINSURANCE), active today (onlyActive) or a debtor of customers
	 * (onlyDebtors); null when there is none.
	 */
	private PersistentObject customerAtEnd(String minOrMax, boolean processingUnit, boolean invoicingUnit, long businessUnitID, boolean isDefaultBusinessUnit,
			SelectionCriteria sc, ArrayList insuranceTypes, boolean onlyActive, boolean onlyDebtors) throws ServerArchipelException {
		// The entry point without extra conditions: empty text and no values.
		return customerAtEnd(minOrMax, processingUnit, invoicingUnit, businessUnitID, isDefaultBusinessUnit, sc, insuranceTypes, onlyActive, onlyDebtors,
				new StringBuilder(), new ArrayList<Object>());
	}

	/** customerAtEnd among the customers that also meet the conditions (each beginning with AND) with their values. */
	private PersistentObject customerAtEnd(String minOrMax, boolean processingUnit, boolean invoicingUnit, long businessUnitID, boolean isDefaultBusinessUnit,
			SelectionCriteria sc, ArrayList insuranceTypes, boolean onlyActive, boolean onlyDebtors, StringBuilder conditions, ArrayList<Object> conditionValues)
			throws ServerArchipelException {
		// Copies, so the caller's builder and list are not changed when filters are appended.
		StringBuilder where = new StringBuilder(conditions);
		ArrayList<Object> values = new ArrayList<Object>(conditionValues);
		// Each condition is appended together with its value, so where and values stay in step.
		// The one businessUnitID is bound once for each unit condition asked.
		if (processingUnit) {
			where.append(" AND EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.PROCESSBUSINESSUNIT_ID = ?)");
			values.add(businessUnitID);
		}
		if (invoicingUnit) {
			where.append(" AND EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INVOICEBUSINESSUNIT_ID = ?)");
			values.add(businessUnitID);
		}
		// Unqualified columns refer to the outer CUSTOMER of the MIN or MAX subquery, which the
		// EXISTS clauses also name.
		if (isDefaultBusinessUnit) {
			where.append(" AND DEFAULTBUSINESSUNIT_ID = ?");
			values.add(businessUnitID);
		}
		// The insurance values are bound in the list's order, one placeholder each.
		if (insuranceTypes != null && !insuranceTypes.isEmpty()) {
			where.append(" AND GARMENTINSURANCE IN (").append(getParams(insuranceTypes.size())).append(")");
			values.addAll(insuranceTypes);
		}
		if (onlyActive) {
			where.append(" AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)");
			values.add(ABSUtil.getTruncSysdate());
		}
		// No value: the debtors are the customers named in any CUSTOMER.DEBTOR_ID.
		if (onlyDebtors) {
			where.append(" AND CUSTOMER_ID IN (SELECT DEBTOR_ID FROM CUSTOMER)");
		}
		// The criteria's text goes last, so their values must be added last. They are collected in
		// the same order as getSQLWhere wrote the conditions.
		String criteria = sc != null ? getSQLWhere(sc) : null;
		if (criteria != null) {
			where.append(" AND ").append(criteria);
			for (int i = 0; i < sc.getNoConditions(); i++) {
				SelectionCriteria.ConditionObject co = sc.getCondition(i);
				// Conditions without bind variables add no value.
				if (co.getNoOfBindVariables() == 0) {
					continue;
				}
				// An IN condition spreads its collection over its placeholders; any other
				// condition adds its one value.
				if (co.getOperator() == SelectionCriteria.IN) {
					values.addAll((Collection<?>) co.getValue());
				} else {
					values.add(co.getValue());
				}
			}
		}
		// The inner select finds the lowest or highest CUSTOMERNUMBER among the filtered
		// customers, and the outer one takes the smallest id of any customer with that number. For
		// example, numbers 40 (id 7) and 12 (ids 3 and 9) give id 3 for MIN. With no match the
		// aggregate is NULL, selectLong falls back to 0 and loadedCustomer returns null.
		return loadedCustomer(selectLong("SELECT MIN(CUSTOMER_ID) FROM CUSTOMER WHERE CUSTOMERNUMBER = (SELECT " + minOrMax + "(CUSTOMERNUMBER) FROM CUSTOMER"
				+ whereOf(where.toString()) + ")", 0, values.toArray()));
	}

	/**
	 * The customer, loaded, with the lowest (MIN) or highest (MAX) number among those with the invoice frequency (-1: any)
	 * that the business unit invoices an activity of (unless anyBusinessUnit), that are invoiced consolidated (when
	 * asked), and that are in no invoice cluster (unless anyCluster); null when there is none.
	 */
	private Customer invoicedCustomerAtEnd(String minOrMax, long businessUnitID, long invoiceFrequencyID, boolean consolidated, boolean anyCluster,
			boolean anyBusinessUnit) throws ServerArchipelException {
		StringBuilder conditions = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// -1 means any frequency.
		if (invoiceFrequencyID != -1) {
			conditions.append(" AND INVOICEFREQUENCY_ID = ?");
			values.add(invoiceFrequencyID);
		}
		if (consolidated) {
			conditions.append(" AND EXISTS (SELECT 1 FROM CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CB.CONSOLIDATEDINVOICE = ?)");
			values.add("Y");
		}
		// Without anyCluster, only customers outside every invoice cluster are kept.
		if (!anyCluster) {
			conditions.append(" AND NOT EXISTS (SELECT 1 FROM CUSTOMERSPERCLUSTER CC WHERE CC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)");
		}
		// Never filtered by processing unit. The invoicing-unit filter applies unless
		// anyBusinessUnit, in which case businessUnitID has no effect.
		return (Customer) customerAtEnd(minOrMax, false, !anyBusinessUnit, businessUnitID, false, null, null, false, false, conditions, values);
	}

	/** The routes with a stop of the customer that is active today, each with its number and driving day, by number. */
	private ArrayList<Route> routesOfCustomer(long customerID) throws ServerArchipelException {
		ArrayList<Route> routes = new ArrayList<Route>();
		// The stop must be active today by ABSUtil's truncated date. IN lists a route with several
		// such stops once.
		for (Object[] row : queryRows("SELECT R.ROUTE_ID, R.ROUTENUMBER, R.DAYOFWEEK FROM ROUTE R WHERE R.ROUTE_ID IN (SELECT RS.ROUTE_ID FROM ROUTESTOP RS WHERE RS.CUSTOMER_ID = ?"
				+ " AND (RS.ACTIVEDATE IS NULL OR RS.ACTIVEDATE <= ?) AND (RS.INACTIVEDATE IS NULL OR RS.INACTIVEDATE > ?)) ORDER BY R.ROUTENUMBER", customerID,
				ABSUtil.getTruncSysdate(), ABSUtil.getTruncSysdate())) {
			Route route = new Route(((Number) row[0]).longValue());
			// A NULL number gives 0 and a NULL day of the week gives no driving day.
			route.setRouteNumber(row[1] != null ? ((Number) row[1]).intValue() : 0);
			route.setDrivingDay(row[2] != null ? new Day(((Number) row[2]).longValue()) : null);
			routes.add(route);
		}
		return routes;
	}

	/**
	 * The laundry's items that the customer has in circulation (not its own, not ragged): {UNIQUEITEM_ID, IDCODE,
	 * PRODUCT_ID, SIZEDEFINITION_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE, WASHESTOTAL, the customer's replacement price
	 * of the product (and size) on the date, the calculation weeks of the residual value scheme of the product's group
	 * (else the default scheme, else 0)}.
	 */
	public ArrayList<Object[]> getItemsForResidualValue(long customerID, Date date, long raggedStatusID) throws ServerArchipelException {
		// Binds in text order: the date for the price start, "Y" for the default scheme, 0 as the
		// last COALESCE fallback, then the customer, "N" and the ragged status. The price subquery
		// takes the latest start on or before the date for the customer and product, then the
		// highest price of that start whose size fits or is empty. Items with a NULL status are
		// kept.
		return queryRows("SELECT UI.UNIQUEITEM_ID, UI.IDCODE, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.DAYSINCIRCPREVISSUE, UI.LASTISSUEDATE, UI.WASHESTOTAL,"
				+ " (SELECT MAX(CRP.PRICE) FROM CUSTOMERREPLACEMENTPRICE CRP WHERE CRP.CUSTOMER_ID = UI.CUSTOMER_ID AND CRP.PRODUCT_ID = UI.PRODUCT_ID"
				+ " AND (CRP.SIZEDEFINITION_ID IS NULL OR CRP.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID) AND CRP.STARTDATE = (SELECT MAX(LAST.STARTDATE)"
				+ " FROM CUSTOMERREPLACEMENTPRICE LAST WHERE LAST.CUSTOMER_ID = CRP.CUSTOMER_ID AND LAST.PRODUCT_ID = CRP.PRODUCT_ID AND LAST.STARTDATE <= ?)),"
				+ " COALESCE((SELECT MAX(RVS.CALCULATIONWEEKS) FROM DEFRESIDUALVALUESCHEME DRVS, RESIDUALVALUESCHEME RVS, PRODUCT P"
				+ " WHERE RVS.RESIDUALVALUESCHEME_ID = DRVS.RESIDUALVALUESCHEME_ID AND P.PRODUCT_ID = UI.PRODUCT_ID AND DRVS.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID),"
				+ " (SELECT MAX(RVS.CALCULATIONWEEKS) FROM DEFRESIDUALVALUESCHEME DRVS, RESIDUALVALUESCHEME RVS"
				+ " WHERE RVS.RESIDUALVALUESCHEME_ID = DRVS.RESIDUALVALUESCHEME_ID AND DRVS.USEASDEFAULT = ?), ?)"
				+ " FROM UNIQUEITEM UI WHERE UI.CUSTOMER_ID = ? AND UI.CUSTOMEROWNED = ? AND (UI.STATUS_ID IS NULL OR UI.STATUS_ID <> ?)"
				+ " ORDER BY UI.IDCODE", date, "Y", 0, customerID, "N", raggedStatusID);
	}

	/** Rags the laundry's items that the customer has (not its own), with the reason (none: null); returns their number. */
	public int ragItemsOfCustomer(long customerID, long raggedStatusID, Long reasonCodeID) throws ServerArchipelException {
		// Items already ragged are skipped, so their reason and stamp stay. The count is what
		// update reports for the rows changed; customer-owned items are never touched.
		return update("UPDATE UNIQUEITEM SET STATUS_ID = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ? AND CUSTOMEROWNED = ?"
				+ " AND (STATUS_ID IS NULL OR STATUS_ID <> ?)", raggedStatusID, reasonCodeID, getSysUserID(), new Timestamp(System.currentTimeMillis()),
				customerID, "N", raggedStatusID);
	}

	/**
	 * Moves the customer's activities processed (processBU) or invoiced by one business unit to another, and the
	 * customer's default business unit where it was that one; testRun: counts them, changing nothing. Returns the number
	 * of activities.
	 */
	public int transferCustomerActivities(long customerID, long fromBusinessUnitID, long toBusinessUnitID, boolean processBU, boolean testRun)
			throws ServerArchipelException {
		// The column is one of two fixed names chosen by processBU, and no argument text reaches
		// the SQL.
		String column = processBU ? "PROCESSBUSINESSUNIT_ID" : "INVOICEBUSINESSUNIT_ID";
		// A test run counts only the activities. The default-unit change is neither made nor
		// counted.
		if (testRun) {
			return (int) selectLong("SELECT COUNT(*) FROM CUSTOMERACTIVITIES WHERE CUSTOMER_ID = ? AND " + column + " = ?", 0, customerID, fromBusinessUnitID);
		}
		// The default unit moves only when it was fromBusinessUnitID, on either kind of transfer,
		// and before the activities. The returned number counts activities only.
		update("UPDATE CUSTOMER SET DEFAULTBUSINESSUNIT_ID = ? WHERE CUSTOMER_ID = ? AND DEFAULTBUSINESSUNIT_ID = ?", toBusinessUnitID, customerID,
				fromBusinessUnitID);
		return update("UPDATE CUSTOMERACTIVITIES SET " + column + " = ? WHERE CUSTOMER_ID = ? AND " + column + " = ?", toBusinessUnitID, customerID,
				fromBusinessUnitID);
	}

	/** The standard deliveries of the customer's distribution points are packed in the plant department. */
	public void updatePlantDepartmentForCustomer(long customerID, long plantDepartmentID) throws ServerArchipelException {
		// All the customer's distribution points are reached through its departments, so every
		// standard delivery of the customer gets the plant department.
		update("UPDATE STANDARDDELIVERY SET PLANTDEPARTMENT_ID = ? WHERE DISTRIBUTIONPOINT_ID IN (SELECT DP.DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT DP,"
				+ " DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?)", plantDepartmentID, customerID);
	}

	/**
	 * The product conversions that have begun on the date, of the customer (none, 0 or less: of all customers), by
	 * customer and start: {PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE}.
	 */
	public ArrayList<Object[]> getProductConversionsToConvert(long customerID, Date date) throws ServerArchipelException {
		// STARTDATE <= date includes every conversion already begun, not only those starting that
		// day.
		String order = " ORDER BY CUSTOMER_ID, STARTDATE, PRODUCTCONVERSION_ID";
		String select = "SELECT PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE FROM PRODUCTCONVERSION WHERE STARTDATE <= ?";
		// customerID 0 or less drops the customer filter and binds only the date.
		return customerID > 0 ? queryRows(select + " AND CUSTOMER_ID = ?" + order, date, customerID) : queryRows(select + order, date);
	}

	/**
	 * The customer's wearer inventories of the conversion's product that are still active on its start become the
	 * product it converts to, in the size and finishing method that the conversion gives for theirs (none: theirs);
	 * testRun: counts them, changing nothing. Returns their number.
	 */
	public int convertWearerInventoriesForProductConversion(long productConversionID, boolean testRun) throws ServerArchipelException {
		// Selects the inventories of the conversion's product that have not ended before its start
		// (an end on the start date still counts) and that belong to wearer employments at a
		// distribution point of the conversion customer's departments.
		String which = " FROM WEARERINVENTORY WI, PRODUCTCONVERSION PC WHERE PC.PRODUCTCONVERSION_ID = ? AND WI.PRODUCT_ID = PC.PRODUCT_ID"
				+ " AND (WI.DATEINACTIVE IS NULL OR WI.DATEINACTIVE >= PC.STARTDATE) AND WI.WEAREREMPLOYMENT_ID IN (SELECT WE.WEAREREMPLOYMENT_ID"
				+ " FROM WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
				+ " AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = PC.CUSTOMER_ID)";
		// A test run counts the same rows the update would change.
		if (testRun) {
			return (int) selectLong("SELECT COUNT(*)" + which, 0, productConversionID);
		}
		// The three columns are set together from one row subquery. For the size and the finishing
		// method, COALESCE keeps the inventory's own value when the conversion maps none. For
		// example, size 42 with a 42 to L mapping becomes L, while size 44 without one stays 44.
		// Binds: conversion, user, time, conversion.
		return update("UPDATE WEARERINVENTORY W SET (PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) = (SELECT PC.CONVERTTOPRODUCT_ID,"
				+ " COALESCE((SELECT MAX(PCS.DESTINATIONSIZEDEFINITION_ID) FROM PRODUCTCONVERSIONSIZE PCS WHERE PCS.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID"
				+ " AND PCS.SOURCESIZEDEFINITION_ID = W.SIZEDEFINITION_ID), W.SIZEDEFINITION_ID),"
				+ " COALESCE((SELECT MAX(PCF.CONVERTTOFINISHINGMETHOD_ID) FROM PRODUCTCONVERSIONFM PCF WHERE PCF.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID"
				+ " AND PCF.FINISHINGMETHOD_ID = W.FINISHINGMETHOD_ID), W.FINISHINGMETHOD_ID) FROM PRODUCTCONVERSION PC WHERE PC.PRODUCTCONVERSION_ID = ?),"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE W.WEARERINVENTORY_ID IN (SELECT WI.WEARERINVENTORY_ID" + which + ")", productConversionID,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), productConversionID);
	}

	/** The product list lines that the conversion's lines convert from end the day before it starts, where they ran longer. */
	public void phaseOutProductListForProductConversion(long productConversionID) throws ServerArchipelException {
		// The start minus 1, bound as an integer and cast so the date arithmetic counts days, is
		// the day before the start. For example, with a start of 10 May, lines ending NULL or on
		// or after 10 May are set to end on 9 May, while a line ending 3 May keeps it.
		update("UPDATE PRODUCTLISTPERCUSTOMER PLPC SET DATEINACTIVE = (SELECT PC.STARTDATE - CAST(? AS INTEGER) FROM PRODUCTCONVERSION PC WHERE PC.PRODUCTCONVERSION_ID = ?)"
				+ " WHERE PLPC.PRODUCTLISTPERCUSTOMER_ID IN (SELECT PCL.SOURCEPLPC_ID FROM PRODUCTCONVERSIONLINE PCL WHERE PCL.PRODUCTCONVERSION_ID = ?)"
				+ " AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE >= (SELECT PC.STARTDATE FROM PRODUCTCONVERSION PC WHERE PC.PRODUCTCONVERSION_ID = ?))",
				1, productConversionID, productConversionID, productConversionID);
	}

	/** The customers with a stop on the route, by number, each with its number and name. */
	public ArrayList<Customer> getCustomersOfRoute(long routeID) throws ServerArchipelException {
		// Any stop counts, active or not; IN lists each customer once.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM ROUTESTOP"
				+ " WHERE ROUTE_ID = ?) ORDER BY C.CUSTOMERNUMBER", routeID);
	}

	/**
	 * The customers numbered from minCustomer to maxCustomer that the criteria (on CUSTOMER) select, that are active on
	 * the date and have no product list line active on it, by number, each with its number and name.
	 */
	public ArrayList<Customer> getCustomersToInactivate(long minCustomer, long maxCustomer, SelectionCriteria sc, Date date) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only non-null criteria are asked for their WHERE text.
			String where = sc != null ? getSQLWhere(sc) : null;
			// Active on the date means DATEINACTIVE NULL or after it. A product list line counts
			// as active when its DATEINACTIVE is NULL or on or after the date.
			stmt = prepare("SELECT CUSTOMER_ID, CUSTOMERNUMBER, NAME FROM CUSTOMER WHERE CUSTOMERNUMBER BETWEEN ? AND ?"
					+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?) AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC"
					+ " WHERE PLPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE >= ?))"
					+ (where != null ? " AND " + where : "") + " ORDER BY CUSTOMERNUMBER", minCustomer, maxCustomer, date, date);
			// The four fixed values (range, date, date) take 1 to 4, so the criteria bind from 5.
			if (where != null) {
				doBindVariables(5, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				customers.add(customer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customers;
	}

	/** Sets the customer's residential settings, loaded; null when it has none. */
	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		CustomerResidentialSettings settings = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERRESIDENTIALSETTINGS_ID from CUSTOMERRESIDENTIALSETTINGS where CUSTOMER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			// With several rows only the first is used. The result set is closed before
			// genericLoad fills the object.
			if (rs.next()) {
				settings = new CustomerResidentialSettings(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// genericLoad runs outside the try, so its failures are not handled here.
		if (settings != null) {
			genericLoad(settings);
		}
		// Always set, so a customer without settings gets null even if it had some before.
		customer.setCustomerResidentialSettings(settings);
	}

	public long getCustomerContainerOwner(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerContainerOwner");
	}

	/** Where an active general price list of the washes of customer-owned goods (price type 100) exists and the customer has none yet, it is added to the customer's price lists from its active date on. */
	public void createCogPriceListPerCustomer(long customerId) throws ServerArchipelException {
		// Loaded first because the new line takes the customer's active and inactive dates.
		Customer customer = loadedCustomer(customerId);
		// The lowest id among active general lists of that price type is used; 0 when none exists.
		long priceListID = selectLong("SELECT MIN(GENERALPRICELIST_ID) FROM GENERALPRICELIST WHERE PRICETYPE = ? AND ACTIVE = ?", 0, COG_WASH_PRICE_TYPE, "Y");
		// Three ways out, in order: unknown customer, no such general list, or a line of this
		// price type already exists for the customer, whatever its list.
		if (customer == null || priceListID <= 0 || selectValue("SELECT 1 FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRICETYPE = ?", customerId,
				COG_WASH_PRICE_TYPE) != null) {
			return;
		}
		try {
			// Priority 1, over the customer's active period as it stands now.
			update("INSERT INTO PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", getTableNextID(Transaction.getConnection(), "PRICELISTPERCUSTOMER"), customerId,
					priceListID, COG_WASH_PRICE_TYPE, 1, customer.getDateActive(), customer.getDateInactive(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** The active customers processed in the plant whose standard deliveries are based on their average deliveries (1 per day, 2 per week), by number. */
	public ArrayList getAllCustomersForAverageCalcDelStd(long plantID) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		// STANDARDSBASEDON above 0 selects both 1 and 2. The plant is reached through the
		// processing unit of an activity. "Active" uses the database's SYSDATE, not
		// ABSUtil.getTruncSysdate.
		for (Object[] row : queryRows("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.STANDARDSBASEDON FROM CUSTOMER C WHERE C.STANDARDSBASEDON > ?"
				+ " AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > SYSDATE) AND EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BU"
				+ " WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID AND BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID AND BU.PLANT_ID = ?) ORDER BY C.CUSTOMERNUMBER", 0, plantID)) {
			Customer customer = new Customer(((Number) row[0]).longValue());
			// STANDARDSBASEDON cannot be NULL after the > test, so unboxing it is fine.
			customer.setNumber(((Number) row[1]).longValue());
			customer.setName((String) row[2]);
			customer.setStandardsBasedOn(((Number) row[3]).intValue());
			customers.add(customer);
		}
		return customers;
	}

	public ArrayList getCustomerForCobraExport(String CustomerNumberFrom, String CustomerNumberTo, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerForCobraExport");
	}

	public int getScansOnDeliveryNoteForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getScansOnDeliveryNoteForCustomer");
	}

	public boolean isGarmentCust(long customerId) throws ServerArchipelException {
		// A garment customer is one with any wearer employment at one of its distribution points.
		return selectValue("SELECT 1 FROM WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
				+ " AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?", customerId) != null;
	}

	public void updateCustomerEdiMethod(long customerId, int ediMethod) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateCustomerEdiMethod");
	}

	public ArrayList getAllCustomersForPosExport(Date changedFrom, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllCustomersForPosExport");
	}

	public void updateCustomerForPosExport(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateCustomerForPosExport");
	}

	/**
	 * The number of the customer of the id (type 0), or of the debtor (type 1) or the deliver-to customer (the other
	 * types) of the EDIFakt OIO open order of the id; 0 when there is none.
	 */
	public int getCustForEDIFAKTOIO(long openOrderID_or_customerID, int forType) throws ServerArchipelException {
		// Type 0 binds the id directly. Type 1 looks up the open order's debtor, and every other
		// type its deliver-to customer. The query has one placeholder either way.
		String customerID = forType == 0 ? "?" : "(SELECT " + (forType == 1 ? "DEBTOR_ID" : "DELIVERTO_ID") + " FROM C_EDI_FAKTOIOOPENORDERS WHERE C_EDI_FAKTOIOOPENORDERS_ID = ?)";
		// The customer number is narrowed to int, and 0 is returned when nothing is found.
		return (int) selectLong("SELECT CUSTOMERNUMBER FROM CUSTOMER WHERE CUSTOMER_ID = " + customerID, 0, openOrderID_or_customerID);
	}

	public Customer getCustomerAndCurrencyByCustomerNumber(long customerNumber) throws ServerArchipelException {
		// Same result as getCustomerInfoByNumber.
		return getCustomerInfoByNumber(customerNumber);
	}

	public ArrayList getDeltoCustomersForDebtorMasterAccount(long CustNr, boolean mg_activeOnly, boolean mg_invoiceOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getDeltoCustomersForDebtorMasterAccount");
	}

	public int getNumberOfCustomersConnectedToPayBy(long custNo) throws ServerArchipelException {
		// The pay-by customer is found and excluded by its number. The count is of customers whose
		// CUSTOMER.DEBTOR_ID names it.
		return (int) selectLong("SELECT COUNT(*) FROM CUSTOMER WHERE DEBTOR_ID = (SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER = ?)"
				+ " AND CUSTOMERNUMBER <> ?", 0, custNo, custNo);
	}

	/** The customer's delivery days of the type, by the number of the day in the week. */
	public ArrayList loadDeliveryDays(long customerId, int typeOfDeliveryDay) throws ServerArchipelException {
		ArrayList<DeliveryDay> deliveryDays = new ArrayList<DeliveryDay>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFDELIVERYDAY = ?"
					+ " order by DAY_ID");
			stmt.setLong(1, customerId);
			stmt.setInt(2, typeOfDeliveryDay);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each DAY_ID becomes a Day wrapped in a DeliveryDay; getAllDeliveryDays unwraps
				// them again by day number.
				deliveryDays.add(new DeliveryDay(new Day(rs.getLong(1))));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryDays;
	}

	/** The first customer number that no customer holds. */
	public long getFirstFreeCustomerNumberCRM() throws ServerArchipelException {
		// The lowest free number from 1 upwards.
		return getFirstFreeCustomerNumber();
	}

	public Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException {
		// An unknown number gives 0 and therefore null.
		return loadedCustomer(selectLong("SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER = ?", 0, customerNumber));
	}

	public Customer getFirstCustomerByName(String custName) throws ServerArchipelException {
		// Exact name match. Of the customers with that name, the lowest number is taken, then the
		// lowest id with that number and name.
		return loadedCustomer(selectLong("SELECT MIN(CUSTOMER_ID) FROM CUSTOMER WHERE CUSTOMERNUMBER = (SELECT MIN(CUSTOMERNUMBER) FROM CUSTOMER WHERE NAME = ?)"
				+ " AND NAME = ?", 0, custName, custName));
	}

	public ArrayList getCustomersForRoutePlanningExport(boolean gvActiveCustomersOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersForRoutePlanningExport");
	}

	public ArrayList exportCustomerToProteus(long BUId, long OCPLPCId, int receptistType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.exportCustomerToProteus");
	}

	/** Whether the customer's delivery notes are not printed. */
	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException {
		// Only "Y" in SUPPRESSPRINTDELNOTE gives true.
		return isFlagSet("SUPPRESSPRINTDELNOTE", customerID);
	}

	public boolean isCustomerSuppressPrintDelNoteBatch(long mg_customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerSuppressPrintDelNoteBatch");
	}

	/**
	 * The customer with the number, as the search field shows it; without searchForNotExisting only while it
	 * is active today. ExhaustedResultSetException when there is none.
	 */
	public Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException {
		// A single equality condition on CUSTOMERNUMBER fed to the five-argument search.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMERNUMBER", SelectionCriteria.EQUAL, Long.valueOf(customerNumber), SelectionCriteria.AND);
		// searchForNotExisting becomes alsoNotExisting, so without it a customer that ended before
		// today is not found. No debtor filter.
		ArrayList customers = getCollectionForSearchField(null, sc, false, searchForNotExisting, "");
		if (customers.isEmpty()) {
			// The message is the resource bundle's No_data_found text.
			throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
		}
		// With several matches, the first in number order is returned.
		return (Customer) customers.get(0);
	}

	public Customer loadCustForSearchField(long customerId, boolean isDebtor, ArrayList gvExcludedCustomers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustForSearchField");
	}

	/** Whether a business unit of the user group invoices (checkInvoiced) or processes (checkProcessed) one of the customer's activities; when neither is asked, whether it is the customer's default unit. */
	public boolean isCustomerAccesibleForUserGroup(long customerID, long userGroupID, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException {
		// The condition is appended to a unit column and carries one placeholder, the user group.
		String userGroupUnits = " IN (SELECT BUSINESSUNIT_ID FROM BUSINESSUNITPERUSERGROUP WHERE USERGROUP_ID = ?)";
		// Neither asked: only the default unit is tested.
		if (!checkInvoiced && !checkProcessed) {
			return selectValue("SELECT 1 FROM CUSTOMER WHERE CUSTOMER_ID = ? AND DEFAULTBUSINESSUNIT_ID" + userGroupUnits, customerID, userGroupID) != null;
		}
		// At least one side is asked, so the activity check really runs.
		return hasActivityOfUnit(customerID, checkProcessed, checkInvoiced, userGroupUnits, Long.valueOf(userGroupID));
	}

	/**
	 * Whether one of the customer's activities is processed (when asked) or invoiced (when asked) by a business unit
	 * that the unit condition (on the unit's column, with its values) selects; false when neither is asked.
	 */
	private boolean hasActivityOfUnit(long customerID, boolean processed, boolean invoiced, String unitCondition, Object... unitValues) throws ServerArchipelException {
		// With nothing to test, false is returned rather than building an empty condition.
		if (!processed && !invoiced) {
			return false;
		}
		// values starts with the customer id, which fills the first placeholder.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		String byUnit = onlyIf(processed, " OR PROCESSBUSINESSUNIT_ID" + unitCondition, values, unitValues)
				+ onlyIf(invoiced, " OR INVOICEBUSINESSUNIT_ID" + unitCondition, values, unitValues);
		// Each part starts with " OR ", and substring cuts the first one off; the early return
		// makes sure there is one. With processed only, the test reads PROCESSBUSINESSUNIT_ID
		// followed by the unit condition.
		return selectValue("SELECT 1 FROM CUSTOMERACTIVITIES WHERE CUSTOMER_ID = ? AND (" + byUnit.substring(" OR ".length()) + ")", values.toArray()) != null;
	}

	/** Whether the customer has a product list line with automatic sales that is active today or later. */
	public boolean existsPLPCForCustWithAutomaticSalesON(long customerID) throws ServerArchipelException {
		// DATEINACTIVE NULL or on or after today; AUTOMATICSALES must be "Y".
		return selectValue("SELECT 1 FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND AUTOMATICSALES = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)", customerID,
				"Y", ABSUtil.getTruncSysdate()) != null;
	}

	public ArrayList getCustomersForExportToIndaut(long customerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersForExportToIndaut");
	}

	public PersistentObject getCustomerForDistributionPoint(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerForDistributionPoint");
	}

	/** The customers, loaded, whose numbers lie in the range (both included), by number. */
	public ArrayList<Customer> getCollectionByCustomerNumberRange(long fromCustomerNumber, long toCustomerNumber) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		// Ordered by number and then by id, so customers sharing a number come in id order. Each
		// one is fully loaded, one load per customer.
		for (Object customerID : selectColumn("SELECT CUSTOMER_ID FROM CUSTOMER WHERE CUSTOMERNUMBER BETWEEN ? AND ? ORDER BY CUSTOMERNUMBER, CUSTOMER_ID",
				fromCustomerNumber, toCustomerNumber)) {
			customers.add(loadedCustomer(((Number) customerID).longValue()));
		}
		return customers;
	}

	/** The customer's own invoice frequency, loaded; null when it has none. */
	public InvoiceFrequency getCustomerDefaultFrequency(long customerId) throws ServerArchipelException {
		// The fallback is -1, so an id of 0 would still be loaded.
		long invoiceFrequencyID = selectLong("SELECT INVOICEFREQUENCY_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?", -1, customerId);
		// Only a negative result gives null.
		if (invoiceFrequencyID < 0) {
			return null;
		}
		InvoiceFrequency invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
		pdInvoiceFrequency.loadInfo(invoiceFrequency);
		return invoiceFrequency;
	}

	/** Whether the customer's visit address is marked (please discuss) for the customers at it to be used collectively. */
	public boolean existsCommonCustomer(long customerId) throws ServerArchipelException {
		// Only the visit address's PLEASEDISCUSS flag is checked.
		return selectValue("SELECT 1 FROM CUSTOMER C, ADDRESS A WHERE A.ADDRESS_ID = C.VISITADDRESS_ID AND A.PLEASEDISCUSS = ? AND C.CUSTOMER_ID = ?", "Y", customerId) != null;
	}

	/**
	 * The active debtors (customers billed to themselves) with finance charge days, by number: of
	 * the business unit with central or local invoicing, else of every business unit.
	 */
	public ArrayList getDebtorsForFinanceChargeGeneration(long businessUnitID, boolean isCentralOrLocalInvoice) throws ServerArchipelException {
		ArrayList<Customer> debtors = new ArrayList<Customer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A debtor here is a customer whose billing info names itself as debtor. It needs
			// FINANCECHARGEDAYS above 0 and must not have ended by the database's SYSDATE.
			stmt = Transaction.getConnection().prepareStatement("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C, CUSTOMERBILLINGINFO B "
					+ "WHERE B.CUSTOMER_ID = C.CUSTOMER_ID AND B.DEBTOR_ID = C.CUSTOMER_ID AND B.FINANCECHARGEDAYS > ? "
					+ "AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > SYSDATE)" + (isCentralOrLocalInvoice ? " AND C.DEFAULTBUSINESSUNIT_ID = ?" : "") + " ORDER BY C.CUSTOMERNUMBER");
			// The 0 compared with FINANCECHARGEDAYS.
			stmt.setInt(1, 0);
			// The business unit is bound only when its condition was appended, at position 2.
			if (isCentralOrLocalInvoice) {
				stmt.setLong(2, businessUnitID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer debtor = new Customer(rs.getLong(1));
				debtor.setNumber(rs.getLong(2));
				debtor.setName(rs.getString(3));
				debtors.add(debtor);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return debtors;
	}

	/** The debtors of getDebtorsForFinanceChargeGeneration, each with its billing info, and the active customers billed to each of them. */
	public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long businessUnitID, boolean isCentralOrLocalInvoice) throws ServerArchipelException {
		// A LinkedHashMap keeps the debtors in the number order of the list.
		HashMap<Customer, ArrayList<Customer>> customersPerDebtor = new LinkedHashMap<Customer, ArrayList<Customer>>();
		for (Object debtor : getDebtorsForFinanceChargeGeneration(businessUnitID, isCentralOrLocalInvoice)) {
			Customer customer = (Customer) debtor;
			// A debtor without statement data gets an empty billing info with its own id, so each
			// key has one.
			Customer withBillingInfo = (Customer) getCustomerForStatement(customer.getID());
			customer.setCustomerBillingInfo(withBillingInfo != null ? withBillingInfo.getDebtor().getCustomerBillingInfo() : new CustomerBillingInfo(customer.getID()));
			// The debtor itself is left out of its own list. Only customers whose billing info
			// names it and that have not ended are listed.
			customersPerDebtor.put(customer, customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C, CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = C.CUSTOMER_ID"
					+ " AND CB.DEBTOR_ID = ? AND C.CUSTOMER_ID <> ? AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > SYSDATE) ORDER BY C.CUSTOMERNUMBER", customer.getID(),
					customer.getID()));
		}
		return customersPerDebtor;
	}

	public boolean existsNonActiveSDLPerCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.existsNonActiveSDLPerCustomer");
	}

	public long isDeliveryDay(long customerNo, int deliveryTypeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isDeliveryDay");
	}

	public long isDeliveryDay(long customerNumber, int deliveryType, int AXADayID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isDeliveryDay");
	}

	public Customer getCustomerMinimalInfoForPDA(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerMinimalInfoForPDA");
	}

	public ArrayList getCustomerInACluster(ProxyCallbackProgressListener listener, ArrayList debtorsIds, long businessUnitID, Date forecastTo, long drivingBuId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerInACluster");
	}

	/** The customer's first extra name; null when it has none. */
	public String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException {
		return (String) selectValue("SELECT EXTRANAME1 FROM CUSTOMER WHERE CUSTOMER_ID = ?", customerID);
	}

	/**
	 * Gives the customers whose visit address has the ZIP code (selectZIPCode 1: exactly, else starting
	 * with it) the new sales person; with selectReplace 1 only those whose sales person is the current
	 * one. Returns a report line per customer: name, ZIP code and the sales person it had.
	 */
	public ArrayList updateSalesPerson(int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson,
			long newSalesPersonID, String newPerson) throws ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// The visit address is inner-joined, so customers without one are never changed. The
			// sales person is left-joined, so a customer without one still appears.
			stmt = con.prepareStatement("select c.CUSTOMER_ID, c.NAME, a.ZIPCODE, e.NAME from CUSTOMER c"
					+ " join ADDRESS a on a.ADDRESS_ID = c.VISITADDRESS_ID left join EMPLOYEE e on e.EMPLOYEE_ID = c.SALESPERSON_ID"
					+ " where " + (selectZIPCode == 1 ? "a.ZIPCODE = ?" : "a.ZIPCODE like ?")
					+ (selectReplace == 1 ? " and c.SALESPERSON_ID = ?" : "") + " order by c.CUSTOMERNUMBER");
			// selectZIPCode 1 compares exactly; anything else uses LIKE with % appended. For
			// example, "12" matches "12", "123" and "12AB".
			stmt.setString(1, selectZIPCode == 1 ? zipCode : zipCode + "%");
			if (selectReplace == 1) {
				stmt.setLong(2, currentSalesPersonID);
			}
			// Prepared once and reused for every row while the select's result set stays open on
			// the same connection.
			update = con.prepareStatement("update CUSTOMER set SALESPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?");
			rs = stmt.executeQuery();
			while (rs.next()) {
				update.setLong(1, newSalesPersonID);
				update.setLong(2, getSysUserID());
				update.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				update.setLong(4, rs.getLong(1));
				update.executeUpdate();
				// The report line is name, ZIP code and former sales person (empty when none),
				// padded to 29, 15 and 15. These are the values the select read before the update.
				lines.add(ABSUtil.rightPad(rs.getString(2), 29, ' ') + ABSUtil.rightPad(rs.getString(3), 15, ' ')
						+ ABSUtil.rightPad(rs.getString(4) != null ? rs.getString(4) : "", 15, ' '));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			// The update statement is closed on its own, after the select.
			DbUtils.close(update);
		}
		return lines;
	}

	public ArrayList getCustomersForProductConversion(long customerNumber, int page_Status) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersForProductConversion");
	}

	/** The country of the customer: that of the plant of its default business unit (as it is invoiced); -1 when it has none. */
	public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException {
		// Customers without a default unit or whose plant has no country give -1.
		return selectLong("SELECT P.COUNTRY_ID FROM CUSTOMER C, BUSINESSUNIT B, PLANT P WHERE B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID AND P.PLANT_ID = B.PLANT_ID"
				+ " AND C.CUSTOMER_ID = ?", -1, customerID);
	}

	public void loadCustomerShortInfo(PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustomerShortInfo");
	}

	/** The customers delivered to that the customer pays for (payBy) or is the debtor of, by number. */
	public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID, boolean payBy) throws ServerArchipelException {
		// The column is one of two fixed names. The customer itself is excluded.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C, CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = C.CUSTOMER_ID AND C.CUSTOMER_ID <> ?"
				+ " AND " + (payBy ? "CB.PAYBYCUSTOMER_ID" : "CB.DEBTOR_ID") + " = ? ORDER BY C.CUSTOMERNUMBER", customerID, customerID);
	}

	/**
	 * Only "Y" in RESTRICTONMAPRODUCTS gives true.
	 */
	public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException {
		return isFlagSet("RESTRICTONMAPRODUCTS", customerID);
	}

	/** Whether the customer's Y/N column is Y. */
	private boolean isFlagSet(String column, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// column always comes from this class's own constants.
			stmt = Transaction.getConnection().prepareStatement("SELECT " + column + " FROM CUSTOMER WHERE CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// An unknown id, NULL or any value other than "Y" gives false, and so does a handled
			// failure.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public long getBillToCustomerID(long billToCustomerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getBillToCustomerID");
	}

	/** Whether one of the customer's activities is invoiced by a business unit that invoices none of the debtor's activities. */
	public boolean existsInvBUForCustButNotDebtor(long customerID, long debtorID) throws ServerArchipelException {
		// The NULL test in the subquery matters: NOT IN against a list containing NULL is never
		// true. A debtor with no invoicing units makes every invoicing unit of the customer count.
		return selectValue("SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = ? AND CA.INVOICEBUSINESSUNIT_ID IS NOT NULL AND CA.INVOICEBUSINESSUNIT_ID NOT IN"
				+ " (SELECT D.INVOICEBUSINESSUNIT_ID FROM CUSTOMERACTIVITIES D WHERE D.CUSTOMER_ID = ? AND D.INVOICEBUSINESSUNIT_ID IS NOT NULL)", customerID, debtorID) != null;
	}

	/**
	 * The fields of the customer that its digital tax invoice (CFD) names: number, name, and the street, house number
	 * and its extension, postal code, city and state of its invoice address (its visit address when it has none);
	 * empty when there is no such customer.
	 */
	public ArrayList getCustomerInfoForCFD(long customerID) throws ServerArchipelException {
		ArrayList fields = new ArrayList();
		// NVL picks the invoice address, or else the visit address. The LEFT JOIN keeps a customer
		// without either, with null address fields.
		for (Object[] row : queryRows("SELECT C.CUSTOMERNUMBER, C.NAME, A.STREET, A.HOUSENR, A.HOUSENREXT, A.ZIPCODE, A.CITY, A.STATE FROM CUSTOMER C"
				+ " LEFT JOIN ADDRESS A ON A.ADDRESS_ID = NVL(C.INVOICEADDRESS_ID, C.VISITADDRESS_ID) WHERE C.CUSTOMER_ID = ?", customerID)) {
			// The eight values are added flat, in the select's order.
			fields.addAll(Arrays.asList(row));
		}
		return fields;
	}

	/** The customer with its debtor and master account (getCustomerRelatedInfo); unless only the minimal information is asked, with its addresses loaded. */
	public Customer getCustomerRelatedInfo(long customerId, boolean loadMinimalInfo) throws ServerArchipelException {
		// Only the addresses are added to getCustomerRelatedInfo's result; a null result is passed
		// through.
		Customer customer = getCustomerRelatedInfo(customerId);
		if (customer != null && !loadMinimalInfo) {
			if (customer.getVisitAddress() != null) {
				pdAddress.loadInfo(customer.getVisitAddress());
			}
			if (customer.getInvoiceAddress() != null) {
				pdAddress.loadInfo(customer.getInvoiceAddress());
			}
		}
		return customer;
	}

	public Customer getCustomerVariableServices(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerVariableServices");
	}

	/** Whether one of the customer's activities is processed (when asked) or invoiced (when asked) by the business unit. */
	public boolean isCustomerProcessedOrInvoicedByBU(long customerID, long businessUnitID, boolean processed, boolean invoiced) throws ServerArchipelException {
		// The unit condition is " = ?" with the unit id as its one value. With both sides asked,
		// it is bound twice, once per column.
		return hasActivityOfUnit(customerID, processed, invoiced, " = ?", Long.valueOf(businessUnitID));
	}

	/** Whether a business unit of the user group processes or invoices one of the activities of the customer. */
	public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerId, long userGroupId) throws ServerArchipelException {
		// Both sides are asked, so the default-unit branch is never taken.
		return isCustomerAccesibleForUserGroup(customerId, userGroupId, true, true);
	}

	/** The customer's invoice address (a type beginning with I) or visit address, loaded; null when it has none. */
	public Address getAddressForCustomer(long customerId, String addressType) throws ServerArchipelException {
		// Case-insensitive: "invoice" and "I" pick the invoice address; null or any other type
		// picks the visit address.
		String column = addressType != null && addressType.toUpperCase().startsWith("I") ? "INVOICEADDRESS_ID" : "VISITADDRESS_ID";
		// The column is one of two fixed names, and 0 is the fallback.
		long addressID = selectLong("SELECT " + column + " FROM CUSTOMER WHERE CUSTOMER_ID = ?", 0, customerId);
		if (addressID <= 0) {
			return null;
		}
		Address address = new Address(addressID);
		pdAddress.loadInfo(address);
		return address;
	}

	public ArrayList getAllCustomersProcessedAndInvoicedByBU(long businessUnitID, long theCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllCustomersProcessedAndInvoicedByBU");
	}

	/** The number of the customer's product list lines with the cost specification. */
	public int getCountCustomerCostSpecificationForPLPC(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		// All lines, active or not.
		return (int) selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND CUSTOMERCOSTSPECIFICATION_ID = ?", 0, customerID,
				customerCostSpecificationID);
	}

	/** The number of the customer's product list lines with the cost specification that are active today or later. */
	public int getCountCustomerCostSpecificationForActive(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		// DATEINACTIVE NULL or on or after today.
		return (int) selectLong("SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND CUSTOMERCOSTSPECIFICATION_ID = ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)",
				0, customerID, customerCostSpecificationID, ABSUtil.getTruncSysdate());
	}

	/** Whether another customer has the customer as its pay-by customer. */
	public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException {
		// The customer's own billing info is excluded.
		return selectValue("SELECT 1 FROM CUSTOMERBILLINGINFO WHERE PAYBYCUSTOMER_ID = ? AND CUSTOMER_ID <> ?", customerID, customerID) != null;
	}

	public String getCsvFileSeparatorByCustomerNo(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCsvFileSeparatorByCustomerNo");
	}

	public boolean isExportDeliveryNotesToCSV(long customerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isExportDeliveryNotesToCSV");
	}

	public Customer getCustomerForLCTTransaction(String customerNumber, ABSResourceBundle bundle) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerForLCTTransaction");
	}

	/**
	 * The customer, loaded, whose number or legacy number is the one given; when only active ones are asked, only if it
	 * is active today or the LCT import (ProcessImportLctTransactions) saved transactions for it: inventory lines of its
	 * wearers. NoDataFoundException with the bundle's text when there is none.
	 */
	public Customer getCustomerForLCTTransaction(String customerNumber, ABSResourceBundle bundle, boolean activeOnly) throws ServerArchipelException {
		// The same today is bound twice, for both date tests.
		Date today = ABSUtil.getTruncSysdate();
		// AND binds tighter than OR, so this reads as (active today) OR (a wearer has an inventory
		// line). A customer that ended last year still matches when one of its wearers has an
		// inventory line.
		String activeOrWithTransactions = " AND ((C.DATEACTIVE IS NULL OR C.DATEACTIVE <= ?) AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > ?) OR EXISTS (SELECT 1"
				+ " FROM WEARER W, WEAREREMPLOYMENT WE, WEARERINVENTORY WI WHERE W.CUSTOMER_ID = C.CUSTOMER_ID AND WE.WEARER_ID = W.WEARER_ID"
				+ " AND WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID))";
		// The number is compared as text with both TO_CHAR(CUSTOMERNUMBER) and
		// LEGACYCUSTOMERNUMBER. "0120" therefore matches a legacy number "0120" but not customer
		// 120.
		String sql = "SELECT C.CUSTOMER_ID FROM CUSTOMER C WHERE (TO_CHAR(C.CUSTOMERNUMBER) = ? OR C.LEGACYCUSTOMERNUMBER = ?)" + (activeOnly ? activeOrWithTransactions : "")
				+ " ORDER BY C.CUSTOMERNUMBER";
		// Binds the number twice, plus today twice when only active customers are asked. The first
		// row in number order wins.
		long customerID = activeOnly ? selectLong(sql, 0, customerNumber, customerNumber, today, today) : selectLong(sql, 0, customerNumber, customerNumber);
		if (customerID <= 0) {
			// The bundle's msgLCTCustomerNotFound text is followed by the number that was sought.
			throw new NoDataFoundException(bundle.getString("msgLCTCustomerNotFound") + " " + customerNumber);
		}
		return loadedCustomer(customerID);
	}

	/** The highest number of the customers of the internal business unit, but for the number given; 0 when there is none. */
	public long getHighstCustNoForInternalBU(long internalBusinessUnitID, long exceptCustomerNumber) throws ServerArchipelException {
		// 0 when the unit has no other customer.
		return selectLong("SELECT MAX(CUSTOMERNUMBER) FROM CUSTOMER WHERE DEFAULTBUSINESSUNIT_ID = ? AND CUSTOMERNUMBER <> ?", 0, internalBusinessUnitID, exceptCustomerNumber);
	}

	/** The customer, loaded; null for no id. */
	public PersistentObject getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException {
		// An id of 0 or less gives null without a query.
		return loadedCustomer(customerId);
	}

	/** Whether the customer has items of its own in circulation that are related to its debtor, master account, common or other customer. */
	public boolean existCOGItemsInCirculation(long customerID, long debtorID, long masterAccountID, long commonCustomerID, long otherCustomerID) throws ServerArchipelException {
		// RELATEDCUSTOMER_ID must equal one of the four ids. An id passed as 0 matches only items
		// related to id 0.
		return selectValue("SELECT 1 FROM UNIQUEITEM WHERE CUSTOMEROWNED = ? AND CUSTOMER_ID = ? AND RELATEDCUSTOMER_ID IN (?, ?, ?, ?)", "Y", customerID, debtorID, masterAccountID,
				commonCustomerID, otherCustomerID) != null;
	}

	public Customer loadCustInfoForCCT(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustInfoForCCT");
	}

	public ArrayList getCustomersForNewSortSession(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersForNewSortSession");
	}

	public void loadCustomerInfoForInvoiceHeader(InvoiceHeader invHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustomerInfoForInvoiceHeader");
	}

	/**
	 * Whether the customer uses garment dispensers (it has its CUSTOMERGARMENTDISPENSER row, which has the
	 * customer's id). The locker management (CUSTOMERLOCKERMANAGEMENT) is read by CustomerMgr.getCustomerLockerManagement:
	 * Customer takes none.
	 */
	public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer customer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM CUSTOMERGARMENTDISPENSER WHERE CUSTOMERGARMENTDISPENSER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			// Overwrites the flag that loadInfo may have set. A handled failure leaves it as it
			// was.
			customer.setUsesGarmentDispenser(rs.next() && rs.getInt(1) > 0);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customer;
	}

	public Customer getCustomerInfoMasterAcc(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerInfoMasterAcc");
	}

	/** The origin of the customer's outstanding work orders that keeps it from being deleted: 1 sales note, 2 standard delivery, 3 manual (the lowest); 0 for none. */
	public int getOutstandingWOTypePerCustomer(long customerID) throws ServerArchipelException {
		// Outstanding means no completion date or the maximum date. MIN makes 1 win over 2 and 3
		// when several kinds are open.
		return (int) selectLong("SELECT MIN(ORIGIN) FROM WORKORDER WHERE CUSTOMER_ID = ? AND (COMPLETIONDATE IS NULL OR COMPLETIONDATE = ?) AND ORIGIN IN (?, ?, ?)", 0,
				customerID, ABSUtil.getABSMaxDate(), 1, 2, 3);
	}

	public ArrayList<Customer> getAllPayByCustomers(long debtorId, int payByType, boolean gv_activeOnly, boolean gv_invoiceOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllPayByCustomers");
	}

	public void loadCustomerInfoForPackingNote(Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustomerInfoForPackingNote");
	}

	public void export_AxaptaDK(Customer customer, Contact contact) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.export_AxaptaDK");
	}

	public void loadCustomerInfoForInsuranceCompany(Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustomerInfoForInsuranceCompany");
	}

	/**
	 * The client invoices (document type 3) of the customers (given as customers or their ids, loaded here for invoicing)
	 * that credit what goes over the client's cap (lines of type 29 that no line credits yet), by customer and client number: each with its client (of its client
	 * delivery notes), period and number, the sum of those lines as its line amount and, as its system user id, the
	 * first of those lines.
	 */
	public ArrayList getCustomersForClientExcessAmountInvoice(ArrayList customers) throws ServerArchipelException {
		ArrayList<InvoiceHeader> clientInvoices = new ArrayList<InvoiceHeader>();
		// An empty or null list returns an empty result before any query is run.
		if (customers == null || customers.isEmpty()) {
			return clientInvoices;
		}
		HashMap<Long, Customer> customersByID = new HashMap<Long, Customer>();
		for (Object customer : customers) {
			// An element can be a PersistentObject or a Number id.
			long customerID = customer instanceof PersistentObject ? ((PersistentObject) customer).getID() : ((Number) customer).longValue();
			// A Customer given by the caller is used itself; other elements get a new Customer.
			// For a duplicate id, the last element given for it wins.
			customersByID.put(customerID, customer instanceof Customer ? (Customer) customer : new Customer(customerID));
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// the country that a customer's invoice is taxed in: that of the plant of its default business unit, as its currency
			stmt = Transaction.getConnection().prepareStatement("SELECT P.COUNTRY_ID FROM CUSTOMER C, BUSINESSUNIT B, PLANT P"
					+ " WHERE B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID AND P.PLANT_ID = B.PLANT_ID AND P.COUNTRY_ID IS NOT NULL AND C.CUSTOMER_ID = ?");
			// Each customer is loaded for invoicing and then gets its country again from this
			// query. One without a country here keeps what the load set.
			for (Customer customer : customersByID.values()) {
				loadCustomerInfoForInvoice(customer);
				stmt.setLong(1, customer.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					customer.setCountry(new Country(rs.getLong(1)));
				}
				// Each result set is closed before the same statement runs again.
				DbUtils.close(rs);
			}
			DbUtils.close(stmt);
			// The client is the highest CLIENT_ID among the client delivery notes on the header's
			// lines, so headers without such a note drop out. The IN gets one mark per customer
			// from ABSUtil.addMarksInSQLStatement.
			stmt = Transaction.getConnection().prepareStatement("SELECT H.INVOICEHEADER_ID, H.DELTOCUSTOMER_LINK_ID, H.INVOICENUMBER, H.STARTDATE, H.ENDDATE,"
					+ " C.CLIENT_ID, C.CLIENTNUMBER, C.NAME, SUM(L.AMOUNT), MIN(L.INVOICELINE_ID) FROM INVOICEHEADER H, INVOICELINE L, INVOICELINETYPE T, CLIENT C"
					+ " WHERE L.INVOICEHEADER_ID = H.INVOICEHEADER_ID AND T.INVOICELINETYPE_ID = L.INVOICELINETYPE_ID AND T.TYPE = ? AND H.DOCUMENTTYPE = ? AND L.CREDITINVOICELINE_ID IS NULL"
					+ " AND C.CLIENT_ID = (SELECT MAX(N.CLIENT_ID) FROM CLIENTDELIVERYNOTE N, INVOICELINE NL WHERE NL.INVOICELINE_ID = N.INVOICELINE_ID"
					+ " AND NL.INVOICEHEADER_ID = H.INVOICEHEADER_ID) AND H.DELTOCUSTOMER_LINK_ID IN " + ABSUtil.addMarksInSQLStatement(customersByID.size())
					+ " GROUP BY H.INVOICEHEADER_ID, H.DELTOCUSTOMER_LINK_ID, H.INVOICENUMBER, H.STARTDATE, H.ENDDATE, C.CLIENT_ID, C.CLIENTNUMBER, C.NAME"
					+ " ORDER BY H.DELTOCUSTOMER_LINK_ID, C.CLIENTNUMBER, H.INVOICEHEADER_ID");
			// 1 is the line type 29 and 2 the document type 3. The customer ids follow from 3, in
			// the key set's order, as many as there are marks.
			stmt.setInt(1, 29);
			stmt.setInt(2, 3);
			int index = 3;
			for (Long customerID : customersByID.keySet()) {
				stmt.setLong(index++, customerID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeader clientInvoice = new InvoiceHeader(rs.getLong(1));
				// DELTOCUSTOMER_LINK_ID is one of the keys, so the lookup gives back the loaded
				// Customer object.
				clientInvoice.setCustomer(customersByID.get(rs.getLong(2)));
				clientInvoice.setInvoiceNumber(rs.getLong(3));
				clientInvoice.setStartDate(rs.getDate(4));
				clientInvoice.setEndDate(rs.getDate(5));
				Client client = new Client(rs.getLong(6));
				client.setClientNumber(rs.getLong(7));
				client.setName(rs.getString(8));
				InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
				invoiceHeaderClient.setClient(client);
				clientInvoice.setInvoiceHeaderClient(invoiceHeaderClient);
				// The sum covers the type-29 lines of the header that no line credits yet.
				clientInvoice.setSumInvoiceLineAmounts(rs.getDouble(9));
				clientInvoice.setSystemUserID(rs.getLong(10));
				clientInvoices.add(clientInvoice);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return clientInvoices;
	}

	/** The client invoices of getCustomersForClientExcessAmountInvoice, per customer, in their order. */
	public HashMap getInvoicesPerCustomerForClientExcessAmount(ArrayList customers) throws ServerArchipelException {
		// A LinkedHashMap keeps the order of the first invoice per customer, which is the query's
		// customer order.
		HashMap<Customer, ArrayList<InvoiceHeader>> invoicesPerCustomer = new LinkedHashMap<Customer, ArrayList<InvoiceHeader>>();
		for (Object clientInvoice : getCustomersForClientExcessAmountInvoice(customers)) {
			Customer customer = ((InvoiceHeader) clientInvoice).getCustomer();
			// Every header of a customer carries the same Customer object from the map above, so
			// its invoices land in one list.
			if (!invoicesPerCustomer.containsKey(customer)) {
				invoicesPerCustomer.put(customer, new ArrayList<InvoiceHeader>());
			}
			invoicesPerCustomer.get(customer).add((InvoiceHeader) clientInvoice);
		}
		return invoicesPerCustomer;
	}

	/** The customer's debtor (of its billing info, else its own), loaded; null when it has none. */
	public Customer getDebtorForCustomer(long customerId) throws ServerArchipelException {
		// Unlike loadInfo's CUSTOMERDEBTOR_ID, there is no fallback to the customer itself. With
		// neither a billing-info debtor nor DEBTOR_ID, the result is null.
		return loadedCustomer(selectLong("SELECT NVL((SELECT CB.DEBTOR_ID FROM CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = C.CUSTOMER_ID), C.DEBTOR_ID)"
				+ " FROM CUSTOMER C WHERE C.CUSTOMER_ID = ?", 0, customerId));
	}

	public BusinessUnit getCustomerDefalutBU(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerDefalutBU");
	}

	/** The customer, loaded; null for no id. */
	public Customer getCustomerMinimalInfoForWO(long customerId) throws ServerArchipelException {
		// An id of 0 or less gives null without a query.
		return loadedCustomer(customerId);
	}

	public boolean isCustomerRelatedSetUpForWorkorder(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustomerRelatedSetUpForWorkorder");
	}

	public boolean getCleanReturnFreeOfCharge(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCleanReturnFreeOfCharge");
	}

	/** The customer with the lowest (min) or highest number among those that the business unit processes or invoices an activity of (as asked), the debtors, the customers of which it is the default unit, the active ones, those with the invoice frequency (none: -1), those invoiced consolidated, those in no invoice cluster, those of which it is the default or an invoicing unit, and those that it invoices or that have no activity (each as asked) that the criteria select; null for none. */
	public Customer getMinMaxCustomer(boolean min, boolean processedBusinessUnit, boolean invoicedBusinessUnit, long businessUnitID, boolean onlyDebtors, boolean defaultBU, boolean onlyActive, long invoiceFrequencyID, boolean onlyConsolidatedInvoice, boolean filterForNullCluster, boolean defaultOrInvoicedBU, SelectionCriteria sc, boolean filterInvBUOrNotCA) throws ServerArchipelException {
		// These conditions are built here and passed to customerAtEnd, which appends its own
		// filters after them. Their values keep their place ahead of the criteria.
		StringBuilder conditions = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// Any value above -1 filters, so 0 looks for frequency 0.
		if (invoiceFrequencyID > -1) {
			conditions.append(" AND INVOICEFREQUENCY_ID = ?");
			values.add(invoiceFrequencyID);
		}
		if (onlyConsolidatedInvoice) {
			conditions.append(" AND EXISTS (SELECT 1 FROM CUSTOMERBILLINGINFO CB WHERE CB.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CB.CONSOLIDATEDINVOICE = ?)");
			values.add("Y");
		}
		if (filterForNullCluster) {
			conditions.append(" AND NOT EXISTS (SELECT 1 FROM CUSTOMERSPERCLUSTER CC WHERE CC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)");
		}
		// businessUnitID is bound twice, once for each placeholder.
		if (defaultOrInvoicedBU) {
			conditions.append(" AND (DEFAULTBUSINESSUNIT_ID = ? OR EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID"
					+ " AND CA.INVOICEBUSINESSUNIT_ID = ?))");
			values.add(businessUnitID);
			values.add(businessUnitID);
		}
		// Customers with no activity at all are kept alongside those whose activities the unit
		// invoices.
		if (filterInvBUOrNotCA) {
			conditions.append(" AND (EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INVOICEBUSINESSUNIT_ID = ?)"
					+ " OR NOT EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID))");
			values.add(businessUnitID);
		}
		// processedBusinessUnit, invoicedBusinessUnit, defaultBU, onlyActive and onlyDebtors are
		// passed on unchanged.
		return (Customer) customerAtEnd(min ? "MIN" : "MAX", processedBusinessUnit, invoicedBusinessUnit, businessUnitID, defaultBU, sc, null, onlyActive, onlyDebtors,
				conditions, values);
	}

	public int getCustomerSortingPriority(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerSortingPriority");
	}

	/** The customers with the SIC code, by number. */
	public ArrayList getCustomersPerSicCode(long sicCodeId) throws ServerArchipelException {
		// The customers are built with their number and name only.
		return customers("SELECT CUSTOMER_ID, CUSTOMERNUMBER, NAME FROM CUSTOMER WHERE SICCODE_ID = ? ORDER BY CUSTOMERNUMBER", sicCodeId);
	}

	/** The customer's default business unit; 0 when it has none. */
	public long getCustomerDefaultBusinessUnitID(long gv_customerId) throws ServerArchipelException {
		// 0 when it has none or the id is unknown.
		return selectLong("SELECT DEFAULTBUSINESSUNIT_ID FROM CUSTOMER WHERE CUSTOMER_ID = ?", 0, gv_customerId);
	}

	public boolean isWearerGarmentBudget(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isWearerGarmentBudget");
	}

	/** The plant of the customer's default business unit; 0 when it has none. */
	public long getCustomerPlantID(long customerId) throws ServerArchipelException {
		// The inner join gives 0 for a customer without a default unit.
		return selectLong("SELECT BU.PLANT_ID FROM CUSTOMER C JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID WHERE C.CUSTOMER_ID = ?", 0, customerId);
	}

	/** A special-charge price list (price type 10) of the customer's own, named by its number and in its currency, in its price lists from its active date on. */
	public void addCustomerSpecialPriceList(long customerId) throws ServerArchipelException {
		// loadedCustomer gives null for an id of 0 or less, and the customer is used below without
		// a check, so the id must be a real one.
		Customer customer = loadedCustomer(customerId);
		try {
			// Both inserts share one timestamp. The new list's id is needed again for the
			// customer's line.
			long priceListID = getTableNextID(Transaction.getConnection(), "GENERALPRICELIST");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// CODE is the customer number as text and DESCRIPTION its name. A customer without a
			// currency binds a null CURRENCY_ID.
			update("INSERT INTO GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, ACTIVE, CURRENCY_ID, SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					priceListID, String.valueOf(customer.getNumber()), customer.getName(), SPECIAL_CHARGE_PRICE_TYPE, "Y",
					customer.getCurrency() != null ? Long.valueOf(customer.getCurrency().getID()) : null, getSysUserID(), now);
			// Links the new list to the customer at priority 1, over its active period.
			update("INSERT INTO PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE, DATEINACTIVE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", getTableNextID(Transaction.getConnection(), "PRICELISTPERCUSTOMER"), customerId,
					priceListID, SPECIAL_CHARGE_PRICE_TYPE, 1, customer.getDateActive(), customer.getDateInactive(), getSysUserID(), now);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** The customers of the business unit that have a special scan (CUSTOMERSPECIALSCAN), by number, each with its number and name. */
	public ArrayList getCustomersWithSpecialScan(long businessUnitId) throws ServerArchipelException {
		// Only customers whose default unit is the one given.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.DEFAULTBUSINESSUNIT_ID = ? AND EXISTS (SELECT 1"
				+ " FROM CUSTOMERSPECIALSCAN S WHERE S.CUSTOMER_ID = C.CUSTOMER_ID) ORDER BY C.CUSTOMERNUMBER", businessUnitId);
	}

	public ArrayList getCustomersWithSpecialScanInfo(long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersWithSpecialScanInfo");
	}

	public ArrayList getCustomerInfoForAspect4(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerInfoForAspect4");
	}

	public void loadCustomerDetails(PersistentObject po, boolean showEasyAuditDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustomerDetails");
	}

	public Customer getCustomerInfo(long custId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerInfo");
	}

	/** Whether other (sub) customers have wearer employments at the delivery points of the (locker main) customer. */
	public boolean existsCustomersForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException {
		// The main customer owns the delivery point. A sub customer is one whose department,
		// reached through the employment's distribution point, belongs to another customer.
		return selectValue("SELECT 1 FROM WEAREREMPLOYMENT WE, DELIVERYPOINT DLP, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DLP.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID"
				+ " AND DLP.CUSTOMER_ID = ? AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID <> DLP.CUSTOMER_ID",
				mainCustomerID) != null;
	}

	public boolean existsCustomersForLockerSubCustomer(long subCustomerId, long mainCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.existsCustomersForLockerSubCustomer");
	}

	/** The routes with a stop of the (locker sub) customer that is active today, by number. */
	public ArrayList existsRoutesForLockerSubCustomer(long subCustomerID) throws ServerArchipelException {
		// The sub customer's own stops, as routesOfCustomer finds them.
		return routesOfCustomer(subCustomerID);
	}

	/** The routes with a stop of the locker main customer that is active today, by number. */
	public ArrayList existsRoutesForLockerMainCustomer(long mainCustomerID) throws ServerArchipelException {
		return routesOfCustomer(mainCustomerID);
	}

	/** Whether a locker at a delivery point of the main customer is linked to the wearer employment of another (sub) customer. */
	public boolean areLockersLinkedToSubCustomer(long mainCustomerID) throws ServerArchipelException {
		// As existsCustomersForLockerMainCustomer, but only employments with a locker count.
		return selectValue("SELECT 1 FROM WEAREREMPLOYMENT WE, DELIVERYPOINT DLP, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DLP.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID"
				+ " AND DLP.CUSTOMER_ID = ? AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID <> DLP.CUSTOMER_ID"
				+ " AND WE.LOCKER_ID IS NOT NULL", mainCustomerID) != null;
	}

	public void unlinkLockersForSubCustomer(long mainCustId, int docType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.unlinkLockersForSubCustomer");
	}

	/** The delivery points of other (locker main) customers at which the (sub) customer has wearer employments, each with its code and description, by code. */
	public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> deliveryPoints = new ArrayList<DTOCodeDesc>();
		// Only points owned by another customer count. Each code and description comes once, since
		// the points are selected through IN.
		for (Object[] row : queryRows("SELECT DLP.CODE, DLP.DESCRIPTION FROM DELIVERYPOINT DLP WHERE DLP.CUSTOMER_ID <> ? AND DLP.DELIVERYPOINT_ID IN (SELECT WE.DELIVERYPOINT_ID"
				+ " FROM WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " AND D.CUSTOMER_ID = ?) ORDER BY DLP.CODE", subCustomerID, subCustomerID)) {
			deliveryPoints.add(new DTOCodeDesc((String) row[0], (String) row[1]));
		}
		return deliveryPoints;
	}

	/** Whether the customer's default business unit, or one that processes or invoices one of its activities, is one of the business units of the user group of the system user. */
	public boolean existsCustomersForBUPerUserGroup(long customerId) throws ServerArchipelException {
		// After the customer id, the three placeholders of OF_USER_GROUP each take the system user
		// id.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE CUSTOMER_ID = ? AND " + OF_USER_GROUP, customerId, getSysUserID(), getSysUserID(), getSysUserID()) != null;
	}

	/**
	 * The business units of the user group of the given system user profile; one placeholder.
	 */
	private static final String USER_UNITS = " IN (SELECT BUG.BUSINESSUNIT_ID FROM BUSINESSUNITPERUSERGROUP BUG, SYSUSERPROFILE SUP WHERE BUG.USERGROUP_ID = SUP.USERGROUP_ID"
			+ " AND SUP.SYSUSERPROFILE_ID = ?)";

	/** The customer (of CUSTOMER) is of a business unit of the system user's group (bound three times): its default one, or one that processes or invoices one of its activities. */
	private static final String OF_USER_GROUP = "(DEFAULTBUSINESSUNIT_ID" + USER_UNITS + " OR EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID"
			+ " AND (CA.PROCESSBUSINESSUNIT_ID" + USER_UNITS + " OR CA.INVOICEBUSINESSUNIT_ID" + USER_UNITS + ")))";

	public ArrayList existsRoutesForLockerSubCustomer(long subCustId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.existsRoutesForLockerSubCustomer");
	}

	public ArrayList existsRoutesForLockerMainCustomer(long mainCustId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.existsRoutesForLockerMainCustomer");
	}

	public ArrayList loadTimestampAndSysuser(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadTimestampAndSysuser");
	}

	/**
	 * The route when it has a stop, active today, of the main customer (the customer of the delivery point, not the sub customer)
	 * at the delivery point; null when it has none.
	 */
	public DTORoute findRouteAtMainCustomer(long subCustomerID, long routeID, long deliveryPointID) throws ServerArchipelException {
		// Binds the route, the point and the sub customer, then today twice for
		// ROUTESTOP_ACTIVE_TODAY, which is appended last.
		return route("SELECT R.ROUTE_ID, R.ROUTENUMBER FROM ROUTE R, ROUTESTOP RS, DELIVERYPOINT DLP WHERE R.ROUTE_ID = ? AND RS.ROUTE_ID = R.ROUTE_ID"
				+ " AND DLP.DELIVERYPOINT_ID = ? AND DLP.CUSTOMER_ID <> ? AND RS.CUSTOMER_ID = DLP.CUSTOMER_ID AND RS.DELIVERYPOINT_ID = DLP.DELIVERYPOINT_ID"
				+ ROUTESTOP_ACTIVE_TODAY, routeID, deliveryPointID, subCustomerID, ABSUtil.getTruncSysdate(), ABSUtil.getTruncSysdate());
	}

	/**
	 * The route when it has a stop, active today, of a sub customer of the main customer (one with wearer employments at the main
	 * customer's delivery points); null when it has none.
	 */
	public DTORoute findRouteAtSubCustomer(long mainCustomerID, long routeID) throws ServerArchipelException {
		// Binds the route and the main customer, then today twice for the stop's dates.
		return route("SELECT R.ROUTE_ID, R.ROUTENUMBER FROM ROUTE R, ROUTESTOP RS WHERE R.ROUTE_ID = ? AND RS.ROUTE_ID = R.ROUTE_ID AND RS.CUSTOMER_ID IN"
				+ " (SELECT D.CUSTOMER_ID FROM WEAREREMPLOYMENT WE, DELIVERYPOINT DLP, DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE DLP.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID"
				+ " AND DLP.CUSTOMER_ID = ? AND DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID <> DLP.CUSTOMER_ID)"
				+ ROUTESTOP_ACTIVE_TODAY, routeID, mainCustomerID, ABSUtil.getTruncSysdate(), ABSUtil.getTruncSysdate());
	}

	/** Route stop RS is active on the (two) dates given last. */
	private static final String ROUTESTOP_ACTIVE_TODAY = " AND (RS.ACTIVEDATE IS NULL OR RS.ACTIVEDATE <= ?) AND (RS.INACTIVEDATE IS NULL OR RS.INACTIVEDATE > ?)";

	/** The route of the first row of the query (its id and number); null when it gives no row. */
	private DTORoute route(String sql, Object... values) throws ServerArchipelException {
		// Only the first row is used. A NULL route number becomes 0.
		ArrayList<Object[]> rows = queryRows(sql, values);
		if (rows.isEmpty()) {
			return null;
		}
		DTORoute route = new DTORoute();
		route.setRouteID(((Number) rows.get(0)[0]).longValue());
		route.setRouteNumber(rows.get(0)[1] != null ? ((Number) rows.get(0)[1]).intValue() : 0);
		return route;
	}

	/** The path of the document of the customer's contract (the latest active one that has a document); null when there is none. */
	public String getPathToOpenFile(long customerID) throws ServerArchipelException {
		// DATEINACTIVE is not looked at: the document of the row with the latest DATEACTIVE wins,
		// with the highest id breaking ties.
		return (String) selectValue("SELECT CONTRACTDOCUMENT FROM CONTRACTSPERCUSTOMER WHERE CUSTOMER_ID = ? AND CONTRACTDOCUMENT IS NOT NULL"
				+ " ORDER BY DATEACTIVE DESC, CONTRACTSPERCUSTOMER_ID DESC", customerID);
	}

	/** The customers of the plant's business units are excluded from the scrutiny checks, or no longer. */
	public void updateAllCustomersForCurrentPlant(long plantID, boolean excludedFromScrutiny) throws ServerArchipelException {
		// Customers are chosen by the plant of their default unit only. The flag is stored as Y or
		// N.
		update("UPDATE CUSTOMER SET EXCLUDEDFROMSCRUTINY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE DEFAULTBUSINESSUNIT_ID IN (SELECT BUSINESSUNIT_ID FROM BUSINESSUNIT"
				+ " WHERE PLANT_ID = ?)", excludedFromScrutiny ? "Y" : "N", getSysUserID(), new Timestamp(System.currentTimeMillis()), plantID);
	}

	public boolean getCustomerReturnCleanPerPLPC(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerReturnCleanPerPLPC");
	}

	public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(Date selectDate, long selectedBUId, long plantId, String customerNumberFrom, String customerNumberTo, int page_status, int exportType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID");
	}

	public Customer getCustomerDetailsForUniqueItem(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerDetailsForUniqueItem");
	}

	public ArrayList getAllActiveCustomersProcessedByBU(Date selectDate, long selectedBU, long plantId, long customerNumberFromId, long customerNumberToId, boolean gv_includeInactiveBU) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllActiveCustomersProcessedByBU");
	}

	/** The customer's quality grade and first-issue grade, as their QUALITYGRADE rows. */
	public void loadCustomerGrades(Customer cust) throws ServerArchipelException {
		// Each grade is loaded only when read found one; a missing grade stays null.
		if (cust.getQualityGrade() != null) {
			pdQualityGrade.loadInfo(cust.getQualityGrade());
		}
		if (cust.getFirstIssueGrade() != null) {
			pdQualityGrade.loadInfo(cust.getFirstIssueGrade());
		}
	}

	public LACustomerDTO loadLACustomer(LACustomerDTO customerDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadLACustomer");
	}

	public GACustomerDTO loadGACustomer(GACustomerDTO customerDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadGACustomer");
	}

	public ArrayList getCustomersWithSpecialScanInfo(long gv_customerNo, long subContractor, int scanType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomersWithSpecialScanInfo");
	}

	public long getTimeZoneHrsDiff(long customerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getTimeZoneHrsDiff");
	}

	/** The web user's other active customers, that the customer's wearer employments can be moved to, by number. */
	public ArrayList loadCustomersForMoveWearerEmployment(long customerID, long webUserID) throws ServerArchipelException {
		// Active by the database's SYSDATE. The customer given is excluded.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C, WEBUSERCUSTOMER WC WHERE WC.CUSTOMER_ID = C.CUSTOMER_ID AND WC.WEBUSER_ID = ?"
				+ " AND C.CUSTOMER_ID <> ? AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > SYSDATE) ORDER BY C.CUSTOMERNUMBER", webUserID, customerID);
	}

	/** The number of cost centres of the customers of loadCustomersForMoveWearerEmployment, that an employment can be moved to. */
	public int countMoveToCostCentersForCustomerWebUserCount(long customerID, long webUserID) throws ServerArchipelException {
		// Counts cost centres, not customers, over the same customers as
		// loadCustomersForMoveWearerEmployment.
		return (int) selectLong("SELECT COUNT(*) FROM COSTCENTER CC, WEBUSERCUSTOMER WC, CUSTOMER C WHERE CC.CUSTOMER_ID = WC.CUSTOMER_ID AND C.CUSTOMER_ID = WC.CUSTOMER_ID"
				+ " AND WC.WEBUSER_ID = ? AND WC.CUSTOMER_ID <> ? AND (C.DATEINACTIVE IS NULL OR C.DATEINACTIVE > SYSDATE)", 0, webUserID, customerID);
	}

	/** Whether another customer has the customer as its common customer. */
	public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException {
		// The common customer's own row is excluded.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE COMMONCUSTOMER_ID = ? AND CUSTOMER_ID <> ?", commonCustomerID, commonCustomerID) != null;
	}

	/**
	 * What the web portal shows of a loaded customer: its default business unit with the plant, its language and its
	 * internet options (none where the customer has none).
	 */
	public void loadDetailForWeb(Customer customer) throws ServerArchipelException {
		// Expects a loaded customer: the default unit and the language must already be the bare
		// objects that read creates.
		if (customer.getDefaultBU() != null) {
			pdBusinessUnit.loadInfo(customer.getDefaultBU());
			// The plant is known only once the unit is loaded, so the order matters.
			if (customer.getDefaultBU().getPlant() != null) {
				pdPlant.loadInfo(customer.getDefaultBU().getPlant());
			}
		}
		if (customer.getLanguage() != null) {
			pdLanguage.loadInfo(customer.getLanguage());
		}
		// Keyed by the customer's id.
		CustomerInternetOptions options = new CustomerInternetOptions(customer.getID());
		try {
			// NoDataFoundException means the customer has no options. The half-filled object is
			// then dropped and null set.
			pdCustomerInternetOptions.loadInfo(options, false);
			customer.setCustomerInternetOptions(options);
		} catch (NoDataFoundException e) {
			customer.setCustomerInternetOptions(null);
		}
	}

	public ArrayList getDebtorMAAndBonusCustomer(long custNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getDebtorMAAndBonusCustomer");
	}

	/** Stores the four flags of the customer's EDI info. */
	public void updateCustomerEdiValues(long ediInfoID, boolean edi_AttachPDF, boolean edi_ExeptExportUndeclared, boolean edi_ExportWeightsOnLine, boolean edi_ExportWeightsOnHeader) throws ServerArchipelException {
		// Each flag is stored as Y or N, stamped with the user and the time.
		update("UPDATE CUSTOMEREDIINFO SET ATTACHPDF = ?, EXCEPTEXPORTUNDECLARED = ?, EXPORTWEIGHTSONLINE = ?, EXPORTWEIGHTSONHEADER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE CUSTOMEREDIINFO_ID = ?", edi_AttachPDF ? "Y" : "N", edi_ExeptExportUndeclared ? "Y" : "N", edi_ExportWeightsOnLine ? "Y" : "N",
				edi_ExportWeightsOnHeader ? "Y" : "N", getSysUserID(), new Timestamp(System.currentTimeMillis()), ediInfoID);
	}

	public void updateCustomerForReplacedPerson(long replacedCustomerId, long originalCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateCustomerForReplacedPerson");
	}

	public Customer getCustomerDetailsForUniqueItem(long customerId, boolean includeDebtor) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerDetailsForUniqueItem");
	}

	/** The customer's number; 0 for an unknown id. */
	public long getCustomerNumberById(long customerId) throws ServerArchipelException {
		// The fallback 0 is returned for an unknown id.
		return selectLong("SELECT CUSTOMERNUMBER FROM CUSTOMER WHERE CUSTOMER_ID = ?", 0, customerId);
	}

	/** The web user's customers with a planned delivery quantity on a product of one of their distribution points, by number. */
	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException {
		// PLANNEDDELQTYCURRENTYEAR above 0 on any line of any distribution point of the customer.
		// The join on WEBUSERCUSTOMER lists the customer once per link row for the web user.
		return customers("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C JOIN WEBUSERCUSTOMER WC ON WC.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " WHERE WC.WEBUSER_ID = ? AND EXISTS (SELECT 1 FROM DEPARTMENT D, DISTRIBUTIONPOINT DP, PRODUCTLISTPERDISTRIBPOINT PLPD"
				+ " WHERE D.CUSTOMER_ID = C.CUSTOMER_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID AND PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID"
				+ " AND PLPD.PLANNEDDELQTYCURRENTYEAR > ?) ORDER BY C.CUSTOMERNUMBER", webUserID, 0);
	}

	public void updateCustomerSubContractor(int subContractorId, long customerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.updateCustomerSubContractor");
	}

	public boolean isCustDebtor(long custNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.isCustDebtor");
	}

	/** Whether a customer has the address as its visit or invoice address. */
	public boolean existsCustomerWithAddress(long addressID) throws ServerArchipelException {
		// Either column matching is enough.
		return selectValue("SELECT 1 FROM CUSTOMER WHERE VISITADDRESS_ID = ? OR INVOICEADDRESS_ID = ?", addressID, addressID) != null;
	}

	public Customer getCustomerForDeliveryPoint(long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerForDeliveryPoint");
	}

	/**
	 * The customers (id, number, name) of the items now in a process buffer of the plant (UNIQUEITEMBUFFERINFO without a
	 * time out) that the filter on the buffer rows (UIBI) keeps, by number.
	 */
	private List<DTONumber> customersInProcessBuffers(String filter, Object... values) throws ServerArchipelException {
		List<DTONumber> customers = new ArrayList<DTONumber>();
		// The filter goes inside the subquery after the fixed conditions, and its values follow
		// the plant id. TIMEOUT NULL marks an item still in a buffer.
		for (Object[] row : queryRows("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID IN (SELECT UI.CUSTOMER_ID"
				+ " FROM UNIQUEITEMBUFFERINFO UIBI, UNIQUEITEM UI WHERE UI.UNIQUEITEM_ID = UIBI.UNIQUEITEM_ID AND UIBI.PLANT_ID = ? AND UIBI.TIMEOUT IS NULL"
				+ filter + ") ORDER BY C.CUSTOMERNUMBER", values)) {
			// A NULL number gives 0, and the number is narrowed to int.
			DTONumber customer = new DTONumber(row[1] != null ? ((Number) row[1]).intValue() : 0);
			customer.setID(((Number) row[0]).longValue());
			customer.setName((String) row[2]);
			customers.add(customer);
		}
		return customers;
	}

	public List<DTONumber> findAllCustomersForProcessBuffer(long plantId) throws ServerArchipelException {
		// No filter: the plant id is the only value.
		return customersInProcessBuffers("", plantId);
	}

	/** Whether the customer gets its goods back in the containers it sent them in. */
	public boolean isReturnSameContainer(long customerID) throws ServerArchipelException {
		return isFlagSet("RETURNSAMECONTAINER", customerID);
	}

	public int getVariableServicesForCustomer(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getVariableServicesForCustomer");
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantId, long productGroupId) throws ServerArchipelException {
		// Binds the plant, then the product group.
		return customersInProcessBuffers(" AND UIBI.PRODUCTGROUP_ID = ?", plantId, productGroupId);
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantId, long productId) throws ServerArchipelException {
		// Binds the plant, then the product.
		return customersInProcessBuffers(" AND UIBI.PRODUCT_ID = ?", plantId, productId);
	}

	public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long plantId, long productId, long sizeId) throws ServerArchipelException {
		// Binds the plant, the product and the size in that order.
		return customersInProcessBuffers(" AND UIBI.PRODUCT_ID = ? AND UIBI.SIZEDEFINITION_ID = ?", plantId, productId, sizeId);
	}

	/** The date of the customer's latest invoice; null when it has none. */
	public Date getLastInvoiceDate(long customerId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select max(INVOICEDATE) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ?");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			// MAX always gives one row, NULL for a customer without invoices, which getDate
			// returns as null.
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** The code of the language of the invoice's bill-to customer; null when it has none. */
	public String getCustomerLanguageCode(long invId) throws ServerArchipelException {
		// The customer is found by BILLTOCUSTOMERNUMBER. A bill-to customer without a language
		// gives null.
		return (String) selectValue("SELECT L.CODE FROM INVOICEHEADER I JOIN CUSTOMER C ON C.CUSTOMERNUMBER = I.BILLTOCUSTOMERNUMBER JOIN LANGUAGE L ON L.LANGUAGE_ID = C.LANGUAGE_ID"
				+ " WHERE I.INVOICEHEADER_ID = ?", invId);
	}

	public void loadCustReturnGarmentAndLinen(Customer cust) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.loadCustReturnGarmentAndLinen");
	}

	public List<CustomerDTO> getAllCustomersForRa(String plantName, MobileDevice mobileDevice, Date syncDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getAllCustomersForRa");
	}

	/** Whether the customer pays its invoices in full on delivery. */
	public boolean isCustomerFullPaymentOnDelivery(long customerID) throws ServerArchipelException {
		return isFlagSet("FULLPAYMENTONDELIVERY", customerID);
	}

	/**
	 * The customer's delivery days of the type of merchandise (its type of delivery day: 1 linen, 2 garments) on which
	 * the department is not kept from deliveries (DEPARTMENTNODELIVERYDAY), by day.
	 */
	public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		List<Day> days = new ArrayList<Day>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Days listed for the department in DEPARTMENTNODELIVERYDAY are removed from the
			// customer's days of the type. A department with none listed gets all of them.
			stmt = Transaction.getConnection().prepareStatement("SELECT DAY_ID FROM CUSTOMERDELIVERYDAY WHERE CUSTOMER_ID = ? AND TYPEOFDELIVERYDAY = ?"
					+ " AND DAY_ID NOT IN (SELECT DAY_ID FROM DEPARTMENTNODELIVERYDAY WHERE DEPARTMENT_ID = ?) ORDER BY DAY_ID");
			stmt.setLong(1, customerID);
			stmt.setInt(2, typeOfMerchandise);
			stmt.setLong(3, departmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(new Day(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	public DTONumber2 getChargeRepairsAndRepairsCOG(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getChargeRepairsAndRepairsCOG");
	}

	public boolean getUseProdSizeSurchargePricing(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getUseProdSizeSurchargePricing");
	}

	public int getCustomerGarmentInsurance(long customerNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getCustomerGarmentInsurance");
	}

	public int getSendInvoiceTo(Customer c) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomer.getSendInvoiceTo");
	}

	public ArrayList<Object[]> getProductListLinesToRenew(Date fromDate, Date toDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct,
			String minCluster, String maxCluster) throws ServerArchipelException {
		// Lines ending between the two dates, both dates included. Rows are id, customer number,
		// product code and end date.
		StringBuilder sql = new StringBuilder("SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID, C.CUSTOMERNUMBER, P.CODE, PLPC.DATEINACTIVE FROM PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C,"
				+ " PRODUCT P WHERE C.CUSTOMER_ID = PLPC.CUSTOMER_ID AND P.PRODUCT_ID = PLPC.PRODUCT_ID AND PLPC.DATEINACTIVE BETWEEN ? AND ?");
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(fromDate, toDate));
		// The customer range applies only when the maximum is above 0, so a maximum of 0 means
		// every customer and the minimum is ignored as well.
		if (maxCustomerNo > 0) {
			sql.append(" AND C.CUSTOMERNUMBER BETWEEN ? AND ?");
			values.addAll(Arrays.asList(minCustomerNo, maxCustomerNo));
		}
		// The product range needs both ends non-empty. With only one end given, it is ignored.
		if (minProduct != null && !minProduct.isEmpty() && maxProduct != null && !maxProduct.isEmpty()) {
			sql.append(" AND P.CODE BETWEEN ? AND ?");
			values.addAll(Arrays.asList(minProduct, maxProduct));
		}
		// Cluster codes are compared as text through the customer's cluster rows. Both ends are
		// needed.
		if (minCluster != null && !minCluster.isEmpty() && maxCluster != null && !maxCluster.isEmpty()) {
			sql.append(" AND EXISTS (SELECT 1 FROM CUSTOMERSPERCLUSTER CPC, INVOICECLUSTER IC WHERE IC.INVOICECLUSTER_ID = CPC.INVOICECLUSTER_ID"
					+ " AND CPC.CUSTOMER_ID = C.CUSTOMER_ID AND IC.CODE BETWEEN ? AND ?)");
			values.addAll(Arrays.asList(minCluster, maxCluster));
		}
		// Sorted by customer number, product code and line id.
		return queryRows(sql + " ORDER BY C.CUSTOMERNUMBER, P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID", values.toArray());
	}

	public void renewProductListLine(long productListPerCustomerID, Date dateInactive) throws ServerArchipelException {
		// Sets the new end date on the line, stamped with the user and the time.
		update("UPDATE PRODUCTLISTPERCUSTOMER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRODUCTLISTPERCUSTOMER_ID = ?", dateInactive, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), productListPerCustomerID);
	}
}
