/*
 * Stores and reads the links between a customer and its special charges in CUSTOMERSPECIALCHARGE,
 * keyed by customer id and special charge id, through JDBC on the connection from
 * Transaction.getConnection. The read paths join the link row with SPECIALCHARGE and fill the
 * charge's master fields, descriptions, tax group and business unit. On request they also load
 * turnover groups, and prices from the active price lists, where a price can override the amount,
 * percentage and minimum and maximum. Writes go through the insert, update and delete statements
 * handed to the base class, and deletes cascade to child and linked tables. Most methods pass
 * caught exceptions to ExceptionHandlerServer.handle instead of declaring them.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerSpecialChargeTogDef;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for the customer special charge link. The base class gets three statements
 * whose placeholder order must match createOrStore and the remove methods.
 */
@Repository
public final class PDCustomerSpecialCharge extends PDPOChild<CustomerSpecialCharge> implements IPDCustomerSpecialCharge {

	/**
	 * Used only by loadCustomerSpecialCharge, to read the charge's tax group for this customer
	 * when taxes are requested.
	 */
	private IPDSpecialCharge pdSpecialCharge;
	/**
	 * Loads the turnover groups of one customer and charge pair when loadTaxes is set.
	 */
	private IPDCustomerSpecialChargeTogDef pdCustomerSpecialChargeTogDef;
	/**
	 * Asked for the customer's active contract in loadAll, and only when the master account
	 * management module is present.
	 */
	private IPDContractCustomer pdContractCustomer;

	/**
	 * Package-visible. It loads the invoice line types of each charge in loadAll, with one extra
	 * query per row.
	 */
	IPDInvoiceLineType pdInvoiceLineType;
	/**
	 * Used by getCustomerSpecialCharges to fill the customer of each returned link.
	 */
	private IPDCustomer pdCustomer;

	public PDCustomerSpecialCharge() {
		// The insert binds parameters 1 to 6. The update binds the same six and adds the old key
		// at 7 and 8. The delete binds only the key, customer first and then charge.
		super(
				  "insert into CUSTOMERSPECIALCHARGE (customer_id, specialcharge_id, systemuser_id, timestamp, taxgroup_id, businessunit_id ) "
				+ "values (?, ?, ?, ?, ?, ?)",
				  "update CUSTOMERSPECIALCHARGE set customer_id = ?, specialcharge_id = ?, systemuser_id = ?, timestamp = ?, taxgroup_id = ?, businessunit_id = ? where customer_id = ? and specialcharge_id = ?",
				  "delete from CUSTOMERSPECIALCHARGE where customer_id = ? and specialcharge_id = ?"
					);

		// Takes the customer id at 1 and the special charge id at 2. Columns 1 to 8 match the
		// fixed columns read in loadCustomerSpecialCharge, and the two subselects give the
		// business unit's code and description.
		LOAD=
			  "select CSC.customer_id, CSC.specialcharge_id, CSC.systemuser_id, CSC.timestamp, CSC.taxgroup_id, CSC.businessunit_id,  "
			+ " (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), "
			+ " (SELECT BU.DESCRIPTION FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID) "
			+ "from CUSTOMERSPECIALCHARGE CSC where CSC.customer_id = ? "
			+ " and \tCSC.specialcharge_id = ? ";
	}

	/**
	 * The loadAll overloads form a chain. Each one passes false for the next flag, so the shortest
	 * form loads no taxes, no frequency filter, session-language descriptions and no prices.
	 */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return loadAll(customerID, false);
	}

	@Override
	public ArrayList loadAll(long customerID, boolean loadTaxes) throws ServerArchipelException {

		return loadAll(customerID, loadTaxes, false);
	}

	@Override
	public ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight) throws ServerArchipelException {
		return loadAll(customerID, loadTaxes, onlyPerWeight, false);
	}

	@Override
	public ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice) throws ServerArchipelException {
		return loadAll(customerID, loadTaxes, onlyPerWeight, loadDescriptionForInvoice, false);
	}

	/**
	 * Builds one query whose shape depends on the flags and binds its parameters in text order. It
	 * makes one CustomerSpecialCharge per row, ordered by charge code. For each row it reads the
	 * charge fields, then the description, then the tax group and business unit from fixed
	 * columns, and then optional taxes and prices.
	 */
	@Override
	public ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice, boolean loadPrices) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		ArrayList priceLists  = null;
		// The price helper is looked up from Main on every call instead of being held in a field.
		PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

		try {

			 // Columns 1 to 8 are fixed. getGenericTableFields adds the SpecialCharge columns from
			 // 9 on, and the description columns follow them.
			 String sqlStatement =
				    "select csc.CUSTOMER_ID, csc.SPECIALCHARGE_ID, csc.SYSTEMUSER_ID, csc.TIMESTAMP, csc.taxgroup_id,  "
					+"CSC.BUSINESSUNIT_ID,  "
					+ " (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), "
					+ " (SELECT BU.DESCRIPTION FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = CSC.BUSINESSUNIT_ID), "
					+getGenericTableFields(SpecialCharge.class) + ", ";

			// Adds four placeholders: customer, customer, plant, plant. The first pair gives the
			// description and language in the customer's language, and the second pair gives the
			// same in the plant's language, used as a fallback.
			if(loadDescriptionForInvoice) {
				sqlStatement += "(select description from specialcharge_desc where specialcharge_desc.specialcharge_id = SPECIALCHARGE.specialcharge_id and specialcharge_desc.language_id=(select language_id from customer where customer_id=?)), "
								+ "(select language_id from customer where customer_id=?), "
								+ "(select description from specialcharge_desc where specialcharge_desc.specialcharge_id = SPECIALCHARGE.specialcharge_id and specialcharge_desc.language_id=(select language_id from plant where plant_id=?)), "
								+ "(select language_id from plant where plant_id=?) ";
			} else {
				// Adds a single placeholder, which is bound to the session's current language id
				// in the else branch below.
				sqlStatement+= PDPOChild.getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID","SPECIALCHARGE","?");
			}

			// The plant id limits the outer join to this plant's PLANTSPECIALCHARGE row. The
			// frequency placeholder appears only when onlyPerWeight is set and is bound to 10.
			sqlStatement +=
				  "FROM CUSTOMERSPECIALCHARGE csc, SPECIALCHARGE "
				+ "      left outer join PLANTSPECIALCHARGE on SPECIALCHARGE.SPECIALCHARGE_id = PLANTSPECIALCHARGE.SPECIALCHARGE_id and PLANTSPECIALCHARGE.PLANT_ID = ? "
				+ "WHERE csc.CUSTOMER_ID = ? and csc.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
				+ (onlyPerWeight?"and SPECIALCHARGE.FREQUENCY = ? ":"")
				+ "ORDER BY SPECIALCHARGE.CODE ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			// The plant comes from the session's current business unit. Failing that, it comes
			// from the customer's default business unit, and it stays -1 when neither gives one.
			long plantID = -1l;
			if (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) {
				plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
			}
			else {
				plantID = getPlantForCustomer(customerID);
			}

			// Binding must follow the placeholder order in the SQL text. With the invoice flag and
			// onlyPerWeight set, the order is 1 and 2 customer, 3 and 4 plant, 5 plant for the
			// join, 6 customer and 7 frequency. Without the invoice flag, the order is 1 language,
			// 2 plant, 3 customer and 4 frequency.
			if (loadDescriptionForInvoice) {
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, plantID);
				stmt.setLong(idx++, plantID);
			} else {
				stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			}

			stmt.setLong(idx++, plantID);

			stmt.setLong(idx++, customerID);

			if(onlyPerWeight) stmt.setInt(idx++, 10);

			rs = stmt.executeQuery();
			al = new ArrayList();
			// The customer is the same on every row, so the price lists are fetched once, on the
			// first row, and reused for every later row.
			boolean firstRec = true;
			CustomerSpecialCharge customerspecialcharge = null;
			GenericSpecialChargePrice gp = null;
			// Today's date as a java.sql.Date. It is used for the price-list, contract and price
			// lookups.
			Date currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());

			while (rs.next()) {

				customerspecialcharge = new CustomerSpecialCharge(rs.getLong(2));
				customerspecialcharge.setCustomer(new Customer(rs.getLong(1)));

				// The invoice line types are read by charge id only, so the same charge linked to
				// other customers gets the same list.
				customerspecialcharge.setInvoiceLineTypes(pdInvoiceLineType.loadRelatedChildren(" select SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ?\n", customerspecialcharge.getID(),"obvatia.bl.billing.InvoiceLineType"));

				// Column 9 is the charge's id, the first column of getGenericTableFields, and idx is
				// stepped past it to 10, the first SpecialCharge field column. If the number of fixed
				// columns before getGenericTableFields changes, this start index must change with it.
				idx = 9;
				idx++;
				idx = genericReadDataIntoObject(rs, customerspecialcharge, idx, SpecialCharge.class);

				// This branch reads either two or four description columns. When the
				// customer-language text exists, the two plant-language columns are stepped over
				// so that idx stays aligned. Later reads use fixed column numbers and do not
				// depend on idx.
				if(loadDescriptionForInvoice) {
					String description = rs.getString(idx++);
					long languageID = rs.getLong(idx++);
					if(description != null) {
						customerspecialcharge.addDescription(new DescriptionObject('U', new Language(languageID), description));
						idx++;
						idx++;
					} else {
						// no description in the customer's language, fall back to the plant's language
						description = rs.getString(idx++);
						languageID = rs.getLong(idx++);
						if(description != null) {
							customerspecialcharge.addDescription(new DescriptionObject('U', new Language(languageID), description));
						}
					}
				} else {
					// One description in the session language is added even when the column is
					// NULL.
					customerspecialcharge.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}

				customerspecialcharge.setSystemUserID( rs.getLong(3) ) ;
				customerspecialcharge.setTimestamp( rs.getTimestamp(4) );

				// getLong returns 0 for SQL NULL, so wasNull tells a missing tax group from an id
				// of 0. The business unit below is checked the same way.
				long taxGroupID = rs.getLong(5);

				if(rs.wasNull()){
					customerspecialcharge.setTaxGroup( null );
				} else {
					customerspecialcharge.setTaxGroup( new TaxGroup( taxGroupID  ) );
				}

				long buID = rs.getLong(6);

				if(rs.wasNull()){
					customerspecialcharge.setBusinessUnit(null);
				} else {
					customerspecialcharge.setBusinessUnit(new BusinessUnit(buID));
					customerspecialcharge.getBusinessUnit().setCode(rs.getString(7));
					customerspecialcharge.getBusinessUnit().setDescription(rs.getString(8));
				}

				// Loads the tax group's details and the customer-specific turnover groups. It does
				// not load the special charge tax group, which only loadCustomerSpecialCharge
				// sets.
				if( loadTaxes ) {

					if(customerspecialcharge.getTaxGroup() != null){
						genericLoadInfo( customerspecialcharge.getTaxGroup() );
					}
					customerspecialcharge.setAllTurnoverGroups( pdCustomerSpecialChargeTogDef.loadAll(customerID, customerspecialcharge.getID()) );

				}

				// The first price found wins. Contract price lists are searched first, but only
				// when the module is present and the customer has an active contract. After that,
				// the customer's active price lists are searched. A fixed-amount charge takes only
				// the price, and any other charge takes the percentage and its limits.
				if (loadPrices) {
					if (firstRec) {
						priceLists = pdPrices.getAllActivePriceLists(customerspecialcharge.getCustomer(), 10, currentDate, true);
						firstRec = false;
					}

					gp = null;

					boolean hasMasterAccountManagementModule  = false;

					// If the module check throws, the exception goes to the handler and the
					// contract path is skipped, as long as the handler returns.
					try {
						// without a current business unit the module is not checked
						hasMasterAccountManagementModule = (getSession().getCurrentBusinessUnit() != null) ?
								(AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT")) :
								false;
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}

					if(hasMasterAccountManagementModule) {
						// active contract customer for the customer
						ContractCustomer maContract = pdContractCustomer.getActiveContractCustomer(customerspecialcharge.getCustomer().getID(), currentDate);
						if (maContract != null) {
							ArrayList ar = pdPrices.loadBothPricelists(maContract.getContractID(), 10, customerspecialcharge.getCustomer().getID(), currentDate);
							Iterator itPricelist = null;
							if(ar != null && ar.size() > 0) {
								itPricelist = ar.iterator();
								GeneralPriceList generalPriceList;
								// Walks the contract's price lists in the returned order and stops
								// at the first one that holds a price for this charge.
								while(itPricelist.hasNext() && gp == null) {
									generalPriceList = (GeneralPriceList) itPricelist.next();
									gp = pdPrices.findGeneralSpecialChargePrice(generalPriceList, customerspecialcharge, currentDate);
								}
							}
						}
					}
					if (gp == null) {
						gp = pdPrices.findSpecialChargePrice(priceLists, customerspecialcharge, customerspecialcharge.getCustomer(), currentDate);
					}

					if(gp != null) {
						if(customerspecialcharge.isFixedAmount()) {
							customerspecialcharge.setNewAmount(gp.getPrice());
						}
						else {
							customerspecialcharge.setNewPercentage(gp.getPercentage());
							customerspecialcharge.setMinimumAmount(gp.getMinimumAmount());
							customerspecialcharge.setMaximumAmount(gp.getMaximumAmount());

							// A minimum or maximum of -999 from the price means "not set". This
							// loop assigns the flags directly, so they can also be switched off.
							// loadCustomerSpecialCharge does the same.
							customerspecialcharge.setHasMinim(gp.getMinimumAmount() != -999);
							customerspecialcharge.setHasMaxim(gp.getMaximumAmount() != -999);
						}
					}
				}
				al.add(customerspecialcharge);

			}

		}

		catch (Exception e) {
			// If handle returns instead of throwing, the caller gets null for a failure before the
			// list exists, or the rows read so far for a failure during the loop.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void load(CustomerSpecialCharge po) throws ServerArchipelException {
		loadCustomerSpecialCharge(po, false);
	}

	/**
	 * Fills an existing object whose customer and id are already set. It first checks that the
	 * link row exists, then copies the master SpecialCharge fields. It then overrides them with a
	 * price from the customer's active price lists, and finally reads the tax group and business
	 * unit from the link row.
	 */
	@Override
	public void loadCustomerSpecialCharge(CustomerSpecialCharge po, boolean loadTaxes) throws ServerArchipelException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);

			CustomerSpecialCharge customerspecialcharge = po;

			stmt.setLong(1, customerspecialcharge.getCustomer().getID());
			stmt.setLong(2, customerspecialcharge.getID());

			rs = stmt.executeQuery();  // execute SQL statement

			if (rs.next()) {

				// The link's id is the special charge id, so the master charge is loaded under the
				// same id.
				SpecialCharge sc = new SpecialCharge(customerspecialcharge.getID());
				genericLoadInfo(sc);

				customerspecialcharge.setCode(sc.getCode());
				customerspecialcharge.setFixedAmount(sc.isFixedAmount());
				customerspecialcharge.setFrequency(sc.getFrequency());
				customerspecialcharge.setAllDescriptions(sc.getAllDescriptions());
				customerspecialcharge.setStartDate(sc.getStartDate());
				customerspecialcharge.setNewPercentage(sc.getNewPercentage());
				customerspecialcharge.setNewAmount(sc.getNewAmount());
				customerspecialcharge.setOldAmount(sc.getOldAmount());
				customerspecialcharge.setHasMinim(sc.isHasMinim());
				customerspecialcharge.setMinimumAmount(sc.getMinimumAmount());
				customerspecialcharge.setHasMaxim(sc.isHasMaxim());
				customerspecialcharge.setMaximumAmount(sc.getMaximumAmount());

				Date currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
				// Unlike loadAll, this path does not consult contract price lists, so for the same
				// charge it can give a different price when a contract exists.
				ArrayList priceLists = pdPrices.getAllActivePriceLists(customerspecialcharge.getCustomer(), 10, currentDate, true);
				GenericSpecialChargePrice gp = pdPrices.findSpecialChargePrice(priceLists, customerspecialcharge, customerspecialcharge.getCustomer(), currentDate);

				if(gp != null) {
					if(customerspecialcharge.isFixedAmount()) {
						customerspecialcharge.setNewAmount(gp.getPrice());
					}
					else {
						customerspecialcharge.setNewPercentage(gp.getPercentage());
						customerspecialcharge.setMinimumAmount(gp.getMinimumAmount());
						// The flags follow the price. A price without a minimum or maximum
						// (-999) switches the matching flag off.
						customerspecialcharge.setHasMinim(gp.getMinimumAmount() != -999);
						customerspecialcharge.setMaximumAmount(gp.getMaximumAmount());
						customerspecialcharge.setHasMaxim(gp.getMaximumAmount() != -999);
					}
				}

				customerspecialcharge.setSystemUserID( rs.getLong(3) ) ;
				customerspecialcharge.setTimestamp(rs.getTimestamp(4));

				long id = rs.getLong(5);
				if(rs.wasNull()){
					customerspecialcharge.setTaxGroup( null );
				} else {
					customerspecialcharge.setTaxGroup( new TaxGroup( id ) );
				}

				id = rs.getLong(6);
				if(rs.wasNull()){
					customerspecialcharge.setBusinessUnit(null);
				} else {
					customerspecialcharge.setBusinessUnit(new BusinessUnit(id));
					customerspecialcharge.getBusinessUnit().setCode(rs.getString(7));
					customerspecialcharge.getBusinessUnit().setDescription(rs.getString(8));
				}

				if( loadTaxes  ){

					if(customerspecialcharge.getTaxGroup() != null){
						genericLoadInfo( customerspecialcharge.getTaxGroup() );
					}
					customerspecialcharge.setAllTurnoverGroups( pdCustomerSpecialChargeTogDef.loadAll(customerspecialcharge.getCustomer().getID(), customerspecialcharge.getID()) );

					// The special charge tax group is loaded only here, not in loadAll.
					customerspecialcharge.setSpecialChargeTaxGroup( pdSpecialCharge.getSpecialChargeTaxGroup(customerspecialcharge.getCustomer().getID(), customerspecialcharge.getID()) );

				}
			}
			else {
				// A missing link row becomes an SQLException with the NO_DATA_FOUND code. The
				// catch just below passes it to the handler.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (SQLException ex) {

			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * Binds the insert or the update. For an update with no tax group, the parameters are 1
	 * customer, 2 charge, 3 user, 4 current server time, 5 NULL, 6 business unit, 7 customer and 8
	 * charge. The update also writes the key columns with the same values. Only an update that
	 * hits zero rows raises NO_DATA_FOUND, and the returned value is the charge id passed in, not
	 * a generated key.
	 */
	public long createOrStore(PreparedStatement stmt, long customerID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

		CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)po;

		stmt.setLong(1, customerID );
		stmt.setLong(2, customerspecialcharge.getID() );

		int index = 3;
		stmt.setLong(index++, sysUserID );
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if(customerspecialcharge.getTaxGroup() == null){
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, customerspecialcharge.getTaxGroup().getID() );
		}

		if(customerspecialcharge.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, customerspecialcharge.getBusinessUnit().getID() );
		}

		if(!createOperation){
			stmt.setLong(index++, customerID );
			stmt.setLong(index++, customerspecialcharge.getID() );
		}

		int rows = stmt.executeUpdate();

		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return customerspecialcharge.getID();
	}

	@Override
	public long create(PreparedStatement stmt, long customerID, CustomerSpecialCharge po, long sysUserID) throws SQLException {
		return createOrStore( stmt, customerID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long customerID, CustomerSpecialCharge po, long sysUserID) throws SQLException {
		createOrStore( stmt, customerID, po, sysUserID, false);
	}

	/**
	 * Deletes one link row. Zero deleted rows becomes NO_DATA_FOUND and goes to the handler, the
	 * same as any other exception here.
	 */
	public void remove(long customer_id, long specialcharge_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, customer_id);
			stmt.setLong(2, specialcharge_id);

			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}

	}


	/**
	 * Deletes the link row first, then its turnover-group and price child rows, then its
	 * weighing-category links. The columns and values lists are paired by position. If the handler
	 * throws on a missing link, the child and linked rows are left in place.
	 */
	@Override
	public void removeRecordsAndConnectedCharges(long customer_id, long specialcharge_id) throws ServerArchipelException{

		 remove(customer_id,specialcharge_id);
		 ArrayList columns = new ArrayList();
		 columns.add("CUSTOMER_ID");
		 columns.add("SPECIALCHARGE_ID");
		 ArrayList values = new ArrayList();
		 values.add(customer_id);
		 values.add(specialcharge_id);

		 //child records
		 removeRecords("CUSTOMERSPECIALCHARGETOGDEF", columns, values);

		 //child records
		 removeRecords("CUSTOMERSPECIALCHARGEPRICE", columns, values);

		 // linked records
		 removeConnectedCharges(customer_id, specialcharge_id);

	}

	/**
	 * Runs the delete with execute. Unlike the public remove, it does not check the row count, so
	 * a missing row passes without error.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long customerID, CustomerSpecialCharge po) throws SQLException {
		CustomerSpecialCharge csc = po;

		stmt.setLong(1, customerID);
		stmt.setLong(2, csc.getID());

		stmt.execute();
	}

	/**
	 * After a store, the turnover groups are saved in bulk under the charge id.
	 */
	@Override
	protected void actionsAfterStore(CustomerSpecialCharge po) throws ServerArchipelException {
		CustomerSpecialCharge customerspecialcharge = po;
		genericStoreAll(customerspecialcharge.getID(), customerspecialcharge.getAllTurnoverGroups() );


	}

	/**
	 * The parent of a link is its customer, so this returns the customer id.
	 */
	public long getParentID(PersistentObject po) {
		CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)po;
		return customerspecialcharge.getCustomer().getID();
	}

	/**
	 * The message joins the localized label and the charge id with a space.
	 */
	public String getErrorMessage(PersistentObject po) {
		CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)po;
		return getResourceBundle().getString("Customerspecialcharge") + " " + customerspecialcharge.getID();
	}

	/**
	 * Reads the limits and the fixed flag from the master SPECIALCHARGE row, not from prices. A
	 * NULL limit sets its flag to false and its amount to 0.0. The fixed flag is true only for the
	 * value "Y". The method returns null when the customer has no link for the code, and only the
	 * first matching row is used.
	 */
	public CustomerSpecialCharge getCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		CustomerSpecialCharge customerspecialcharge;
		try {
			String sqlStatement =
			"select A.SPECIALCHARGE_ID, B.MINIMUMAMOUNT, B.MAXIMUMAMOUNT, B.FIXEDAMOUNT FROM CUSTOMERSPECIALCHARGE A,SPECIALCHARGE B " +
			"WHERE A.CUSTOMER_ID = ? AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID AND B.CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,customerID) ;
			stmt.setString(2, code);

			rs = stmt.executeQuery();
			if (rs.next()) {
				customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
				double min = rs.getDouble(2);
				if (rs.wasNull()) {
					customerspecialcharge.setHasMinim(false);
					customerspecialcharge.setMinimumAmount(0.0);
				}
				else {
					customerspecialcharge.setHasMinim(true);
					customerspecialcharge.setMinimumAmount(min);
				}
				double max = rs.getDouble(3);
				if (rs.wasNull()) {
					customerspecialcharge.setHasMaxim(false);
					customerspecialcharge.setMaximumAmount(0.0);
				}
				else {
					customerspecialcharge.setHasMaxim(true);
					customerspecialcharge.setMaximumAmount(max);
				}
				customerspecialcharge.setFixedAmount(rs.getString(4).equals("Y"));
				return customerspecialcharge;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;

	}

	/**
	 * Returns true when at least one link joins the customer to a charge with this code, and false
	 * when none does or when the handler returns after a failure.
	 */
	@Override
	public boolean isCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			String sqlStatement =
			"select A.SPECIALCHARGE_ID FROM CUSTOMERSPECIALCHARGE A,SPECIALCHARGE B " +
			"WHERE A.CUSTOMER_ID = ? AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID AND B.CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,customerID) ;
			stmt.setString(2, code);

			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;

	}


	/**
	 * Deletes this charge from the weighing-category links, but only for categories that belong to
	 * this customer. A delete that matches no rows is not an error.
	 */
	public  void removeConnectedCharges(long customerID, long specialChargeID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {

			sqlStatement =  " delete "                                  +
					"   from wcpcspecialcharge wcsp "               +
					"  where wcsp.specialcharge_id = ? "            +
					"    and wcsp.weighingcategpercustomer_id in "  +
					"        (select wcpc.weighingcategpercustomer_id "  +
					"           from weighingcategpercustomer wcpc "     +
					"          where wcpc.customer_id = ?) " ;

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, specialChargeID);
			stmt.setLong(2, customerID);

			stmt.execute();


		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}

	/**
	 * Applies the flags of the given list. For 'D' the link is deleted with its cascade, and for
	 * 'I` it is inserted with the CREATE statement. Any other flag is skipped, so existing links
	 * are never updated here. A null list returns null, and otherwise the customer's links are
	 * reloaded with prices.
	 */
	@Override
	public ArrayList storeCustomerSpecialCharge(long customerID, ArrayList specialCharges) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			if (specialCharges == null) {
				return null;
			}

			stmt = con.prepareStatement(CREATE);

			Iterator it = specialCharges.iterator();
			while (it.hasNext()) {

				CustomerSpecialCharge customerspecialcharge = (CustomerSpecialCharge)it.next();

				if (customerspecialcharge.getDbFlag() == 'D') {
					removeRecordsAndConnectedCharges(customerID, customerspecialcharge.getID());
					continue;
				}
				if (customerspecialcharge.getDbFlag() == 'I') {

					stmt.setLong(1, customerID );
					stmt.setLong(2, customerspecialcharge.getID() );

					int index = 3;
					// Uses the session's user id, whereas createOrStore takes its user id as a
					// parameter.
					stmt.setLong(index++, getSysUserID() );
					stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

					if(customerspecialcharge.getTaxGroup() == null){
						stmt.setNull(index++, Types.NUMERIC);
					} else {
						stmt.setLong(index++, customerspecialcharge.getTaxGroup().getID() );
					}

					if(customerspecialcharge.getBusinessUnit() == null) {
						stmt.setNull(index++, Types.NUMERIC);
					} else {
						stmt.setLong(index++, customerspecialcharge.getBusinessUnit().getID() );
					}
					stmt.execute();
				}
			}

			// The reload runs through loadAll with loadPrices set, so the returned objects carry
			// the resolved prices, not the flags of the input list.
			return loadAll(customerID, false, false, false, true);
		}
		catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		}
		finally {
			DbUtils.close(stmt);
		}

		return null;
	}


	/**
	 * Starts from the master charge's limits and then, only for a non-fixed charge, overrides them
	 * with a price from the customer's active price lists. For example, a price with minimum -999
	 * and maximum 50 gives hasMinim false, with -999 kept as the minimum, and hasMaxim true with a
	 * maximum of 50. Returns null when no link matches the code.
	 */
	@Override
	public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerID, String code) throws ServerArchipelException
	{
		 Connection con = Transaction.getConnection();
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

		 try {
			 String sqlStatement =
			 "select A.SPECIALCHARGE_ID FROM CUSTOMERSPECIALCHARGE A, SPECIALCHARGE B " +
			 "WHERE A.CUSTOMER_ID = ? AND A.SPECIALCHARGE_ID = B.SPECIALCHARGE_ID AND B.CODE = ? ";
			 stmt = con.prepareStatement(sqlStatement);
			 stmt.setLong(1,customerID) ;
			 stmt.setString(2, code);

			 rs = stmt.executeQuery();
			 if (rs.next()) {
				 CustomerSpecialCharge customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
				 customerspecialcharge.setCustomer(new Customer(customerID));
				 SpecialCharge sc = new SpecialCharge(customerspecialcharge.getID());
				 genericLoadInfo(sc);

				 customerspecialcharge.setFixedAmount(sc.isFixedAmount());
				 customerspecialcharge.setHasMinim(sc.isHasMinim());
				 customerspecialcharge.setMinimumAmount(sc.getMinimumAmount());
				 customerspecialcharge.setHasMaxim(sc.isHasMaxim());
				 customerspecialcharge.setMaximumAmount(sc.getMaximumAmount());

				 GenericSpecialChargePrice gp;
				 Date currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
				 ArrayList priceLists = pdPrices.getAllActivePriceLists(customerspecialcharge.getCustomer(), 10, currentDate, true);
				 gp = pdPrices.findSpecialChargePrice(priceLists, customerspecialcharge, customerspecialcharge.getCustomer(), currentDate);

				 if(gp != null){
					 if(!customerspecialcharge.isFixedAmount()) {
						 customerspecialcharge.setHasMinim(gp.getMinimumAmount() != -999);
						 customerspecialcharge.setHasMaxim(gp.getMaximumAmount() != -999);

						 customerspecialcharge.setMinimumAmount(gp.getMinimumAmount());
						 customerspecialcharge.setMaximumAmount(gp.getMaximumAmount());
					 }
				 }
				 return customerspecialcharge;
			 }
		}
		catch (Exception e) {
			 ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		 return null;
	}

	/**
	 * Counts invoice line types of type 16 linked to the charge. A customerID of -1 or less checks
	 * the charge alone, while any other value also requires the customer to have a link to the
	 * charge.
	 */
	@Override
	public boolean hasSpecialInvoiceLineType(long customerID, long SpecialChargeID) throws ServerArchipelException {

		boolean hasSpecialInvoiceLineType = false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			 String sqlStatement="";

			 if(customerID > -1l) {
				 sqlStatement = "select count(1) "+
								"  from customerspecialcharge cs, "    +
								"            invoicelinetypecharge ic, "  +
								"            invoicelinetype       ilt "        +
								" where cs.customer_id = ? "    +
								"    and ic.specialcharge_id = ? "       +
								"    and ic.specialcharge_id = cs.specialcharge_id "   +
								"    and ilt.invoicelinetype_id = ic.invoicelinetype_id " +
								"    and ilt.type = ?  " ;
			 } else {
				 sqlStatement = "select count(1) "+
						 		"  from invoicelinetypecharge ic, "  +
						 		"       invoicelinetype       ilt " +
						 		" where ic.specialcharge_id = ? "    +
						 		"   and ilt.invoicelinetype_id = ic.invoicelinetype_id" +
						 		"   and ilt.type = ?  " ;
			 }

			 int index = 1;
			 stmt = con.prepareStatement(sqlStatement);

			 // The customer placeholder exists only in the first query, so the index shifts and
			 // the charge and type go to 2 and 3 instead of 1 and 2.
			 if(customerID > -1l) {
				 stmt.setLong(index++, customerID);
			 }

			 stmt.setLong(index++, SpecialChargeID);
			 stmt.setInt(index++, 16);

			 rs = stmt.executeQuery();

			 // count(1) always returns one row, so the else branch is only a guard.
			 if (rs.next()) {
				 long rows = rs.getLong(1);
				 hasSpecialInvoiceLineType= (rows > 0);
			 } else {
				 throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			 }
		}

		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return hasSpecialInvoiceLineType;
	}


	/**
	 * Deletes the customer's links to every charge that has a price in the given general price
	 * list. Child tables and weighing-category links are not touched here.
	 */
	@Override
	public void removeCustomerSpecialChargeForProcessing(long customerID, long generalPriceListID) throws ServerArchipelException  {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		String sqlStatement = null;

		try {
			 sqlStatement = "delete from customerspecialcharge csc "+
			 				"  where csc.customer_id = ? "   +
			 				"    and csc.specialcharge_id in " +
			 				"       (select gscp.specialcharge_id " +
			 				"          from generalspecialchargeprice gscp "+
			 				"        where gscp.generalpricelist_id = ?)" ;

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setLong(index++,  customerID);
			stmt.setLong(index++,  generalPriceListID);

			stmt.executeUpdate();

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			 try {
				 DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			 }
		}
	}

	/**
	 * Finds the plant through the customer's default business unit. The 1 = 1 clause lets the
	 * criteria's condition be appended with AND, and -1 is passed to ABSUtil.toInt as the fallback
	 * value.
	 */
	public long getPlantForCustomer(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		String sql = "select bu.plant_id " +
						"from customer c " +
						" join businessunit bu on c.defaultbusinessunit_id=bu.businessunit_id " +
						"where 1 = 1 ";

		sc.addCondition("C.CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);

		long plantID = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sql,sc), -1);

		return plantID;
	}

	/** Loads the customer's charge as load does; the statement of LOAD is run there. */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialCharge po) throws Exception {
		// The passed statement is not used, because the load prepares its own statement.
		loadCustomerSpecialCharge(po, false);
	}

	/**
	 * Selection by criteria is not supported and always throws.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerSpecialCharge.getCollection");
	}

	/**
	 * A null code means no code filter, so all of the customer's charges are returned.
	 */
	public ArrayList getCustomerSpecialCharges(long customerID) throws ServerArchipelException {
		return getCustomerSpecialCharges(customerID, null);
	}

	/**
	 * Each matching charge is loaded fully with load, and its customer is loaded as well. That
	 * costs several queries per row on top of this one.
	 */
	public ArrayList getCustomerSpecialCharges(long customerID, String specialChargeCode) throws ServerArchipelException {
		 Connection con = Transaction.getConnection();
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 ArrayList al = new ArrayList();
		 try {
			 String sqlStatement =
					  "select SC.SPECIALCHARGE_ID\r\n" +
					  "  from SPECIALCHARGE SC, CUSTOMERSPECIALCHARGE CSC\r\n" +
					  " where CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\r\n" +
					  "  and CSC.CUSTOMER_ID = ? " +
					  (specialChargeCode != null? "and SC.CODE = ? ": "");

			 stmt = con.prepareStatement(sqlStatement);
			 int index = 1;
			 stmt.setLong(index++, customerID);

			 if (specialChargeCode != null) {
				 stmt.setString(index++, specialChargeCode);
			 }

			 rs = stmt.executeQuery();

			 while (rs.next()) {
				 CustomerSpecialCharge customerspecialcharge = new CustomerSpecialCharge(rs.getLong(1));
				 customerspecialcharge.setCustomer(new Customer(customerID));
				 load(customerspecialcharge);
				 pdCustomer.load(customerspecialcharge.getCustomer());
				 al.add(customerspecialcharge);
			 }

			 }
			 catch (Exception e) {
				 ExceptionHandlerServer.handle(e);
		 }
			 finally {
				 DbUtils.close(rs, stmt);
		 }
		 return al;
	 }



}
