/*
 * Persists a customer's links to price lists of a price type, each with a priority and a period of
 * validity. The column order is set once in the constructor and shared by bindColumns and
 * readColumns. Finder methods build SQL or SelectionCriteria and hand them to the PDTable helpers.
 * Contract changes adjust start and end dates in place. Ratification of the customers' own prices
 * goes through PDGeneralPriceList, with the map of price type to table that this class keeps.
 * Every update here also stamps the current system user and time on the row.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The PRICELISTPERCUSTOMER rows: a general price list that a customer's prices of one price type come
 * from, with its priority among the customer's lists of that type and its validity.
 */
@Repository
public class PDPriceListPerCustomer extends PDTable<PriceListPerCustomer> implements IPDPriceListPerCustomer {

	/** The tables of the customers' own prices, by price type (wash, rent, replacement, sales). */
	private static final Map<Integer, String> CUSTOMER_PRICE_TABLES = Map.of(1, "CUSTOMERWASHPRICE", 2, "CUSTOMERRENTPRICE", 3, "CUSTOMERREPLACEMENTPRICE", 4,
			"CUSTOMERSALESPRICE");

	public PDPriceListPerCustomer() {
		// After the table comes the ordering used for collections: customer, price type, then
		// priority. The own columns follow, in the order bindColumns and readColumns use.
		super("PRICELISTPERCUSTOMER", "CUSTOMER_ID, PRICETYPE, PRIORITY", "CUSTOMER_ID", "GENERALPRICELIST_ID", "PRICETYPE", "PRIORITY", "DATEACTIVE", "DATEINACTIVE",
				"PRICEINDEXCODE");
	}

	@Override
	protected PriceListPerCustomer newRow(long id) {
		return new PriceListPerCustomer(id);
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PriceListPerCustomer priceList) throws SQLException {
		// The customer and the general price list must be set, because their ids are read
		// directly. The dates may be null, so an open DATEINACTIVE is bound as null.
		stmt.setLong(index++, priceList.getCustomer().getID());
		stmt.setLong(index++, priceList.getGeneralPriceList().getID());
		stmt.setShort(index++, priceList.getPriceType());
		stmt.setShort(index++, priceList.getPriority());
		stmt.setDate(index++, priceList.getDateActive());
		stmt.setDate(index++, priceList.getDateInactive());
		// The price index code is stored as text, and a missing code stays null.
		stmt.setString(index++, priceList.getPriceIndexCode() != null ? priceList.getPriceIndexCode().toString() : null);
		return index;
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PriceListPerCustomer priceList) throws SQLException {
		// The customer and the general price list come back as objects that hold only their ids.
		priceList.setCustomer(new Customer(rs.getLong(index++)));
		priceList.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
		priceList.setPriceType(rs.getShort(index++));
		priceList.setPriority(rs.getShort(index++));
		priceList.setDateActive(rs.getDate(index++));
		priceList.setDateInactive(rs.getDate(index++));
		priceList.setPriceIndexCode(rs.getString(index++));
		return index;
	}

	/** The id of the customer's row for the same general price list and start, -1 when there is none. */
	@Override
	public long getUnique(PriceListPerCustomer priceListPerCustomer) throws ServerArchipelException {
		// A row counts as the same link when customer, general price list and DATEACTIVE all
		// match, whatever its price type or priority.
		return selectLong("SELECT PRICELISTPERCUSTOMER_ID FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND GENERALPRICELIST_ID = ? AND DATEACTIVE = ?", -1L,
				priceListPerCustomer.getCustomer().getID(), priceListPerCustomer.getGeneralPriceList().getID(), priceListPerCustomer.getDateActive());
	}

	/**
	 * The lowest priority from the given one on that none of the customer's price lists of the type
	 * holds yet.
	 */
	@Override
	public short getAvailablePriorityForCustomerAndPriceType(long customerID, short priceType, short priority) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The search starts at the requested priority and moves up past each priority already
		// taken.
		short available = priority;
		try {
			// The priorities are distinct and sorted upward from the requested one, so the loop
			// below can step through them one by one.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PRIORITY FROM PRICELISTPERCUSTOMER"
					+ " WHERE CUSTOMER_ID = ? AND PRICETYPE = ? AND PRIORITY >= ? ORDER BY PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setShort(2, priceType);
			stmt.setShort(3, priority);
			rs = stmt.executeQuery();
			// The loop stops at the first gap or at the end of the rows. With priorities 2, 3 and
			// 5 taken, asking for 2 gives 4; asking for 1 gives 1, because the first row (2) does
			// not match.
			while (rs.next() && rs.getShort(1) == available) {
				available++;
			}
		} catch (SQLException e) {
			// After a handled SQL error, the method returns the priority reached so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return available;
	}

	/** True when no other row (the id left out) that holds the additional fields' values overlaps the period from dateActive to dateInactive (open without one). */
	@Override
	public boolean checkLifeSpan(long id, Date dateActive, Date dateInactive, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
		// Two periods overlap when the other row does not end before dateActive and, if this
		// period has an end, does not start after it. For example, a new period from day 10 to day
		// 20 and a row from day 15 with no end overlap, so the result is false.
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM PRICELISTPERCUSTOMER WHERE PRICELISTPERCUSTOMER_ID <> ?"
				+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)" + (dateInactive != null ? " AND DATEACTIVE <= ?" : ""));
		// The values follow the placeholders: the id to leave out, dateActive, then dateInactive
		// only when the period has an end.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(id), dateActive));
		if (dateInactive != null) {
			values.add(dateInactive);
		}
		// Each extra field name is put into the SQL text and its value is bound.
		// additionalWhereValues needs at least as many entries as additionalWhereFields, and a
		// null field list adds nothing.
		for (int i = 0; additionalWhereFields != null && i < additionalWhereFields.size(); i++) {
			sql.append(" AND ").append(additionalWhereFields.get(i)).append(" = ?");
			values.add(additionalWhereValues.get(i));
		}
		// The check passes only when the count of overlapping rows is 0.
		return selectLong(sql.toString(), 1, values.toArray()) == 0;
	}

	/** Ratifies the customers' own prices: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException {
		// The map lets the shared ratification code find each price's table by its price type.
		PDGeneralPriceList.ratify(CUSTOMER_PRICE_TABLES, ratifications, getSysUserID());
	}

	/** Deletes the customers' own prices that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException {
		PDGeneralPriceList.removeUnratified(CUSTOMER_PRICE_TABLES, ratifications);
	}

	/** Unlinks the customers from the general price list of a contract that is no longer agreed: their links to it for the price type go. */
	@Override
	public void disconnectPriceListFromContract(long generalPriceListID, int priceType) throws ServerArchipelException {
		// This removes the links of every customer that uses the general price list for the type,
		// not just one customer's.
		update("DELETE FROM PRICELISTPERCUSTOMER WHERE GENERALPRICELIST_ID = ? AND PRICETYPE = ?", Long.valueOf(generalPriceListID), Integer.valueOf(priceType));
	}

	/** True when the customer has a price list of the price type. */
	@Override
	public boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException {
		// Any row is enough. selectValue's result is null only when the query finds none.
		return selectValue("SELECT 1 FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRICETYPE = ?", Long.valueOf(customerID), Integer.valueOf(priceType)) != null;
	}

	/** True when the customer has a list of its own prices of the price type (one that names no general price list). */
	@Override
	public boolean existsCustomerSpecificPrice(long customerID, int priceType) throws ServerArchipelException {
		// A link without a general price list stands for the customer's own prices of that type.
		return selectValue("SELECT 1 FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRICETYPE = ? AND GENERALPRICELIST_ID IS NULL", Long.valueOf(customerID),
				Integer.valueOf(priceType)) != null;
	}

	/** The contract customer's links to the general price list of the contract price list. */
	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer) throws ServerArchipelException {
		// Delegates with terminated false.
		return getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, contractPriceList, contractCustomer, false);
	}

	/** The contract customer's links to the general price list of the contract price list, as the extension and the termination of the contract move their end. */
	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer, boolean terminated) throws ServerArchipelException {
		// The links are selected by the contract customer and the contract price list's general
		// price list.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(contractCustomer.getCustomerID()), SelectionCriteria.AND);
		sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(contractPriceList.getGeneralPriceList().getID()), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The price types that general price lists are kept for. */
	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		ArrayList<Integer> priceTypes = new ArrayList<Integer>();
		// The column comes back as some Number, depending on the driver, and is turned into an
		// Integer.
		for (Object priceType : selectColumn("SELECT DISTINCT PRICETYPE FROM GENERALPRICELIST WHERE PRICETYPE IS NOT NULL ORDER BY PRICETYPE")) {
			priceTypes.add(Integer.valueOf(((Number) priceType).intValue()));
		}
		return priceTypes;
	}

	/** The customers' price lists that the criteria select; with onlyActive, those that have not ended today. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
		// Without onlyActive, every row the criteria select is returned.
		if (!onlyActive) {
			return getCollection(sc);
		}
		// A list counts as active while it has no end or ends after today, so one that ends today
		// is left out.
		return selectInOrder("(DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", sc, new Date(System.currentTimeMillis()));
	}

	/**
	 * The customer's own prices of the price type that are not ratified yet (of the customer's currency, with one above
	 * 0), by product, size and start; a wash price has the product and size of its product-list line.
	 */
	@Override
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID) throws ServerArchipelException {
		// A price type without a table in the map gives an empty list and runs no query.
		String table = CUSTOMER_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		// Wash prices do not hold customer, product and size themselves, so they get these through
		// their product list line. Both branches give the same columns, so one outer query serves
		// every type.
		String prices = priceType == 1 ? "(SELECT W.CUSTOMERWASHPRICE_ID PRICE_ID, L.CUSTOMER_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, W.STARTDATE, W.PRICE,"
				+ " W.RATIFICATIONUSER_ID FROM CUSTOMERWASHPRICE W JOIN PRODUCTLISTPERCUSTOMER L ON L.PRODUCTLISTPERCUSTOMER_ID = W.PRODUCTLISTPERCUSTOMER_ID)"
				: "(SELECT " + table + "_ID PRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, RATIFICATIONUSER_ID FROM " + table + ")";
		// The values start with the customer id. onlyIf adds the currency id only when it also
		// adds its condition, so values and placeholders stay in step.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		// Product and size are left-joined, so a price without a product or size is still listed,
		// with empty codes.
		return PDGeneralPriceList.unratified(priceType, "SELECT P.PRICE_ID, P.PRODUCT_ID, PR.CODE, P.SIZEDEFINITION_ID, S.CODE, P.STARTDATE, P.PRICE FROM " + prices
				+ " P JOIN CUSTOMER C ON C.CUSTOMER_ID = P.CUSTOMER_ID LEFT JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID WHERE P.RATIFICATIONUSER_ID IS NULL AND P.CUSTOMER_ID = ?"
				+ onlyIf(currencyID > 0, " AND C.CURRENCY_ID = ?", values, Long.valueOf(currencyID)) + " ORDER BY PR.CODE, S.CODE, P.STARTDATE", values.toArray());
	}

	@Override
	/** The customer's link to the general price list for the price type in force on the date; null when there is none. */
	public PriceListPerCustomer getPriceListPerCustomer(long customerID, int priceType, long generalPriceListID, Date date) throws ServerArchipelException {
		// The period includes both of its ends. When several links match, the first in the
		// collection's order (customer, type, priority) is returned.
		ArrayList priceLists = selectInOrder("CUSTOMER_ID = ? AND PRICETYPE = ? AND GENERALPRICELIST_ID = ? AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE >= ?)",
				Long.valueOf(customerID), Integer.valueOf(priceType), Long.valueOf(generalPriceListID), date, date);
		return priceLists.isEmpty() ? null : (PriceListPerCustomer) priceLists.get(0);
	}

	/** The customer's links to the general price list, as a change of the contract price list passes its priority and period on. */
	@Override
	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long generalPriceListID, long customerID) throws ServerArchipelException {
		// Both conditions are joined with AND, so only the customer's links to this one general
		// price list come back.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The contract customers' price lists that the criteria select. */
	@Override
	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** True when a customer takes prices of the price type from the general price list. */
	@Override
	public boolean isPriceListInUseByCustomers(long generalPriceListID, int priceType) throws ServerArchipelException {
		// Any customer's link of the type is enough to count as in use.
		return selectValue("SELECT 1 FROM PRICELISTPERCUSTOMER WHERE GENERALPRICELIST_ID = ? AND PRICETYPE = ?", Long.valueOf(generalPriceListID),
				Integer.valueOf(priceType)) != null;
	}

	/** True when a general price list of the customer holds a price of the product, size and finishing method (or of any size or finishing method). */
	@Override
	public boolean isProductDefinedInPriceListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		// The four general price tables are queried together, joined with UNION.
		for (String table : new String[] { "GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE", "GENERALSALESPRICE" }) {
			// NVL makes a price with no size or no finishing method match any given one. For
			// example, a null size with sizeDefinitionID 7 becomes 7 = 7.
			sql.append(sql.length() > 0 ? " UNION " : "").append("SELECT 1 FROM PRICELISTPERCUSTOMER PLC JOIN ").append(table)
					.append(" P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID WHERE PLC.CUSTOMER_ID = ? AND P.PRODUCT_ID = ?")
					.append(" AND NVL(P.SIZEDEFINITION_ID, ?) = ? AND NVL(P.FINISHINGMETHOD_ID, ?) = ?");
			// Each table adds six values in its placeholder order, so the four tables bind 24
			// values in all.
			values.addAll(List.of(Long.valueOf(customerID), Long.valueOf(productID), Long.valueOf(sizeDefinitionID), Long.valueOf(sizeDefinitionID),
					Long.valueOf(finishingMethodID), Long.valueOf(finishingMethodID)));
		}
		return selectValue(sql.toString(), values.toArray()) != null;
	}

	/** The customer's price lists of the general price lists that the contract holds, by price type and priority. */
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID) throws ServerArchipelException {
		// The customer id and the contract id are bound in the order of their placeholders. The
		// correlated EXISTS keeps only the lists whose general price list appears in the
		// contract's price lists.
		return selectRows("CUSTOMER_ID = ? AND EXISTS (SELECT 1 FROM CONTRACTPRICELIST CPL WHERE CPL.CONTRACT_ID = ?"
				+ " AND CPL.GENERALPRICELIST_ID = PRICELISTPERCUSTOMER.GENERALPRICELIST_ID)", null, " ORDER BY PRICETYPE, PRIORITY", customerID, contractID);
	}

	/** Gives the customer's price list the price index code and price update lock date of a price update per chain. */
	@Override
	public void updatePriceListPerCustomer(long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException {
		// The lock date is written as given, and a null clears it.
		update("UPDATE PRICELISTPERCUSTOMER SET PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRICELISTPERCUSTOMER_ID = ?",
				priceIndexCode, priceUpdateLockDate, Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(priceListPerCustomerID));
	}

	@Override
	/**
	 * The customers' links to the general price list of a contract start no earlier than the contract's price list:
	 * a link that starts before the start date is moved to it.
	 */
	public void updatePriceListPerCustomerForContractPriceListStartDate(long generalPriceListID, Date startDate) throws ServerArchipelException {
		// This applies to every customer's link to the general price list. For example, with a
		// start date of day 10, a link from day 3 moves to day 10, and one from day 12 stays as it
		// is.
		update("UPDATE PRICELISTPERCUSTOMER SET DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE GENERALPRICELIST_ID = ? AND DATEACTIVE < ?", startDate, getSysUserID(), new Timestamp(System.currentTimeMillis()), generalPriceListID,
				startDate);
	}

	/** Gives the customer's price list the end date. */
	@Override
	public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long endDateLong) throws ServerArchipelException {
		// The long end date is turned into a Date before it is bound.
		update("UPDATE PRICELISTPERCUSTOMER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRICELISTPERCUSTOMER_ID = ?",
				ABSUtil.fromLongToDate(endDateLong), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(priceListPerCustomerID));
	}

	/** Moves the end of the customer's price list to the contract's new end date when it ends before it; one without an end stays open. */
	@Override
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong) throws ServerArchipelException {
		// A null end fails DATEINACTIVE < ?, so open lists stay open. GREATEST keeps the new end
		// from falling before the start; for example, a list starting on day 30 extended to day 20
		// would end on day 30.
		update("UPDATE PRICELISTPERCUSTOMER SET DATEINACTIVE = GREATEST(?, DATEACTIVE), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRICELISTPERCUSTOMER_ID = ?"
				+ " AND DATEINACTIVE < ?", ABSUtil.fromLongToDate(newEndDateLong), Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()),
				Long.valueOf(priceListPerCustomer.getID()), ABSUtil.fromLongToDate(newEndDateLong));
	}

	/** Ends the customer's price list on the contract's termination date when it runs beyond it (never before it starts). */
	@Override
	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer priceListPerCustomer, long terminationDateLong) throws ServerArchipelException {
		Date terminationDate = ABSUtil.fromLongToDate(terminationDateLong);
		// Lists with no end, or ending after the termination date, get that date as their end. One
		// that starts after it ends on its own start date, so its period never turns negative.
		update("UPDATE PRICELISTPERCUSTOMER SET DATEINACTIVE = GREATEST(?, DATEACTIVE), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE PRICELISTPERCUSTOMER_ID = ?"
				+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", terminationDate, Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()),
				Long.valueOf(priceListPerCustomer.getID()), terminationDate);
	}

}
