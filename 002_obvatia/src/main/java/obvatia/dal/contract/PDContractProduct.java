/*
 * Persists contract products in CONTRACTPRODUCT through the base class's four statements (insert,
 * update, select by id, delete), which reach create, store and loadInfo already prepared.
 * bindColumns and read share the column order of COLUMNS, so writes and reads line up. The other
 * queries join CONTRACTPRODUCT with billing, customer, product-list and rent-price tables to serve
 * copying, contract extension and termination, rating inputs and compliancy checks. Every
 * compliancy method funnels into one getCompliancyStatus that builds its SQL from table and column
 * names. Queries run on Transaction.getConnection(), and an SQLException goes to
 * ExceptionHandlerServer.handle; when that returns, the method returns whatever it has built so
 * far.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductBilling;
import obvatia.bl.contract.IContractBgProtectionGroupFields;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractForContractProduct;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductAttributeCompliancyStatus;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.ra.RSContractProdChngDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractProdDelFDTO;
import obvatia.dto.ra.RSContractProdInsPDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The CONTRACTPRODUCT rows: a product of a contract in a size and finishing method, with its validity;
 * its billing part (CONTRACTPRODUCTBILLING) says how a customer on the contract is billed for it.
 */
@Repository
public class PDContractProduct extends PersistenceDelegate<ContractProduct> implements IPDContractProduct {

	/**
	 * The order that bindColumns binds and read reads. The INSERT and SELECT build on this string,
	 * while the UPDATE repeats the same names by hand, so a new column has to go into all of them
	 * at the same place.
	 */
	private static final String COLUMNS = "CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, ENDDATE";

	/**
	 * Loads the full billing row of each contract product that getContractProductsForCopyPLPC
	 * finds with a billing part.
	 */
	private IPDContractProductBilling pdContractProductBilling;

	public PDContractProduct() {
		// The INSERT takes 9 parameters: the id, the six COLUMNS, the user and the timestamp. The
		// UPDATE binds the six columns, the user and the timestamp first and the id last, as the
		// 9th. The SELECT returns 8 columns and no id.
		super("INSERT INTO CONTRACTPRODUCT (CONTRACTPRODUCT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(9) + ")",
				"UPDATE CONTRACTPRODUCT SET CONTRACT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STARTDATE = ?,"
						+ " ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCT WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCT WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProduct contractProduct, long sysUserID) throws Exception {
		// The id is taken before anything is bound and is returned, because the caller has no
		// other way to learn the new row's id.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCT");
		stmt.setLong(1, id);
		// Starting at 2, bindColumns fills parameters 2 to 7 and returns 8, so the user goes to 8
		// and the timestamp to 9.
		int index = bindColumns(stmt, 2, contractProduct);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractProduct contractProduct, long sysUserID) throws Exception {
		// Here the columns take parameters 1 to 6, the user 7 and the timestamp 8, which leaves 9
		// for the id in the WHERE clause.
		int index = bindColumns(stmt, 1, contractProduct);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, contractProduct.getID());
		stmt.executeUpdate();
	}

	/**
	 * Binds the four references as their stored ids and then the two dates, and returns the next
	 * free index; for example, starting at 1 it returns 7.
	 */
	private int bindColumns(PreparedStatement stmt, int index, ContractProduct contractProduct) throws SQLException {
		setStoredID(stmt, index++, contractProduct.getContract());
		setStoredID(stmt, index++, contractProduct.getProduct());
		setStoredID(stmt, index++, contractProduct.getSizeDefinition());
		setStoredID(stmt, index++, contractProduct.getFinishingMethod());
		stmt.setDate(index++, contractProduct.getStartDate());
		stmt.setDate(index++, contractProduct.getEndDate());
		return index;
	}

	/** Reads COLUMNS from index on; returns the index after them. */
	private int read(ResultSet rs, int index, ContractProduct contractProduct) throws SQLException {
		// A reference object is always created, even when the column is SQL NULL. In that case
		// JDBC getLong returns 0, so the object gets id 0. Only the two dates can come back null.
		contractProduct.setContract(new Contract(rs.getLong(index++)));
		contractProduct.setProduct(new Product(rs.getLong(index++)));
		contractProduct.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		contractProduct.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		contractProduct.setStartDate(rs.getDate(index++));
		contractProduct.setEndDate(rs.getDate(index++));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProduct contractProduct) throws Exception {
		stmt.setLong(1, contractProduct.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is reported as an SQLException that carries NO_DATA_FOUND as its
			// vendor code, not as an empty object.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Starting at 1, read returns 7, so the user is read from 7 and the timestamp from 8.
			int index = read(rs, 1, contractProduct);
			contractProduct.setSystemUserID(rs.getLong(index++));
			contractProduct.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The contract products that the criteria select (CONTRACT_ID, PRODUCT_ID ...), each with the codes of its
	 * product, size and finishing method that the contract's product grid shows.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractProduct> al = new ArrayList<ContractProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where means the criteria hold no conditions: no WHERE clause is added and no
			// variables are bound.
			String where = getSQLWhere(sc);
			// Result columns: 1 is the id, 2 to 7 are COLUMNS, and 8 to 10 are the product, size
			// and finishing codes. Each code comes from a scalar subquery, so it is null when the
			// reference has no matching row.
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPRODUCT_ID, " + COLUMNS + ","
					+ " (SELECT P.CODE FROM PRODUCT P WHERE P.PRODUCT_ID = CONTRACTPRODUCT.PRODUCT_ID),"
					+ " (SELECT S.CODE FROM SIZEDEFINITION S WHERE S.SIZEDEFINITION_ID = CONTRACTPRODUCT.SIZEDEFINITION_ID),"
					+ " (SELECT F.CODE FROM FINISHINGMETHOD F WHERE F.FINISHINGMETHOD_ID = CONTRACTPRODUCT.FINISHINGMETHOD_ID)"
					+ " FROM CONTRACTPRODUCT" + (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPRODUCT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProduct contractProduct = new ContractProduct(rs.getLong(1));
				// Reading from 2 returns 8, the position of the product code.
				int index = read(rs, 2, contractProduct);
				// getProduct and the others are never null here, because read always sets them.
				contractProduct.getProduct().setCode(rs.getString(index++));
				contractProduct.getSizeDefinition().setCode(rs.getString(index++));
				contractProduct.getFinishingMethod().setCode(rs.getString(index));
				al.add(contractProduct);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The contract's products whose validity overlaps the period (all of them, or those of the given
	 * ids), each with its parts in the order billing, additional billing, order/delivery, miscellaneous,
	 * budget protection: the billing part from CONTRACTPRODUCTBILLING, null where a product has no part.
	 */
	@Override
	public HashMap<ContractProduct, ArrayList<ContractProduct>> getContractProductsForCopyPLPC(long contractID, long startDateLong,
			long endDateLong, ArrayList<Long> contractProductIDs) throws ServerArchipelException {
		// A LinkedHashMap keeps the entries in the ORDER BY order of CONTRACTPRODUCT_ID.
		HashMap<ContractProduct, ArrayList<ContractProduct>> contractProducts = new LinkedHashMap<ContractProduct, ArrayList<ContractProduct>>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The overlap test is strict on both ends. For a period from 1 to 31 January, a
			// product starting on 31 January or ending on 1 January is left out. A row with a NULL
			// STARTDATE or ENDDATE is also left out, since a comparison with NULL is never true.
			stmt = Transaction.getConnection().prepareStatement("SELECT CP.CONTRACTPRODUCT_ID, CP.CONTRACT_ID, CP.PRODUCT_ID, CP.SIZEDEFINITION_ID,"
					+ " CP.FINISHINGMETHOD_ID, CP.STARTDATE, CP.ENDDATE, CPB.CONTRACTPRODUCT_ID, CPB.BILLINGMETHOD"
					+ " FROM CONTRACTPRODUCT CP LEFT OUTER JOIN CONTRACTPRODUCTBILLING CPB ON CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
					+ " WHERE CP.CONTRACT_ID = ? AND CP.STARTDATE < ? AND CP.ENDDATE > ?"
					+ (contractProductIDs != null ? " AND " + ABSUtil.prepareConditionsForSqlInSplitted("CP.CONTRACTPRODUCT_ID", contractProductIDs.size()) : "")
					+ " ORDER BY CP.CONTRACTPRODUCT_ID");
			stmt.setLong(1, contractID);
			// The period's end date binds to STARTDATE < ? and its start date to ENDDATE > ?. The
			// crossed order is what makes this an overlap test.
			stmt.setDate(2, ABSUtil.fromLongToDate(endDateLong));
			stmt.setDate(3, ABSUtil.fromLongToDate(startDateLong));
			for (int i = 0; contractProductIDs != null && i < contractProductIDs.size(); i++) {
				stmt.setLong(4 + i, contractProductIDs.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProduct contractProduct = new ContractProduct(rs.getLong(1));
				int index = read(rs, 2, contractProduct);
				ContractProductBilling billing = null;
				// CPB.CONTRACTPRODUCT_ID is read only so that wasNull can tell whether the outer
				// join found a billing row.
				rs.getLong(index++);
				if (!rs.wasNull()) {
					billing = new ContractProductBilling(contractProduct.getID());
					billing.setBillingMethod(rs.getInt(index));
				}
				// Five slots in the fixed order given above. Only slot 0 is filled here; the other
				// four always stay null.
				ArrayList<ContractProduct> parts = new ArrayList<ContractProduct>();
				parts.add(billing);
				parts.add(null);
				parts.add(null);
				parts.add(null);
				parts.add(null);
				contractProducts.put(contractProduct, parts);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The billing rows are loaded only after the result set and statement are closed, so each
		// loadInfo query does not run while this cursor is open. loadInfo then overwrites the
		// billing method read from the join.
		for (ArrayList<ContractProduct> parts : contractProducts.values()) {
			if (parts.get(0) != null) {
				pdContractProductBilling.loadInfo((ContractProductBilling) parts.get(0));
			}
		}
		return contractProducts;
	}

	@Override
	/** The products that ran to the contract's old end date run to the new one. */
	public void updateContractProductsForExtendedContract(Contract contract, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException {
		// Products that end on or after the old contract end date move to the new end date.
		// Products that end earlier keep their own end date.
		updateEndDate(contract.getID(), contractEndDateLong, newEndDateLong);
	}

	/** Sets the end date (not before a product's start date) of the contract's products that end on or after the date. */
	private void updateEndDate(long contractID, long fromEndDateLong, long newEndDateLong) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			// The CASE keeps an end date from falling before the start date. For example, with a
			// new end date of 1 March, a product starting on 1 April ends on 1 April.
			stmt = Transaction.getConnection().prepareStatement("UPDATE CONTRACTPRODUCT SET ENDDATE = CASE WHEN STARTDATE > ? THEN STARTDATE ELSE ? END,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ? AND ENDDATE >= ?");
			// The same date is bound twice because the CASE uses it in two places.
			stmt.setDate(1, newEndDate);
			stmt.setDate(2, newEndDate);
			// The user comes from the session's profile here, whereas updateEndDate(long) takes
			// getSysUserID.
			stmt.setLong(3, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, contractID);
			// Only rows with ENDDATE on or after this date are changed. Rows with a NULL ENDDATE
			// never match, so open-ended products are left alone.
			stmt.setDate(6, ABSUtil.fromLongToDate(fromEndDateLong));
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	/** The products that run past the termination date end on it, and so do the customers' product-list lines they brought. */
	public void updateContractProductsForTerminatedContract(Contract contract, long newTerminationDateLong) throws ServerArchipelException {
		// Passing the termination date as both the threshold and the new value makes every product
		// that ends on or after it end on it. A product that starts later gets its start date as
		// its end date.
		updateEndDate(contract.getID(), newTerminationDateLong, newTerminationDateLong);
		Date terminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
		// This covers every line linked through CONTRACTPRODUCTPLPC to any product of the
		// contract, not only the products changed just above. A line already inactive on or before
		// the termination date keeps its date. The three values bind in the order of the
		// placeholders.
		update("UPDATE PRODUCTLISTPERCUSTOMER PLPC SET DATEINACTIVE = ? WHERE EXISTS (SELECT 1 FROM CONTRACTPRODUCTPLPC CPP JOIN CONTRACTPRODUCT CP"
				+ " ON CP.CONTRACTPRODUCT_ID = CPP.CONTRACTPRODUCT_ID WHERE CP.CONTRACT_ID = ? AND CPP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID)"
				+ " AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > ?)", terminationDate, contract.getID(), terminationDate);
	}

	/** The contract product with what its contract allows, which its ordering page enables its fields by. */
	@Override
	public void loadDetails(ContractProduct contractProduct) throws ServerArchipelException {
		// The stored value is null when getAllContractInfoForContractProduct finds no row.
		contractProduct.setDtoContractForContractProduct(getAllContractInfoForContractProduct(contractProduct.getID()));
	}

	/** What the customer of the contract product's contract allows: customer related items, automatic sales, internet ordering, soil count; null without one. */
	@Override
	public DTOContractForContractProduct getAllContractInfoForContractProduct(long contractProductID) throws ServerArchipelException {
		// The inner joins need the contract product, its contract and the customer at
		// C.CUSTOMER_LINK_ID. Only the string "Y" reads as true, so any other value, including
		// NULL, gives false. CUSTOMERRELATED is read as an int, so NULL gives 0.
		ArrayList<DTOContractForContractProduct> dtos = queryObjects("SELECT CU.CUSTOMERRELATED, CU.ALLOWAUTOMATICSALES, CU.INTERNETORDERING, CU.SOILCOUNT"
				+ " FROM CONTRACTPRODUCT CP JOIN CONTRACT C ON C.CONTRACT_ID = CP.CONTRACT_ID JOIN CUSTOMER CU ON CU.CUSTOMER_ID = C.CUSTOMER_LINK_ID"
				+ " WHERE CP.CONTRACTPRODUCT_ID = ?", rs -> {
					DTOContractForContractProduct dto = new DTOContractForContractProduct();
					dto.setCustomerRelated(rs.getInt(1));
					dto.setAllowAutomaticSales("Y".equals(rs.getString(2)));
					dto.setInternetOrdering("Y".equals(rs.getString(3)));
					dto.setSoilCount("Y".equals(rs.getString(4)));
					return dto;
				}, contractProductID);
		return dtos.isEmpty() ? null : dtos.get(0);
	}

	/** The contract's products whose validity overlaps the period, with their codes: those a customer added in it may take. */
	@Override
	public ArrayList<ContractProduct> getAvailableContractProducts(long contractId, long startDateLong, long endDateLong) throws ServerArchipelException {
		// The end-date test is done in Java rather than in the criteria, so that a null end date,
		// meaning open-ended, can count as available. A product with a NULL STARTDATE fails the
		// SQL comparison and is never returned.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contractId), SelectionCriteria.AND);
		sc.addCondition("STARTDATE", SelectionCriteria.LESS_OR_EQUAL, ABSUtil.fromLongToDate(endDateLong), SelectionCriteria.AND);
		Date startDate = ABSUtil.fromLongToDate(startDateLong);
		ArrayList<ContractProduct> available = new ArrayList<ContractProduct>();
		for (Object contractProduct : getCollection(sc)) {
			Date endDate = ((ContractProduct) contractProduct).getEndDate();
			// Unlike getContractProductsForCopyPLPC, both ends are inclusive here. For a period
			// from 1 to 31 January, a product ending on 1 January or starting on 31 January is
			// available.
			if (endDate == null || !endDate.before(startDate)) {
				available.add((ContractProduct) contractProduct);
			}
		}
		return available;
	}

	@Override
	public List<RSContractProdDTO> getAllRSContractProductsForRA(long rsCPPProductGroupToSearch, long processingPlantId, Date snapshotTime, long rsCustomerSearch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractProduct.getAllRSContractProductsForRA");
	}

	@Override
	/** The contract product's rent prices per number of changes a week, each the one started last on or before the date. */
	public List<RSContractProdChngDTO> getAllRSContractProdChngForRA(long contractProductID, Date minRouteDate) throws ServerArchipelException {
		List<RSContractProdChngDTO> prices = new ArrayList<RSContractProdChngDTO>();
		// price[0] holds the integer value widened to double, and the cast gives back the same
		// number exactly.
		for (double[] price : getRentPricesForRA(contractProductID, minRouteDate, "CHANGESPERWEEK")) {
			prices.add(new RSContractProdChngDTO(contractProductID, (int) price[0], price[1]));
		}
		return prices;
	}

	/**
	 * The rent prices of the contract product per value of the column (CHANGESPERWEEK or DELIVERYFREQUENCY), each the
	 * one started last on or before the date: pairs of the value and the price.
	 */
	private List<double[]> getRentPricesForRA(long contractProductID, Date minRouteDate, String column) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<double[]> prices = new ArrayList<double[]>();
		try {
			// The column name is spliced into the SQL; both callers pass a constant name. For each
			// value, the query returns the rows with the latest STARTDATE on or before the date.
			// For example, with prices for 2 changes a week starting on 1 January and on 1 March,
			// and a date of 15 February, the 1 January price is returned. Two rows with the same
			// latest date for one value would both be returned.
			stmt = Transaction.getConnection().prepareStatement("SELECT R." + column + ", R.PRICE FROM CONTRACTPRODUCTRENTPRICE R WHERE R.CONTRACTPRODUCT_ID = ? AND R."
					+ column + " > ? AND R.STARTDATE = (SELECT MAX(R2.STARTDATE) FROM CONTRACTPRODUCTRENTPRICE R2 WHERE R2.CONTRACTPRODUCT_ID = R.CONTRACTPRODUCT_ID"
					+ " AND R2." + column + " = R." + column + " AND R2.STARTDATE <= ?) ORDER BY R." + column);
			stmt.setLong(1, contractProductID);
			// Binding 0 drops rows whose value is 0 or negative.
			stmt.setInt(2, 0);
			stmt.setDate(3, minRouteDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				prices.add(new double[] { rs.getInt(1), rs.getDouble(2) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	@Override
	/** The contract product's rent prices per delivery frequency, each the one started last on or before the date. */
	public List<RSContractProdDelFDTO> getAllRSContractProdDelForRA(long contractProductID, Date minRouteDate) throws ServerArchipelException {
		List<RSContractProdDelFDTO> prices = new ArrayList<RSContractProdDelFDTO>();
		for (double[] price : getRentPricesForRA(contractProductID, minRouteDate, "DELIVERYFREQUENCY")) {
			prices.add(new RSContractProdDelFDTO(contractProductID, (int) price[0], price[1]));
		}
		return prices;
	}

	/**
	 * The insurance prices of the contract product: without the budget protection and image care modules it has none.
	 */
	@Override
	public List<RSContractProdInsPDTO> getRSContractProdInsuranceForBudgetProtection(RSContractProdDTO rsContractProdDTO, Date minRouteDate, boolean hasBudgetProtectionModule, boolean hasImageCareModule) throws ServerArchipelException {
		if (!hasBudgetProtectionModule && !hasImageCareModule) {
			return new ArrayList<RSContractProdInsPDTO>();
		}
		throw new UnsupportedOperationException("PDContractProduct.getRSContractProdInsuranceForBudgetProtection");
	}

	/** The billing method of each of the contract's products on the customer's product list against its line's (ContractMgr passes the contract and the customer). */
	@Override
	public List<DTOProductCompliancyStatus> getProductBillingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		// Compares CONTRACTPRODUCTBILLING.BILLINGMETHOD with the BILLINGMETHOD column of the
		// product-list line itself. A null contract value never counts as non-compliant.
		return getCompliancyStatus(contractID, customerID, "CONTRACTPRODUCTBILLING", "BILLINGMETHOD", IContractFields.FIELDS.billingGroup.getName());
	}

	@Override
	public List<DTOCustomerContractCompliancy> getAllCustomersWithContractProducts(long contractId) throws ServerArchipelException {
		// Covers every product of the contract, not just one.
		return getCustomersWithContractProducts("CP.CONTRACT_ID = ?", contractId);
	}

	/** The customers of the contract with a product-list line from a contract product that meets the condition on the id. */
	private List<DTOCustomerContractCompliancy> getCustomersWithContractProducts(String condition, long id) throws ServerArchipelException {
		List<DTOCustomerContractCompliancy> customers = new ArrayList<DTOCustomerContractCompliancy>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// prepare binds the id to the single placeholder in the condition. The CP.CONTRACT_ID
			// = CC.CONTRACT_ID join keeps only customers on the product's own contract. DISTINCT
			// lists a customer with several such lines once, and the result is ordered by customer
			// number.
			stmt = prepare("select distinct CC.CUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME"
					+ " from CONTRACTCUSTOMER CC, CUSTOMER C, PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC, CONTRACTPRODUCT CP"
					+ " where " + condition + " and C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
					+ " and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID"
					+ " and CP.CONTRACT_ID = CC.CONTRACT_ID order by C.CUSTOMERNUMBER", id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOCustomerContractCompliancy customer = new DTOCustomerContractCompliancy();
				customer.setID(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				// compliant until a check of its price or discount lists finds otherwise
				customer.setPricingGroup(true);
				customers.add(customer);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customers;
	}

	/**
	 * The ordering and delivery of each of the contract's products on the customer's product list against its line's, column
	 * by column as PDContractCustomer's logistics compliancy compares them (ContractMgr passes the contract and the customer).
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductLogisticsCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		// The names are parallel, index by index, to the column list below, and they serve both as
		// attribute names and as labels.
		String[] attributes = { "rbDelayedEvenExchange", "cbDeeDeliveryFrequency", "cbStraightEvenExchange", "cbOrderViaWeb", "cmbSoilCountMethod",
				"cbCleanCounted", "cbCodeUniquely", "cbOnSiteInventoryCount", "cbAutomaticSales", "cbCustomerRelated", "cbAutoReplAfterLifeTime",
				"cmbAllowReturnToStock", "cmbRaggedItemAction" };
		// With no plpcTable, each column is compared with the column of PRODUCTLISTPERCUSTOMER
		// itself. The entry DEEDELIVERYSCHEME/DEEDELIVERYFREQUENCY compares the contract's
		// DEEDELIVERYSCHEME with the line's DEEDELIVERYFREQUENCY.
		return getCompliancyStatus(contractID, customerID, "CONTRACTPRODUCTORDERDELIVERY", null, new String[] { "DELAYEDEVENEXCHANGE",
				"DEEDELIVERYSCHEME/DEEDELIVERYFREQUENCY", "STRAIGHTEVENEXCHANGE", "ORDERVIAWEB", "SOILCOUNTMETHOD", "CLEANCOUNT", "CODEUNIQUELY",
				"ONSITEINVENTORYCOUNT", "AUTOMATICSALES", "CUSTOMERRELATED", "AUTOREPLAFTERLIFETIME", "ALLOWRETURNTOSTOCK", "RAGGEDITEMACTION" },
				attributes, attributes);
	}

	/** The custom code of each of the contract's products on the customer's product list against its line's (ContractMgr passes the contract and the customer). */
	@Override
	public List<DTOProductCompliancyStatus> getProductMiscellaneousCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		return getCompliancyStatus(contractID, customerID, "CONTRACTPRODUCTMISCELLANEOUS", "CUSTOMCODE", IContractFields.FIELDS.miscellaneousGroup.getName());
	}

	@Override
	/** The contract of the contract product, 0 when there is none. */
	public long getContractIDForContractProduct(long contractProductID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACT_ID FROM CONTRACTPRODUCT WHERE CONTRACTPRODUCT_ID = ?");
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			// Both a missing row and a NULL CONTRACT_ID give 0, because getLong returns 0 for
			// NULL.
			return rs.next() ? rs.getLong(1) : 0L;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The contract's products on the customer's product list, each compliant until a check finds otherwise (ContractService passes the contract and the customer). */
	@Override
	public List<DTOProductCompliancyStatus> getAllContractProductsForCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		// With no table there are no columns, so every product comes back compliant with an empty
		// attribute list.
		return getCompliancyStatus(contractID, customerID, null, null, null);
	}

	/**
	 * The contract's products on the customer's product list; where a column is given, each compares the column of the
	 * contract product's table with that of its product-list line, and is not compliant (the attribute named) where
	 * they differ.
	 */
	private List<DTOProductCompliancyStatus> getCompliancyStatus(long contractID, long customerID, String table, String column, String attribute)
			throws ServerArchipelException {
		// A single column is compared with the PRODUCTLISTPERCUSTOMER column of the same name. The
		// attribute text serves as both the attribute and the label.
		return table == null ? getCompliancyStatus(contractID, customerID, null, null, new String[0], new String[0], new String[0])
				: getCompliancyStatus(contractID, customerID, table, null, new String[] { column }, new String[] { attribute }, new String[] { attribute });
	}

	/**
	 * As above for several columns of the contract product's table, each compared with that of the line (of its row in
	 * plpcTable, keyed by the line, when one is named); a column that differs makes the product not compliant, its
	 * label named among the non-compliant attributes.
	 */
	private List<DTOProductCompliancyStatus> getCompliancyStatus(long contractID, long customerID, String table, String plpcTable, String[] columns,
			String[] attributes, String[] labels) throws ServerArchipelException {
		List<DTOProductCompliancyStatus> statuses = new ArrayList<DTOProductCompliancyStatus>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Examples of the fragment: "A/B" becomes ", X.A, L.B". For a plain "A", split gives
			// "A" and indexOf returns -1, so substring(0) is "A" and the fragment is ", X.A, L.A".
			StringBuilder compared = new StringBuilder();
			for (String column : columns) {
				// a column named CONTRACTCOLUMN/LINECOLUMN has another name on the line
				compared.append(", X.").append(column.split("/")[0]).append(", L.").append(column.substring(column.indexOf('/') + 1));
			}
			// Without a plpcTable, PRODUCTLISTPERCUSTOMER is aliased L, so L.column reads the line
			// itself. With one, the line is PLPC and plpcTable is outer-joined as L. The table is
			// outer-joined as X, so a missing row yields nulls. DISTINCT collapses identical rows;
			// lines with differing values still give one status per distinct row for the same
			// contract product.
			stmt = prepare("SELECT DISTINCT CP.CONTRACTPRODUCT_ID" + compared
					+ " FROM CONTRACTPRODUCT CP JOIN CONTRACTPRODUCTPLPC CPP ON CPP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
					+ " JOIN PRODUCTLISTPERCUSTOMER " + (plpcTable == null ? "L" : "PLPC") + " ON " + (plpcTable == null ? "L" : "PLPC")
					+ ".PRODUCTLISTPERCUSTOMER_ID = CPP.PRODUCTLISTPERCUSTOMER_ID"
					+ (plpcTable != null ? " LEFT OUTER JOIN " + plpcTable + " L ON L.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID" : "")
					+ (table != null ? " LEFT OUTER JOIN " + table + " X ON X.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID" : "")
					+ " WHERE CP.CONTRACT_ID = ? AND " + (plpcTable == null ? "L" : "PLPC") + ".CUSTOMER_ID = ? ORDER BY CP.CONTRACTPRODUCT_ID", contractID, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOProductCompliancyStatus status = new DTOProductCompliancyStatus();
				status.setContractProductID(rs.getLong(1));
				status.setCompliant(true);
				StringBuilder nonCompliant = new StringBuilder();
				for (int i = 0; i < columns.length; i++) {
					DTOProductAttributeCompliancyStatus attributeStatus = new DTOProductAttributeCompliancyStatus();
					attributeStatus.setAttribute(attributes[i]);
					// Column 1 is the id, and each column pair follows: the contract value at 2+2i
					// and the line value at 3+2i. For example, i = 1 reads positions 4 and 5.
					attributeStatus.setContractValue(rs.getString(2 + 2 * i));
					attributeStatus.setPlpcValue(rs.getString(3 + 2 * i));
					status.getAttributes().add(attributeStatus);
					// Values are compared as strings. A null contract value never makes a product
					// non-compliant, but a non-null contract value against a null line value does.
					if (rs.getString(2 + 2 * i) != null && !rs.getString(2 + 2 * i).equals(rs.getString(3 + 2 * i))) {
						status.setCompliant(false);
						// The labels are joined by commas; two mismatches give "first,second".
						nonCompliant.append(nonCompliant.length() > 0 ? "," : "").append(labels[i]);
					}
				}
				status.setNonCompliantAttributes(nonCompliant.toString());
				statuses.add(status);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statuses;
	}

	@Override
	public int getContractCategory(long contractId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractProduct.getContractCategory");
	}

	/** The customers of the contract with a product-list line from the contract product. */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomersUsingContractProduct(long contractProductID) throws ServerArchipelException {
		// Narrows the shared query to the one contract product instead of the whole contract.
		return getCustomersWithContractProducts("CP.CONTRACTPRODUCT_ID = ?", contractProductID);
	}

	/**
	 * The budget-protection components (GMP garment maintenance, GSP setup, GLP loss, GRP repair: 'Y' or 'N') of each of the
	 * contract's products on the customer's product list against those of its line's budget protection (ContractService
	 * passes the contract and the customer).
	 */
	@Override
	public List<DTOProductCompliancyStatus> getProductBgProtectionComponentCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		// The codes serve as the attribute names. Their labels come from
		// IContractBgProtectionGroupFields, and they pair by index with the four columns passed
		// below.
		String[] codes = { "GMP", "GSP", "GLP", "GRP" };
		String[] labels = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			labels[i] = IContractBgProtectionGroupFields.getFieldLabel(codes[i]);
		}
		// The line's values come from its PLPCBUDGETPROTECTION row. Because that join is outer, a
		// line without such a row gives nulls and fails against any non-null contract value.
		return getCompliancyStatus(contractID, customerID, "CONTRACTPRODUCTBGPROTECTION", "PLPCBUDGETPROTECTION",
				new String[] { "GARMENTMAINTENANCE", "GARMENTSETUP", "GARMENTLOSS", "GARMENTREPAIR" }, codes, labels);
	}

	/** The image care of each of the contract's products on the customer's product list against its line's (ContractMgr passes the contract and the customer). */
	@Override
	public List<DTOProductCompliancyStatus> getProductImageCareCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		// Compares the CONTRACTPRODUCTIMAGECARE value with the line's IMAGECARE column.
		return getCompliancyStatus(contractID, customerID, "CONTRACTPRODUCTIMAGECARE", "IMAGECARE", IContractFields.FIELDS.imageCareGroup.getName());
	}

	/**
	 * The product, running today, of a contract the customer is on today, for the product, size and finishing method
	 * (a contract product without size or finishing method stands for any); 0 when there is none (ContractService
	 * passes the customer, the product, the size and the finishing method).
	 */
	@Override
	public long getContractProductForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// When several contract products match, MIN picks the lowest id. A NULL date on the
		// contract customer or on the product counts as open on that side. The same date binds all
		// four date checks.
		return selectLong("SELECT MIN(CP.CONTRACTPRODUCT_ID) FROM CONTRACTPRODUCT CP JOIN CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CP.CONTRACT_ID"
				+ " WHERE CC.CUSTOMER_LINK_ID = ? AND CP.PRODUCT_ID = ? AND (CP.SIZEDEFINITION_ID IS NULL OR CP.SIZEDEFINITION_ID = ?)"
				+ " AND (CP.FINISHINGMETHOD_ID IS NULL OR CP.FINISHINGMETHOD_ID = ?) AND (CC.STARTDATE IS NULL OR CC.STARTDATE <= ?)"
				+ " AND (CC.ENDDATE IS NULL OR CC.ENDDATE >= ?) AND (CP.STARTDATE IS NULL OR CP.STARTDATE <= ?) AND (CP.ENDDATE IS NULL OR CP.ENDDATE >= ?)",
				0L, customerID, productID, sizeDefinitionID, finishingMethodID, today, today, today, today);
	}

	@Override
	public ContractPriceList getContractPriceListForContractAndPriceType(ContractProduct contractProduct, Date correctPriceDate, long priceTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractProduct.getContractPriceListForContractAndPriceType");
	}

	@Override
	public GeneralSalesPrice getGeneralSalesPriceForContractProduct(ContractProduct contractProduct, Date correctPriceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractProduct.getGeneralSalesPriceForContractProduct");
	}

	@Override
	/** The contract product, as its contract's screen terminates it, ends today unless it ended already. */
	public void updateEndDate(long contractProductID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Date today = ABSUtil.fromLongToDate(System.currentTimeMillis());
			// Only a product ending after today or with no end date is changed. For example, one
			// ending next month now ends today, while one that ended yesterday keeps its date.
			stmt = Transaction.getConnection().prepareStatement("UPDATE CONTRACTPRODUCT SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " WHERE CONTRACTPRODUCT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)");
			stmt.setDate(1, today);
			// The user comes from getSysUserID here, not from the session profile as in the
			// contract-wide updateEndDate.
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractProductID);
			stmt.setDate(5, today);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

}
