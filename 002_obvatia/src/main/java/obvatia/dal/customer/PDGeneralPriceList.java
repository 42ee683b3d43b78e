/*
 * Reads and writes GENERALPRICELIST rows and runs the queries around them: the price lists of a
 * contract, lists for combo boxes and grids, prices awaiting ratification, the export of prices to
 * files for an outside price system, and the import of that system's files into the price tables.
 * The PersistenceDelegate base runs the constructor's statements through create, store and
 * loadInfo, which share bindColumns and read, so their column order must match COLUMNS. After a
 * list is created or stored, its price lines are saved according to their db flags. The static
 * ratify, removeUnratified and unratified helpers are shared with PDGeneralDiscountList through
 * maps from price type to table.
 */
package obvatia.dal.customer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/** The GENERALPRICELIST rows: the general price lists of each price type, with their price lines. */
@Repository
public class PDGeneralPriceList extends PersistenceDelegate<GeneralPriceList> implements IPDGeneralPriceList {

	/** The tables of the product prices of the general price lists, by price type (wash, rent, replacement, sales). */
	static final Map<Integer, String> PRICE_TABLES = Map.of(1, "GENERALWASHPRICE", 2, "GENERALRENTPRICE", 3, "GENERALREPLACEMENTPRICE", 4,
			"GENERALSALESPRICE");

	/** The tables of the price lines of every price type that a contract's price lists hold, which are ratified by their price type. */
	static final Map<Integer, String> RATIFIED_PRICE_TABLES = Map.of(1, "GENERALWASHPRICE", 2, "GENERALRENTPRICE", 3, "GENERALREPLACEMENTPRICE", 4,
			"GENERALSALESPRICE", 5, "GENERALWEIGHTPRICE", 6, "GENERALREPAIRPRICE", 7, "GENERALEMBLEMPRICE", 9, "GENERALINSURANCEPRICE", 10,
			"GENERALSPECIALCHARGEPRICE");

	/** What the lines of the price types that price no product, each a table with a code: weighing category, repair type, special charge. */
	private static final Map<Integer, String> PRICED_ITEMS = Map.of(5, "WEIGHINGCATEGORY", 6, "REPAIRTYPE", 10, "SPECIALCHARGE");

	/**
	 * Only create uses it, to find a currency for a list that has none.
	 */
	private IPDCurrency pdCurrency;

	/**
	 * The statements, bindColumns and read share this column order, and every select adds
	 * SYSTEMUSER_ID and TIMESTAMP after it.
	 */
	private static final String COLUMNS = "CODE, DESCRIPTION, PRICETYPE, ACTIVE, CURRENCY_ID, PRICEINDEXCODE, PRICEUPDATELOCKDATE, USAGE";

	public PDGeneralPriceList() {
		// getParams(11) covers the id, the eight COLUMNS, the user and the timestamp.
		super("INSERT INTO GENERALPRICELIST (GENERALPRICELIST_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) VALUES (" + getParams(11) + ")",
				"UPDATE GENERALPRICELIST SET CODE = ?, DESCRIPTION = ?, PRICETYPE = ?, ACTIVE = ?, CURRENCY_ID = ?, PRICEINDEXCODE = ?,"
						+ " PRICEUPDATELOCKDATE = ?, USAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE GENERALPRICELIST_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM GENERALPRICELIST WHERE GENERALPRICELIST_ID = ?",
				"DELETE FROM GENERALPRICELIST WHERE GENERALPRICELIST_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, GeneralPriceList gpl, long sysUserID) throws Exception {
		// a list made on the screen has the currency of the country of the user's business unit's plant
		if (gpl.getCurrency() == null) {
			gpl.setCurrency(pdCurrency.getPlantCurrencyByBU(getSession().getCurrentBusinessUnit().getID()));
		}
		long id = getTableNextID(Transaction.getConnection(), "GENERALPRICELIST");
		// The id goes to placeholder 1, bindColumns fills 2 to 9 and returns 10 for the user, and
		// the timestamp takes 11.
		stmt.setLong(1, id);
		int index = bindColumns(stmt, 2, gpl);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralPriceList gpl, long sysUserID) throws Exception {
		// bindColumns fills 1 to 8; then come the user at 9, the timestamp at 10, and the id for
		// the WHERE clause at 11.
		int index = bindColumns(stmt, 1, gpl);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, gpl.getID());
		stmt.executeUpdate();
	}

	private int bindColumns(PreparedStatement stmt, int index, GeneralPriceList gpl) throws Exception {
		stmt.setString(index++, gpl.getCode());
		stmt.setString(index++, gpl.getDescription());
		stmt.setInt(index++, gpl.getPriceType());
		// ACTIVE is stored as Y or N, and read turns only Y back into true.
		stmt.setString(index++, gpl.isActive() ? "Y" : "N");
		if (gpl.getCurrency() != null) {
			stmt.setLong(index++, gpl.getCurrency().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, gpl.getPriceIndexCode());
		stmt.setDate(index++, gpl.getPriceUpdateLockDate());
		stmt.setInt(index++, gpl.getUsage());
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralPriceList gpl) throws Exception {
		stmt.setLong(1, gpl.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// When no row is found, the list is left as it was and no error is raised.
			if (rs.next()) {
				read(rs, 1, gpl);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	private int read(ResultSet rs, int index, GeneralPriceList gpl) throws Exception {
		gpl.setCode(rs.getString(index++));
		gpl.setDescription(rs.getString(index++));
		gpl.setPriceType(rs.getInt(index++));
		gpl.setActive("Y".equals(rs.getString(index++)));
		// getLong returns 0 for a NULL currency, and 0 becomes no currency.
		long currencyID = rs.getLong(index++);
		gpl.setCurrency(currencyID > 0 ? new Currency(currencyID) : null);
		gpl.setPriceIndexCode(rs.getString(index++));
		gpl.setPriceUpdateLockDate(rs.getDate(index++));
		gpl.setUsage(rs.getInt(index++));
		gpl.setSystemUserID(rs.getLong(index++));
		gpl.setTimestamp(rs.getTimestamp(index++));
		// Ten columns are read, and the returned index lets loadBothPricelists carry on with the
		// contract columns: reading from 2 returns 12.
		return index;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralPriceList> al = new ArrayList<GeneralPriceList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// Column 1 is the id, so read starts at column 2.
			stmt = Transaction.getConnection().prepareStatement("SELECT GENERALPRICELIST_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM GENERALPRICELIST"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(1));
				read(rs, 2, gpl);
				al.add(gpl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Saves the price lines that a new price list carries. */
	@Override
	protected void actionsAfterCreatePO(GeneralPriceList gpl) throws ServerArchipelException {
		actionsAfterStorePO(gpl);
	}

	/** Saves the price lines that the price list carries, in the price list, by their db flag. */
	@Override
	public void actionsAfterStorePO(GeneralPriceList gpl) throws ServerArchipelException {
		if (gpl.getPriceLines() == null) {
			return;
		}
		for (Object line : gpl.getPriceLines()) {
			GenericPrice price = (GenericPrice) line;
			// Each line is pointed at this list before it is saved, so its GENERALPRICELIST_ID
			// comes from the list whatever the line held before.
			price.setGeneralPriceList(gpl);
			switch (price.getDbFlag()) {
			case 'I':
				genericCreate(price);
				break;
			case 'U':
				genericStore(price);
				break;
			case 'D':
				getDelegate(price.getClass()).remove(price);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The general price lists of the contract, each with the contract price list that links it to the contract,
	 * by price type and priority; the criteria select among the general price lists. ActivePriceListCond (the contract
	 * screen's "only active" box) set keeps the contract price lists that have not ended before today.
	 */
	@Override
	public ArrayList loadBothPricelists(SelectionCriteria sc, long contractID) throws ServerArchipelException {
		ArrayList<GeneralPriceList> al = new ArrayList<GeneralPriceList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ActivePriceListCond is taken out of a copy of the criteria before getSQLWhere builds
			// the SQL. It therefore becomes the end date test below instead of a column condition,
			// and the caller's criteria stay unchanged.
			SelectionCriteria.ConditionObject active = sc != null ? sc.getConditionForField("ActivePriceListCond") : null;
			if (active != null) {
				sc = (SelectionCriteria) sc.makeCopy();
				sc.removeCondition(active.field, active.operator, active.value, active.logicalOperator);
			}
			// Only the value TRUE turns the test on; a condition with any other value is removed
			// and otherwise ignored.
			boolean onlyActive = active != null && Boolean.TRUE.equals(active.value);
			String where = getSQLWhere(sc);
			// The criteria sit in a subquery on GENERALPRICELIST, so their unqualified columns
			// refer to that table and not to CONTRACTPRICELIST. Rows come back in price type,
			// priority and start date order.
			stmt = Transaction.getConnection().prepareStatement("SELECT G.GENERALPRICELIST_ID, G.CODE, G.DESCRIPTION, G.PRICETYPE, G.ACTIVE, G.CURRENCY_ID,"
					+ " G.PRICEINDEXCODE, G.PRICEUPDATELOCKDATE, G.USAGE, G.SYSTEMUSER_ID, G.TIMESTAMP, C.CONTRACTPRICELIST_ID, C.STARTDATE, C.ENDDATE,"
					+ " C.PRIORITY, C.PRICETYPE, C.AGREED, C.SYSTEMUSER_ID, C.TIMESTAMP"
					+ " FROM CONTRACTPRICELIST C JOIN GENERALPRICELIST G ON G.GENERALPRICELIST_ID = C.GENERALPRICELIST_ID WHERE C.CONTRACT_ID = ?"
					+ (where != null ? " AND G.GENERALPRICELIST_ID IN (SELECT GENERALPRICELIST_ID FROM GENERALPRICELIST WHERE " + where + ")" : "")
					+ (onlyActive ? " AND (C.ENDDATE IS NULL OR C.ENDDATE >= ?)" : "")
					+ " ORDER BY C.PRICETYPE, C.PRIORITY, C.STARTDATE");
			stmt.setLong(1, contractID);
			if (where != null) {
				// The criteria are bound from placeholder 2, after the contract id.
				doBindVariables(2, stmt, sc);
			}
			if (onlyActive) {
				// Today's date follows the criteria's values. Example: with two bound conditions
				// it goes to placeholder 4.
				stmt.setDate(2 + sc.getNoOfConditionsUsedToBindVariables(), ABSUtil.getTruncSysdate());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(1));
				int index = read(rs, 2, gpl);
				// The contract columns start at 12, after the ten list columns read from column 2.
				ContractPriceList cpl = new ContractPriceList(rs.getLong(index++));
				cpl.setStartDate(rs.getDate(index++));
				cpl.setEndDate(rs.getDate(index++));
				cpl.setPriority(rs.getShort(index++));
				cpl.setPriceType(rs.getShort(index++));
				cpl.setAgreed("Y".equals(rs.getString(index++)));
				cpl.setSystemUserID(rs.getLong(index++));
				cpl.setTimestamp(rs.getTimestamp(index));
				cpl.setGeneralPriceList(gpl);
				// The two objects point at each other, so a caller holding the list can reach its
				// contract link.
				gpl.setContractPriceList(cpl);
				al.add(gpl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The code after the highest numeric code of the price type's general price lists, for a list whose code is taken. */
	@Override
	public String getMaxNumericCodeForType(int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long maxCode = 0;
		try {
			// REGEXP_LIKE with ^[0-9]+$ keeps only all-digit codes for the CAST. Example: codes 7,
			// 12 and A3 give a maximum of 12, so "13" is returned.
			stmt = Transaction.getConnection().prepareStatement("SELECT MAX(CAST(CODE AS NUMBER)) FROM GENERALPRICELIST WHERE PRICETYPE = ? AND REGEXP_LIKE(CODE, ?)");
			stmt.setInt(1, priceType);
			stmt.setString(2, "^[0-9]+$");
			rs = stmt.executeQuery();
			if (rs.next()) {
				// MAX over no rows is NULL, which getLong reads as 0, so a type with no numeric
				// codes gets "1".
				maxCode = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return String.valueOf(maxCode + 1);
	}

	/** Whether the price list holds a price line in the table of its price type (wash, rent, replacement, sales; else special charges). */
	@Override
	public boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException {
		// Example: type 2 counts the rows of GENERALRENTPRICE for the list.
		String table = PRICE_TABLES.getOrDefault(priceType, "GENERALSPECIALCHARGEPRICE");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE GENERALPRICELIST_ID = ?");
			stmt.setLong(1, generalPriceListID);
			rs = stmt.executeQuery();
			// Returns true when the count is above 0; the method also returns false when a failure
			// was handled.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/** Ratifies the general prices: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		ratify(RATIFIED_PRICE_TABLES, prices, getSysUserID());
	}

	/** Deletes the general prices that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		removeUnratified(RATIFIED_PRICE_TABLES, prices);
	}

	/** Marks each price, in the table of its price type, as ratified by the user now. */
	static void ratify(Map<Integer, String> tables, List<DTOPriceRatification> prices, long userID) throws ServerArchipelException {
		for (DTOPriceRatification price : prices) {
			// The DTO's price type picks the table, and the table's id column is the table name
			// followed by _ID.
			String table = tables.get(Integer.valueOf(price.getPriceType()));
			// One UPDATE is run per price, each with a timestamp taken at that moment.
			runUpdate("UPDATE " + table + " SET RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ? WHERE " + table + "_ID = ?", Long.valueOf(userID),
					new Timestamp(System.currentTimeMillis()), Long.valueOf(price.getPriceID()));
		}
	}

	/** Deletes each price, from the table of its price type, that is not ratified. */
	static void removeUnratified(Map<Integer, String> tables, List<DTOPriceRatification> prices) throws ServerArchipelException {
		for (DTOPriceRatification price : prices) {
			String table = tables.get(Integer.valueOf(price.getPriceType()));
			// RATIFICATIONUSER_ID IS NULL keeps a price that was ratified in the meantime from
			// being deleted.
			runUpdate("DELETE FROM " + table + " WHERE " + table + "_ID = ? AND RATIFICATIONUSER_ID IS NULL", Long.valueOf(price.getPriceID()));
		}
	}

	private static void runUpdate(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// A failure goes to ExceptionHandlerServer.handle, and the statement is closed in
			// either case.
			stmt = prepare(sql, values);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The prices of the price type that the query selects (id, product, product code, size, size code, start date, price),
	 * for the ratification dialog.
	 */
	static List<DTOPriceRatification> unratified(int priceType, String sql, Object... values) throws ServerArchipelException {
		List<DTOPriceRatification> prices = new ArrayList<DTOPriceRatification>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Columns are read by position, 1 to 7, so every caller's query must select them in
			// the order named above; NULL ids read as 0.
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOPriceRatification price = new DTOPriceRatification();
				price.setPriceType(priceType);
				price.setPriceID(rs.getLong(1));
				price.setProductID(rs.getLong(2));
				price.setProductCode(rs.getString(3));
				price.setSizeDefinitionID(rs.getLong(4));
				price.setSizeCode(rs.getString(5));
				price.setStartDate(rs.getDate(6));
				price.setPrice(rs.getDouble(7));
				prices.add(price);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	/**
	 * Hands the customer's own prices to the outside price system: a new file in the folder of externalprices.folder
	 * (server.properties), one line a price: price type (1 wash, 2 rent, 3 replacement, 4 sales);customer;product;size;
	 * finishing method;start date;price. The run's log part says how many were written.
	 */
	@Override
	public void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ofLine links the wash and rent prices to the customer through their product line,
			// which holds the product, size and finishing method.
			String ofLine = " P JOIN PRODUCTLISTPERCUSTOMER L ON L.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID WHERE L.CUSTOMER_ID = ?";
			String orderOfLine = " ORDER BY L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID, P.STARTDATE";
			// Index i holds price type i + 1. Replacement and sales prices select NULL as the
			// finishing method, so every query returns six columns.
			String[] pricesPerType = { "SELECT L.CUSTOMER_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID, P.STARTDATE, P.PRICE FROM CUSTOMERWASHPRICE" + ofLine + orderOfLine,
					"SELECT L.CUSTOMER_ID, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID, P.STARTDATE, P.PRICE FROM CUSTOMERRENTPRICE" + ofLine + orderOfLine,
					"SELECT CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, NULL, STARTDATE, PRICE FROM CUSTOMERREPLACEMENTPRICE WHERE CUSTOMER_ID = ? ORDER BY PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE",
					"SELECT CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, NULL, STARTDATE, PRICE FROM CUSTOMERSALESPRICE WHERE CUSTOMER_ID = ? ORDER BY PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE" };
			for (int priceType = 1; priceType <= pricesPerType.length; priceType++) {
				stmt = prepare(pricesPerType[priceType - 1], Long.valueOf(customerID));
				rs = stmt.executeQuery();
				while (rs.next()) {
					// getLong gives 0 for NULL, so a missing size or finishing method is written
					// as 0 here, whereas addPriceLines writes an empty field.
					lines.add(priceType + ";" + rs.getLong(1) + ";" + rs.getLong(2) + ";" + rs.getLong(3) + ";" + rs.getLong(4) + ";" + rs.getDate(5) + ";" + rs.getBigDecimal(6));
				}
				// Each type's statement is closed before the next one is prepared.
				DbUtils.close(rs, stmt);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If ExceptionHandlerServer.handle returns after a failure, the file still gets the lines
		// gathered up to that point.
		PlantProcessExport.write(EXTERNAL_PRICES_FOLDER, "export/externalprices", PlantProcessExport.fileName("CUSTOMERPRICES", Long.valueOf(customerID)), lines);
		log.info("Log part " + absLogProcessJobPartID + ": " + lines.size() + " prices of customer " + customerID + " handed to the outside price system");
	}

	/** The setting of the folder through which prices go to and come from the outside price system. */
	private static final String EXTERNAL_PRICES_FOLDER = "externalprices.folder";

	private static final Logger log = Logger.getLogger(PDGeneralPriceList.class);

	/**
	 * Hands the prices of the general price lists given (each above 0) to the outside price system: a new file in the
	 * folder of externalprices.folder, one line a price: price list;product;size;finishing method;start date;price, and
	 * for the weights list price list;weighing category;;;start date;price, for the repair list price list;repair type;;;start
	 * date;price.
	 */
	@Override
	public void externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID, long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		// Positions 0 to 3 are price types 1 to 4, the keys of PRICE_TABLES.
		long[] listIDs = { generalWashPriceListID, generalRentPriceListID, generalReplacementPriceListID, generalSalesPriceListID };
		for (int priceType = 1; priceType <= 4; priceType++) {
			// A list id of 0 or below skips that price type.
			if (listIDs[priceType - 1] > 0) {
				addPriceLines(lines, "SELECT GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, PRICE FROM " + PRICE_TABLES.get(Integer.valueOf(priceType))
						+ " WHERE GENERALPRICELIST_ID = ? ORDER BY PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE", listIDs[priceType - 1]);
			}
		}
		if (generalWeightsPriceListID > 0) {
			// Weight and repair prices put their weighing category or repair type where the
			// product goes and NULL for size and finishing method, which addPriceLines writes as
			// empty fields.
			addPriceLines(lines, "SELECT GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, NULL, NULL, STARTDATE, PRICE FROM GENERALWEIGHTPRICE WHERE GENERALPRICELIST_ID = ?"
					+ " ORDER BY WEIGHINGCATEGORY_ID, STARTDATE", generalWeightsPriceListID);
		}
		if (generalRepairPriceListID > 0) {
			addPriceLines(lines, "SELECT GENERALPRICELIST_ID, REPAIRTYPE_ID, NULL, NULL, STARTDATE, PRICE FROM GENERALREPAIRPRICE WHERE GENERALPRICELIST_ID = ?"
					+ " ORDER BY REPAIRTYPE_ID, STARTDATE", generalRepairPriceListID);
		}
		// All price types share one list of lines and one file.
		PlantProcessExport.write(EXTERNAL_PRICES_FOLDER, "export/externalprices", PlantProcessExport.fileName("GENERALPRICES", "lists"), lines);
		log.info("Log part " + absLogProcessJobPartID + ": " + lines.size() + " general prices handed to the outside price system");
	}

	/** Adds a line for each row of the query on the price list: list;product or category;size;finishing method;start date;price (an empty id as nothing). */
	private void addPriceLines(ArrayList<String> lines, String sql, long generalPriceListID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, Long.valueOf(generalPriceListID));
			rs = stmt.executeQuery();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				for (int column = 1; column <= 4; column++) {
					line.append(rs.getObject(column) != null ? String.valueOf(rs.getLong(column)) : "").append(';');
				}
				lines.add(line.append(rs.getDate(5)).append(';').append(rs.getBigDecimal(6)).toString());
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The active general price lists of the price type for a combo box: those of the contract, with one; by code. */
	@Override
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException {
		SelectionCriteria sc = activeOfType(priceType);
		// A contract id of 0 or below lists every active list of the type. With a contract, one
		// that holds no lists returns an empty result without querying the lists.
		if (contractID > 0) {
			ArrayList<Object> onContract = selectColumn("SELECT GENERALPRICELIST_ID FROM CONTRACTPRICELIST WHERE CONTRACT_ID = ?", Long.valueOf(contractID));
			if (onContract.isEmpty()) {
				return new ArrayList<GeneralPriceList>();
			}
			// The contract's list ids may include lists of other types; they only narrow the
			// active lists of this type.
			sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.IN, onContract, SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	/** The active general price lists of the price type that the contract does not hold yet, by code: those a contract price list may take. */
	@Override
	public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID) throws ServerArchipelException {
		SelectionCriteria sc = activeOfType(priceType);
		// Lists already on any price list of the contract are removed after the query, matched by
		// id.
		ArrayList<Object> onContract = selectColumn("SELECT GENERALPRICELIST_ID FROM CONTRACTPRICELIST WHERE CONTRACT_ID = ?", Long.valueOf(contractID));
		ArrayList al = getCollection(sc);
		// The ids come back as Object, so each one is compared through Number.longValue.
		al.removeIf(gpl -> onContract.stream().anyMatch(id -> ((Number) id).longValue() == ((GeneralPriceList) gpl).getID()));
		return al;
	}

	/** The active general price lists that the criteria select, by code, for the master agreement's combo boxes. */
	@Override
	public ArrayList getCollectionForCombo_MAManagement(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		// When the caller passes criteria, the ACTIVE condition is added to that same object.
		criteria.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		return getCollection(criteria);
	}

	/** The general price lists that the criteria select, by code, for the grid. */
	@Override
	public Object getCollectionForGrid(String visibleColumn, SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * The prices of the general price list of the price type (of the currency, with one above 0) that are not ratified yet, by product, size and start;
	 * a weight, repair or special charge price with its weighing category, repair type or special charge as the product and no size.
	 */
	@Override
	public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID, long currencyID) throws ServerArchipelException {
		String table = RATIFIED_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		// Example: type 5 reads P.WEIGHINGCATEGORY_ID and joins WEIGHINGCATEGORY for its code,
		// while type 1 reads P.PRODUCT_ID and joins PRODUCT.
		String item = PRICED_ITEMS.getOrDefault(Integer.valueOf(priceType), "PRODUCT");
		// For items other than products the size is NULL, so the SIZEDEFINITION join finds nothing
		// and S.CODE stays NULL.
		String size = item.equals("PRODUCT") ? "P.SIZEDEFINITION_ID" : "NULL";
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(generalPriceListID)));
		return unratified(priceType, "SELECT P." + table + "_ID, P." + item + "_ID, PR.CODE, " + size + ", S.CODE, P.STARTDATE, P.PRICE FROM " + table + " P"
				+ " JOIN GENERALPRICELIST G ON G.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID LEFT JOIN " + item + " PR ON PR." + item + "_ID = P." + item + "_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = " + size + " WHERE P.RATIFICATIONUSER_ID IS NULL AND P.GENERALPRICELIST_ID = ?"
				+ onlyIf(currencyID > 0, " AND G.CURRENCY_ID = ?", values, Long.valueOf(currencyID)) + " ORDER BY PR.CODE, S.CODE, P.STARTDATE", values.toArray());
	}

	/** The price index codes that the general price lists that the criteria select carry, in order. */
	@Override
	public ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<String> codes = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// The criteria sit in parentheses so that an OR among them cannot get past the
			// PRICEINDEXCODE IS NOT NULL test.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PRICEINDEXCODE FROM GENERALPRICELIST WHERE PRICEINDEXCODE IS NOT NULL"
					+ (where != null ? " AND (" + where + ")" : "") + " ORDER BY PRICEINDEXCODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return codes;
	}

	@Override
	/** Whether a sales price list of the customer active today prices the product (and size) by volume: a sales price of a volume above 1. */
	public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException {
		// Today is a java.sql.Date of the current time. A link counts when it started by then and
		// ends after it, or has no end.
		Date today = new Date(System.currentTimeMillis());
		// A price without a size counts for every size, and a count above 0 gives true.
		return selectLong("SELECT COUNT(*) FROM PRICELISTPERCUSTOMER PLC JOIN GENERALSALESPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
				+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
				+ " AND P.PRODUCT_ID = ? AND (P.SIZEDEFINITION_ID IS NULL OR P.SIZEDEFINITION_ID = ?) AND P.VOLUME > ?", 0L,
				Long.valueOf(cust_id), Integer.valueOf(4), today, today, Long.valueOf(prod_id), Long.valueOf(size_id), Integer.valueOf(1)) > 0L;
	}

	/**
	 * Takes the prices that the outside price system put into the folder of externalprices.folder (files EXTERNALPRICES*.txt,
	 * one line a price: price list;product;size;finishing method;start date yyyy-mm-dd;price) into the general price
	 * list of each line, in the table of its price type: the price of the same product, size, finishing method and
	 * start is replaced, another added. A file read is marked done.
	 */
	@Override
	public void importExternalPrices(long absLogProcessJobPartID) throws ServerArchipelException {
		int taken = 0;
		for (String[] record : PlantProcessExport.read(EXTERNAL_PRICES_FOLDER, "EXTERNALPRICES")) {
			// Long.parseLong, Long.valueOf, Date.valueOf and new BigDecimal throw on a malformed
			// field, which ends the loop before markReadFilesDone runs.
			long listID = Long.parseLong(record[0].trim());
			// The list's price type picks the table. A type outside 1 to 4 has no table, so the
			// line is skipped with a warning and is not counted.
			String table = PRICE_TABLES.get(Integer.valueOf((int) selectLong("SELECT PRICETYPE FROM GENERALPRICELIST WHERE GENERALPRICELIST_ID = ?", 0, Long.valueOf(listID))));
			if (table == null) {
				log.warn("Log part " + absLogProcessJobPartID + ": no product price list " + listID);
				continue;
			}
			// An empty size or finishing method field means NULL.
			Long sizeID = record[2].trim().isEmpty() ? null : Long.valueOf(record[2].trim());
			Long finishingMethodID = record[3].trim().isEmpty() ? null : Long.valueOf(record[3].trim());
			// Size and finishing method appear twice because sameKey tests each for equality and
			// also for both sides being NULL, since NULL = NULL is not true in SQL.
			Object[] key = { Long.valueOf(listID), Long.valueOf(record[1].trim()), sizeID, sizeID, finishingMethodID, finishingMethodID, Date.valueOf(record[4].trim()) };
			BigDecimal price = new BigDecimal(record[5].trim());
			Timestamp now = new Timestamp(System.currentTimeMillis());
			String sameKey = " WHERE GENERALPRICELIST_ID = ? AND PRODUCT_ID = ? AND (SIZEDEFINITION_ID = ? OR SIZEDEFINITION_ID IS NULL AND ? IS NULL)"
					+ " AND (FINISHINGMETHOD_ID = ? OR FINISHINGMETHOD_ID IS NULL AND ? IS NULL) AND STARTDATE = ?";
			// The values are the three SET values (price, user and now) followed by the seven key
			// values.
			Object[] values = new Object[key.length + 3];
			values[0] = price;
			values[1] = Long.valueOf(getSysUserID());
			values[2] = now;
			System.arraycopy(key, 0, values, 3, key.length);
			// The update runs first; a row with a new id is inserted only when no row has the same
			// key. Example: a line for list 12, product 345, no size or finishing method and a
			// start date that already has a price replaces that price.
			if (update("UPDATE " + table + " SET PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + sameKey, values) == 0) {
				try {
					update("INSERT INTO " + table + " (" + table + "_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP)"
							+ " VALUES (" + getParams(9) + ")", Long.valueOf(getTableNextID(Transaction.getConnection(), table)), Long.valueOf(listID), key[1], sizeID,
							finishingMethodID, key[6], price, Long.valueOf(getSysUserID()), now);
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
			}
			// The line is counted whether it replaced a price, added one, or had its insert
			// failure handled.
			taken++;
		}
		// This is reached only when the loop finishes, so an exception inside it leaves the files
		// unmarked.
		PlantProcessExport.markReadFilesDone();
		log.info("Log part " + absLogProcessJobPartID + ": " + taken + " prices taken from the outside price system");
	}

	/** Ends the contract price list on the date; with putEndDateOnCustomerPriceList, the links of the contract's customers to its general price list that run beyond it end then too. */
	@Override
	public void inactivateContractPriceList(long cplID, long contractID, long generalPriceListID, Date endDate, boolean putEndDateOnCustomerPriceList) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The contract price list always gets the end date, whatever putEndDateOnCustomerPriceList
		// says.
		update("UPDATE CONTRACTPRICELIST SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRICELIST_ID = ?", endDate, Long.valueOf(getSysUserID()), now,
				Long.valueOf(cplID));
		if (putEndDateOnCustomerPriceList) {
			// GREATEST keeps a link from ending before it started: a link that starts after the
			// end date ends on its own start date. Links that already end on or before the end
			// date are left alone.
			update("UPDATE PRICELISTPERCUSTOMER SET DATEINACTIVE = GREATEST(?, DATEACTIVE), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE GENERALPRICELIST_ID = ?"
					+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?) AND CUSTOMER_ID IN (SELECT CUSTOMER_LINK_ID FROM CONTRACTCUSTOMER WHERE CONTRACT_ID = ?)",
					endDate, Long.valueOf(getSysUserID()), now, Long.valueOf(generalPriceListID), endDate, Long.valueOf(contractID));
		}
	}

	/** As the not allowed price lists, of all the links that the criteria select. */
	@Override
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException {
		// false means links of every date count.
		return notAllowedPriceListsDefined(sc, false);
	}

	/**
	 * The general price lists that customers are linked to (the PRICELISTPERCUSTOMER rows that the criteria select, such
	 * as CUSTOMER_ID; with isForCurrentCustomerOnly only the links in force today) though no contract of the customer
	 * (CONTRACTCUSTOMER) holds them (CONTRACTPRICELIST), by code.
	 */
	@Override
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly) throws ServerArchipelException {
		ArrayList<GeneralPriceList> lists = new ArrayList<GeneralPriceList>();
		// The criteria become conditions on PRICELISTPERCUSTOMER inside the subquery, not on
		// GENERALPRICELIST.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL treats a link without a start date as already started. NOT EXISTS keeps a link
			// only when none of the customer's contracts holds its list.
			stmt = Transaction.getConnection().prepareStatement("SELECT GENERALPRICELIST_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM GENERALPRICELIST"
					+ " WHERE GENERALPRICELIST_ID IN (SELECT PLC.GENERALPRICELIST_ID FROM PRICELISTPERCUSTOMER PLC WHERE " + (where != null ? where + " AND " : "")
					+ (isForCurrentCustomerOnly ? "NVL(PLC.DATEACTIVE, CURRENT_DATE) <= CURRENT_DATE AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > CURRENT_DATE) AND " : "")
					+ "NOT EXISTS (SELECT 1 FROM CONTRACTCUSTOMER CC, CONTRACTPRICELIST CPL WHERE CC.CUSTOMER_LINK_ID = PLC.CUSTOMER_ID"
					+ " AND CPL.CONTRACT_ID = CC.CONTRACT_ID AND CPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID)) ORDER BY CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(1));
				read(rs, 2, gpl);
				lists.add(gpl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lists;
	}

	/** The active general price lists of the price type. */
	private static SelectionCriteria activeOfType(int priceType) {
		// A new object is built on each call, so callers can add conditions without affecting
		// anyone else's criteria.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRICETYPE", SelectionCriteria.EQUAL, Integer.valueOf(priceType), SelectionCriteria.AND);
		sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		return sc;
	}

	/** Gives the price list the new price index code and price update lock date of a price update per chain. */
	@Override
	public void updatePerChain(long gplID, String newPriceIndexCode, Date newLockDate) throws ServerArchipelException {
		// The change is stamped on the list with the session user and the current time, along with
		// the new values.
		update("UPDATE GENERALPRICELIST SET PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " WHERE GENERALPRICELIST_ID = ?", newPriceIndexCode, newLockDate, getSysUserID(), new Timestamp(System.currentTimeMillis()), gplID);
	}
}
