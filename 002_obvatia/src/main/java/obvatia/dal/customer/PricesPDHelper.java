package obvatia.dal.customer;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductService;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.session.AppServer;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * Finds, saves and deletes the prices and discounts of customers, contracts and general price lists.
 */
@Repository
public class PricesPDHelper implements IPricesPDHelper {

	/**
	 * Used by the anniversary price update to log each contract's customer it raises, and by both
	 * getLastPriceForUpdateGPL overloads to warn when showWarnings is set and no list price is
	 * found.
	 */
	private static final Logger log = Logger.getLogger(PricesPDHelper.class);

	/** The tables of the product prices of the general price lists, by price type (wash, rent, replacement, sales). */
	private static final Map<Integer, String> PRODUCT_PRICE_TABLES = PDGeneralPriceList.PRICE_TABLES;

	/**
	 * The type of rent of the rent prices that a price update list type updates (rent per piece, per changes a week,
	 * per frequency, lease, rent split, rent under use, per invoice frequency, residential and loan); the wearer list
	 * types (11, 12) update the wearers' own prices.
	 */
	private static final Map<Integer, Integer> RENT_TYPES = Map.of(2, 1, 3, 2, 4, 4, 17, 5, 14, 6, 16, 7, 21, 8, 22, 9, 23, 10);

	/**
	 * The price types of the rent and the weight price lists and of a wash price of customer-owned garments, and the
	 * types of rent per changes a week and residential.
	 */
	private static final int RENT_PRICE_TYPE = 2, WEIGHT_PRICE_TYPE = 5, COG_WASH_PRICE_TYPE = 2, RENT_PER_CHANGES = 2, RESIDENTIAL_RENT = 9;

	/** The classes of the customers' own prices, by price type (wash, rent, replacement, sales). */
	private static final Map<Integer, Class<?>> CUSTOMER_PRICE_CLASSES = Map.of(1, CustomerWashPrice.class, 2, CustomerRentPrice.class, 3,
			CustomerReplacementPrice.class, 4, CustomerSalesPrice.class);

	/**
	 * The order of the customer's price lists (PLC) that puts those of a contract that the customer is on at the date
	 * (bound twice) first, then goes by priority; the two values bound after the date rank the lists of a contract and
	 * the others (0 and 1).
	 */
	private static final String CONTRACT_LISTS_FIRST = "CASE WHEN EXISTS (SELECT 1 FROM CONTRACTPRICELIST CPL JOIN CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CPL.CONTRACT_ID"
			+ " WHERE CPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID AND CC.CUSTOMER_LINK_ID = PLC.CUSTOMER_ID"
			+ " AND CC.STARTDATE <= ? AND CC.ENDDATE > ?) THEN ? ELSE ? END, PLC.PRIORITY";

	/** The tables of the product discounts of the general discount lists, by discount type (wash, rent). */
	private static final Map<Integer, String> PRODUCT_DISCOUNT_TABLES = Map.of(1, "GENERALWASHDISCOUNT", 2, "GENERALRENTDISCOUNT");

	/**
	 * Loads a stored product-list line's details; getProductsForPriceUpdatePLPC reads each line's
	 * budget protection through it for list type 28.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;

	private boolean washCOGPriceDefined;
	private boolean washCOGPriceSeparate;
	private PlantProcess plantProcess;

	/**
	 * The customer's price lists of the price type that are active on the date (its links to the general price lists,
	 * with their priority and dates), those of a contract that the customer is on that day first, then by priority;
	 * when restrictToEmployment is false, its discount lists of that type (the general discount lists), as the
	 * invoice runs ask for them.
	 */
	public ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean restrictToEmployment) throws ServerArchipelException {
		// Raw list whose element type depends on the flag: PriceListPerCustomer objects with
		// restrictToEmployment, GeneralDiscountList objects without it, so callers must read it as
		// the flag they passed.
		ArrayList lists = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The flag picks between two different tables. The price-list query appends
			// CONTRACT_LISTS_FIRST, whose four placeholders follow the four of the WHERE clause.
			// The discount-list query ranks by priority alone.
			if (restrictToEmployment) {
				// Columns 1 to 6 come from the customer's link row and 7 to 10 from the general
				// list; the loop below reads them by these positions, so the select list and the
				// getters must change together.
				stmt = Transaction.getConnection().prepareStatement("SELECT PLC.PRICELISTPERCUSTOMER_ID, PLC.PRICETYPE, PLC.PRIORITY, PLC.DATEACTIVE, PLC.DATEINACTIVE,"
						+ " PLC.PRICEINDEXCODE, G.GENERALPRICELIST_ID, G.CODE, G.DESCRIPTION, G.PRICETYPE"
						+ " FROM PRICELISTPERCUSTOMER PLC JOIN GENERALPRICELIST G ON G.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
						+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
						+ " ORDER BY " + CONTRACT_LISTS_FIRST);
			} else {
				// Only the list id is selected. The caller gets bare GeneralDiscountList objects
				// and must load more itself if it needs codes or descriptions.
				stmt = Transaction.getConnection().prepareStatement("SELECT DLC.GENERALDISCOUNTLIST_ID FROM DISCOUNTLISTPERCUSTOMER DLC"
						+ " WHERE DLC.CUSTOMER_ID = ? AND DLC.DISCOUNTTYPE = ? AND DLC.DATEACTIVE <= ? AND (DLC.DATEINACTIVE IS NULL OR DLC.DATEINACTIVE > ?)"
						+ " ORDER BY DLC.PRIORITY");
			}
			// The placeholders are bound in the order they appear in the SQL. The first four
			// (customer, type, date for DATEACTIVE, date for DATEINACTIVE) are common to both
			// queries, so one sequence serves both.
			int index = 1;
			stmt.setLong(index++, customer.getID());
			stmt.setInt(index++, priceType);
			stmt.setDate(index++, date);
			// The same date bound a second time for DATEINACTIVE > ?, so the inactive date is
			// exclusive. A list active from day 1 with DATEINACTIVE day 31 is found for day 30 but
			// not for day 31, and one with no inactive date is found for every day from its start.
			stmt.setDate(index++, date);
			if (restrictToEmployment) {
				// The first two placeholders of CONTRACT_LISTS_FIRST: the contract customer row
				// must have STARTDATE on or before the date and ENDDATE after it.
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
				// The THEN and ELSE values of CONTRACT_LISTS_FIRST. A list that belongs to a
				// contract the customer is on sorts with 0 and any other with 1, so a contract
				// list of priority 5 still comes before an own list of priority 1. Swapping the
				// two values would put contract lists last.
				stmt.setInt(index++, 0);
				stmt.setInt(index++, 1);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (restrictToEmployment) {
					// Each row becomes a fresh link object carrying the customer passed in, so all
					// returned links share that Customer instance.
					PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1));
					priceList.setCustomer(customer);
					priceList.setPriceType(rs.getShort(2));
					priceList.setPriority(rs.getShort(3));
					priceList.setDateActive(rs.getDate(4));
					priceList.setDateInactive(rs.getDate(5));
					priceList.setPriceIndexCode(rs.getString(6));
					GeneralPriceList gpl = new GeneralPriceList(rs.getLong(7));
					gpl.setCode(rs.getString(8));
					gpl.setDescription(rs.getString(9));
					// Column 10 is the general list's own PRICETYPE, kept apart from the link's
					// PRICETYPE in column 2 even though the WHERE clause makes the link's equal to
					// the requested type.
					gpl.setPriceType(rs.getInt(10));
					priceList.setGeneralPriceList(gpl);
					lists.add(priceList);
				} else {
					// Only the id is known here, so the object is a bare reference.
					lists.add(new GeneralDiscountList(rs.getLong(1)));
				}
			}
		} catch (SQLException e) {
			// Rows read before a failure stay in the returned list.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs on every path, including a failure while preparing, when both references may
			// still be null.
			DbUtils.close(rs, stmt);
		}
		return lists;
	}

	/**
	 * The price of a customer's product-list line on the date: from the customer's price lists of the
	 * price type that are active on the date, those of a contract that the customer is on that day
	 * first, then by priority; in a list, the price of the product (and size, and finishing method
	 * where the row names them) that started last on or before the date. Null when no list holds one,
	 * and for a price type that no product price table holds. The sales price of an emblem template line
	 * is that of its product and size for the template's customer.
	 */
	public GenericPrice findPrice(int priceType, PersistentObject obj, Date date) throws ServerArchipelException {
		// Weight prices are kept per weighing category, not per product-list line, so they take
		// their own query. Any other owner with price type 5 falls through to the product path
		// below.
		if (priceType == WEIGHT_PRICE_TYPE && obj instanceof WeighingCategoryPerCustomer) {
			return findWeightPrice((WeighingCategoryPerCustomer) obj, date);
		}
		// An emblem template line's sales price is looked up as if it were a product-list line of
		// the template's customer with the line's product and size.
		if (priceType == 4 && obj instanceof EmblemTemplateLine) {
			EmblemTemplateLine line = (EmblemTemplateLine) obj;
			// A transient line that is never stored (id -1) and carries no finishing method.
			// findPrice therefore binds -1 for the finishing method, so a row must name no
			// finishing method (or one with id -1) to match.
			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(line.getEmblemTemplate().getCustomer());
			plpc.setProduct(line.getProduct());
			plpc.setSizeDefinition(line.getSizeDefinition());
			// Re-enters the public findPrice with a ProductListPerCustomer, which passes both
			// special cases above and reaches the volume-free lookup.
			return findPrice(4, plpc, date);
		}
		// Volume 0 leaves the VOLUME condition and its ORDER BY key out of the query.
		return findPrice(priceType, obj, date, 0);
	}

	/** As findPrice; a volume above 0 takes, of a list's sales prices, the one of the greatest volume up to it (VOLUME). */
	private GenericPrice findPrice(int priceType, PersistentObject obj, Date date, int volume) throws ServerArchipelException {
		// A type missing from the table map yields null here, and the next check turns that into a
		// null price.
		String table = PRODUCT_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null || !(obj instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		// A line may carry a loaded Customer or only its id; either serves as the customer filter.
		long customerID = plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ranking is contract lists first, then link priority, then (with a volume) the
			// largest VOLUME not above the quantity, then the newest start. With volume 20 and
			// rows of VOLUME 1, 10 and 50 in one list, the condition keeps 1 and 10 and VOLUME
			// DESC picks 10. Unlike prepareListRows, this order does not put a row for the line's
			// exact size ahead of one for any size.
			stmt = Transaction.getConnection().prepareStatement("SELECT P." + table + "_ID, P.PRICE, P.STARTDATE, PLC.GENERALPRICELIST_ID, PLC.PRIORITY, P.SIZEDEFINITION_ID"
					+ " FROM PRICELISTPERCUSTOMER PLC JOIN " + table + " P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
					+ " AND P.PRODUCT_ID = ? AND (P.SIZEDEFINITION_ID IS NULL OR P.SIZEDEFINITION_ID = ?)"
					+ " AND (P.FINISHINGMETHOD_ID IS NULL OR P.FINISHINGMETHOD_ID = ?) AND P.STARTDATE <= ?" + (volume > 0 ? " AND P.VOLUME <= ?" : "")
					+ " ORDER BY " + CONTRACT_LISTS_FIRST + ", " + (volume > 0 ? "P.VOLUME DESC, " : "") + "P.STARTDATE DESC");
			// Binding follows the placeholder order: four WHERE values on the link, the product,
			// size and finishing method, the price start date, the optional volume, then the four
			// CONTRACT_LISTS_FIRST values.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, priceType);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setLong(index++, plpc.getProduct().getID());
			// A line without a size binds -1, so of the condition "SIZEDEFINITION_ID IS NULL OR =
			// ?" only rows for any size can match.
			stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : -1L);
			stmt.setLong(index++, plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : -1L);
			// Only prices that have started by the date qualify; a price starting the day after is
			// ignored even if its list is active.
			stmt.setDate(index++, date);
			// The volume placeholder is the last of the WHERE clause, so it is bound here, before
			// the ORDER BY values that CONTRACT_LISTS_FIRST adds.
			if (volume > 0) {
				stmt.setInt(index++, volume);
			}
			// These four bind the placeholders inside CONTRACT_LISTS_FIRST, which follow every
			// WHERE placeholder. Moving them earlier would shift every later value onto the wrong
			// parameter.
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 1);
			rs = stmt.executeQuery();
			// Only the first row matters; the ORDER BY has already placed the winning price there.
			if (!rs.next()) {
				return null;
			}
			// getLong returns 0 for a NULL size, so a row for any size carries a SizeDefinition
			// with id 0, which isSpecialPrice uses to tell it from a size-specific row.
			GenericPrice price = newPrice(priceType, rs.getLong(1), new SizeDefinition(rs.getLong(6)));
			price.setPrice(rs.getDouble(2));
			price.setStartDate(rs.getDate(3));
			// The list is referenced by id only; its code and description are not loaded.
			price.setGeneralPriceList(new GeneralPriceList(rs.getLong(4)));
			price.setPriority(rs.getInt(5));
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns; the finally block still closes the statement
			// and result set, as it does after the early null returns above.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The price of the line on the date for a quantity: of sales prices (type 4), that of the greatest volume up to the
	 * quantity; the other price types know no volume and take findPrice's.
	 */
	public GenericPrice findPriceWithVolume(int priceType, PersistentObject owner, Date date, int volume) throws ServerArchipelException {
		// Math.max forces the volume path for every sales lookup. A quantity of 0 or less is
		// treated as 1, so only rows with VOLUME at most 1 qualify. Other price types go through
		// the public findPrice so the weight and emblem cases still apply.
		return priceType == 4 ? findPrice(priceType, owner, date, Math.max(volume, 1)) : findPrice(priceType, owner, date);
	}

	/** As findPrice without the flag (no final closing of prices is kept to check). */
	public GenericPrice findPrice(int priceType, PersistentObject obj, Date date, boolean checkFinalClosing) throws ServerArchipelException {
		return findPrice(priceType, obj, date);
	}

	/**
	 * Passes checkFinalClosing as true to the five-argument overload, which reads the lists in the
	 * order given.
	 */
	public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject obj, Date toDate) throws ServerArchipelException {
		return findPrice(priceType, priceLists, obj, toDate, true);
	}

	/**
	 * The price of a customer's product-list line on the date from the given price lists (general price
	 * lists or a customer's price lists), in their order: from the first list holding one, the price of
	 * the product (and size, and finishing method where the row names them) that started last on or
	 * before the date, with the list's priority. Null when no list holds one. A rent price is the
	 * customer's own one (findCustomerRentPrice) where it has one.
	 */
	public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject obj, Date toDate, boolean checkFinalClosing) throws ServerArchipelException {
		// A null list returns before the customer's own rent price is consulted, so even an
		// existing own price is not found then.
		if (priceLists == null) {
			return null;
		}
		// The customer's own rent price per piece outranks every list, whatever the lists'
		// priorities. For any other price type this returns null at once and the lists decide.
		GenericPrice customerPrice = findCustomerRentPrice(priceType, obj, toDate);
		if (customerPrice != null) {
			return customerPrice;
		}
		// The loop position, counted from 1, becomes the priority of prices from a bare
		// GeneralPriceList; a PriceListPerCustomer supplies its own stored priority instead.
		for (int i = 0; i < priceLists.size(); i++) {
			ArrayList<GenericPrice> prices = findListPrices(priceType, priceLists.get(i), i + 1, obj, null, toDate);
			if (!prices.isEmpty()) {
				// The first list holding any matching row wins, even if a later list has a newer
				// price. If list 1 has a price from day 2 and list 2 one from day 9, a lookup on
				// day 10 returns list 1's day-2 price.
				return prices.get(0);
			}
		}
		return null;
	}

	/**
	 * Every price of the line in the given price lists that is in force between the dates: of each list,
	 * the one in force on fromDate and those that start after it up to toDate, each with its list's
	 * priority.
	 */
	public ArrayList findAllPrices(int priceType, ArrayList priceLists, PersistentObject obj, Date fromDate, Date toDate, boolean checkFinalClosing) throws ServerArchipelException {
		ArrayList<GenericPrice> allPrices = new ArrayList<GenericPrice>();
		if (priceLists == null) {
			return allPrices;
		}
		for (int i = 0; i < priceLists.size(); i++) {
			// The first call asks for prices started up to fromDate; its first element is the
			// newest one, the price in force when the period begins.
			ArrayList<GenericPrice> prices = findListPrices(priceType, priceLists.get(i), i + 1, obj, null, fromDate);
			if (!prices.isEmpty()) {
				allPrices.add(prices.get(0));
			}
			// The second call takes the prices starting after fromDate up to toDate, newest first.
			// A list with rows starting on days 1, 15 and 20, asked from day 10 to day 25, gives
			// day 1, then day 20, then day 15.
			allPrices.addAll(findListPrices(priceType, priceLists.get(i), i + 1, obj, fromDate, toDate));
		}
		return allPrices;
	}

	/**
	 * The price of the line that became valid after fromDate (any, when null) and on or before toDate:
	 * with perPl that of the first price list holding one, else the newest of all lists; a rent price
	 * the customer's own one (findCustomerRentPrice) where it has one.
	 */
	public GenericPrice findFuturePrice(int priceType, ArrayList priceLists, PersistentObject obj, Date toDate, boolean perPl, Date fromDate) throws ServerArchipelException {
		GenericPrice found = null;
		if (priceLists == null) {
			return null;
		}
		// The own rent price is looked up as of toDate. It is returned only when it became valid
		// after fromDate; otherwise the lists are searched.
		GenericPrice customerPrice = findCustomerRentPrice(priceType, obj, toDate);
		// With no fromDate, any own price in force on toDate counts as a future price.
		if (customerPrice != null && (fromDate == null || customerPrice.getStartDate().after(fromDate))) {
			return customerPrice;
		}
		for (int i = 0; i < priceLists.size(); i++) {
			// Only prices that start after fromDate and on or before toDate come back, newest
			// first, so element 0 is each list's latest change in the window.
			ArrayList<GenericPrice> prices = findListPrices(priceType, priceLists.get(i), i + 1, obj, fromDate, toDate);
			if (prices.isEmpty()) {
				continue;
			}
			if (perPl) {
				// Per-list mode stops at the first list that changes in the window, regardless of
				// what later lists hold.
				return prices.get(0);
			}
			// Otherwise the latest change over all lists wins. A tie keeps the earlier list
			// because after is strict: lists 1 and 2 both changing on day 12 return list 1's
			// price.
			if (found == null || prices.get(0).getStartDate().after(found.getStartDate())) {
				found = prices.get(0);
			}
		}
		return found;
	}

	public ArrayList findPrice(int priceType, ArrayList priceLists, PersistentObject obj, Date fromDate, Date toDate) throws ServerArchipelException {
		// Same result as findAllPrices with checkFinalClosing true.
		return findAllPrices(priceType, priceLists, obj, fromDate, toDate, true);
	}

	/**
	 * The customer's own rent price per piece (type of rent 1) of its product-list line of the product, size and
	 * finishing method of the line that started last on or before the date, with its coefficient; it comes before the
	 * price lists' rent prices. Null for another price type or when there is none.
	 */
	private GenericRentPrice findCustomerRentPrice(int priceType, PersistentObject obj, Date date) throws ServerArchipelException {
		// Own rent prices apply only to the rent price type and to product-list lines; anything
		// else leaves the lists to decide.
		if (priceType != RENT_PRICE_TYPE || !(obj instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		// Asks for type of rent 1 with changes 0, started on or before the date. Only rows storing
		// 0 changes a week match, since a NULL in CHANGESPERWEEK does not equal 0. A missing size
		// or finishing method is passed as 0 for findCustomerCWPrice's id conditions.
		return findCustomerCWPrice(1, 0, plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : 0L, plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : 0L,
				date, true, true, false);
	}

	/**
	 * The prices of the line in one price list (a general price list, or a customer's price list with its
	 * priority) that start on or before toDate and, with fromDate, after it: the newest first, a row for
	 * the line's size before one for any size. Empty for a price type that no product price table holds.
	 */
	private ArrayList<GenericPrice> findListPrices(int priceType, Object priceList, int position, PersistentObject obj, Date fromDate, Date toDate) throws ServerArchipelException {
		// A type without a table, or an owner that is not a product-list line, gives an empty list
		// rather than null, so the callers' isEmpty checks still work.
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		String table = PRODUCT_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null || !(obj instanceof ProductListPerCustomer)) {
			return prices;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		GeneralPriceList generalPriceList;
		// The 1-based position stands in as priority for a bare general list, so the first list
		// reports priority 1.
		int priority = position;
		// A customer's link is unwrapped to its general list and keeps its own priority. Anything
		// else is cast to GeneralPriceList and throws ClassCastException if it is neither.
		if (priceList instanceof PriceListPerCustomer) {
			generalPriceList = ((PriceListPerCustomer) priceList).getGeneralPriceList();
			priority = ((PriceListPerCustomer) priceList).getPriority();
		} else {
			generalPriceList = (GeneralPriceList) priceList;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Asks prepareListRows for PRICE, STARTDATE and SIZEDEFINITION_ID after the id, so
			// columns 2 to 4 below are read in that order.
			stmt = prepareListRows(table, "PRICE, STARTDATE, SIZEDEFINITION_ID", "GENERALPRICELIST_ID", generalPriceList.getID(), plpc, fromDate, toDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A NULL size reads as 0, so a price for any size carries size id 0.
				GenericPrice price = newPrice(priceType, rs.getLong(1), new SizeDefinition(rs.getLong(4)));
				price.setPrice(rs.getDouble(2));
				price.setStartDate(rs.getDate(3));
				// Every price of the list shares the same GeneralPriceList object passed in.
				price.setGeneralPriceList(generalPriceList);
				price.setPriority(priority);
				prices.add(price);
			}
		} catch (SQLException e) {
			// Prices read before a failure stay in the list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	/**
	 * The statement of the rows of one list in the product price or discount table for the line's product, size and
	 * finishing method (a row without them is for any) that start on or before toDate and, with fromDate, after it:
	 * the newest first, a row for the line's size before one for any size.
	 */
	private static PreparedStatement prepareListRows(String table, String columns, String listColumn, long listID, ProductListPerCustomer plpc, Date fromDate,
			Date toDate) throws SQLException {
		// The table, columns and list column are concatenated into the SQL; the callers pass them
		// only from the fixed table maps and literals. NULLS LAST puts, of two rows starting the
		// same day, the one for the line's size before the one for any size: with line size 7, a
		// size-7 row of day 10 comes before a NULL-size row of day 10.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("SELECT " + table + "_ID, " + columns + " FROM " + table
				+ " WHERE " + listColumn + " = ? AND PRODUCT_ID = ? AND (SIZEDEFINITION_ID IS NULL OR SIZEDEFINITION_ID = ?)"
				+ " AND (FINISHINGMETHOD_ID IS NULL OR FINISHINGMETHOD_ID = ?) AND STARTDATE <= ?" + (fromDate != null ? " AND STARTDATE > ?" : "")
				+ " ORDER BY STARTDATE DESC, SIZEDEFINITION_ID NULLS LAST");
		int index = 1;
		stmt.setLong(index++, listID);
		stmt.setLong(index++, plpc.getProduct().getID());
		// -1 for a line without a size leaves only rows for any size, and the same holds for the
		// finishing method on the next line.
		stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : -1L);
		stmt.setLong(index++, plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : -1L);
		// toDate is always bound; fromDate follows only when its condition was appended, keeping
		// values and placeholders aligned.
		stmt.setDate(index++, toDate);
		if (fromDate != null) {
			stmt.setDate(index++, fromDate);
		}
		// The caller runs the statement and must close it, as both callers do in their finally
		// blocks.
		return stmt;
	}

	/**
	 * A price of a general price list of the price type (wash, rent, replacement, sales) for the size; a row for any
	 * size has the size with id 0, as a product-list line without a size has.
	 */
	private static GenericPrice newPrice(int priceType, long id, SizeDefinition size) {
		// Any type other than 1, 2 or 3 becomes a sales price; callers reach here only with a type
		// that has a product price table.
		switch (priceType) {
		case 1:
			GeneralWashPrice washPrice = new GeneralWashPrice(id);
			washPrice.setSizeDefinition(size);
			return washPrice;
		case 2:
			GeneralRentPrice rentPrice = new GeneralRentPrice(id);
			rentPrice.setSizeDefinition(size);
			return rentPrice;
		case 3:
			GeneralReplacementPrice replacementPrice = new GeneralReplacementPrice(id);
			replacementPrice.setSizeDefinition(size);
			return replacementPrice;
		default:
			GeneralSalesPrice salesPrice = new GeneralSalesPrice(id);
			salesPrice.setSizeDefinition(size);
			return salesPrice;
		}
	}

	/**
	 * The repair price of the repair type for the customer on the date: its own one in force then (findCustomerRepairPrice),
	 * else that of the first of the given repair price lists, in their order, that holds one started on or before the
	 * date. Null when there is none.
	 */
	public GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date date) throws ServerArchipelException {
		// The customer's own repair price in force on the date outranks every list, so the loop
		// runs only when there is none.
		GenericRepairPrice price = findCustomerRepairPrice(repairType, customer, date, true);
		// The loop ends as soon as a price is set, and a null list skips it entirely.
		for (int i = 0; price == null && priceLists != null && i < priceLists.size(); i++) {
			GeneralPriceList generalPriceList = priceLists.get(i) instanceof PriceListPerCustomer ? ((PriceListPerCustomer) priceLists.get(i)).getGeneralPriceList()
					: (GeneralPriceList) priceLists.get(i);
			// findOwnPrice with before true picks the list's repair price that started last on or
			// before the date. PRICEPERMINUTE comes back at index 3 as a Double, 0 when NULL.
			Object[] row = findOwnPrice("GENERALREPAIRPRICE", "PRICEPERMINUTE", "GENERALPRICELIST_ID = ? AND REPAIRTYPE_ID = ?", date, true, false,
					generalPriceList.getID(), repairType.getID());
			if (row != null) {
				price = new GeneralRepairPrice((Long) row[0]);
				fillPrice(price, row);
				price.setPricePerMinute((Double) row[3]);
				price.setGeneralPriceList(generalPriceList);
				// The priority is the list's position in the given order, even for a customer's
				// link, unlike findListPrices, which keeps a link's stored priority.
				price.setPriority(i + 1);
			}
		}
		return price;
	}

	/**
	 * The discount of a customer's product-list line on the date: from the customer's discount lists of
	 * the type that are active on the date, by priority; in a list, the discount of the product (and
	 * size, and finishing method where the row names them) that started last on or before the date.
	 * Null when no list holds one, and for a discount type that no product discount table holds.
	 */
	public GenericDiscount findDiscount(int discountType, PersistentObject obj, Date date) throws ServerArchipelException {
		// Only wash (1) and rent (2) discounts have tables. Any other type, or an owner that is
		// not a product-list line, gives null.
		String table = PRODUCT_DISCOUNT_TABLES.get(Integer.valueOf(discountType));
		if (table == null || !(obj instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists rank by DLC.PRIORITY alone; the contract ranking used for prices is not
			// applied to discount lists. Within a list the newest started discount comes first,
			// with no preference between exact-size and any-size rows.
			stmt = Transaction.getConnection().prepareStatement("SELECT D." + table + "_ID, D.DISCOUNT, D.STARTDATE"
					+ " FROM DISCOUNTLISTPERCUSTOMER DLC JOIN " + table + " D ON D.GENERALDISCOUNTLIST_ID = DLC.GENERALDISCOUNTLIST_ID"
					+ " WHERE DLC.CUSTOMER_ID = ? AND DLC.DISCOUNTTYPE = ? AND DLC.DATEACTIVE <= ? AND (DLC.DATEINACTIVE IS NULL OR DLC.DATEINACTIVE > ?)"
					+ " AND D.PRODUCT_ID = ? AND (D.SIZEDEFINITION_ID IS NULL OR D.SIZEDEFINITION_ID = ?)"
					+ " AND (D.FINISHINGMETHOD_ID IS NULL OR D.FINISHINGMETHOD_ID = ?) AND D.STARTDATE <= ?"
					+ " ORDER BY DLC.PRIORITY, D.STARTDATE DESC");
			int index = 1;
			stmt.setLong(index++, plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
			stmt.setInt(index++, discountType);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setLong(index++, plpc.getProduct().getID());
			// A line without size or finishing method binds -1, so only rows for any size or
			// finishing method can match.
			stmt.setLong(index++, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : -1L);
			stmt.setLong(index++, plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getID() : -1L);
			stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Type 1 builds a wash discount; every other type reaching here is 2, so it builds a
			// rent discount.
			GenericDiscount discount = discountType == 1 ? new GeneralWashDiscount(rs.getLong(1)) : new GeneralRentDiscount(rs.getLong(1));
			discount.setDiscount(rs.getDouble(2));
			discount.setStartDate(rs.getDate(3));
			return discount;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public GenericDiscount findDiscount(int discountType, ArrayList discountLists, PersistentObject obj, Date date) throws ServerArchipelException {
		// Same result as the five-argument overload with checkFinalClosing true.
		return findDiscount(discountType, discountLists, obj, date, true);
	}

	/**
	 * The discount of a customer's product-list line on the date from the given discount lists, in their
	 * order: from the first list holding one, the discount of the product (and size, and finishing method
	 * where the row names them) that started last on or before the date. Null when no list holds one, and
	 * for a discount type that no product discount table holds.
	 */
	public GenericDiscount findDiscount(int discountType, ArrayList discountLists, PersistentObject obj, Date date, boolean checkFinalClosing) throws ServerArchipelException {
		// A null list skips the loop and gives null.
		for (int i = 0; discountLists != null && i < discountLists.size(); i++) {
			// A null fromDate asks for discounts started on or before the date; element 0 is the
			// newest, the one in force.
			ArrayList<GenericDiscount> discounts = findListDiscounts(discountType, discountLists.get(i), obj, null, date);
			if (!discounts.isEmpty()) {
				return discounts.get(0);
			}
		}
		return null;
	}

	/**
	 * Every discount of the line in the given discount lists that is in force between the dates: of each list, the
	 * one in force on fromDate and those that start after it up to toDate, the oldest first. The lists come last one
	 * first, so that of two discounts starting on the same day the one of the better list comes later (the rent from
	 * rental quantities keeps the later one), as a row for the line's size does after one for any size.
	 */
	private ArrayList findAllDiscounts(int discountType, ArrayList discountLists, PersistentObject obj, Date fromDate, Date toDate) throws ServerArchipelException {
		ArrayList<GenericDiscount> allDiscounts = new ArrayList<GenericDiscount>();
		// Walks the lists from last to first, and a null list leaves the loop at once with an
		// empty result.
		for (int i = discountLists != null ? discountLists.size() - 1 : -1; i >= 0; i--) {
			// The discount in force on fromDate opens this list's part of the result.
			ArrayList<GenericDiscount> discounts = findListDiscounts(discountType, discountLists.get(i), obj, null, fromDate);
			if (!discounts.isEmpty()) {
				allDiscounts.add(discounts.get(0));
			}
			discounts = findListDiscounts(discountType, discountLists.get(i), obj, fromDate, toDate);
			// findListDiscounts returns the newest first; reversing makes each list's later
			// changes chronological. Rows starting days 20 and 15 become 15, then 20. The result
			// as a whole is ordered within each list, not across lists.
			Collections.reverse(discounts);
			allDiscounts.addAll(discounts);
		}
		return allDiscounts;
	}

	/**
	 * The discounts of the line in one discount list that start on or before toDate and, with fromDate, after it: the
	 * newest first, a row for the line's size before one for any size. Empty for a discount type that no product
	 * discount table holds.
	 */
	private ArrayList<GenericDiscount> findListDiscounts(int discountType, Object discountList, PersistentObject obj, Date fromDate, Date toDate) throws ServerArchipelException {
		ArrayList<GenericDiscount> discounts = new ArrayList<GenericDiscount>();
		String table = PRODUCT_DISCOUNT_TABLES.get(Integer.valueOf(discountType));
		if (table == null || !(obj instanceof ProductListPerCustomer)) {
			return discounts;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The element's own id is bound as GENERALDISCOUNTLIST_ID, so the elements must be
			// general discount lists, as getAllActivePriceLists returns when restrictToEmployment
			// is false.
			stmt = prepareListRows(table, "DISCOUNT, STARTDATE", "GENERALDISCOUNTLIST_ID", ((PersistentObject) discountList).getID(), plpc, fromDate, toDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Type 1 builds a wash discount, any other a rent discount; only 1 and 2 get this
				// far.
				GenericDiscount discount = discountType == 1 ? new GeneralWashDiscount(rs.getLong(1)) : new GeneralRentDiscount(rs.getLong(1));
				discount.setDiscount(rs.getDouble(2));
				discount.setStartDate(rs.getDate(3));
				discounts.add(discount);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discounts;
	}

	/** The rent price for exactly the number of changes a week on the date (as with the flag). */
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date) throws ServerArchipelException {
		// findBestFit false asks for exactly the given number of changes; the remaining flags
		// change nothing in the lookup.
		return findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, true, false);
	}

	/** The rent price for exactly the number of changes a week. */
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean checkFinalClosing) throws ServerArchipelException {
		// Identical to the seven-argument overload; checkFinalClosing is not passed on.
		return findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, true, false);
	}

	/**
	 * The rent price of the type of rent for exactly the number of changes a week of the customer's product (and size,
	 * and finishing method where the row names them) that became valid after fromDate (any, when null) and on or before
	 * toDate: the customer's own one, else the newest of the given price lists'. Null when there is none.
	 */
	public GenericRentPrice findChangesPerWeekFuturePrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date toDate, ArrayList priceLists, Date fromDate) throws ServerArchipelException {
		// The customer's own price is taken as of toDate, tillDate and before true.
		GenericRentPrice found = findCustomerCWPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, toDate, true, true, false);
		// The own price wins only when it started inside the window (after fromDate). An older one
		// is dropped, and the lists are searched instead.
		if (found != null && (fromDate == null || found.getStartDate().after(fromDate))) {
			return found;
		}
		// Cleared so that an own price that started too early is not returned when no list holds a
		// later one.
		found = null;
		for (int i = 0; priceLists != null && i < priceLists.size(); i++) {
			GeneralPriceList generalPriceList = priceLists.get(i) instanceof PriceListPerCustomer ? ((PriceListPerCustomer) priceLists.get(i)).getGeneralPriceList()
					: (GeneralPriceList) priceLists.get(i);
			// NVL makes a row without a size count as the asked size, so asked size 7 matches a
			// NULL-size row (NVL gives 7) but not a size-8 row; the same holds for the finishing
			// method. The fromDate value sits last in the condition, and findOwnPrice then appends
			// toDate for its "STARTDATE <= ?".
			Object[] row = findOwnPrice("GENERALRENTPRICE", null, "GENERALPRICELIST_ID = ? AND TYPEOFRENT = ? AND CHANGESPERWEEK = ? AND PRODUCT_ID = ?"
					+ " AND NVL(SIZEDEFINITION_ID, ?) = ? AND NVL(FINISHINGMETHOD_ID, ?) = ?" + (fromDate != null ? " AND STARTDATE > ?" : ""), toDate, true, false,
					fromDate == null ? new Object[] { generalPriceList.getID(), typeOfRent, changesPerWeek, productID, sizeDefinitionID, sizeDefinitionID,
							finishingMethodID, finishingMethodID }
							: new Object[] { generalPriceList.getID(), typeOfRent, changesPerWeek, productID, sizeDefinitionID, sizeDefinitionID,
									finishingMethodID, finishingMethodID, fromDate });
			// Keeps the newest price over all lists. A tie keeps the earlier list because after is
			// strict. row[2] is a java.sql.Date because selectRows turns timestamps into dates.
			if (row != null && (found == null || ((Date) row[2]).after(found.getStartDate()))) {
				GeneralRentPrice price = new GeneralRentPrice((Long) row[0]);
				fillPrice(price, row);
				price.setTypeOfRent(typeOfRent);
				price.setChangesPerWeek(changesPerWeek);
				price.setGeneralPriceList(generalPriceList);
				// Priority is the position in the given list order.
				price.setPriority(i + 1);
				found = price;
			}
		}
		return found;
	}

	public ArrayList findChangesPerWeekPrices(ArrayList plpcList, ProductListPerCustomer productListPerCustomer, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.findChangesPerWeekPrices");
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		// Same as the four-argument overload with checkFinalClosing true and
		// loadCustomerFreqAlways false.
		return findChangesPerWeekPrices(productListPerCustomer, date, true, false);
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date, boolean checkFinalClosing) throws ServerArchipelException {
		// Same as the four-argument overload with loadCustomerFreqAlways false.
		return findChangesPerWeekPrices(productListPerCustomer, date, checkFinalClosing, false);
	}

	/**
	 * The rent prices per number of changes a week (type of rent 2) of a customer's product-list line on the date,
	 * by number of changes: from the first of the customer's rent price lists active on the date that holds such
	 * prices (those of a contract that the customer is on that day first, then by priority), for each number of
	 * changes the price of the product (and size, and finishing method where the row names them) that started last
	 * on or before the date. No final closing of prices nor customer frequency is kept, so the flags change nothing.
	 */
	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer, Date date, boolean checkFinalClosing, boolean loadCustomerFreqAlways) throws ServerArchipelException {
		ArrayList<GenericRentPrice> prices = new ArrayList<GenericRentPrice>();
		// A line may carry a loaded Customer or just its id.
		long customerID = productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come ranked by contract lists first, then priority. Within the winning list
			// they are sorted by number of changes, each number's newest start first, which the
			// loop below relies on to keep one price per number.
			stmt = Transaction.getConnection().prepareStatement("SELECT P.GENERALRENTPRICE_ID, P.PRICE, P.STARTDATE, P.CHANGESPERWEEK, PLC.GENERALPRICELIST_ID, PLC.PRIORITY"
					+ " FROM PRICELISTPERCUSTOMER PLC JOIN GENERALRENTPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
					+ " AND P.TYPEOFRENT = ? AND P.PRODUCT_ID = ? AND (P.SIZEDEFINITION_ID IS NULL OR P.SIZEDEFINITION_ID = ?)"
					+ " AND (P.FINISHINGMETHOD_ID IS NULL OR P.FINISHINGMETHOD_ID = ?) AND P.STARTDATE <= ?"
					+ " ORDER BY " + CONTRACT_LISTS_FIRST + ", P.CHANGESPERWEEK, P.STARTDATE DESC");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, RENT_PRICE_TYPE);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			// Type of rent 2, rent per changes a week, the only one this list is built for.
			stmt.setInt(index++, RENT_PER_CHANGES);
			stmt.setLong(index++, productListPerCustomer.getProduct().getID());
			stmt.setLong(index++, productListPerCustomer.getSizeDefinition() != null ? productListPerCustomer.getSizeDefinition().getID() : -1L);
			stmt.setLong(index++, productListPerCustomer.getFinishingMethod() != null ? productListPerCustomer.getFinishingMethod().getID() : -1L);
			stmt.setDate(index++, date);
			// The four values of CONTRACT_LISTS_FIRST; the last is bound without incrementing the
			// index, as nothing follows.
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setInt(index++, 0);
			stmt.setInt(index, 1);
			rs = stmt.executeQuery();
			// -1 marks that no row has been read yet; the first row's list becomes the only list
			// used.
			long priceListID = -1L;
			while (rs.next()) {
				if (priceListID == -1L) {
					priceListID = rs.getLong(5);
				}
				// The first row from another list ends the read, so only the best-ranked list
				// holding such prices counts.
				if (rs.getLong(5) != priceListID) {
					break;
				}
				int changesPerWeek = rs.getInt(4);
				// Rows of an already taken number are older prices of it and are skipped. From (2
				// changes, day 10), (2 changes, day 1), (3 changes, day 5) the result holds (2,
				// day 10) and (3, day 5).
				if (!prices.isEmpty() && prices.get(prices.size() - 1).getChangesPerWeek() == changesPerWeek) {
					continue;
				}
				GeneralRentPrice price = new GeneralRentPrice(rs.getLong(1));
				price.setPrice(rs.getDouble(2));
				price.setStartDate(rs.getDate(3));
				price.setChangesPerWeek(changesPerWeek);
				// The price references its list by id only.
				price.setGeneralPriceList(new GeneralPriceList(priceListID));
				price.setPriority(rs.getInt(6));
				prices.add(price);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.getAllCustomerChangesPerWeekPrices");
	}

	/**
	 * The rent price of the customer's product on the date, whatever its size: the customer's own rent price
	 * that started last on or before the date, else that of the customer's rent price lists active on the
	 * date (those of a contract that the customer is on that day first, then by priority) that started last
	 * on or before it. -999 when there is none.
	 */
	public double findCustomerProductPrice(long customer, long product, Date fromDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Looks at the customer's own rent prices of the product without any size, type of
			// rent or changes filter, taking the newest started by the date.
			stmt = Transaction.getConnection().prepareStatement("SELECT PRICE FROM CUSTOMERRENTPRICE WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND STARTDATE <= ?"
					+ " ORDER BY STARTDATE DESC");
			stmt.setLong(1, customer);
			stmt.setLong(2, product);
			stmt.setDate(3, fromDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDouble(1);
			}
			// The first result set and statement are closed before the variables are reused; the
			// finally block closes the second pair.
			DbUtils.close(rs, stmt);
			// The list fallback likewise ignores size, type of rent and changes: any rent row of
			// the product in the best-ranked active list.
			stmt = Transaction.getConnection().prepareStatement("SELECT P.PRICE FROM PRICELISTPERCUSTOMER PLC"
					+ " JOIN GENERALRENTPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
					+ " AND P.PRODUCT_ID = ? AND P.STARTDATE <= ?"
					+ " ORDER BY " + CONTRACT_LISTS_FIRST + ", P.STARTDATE DESC");
			// Parameters 1 to 6 fill the WHERE clause; 7 to 10 are the CONTRACT_LISTS_FIRST values
			// (two dates, then 0 and 1).
			stmt.setLong(1, customer);
			stmt.setInt(2, RENT_PRICE_TYPE);
			stmt.setDate(3, fromDate);
			stmt.setDate(4, fromDate);
			stmt.setLong(5, product);
			stmt.setDate(6, fromDate);
			stmt.setDate(7, fromDate);
			stmt.setDate(8, fromDate);
			stmt.setInt(9, 0);
			stmt.setInt(10, 1);
			rs = stmt.executeQuery();
			// -999 stands for no price; a real price of 0 is returned as 0, so callers must test
			// for -999, which is also returned when the handler returns after a failure.
			return rs.next() ? rs.getDouble(1) : -999;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -999;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The rent prices for exactly the number of changes a week in force in the period (as with the flag). */
	public ArrayList findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date fromDate, Date toDate) throws ServerArchipelException {
		// Passes checkFinalClosing as true; the result is the same either way.
		return findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, fromDate, toDate, true);
	}

	/**
	 * The rent prices of the type of rent for exactly the number of changes a week of the customer's product (and size,
	 * and finishing method where the row names them) in force in the period: the one in force on fromDate, then each
	 * that takes over on a later start date up to toDate.
	 */
	public ArrayList findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date fromDate, Date toDate, boolean checkFinalClosing) throws ServerArchipelException {
		ArrayList<GenericRentPrice> prices = new ArrayList<GenericRentPrice>();
		// The seven-argument overload asks for exactly these changes; its result is the price in
		// force when the period starts.
		GenericRentPrice first = findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, fromDate);
		if (first != null) {
			prices.add(first);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists every distinct start date after fromDate up to toDate among the customer's
			// rent lists for this type of rent, number of changes and product. It does not check
			// list activity, size or finishing method; each date is resolved properly in the loop.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT P.STARTDATE FROM PRICELISTPERCUSTOMER PLC"
					+ " JOIN GENERALRENTPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ?"
					+ " AND P.TYPEOFRENT = ? AND P.CHANGESPERWEEK = ? AND P.PRODUCT_ID = ? AND P.STARTDATE > ? AND P.STARTDATE <= ? ORDER BY P.STARTDATE");
			stmt.setLong(1, customerID);
			stmt.setInt(2, RENT_PRICE_TYPE);
			stmt.setInt(3, typeOfRent);
			stmt.setInt(4, changesPerWeek);
			stmt.setLong(5, productID);
			stmt.setDate(6, fromDate);
			stmt.setDate(7, toDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Date startDate = rs.getDate(1);
				GenericRentPrice price = findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, startDate);
				// A date counts only if the full lookup on that day returns a price starting that
				// very day. If list 1 (priority 1) has a price from day 10 and list 2 (priority 2)
				// one from day 15, day 15 still resolves to list 1's day-10 price and adds
				// nothing.
				if (price != null && startDate.equals(price.getStartDate())) {
					prices.add(price);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean findBestFit, boolean setPricePerChange) throws ServerArchipelException {
		return findChangesPerWeekPrice(typeOfRent, changesPerWeek, customerID, productID, sizeDefinitionID, finishingMethodID, date, findBestFit,
				setPricePerChange, false);
	}

	/**
	 * The rent price of the type of rent for the number of changes a week of the customer's product (and size, and
	 * finishing method where the row names them) on the date: from the customer's rent price lists active on the
	 * date (those of a contract that the customer is on that day first, then by priority), the price that started
	 * last on or before the date; for exactly that number of changes, or with findBestFit for the nearest number of
	 * changes that has a price (the higher of two as near). Null when there is none. Prices are kept per number of
	 * changes whether or not they are set per change, and the wearer inventory looks them up as the product list
	 * does, so setPricePerChange and fromWearerInventory change nothing.
	 */
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean findBestFit, boolean setPricePerChange, boolean fromWearerInventory) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ORDER BY first ranks by distance from the asked number of changes, then prefers
			// the larger number, then the list ranking and the newest start, and finally an exact
			// size before any size. With findBestFit and asked 3, prices for 2 and 4 are equally
			// near and 4 wins. Without it, the WHERE clause keeps only the exact number and the
			// distance key is always 0.
			stmt = Transaction.getConnection().prepareStatement("SELECT P.GENERALRENTPRICE_ID, P.PRICE, P.STARTDATE, P.CHANGESPERWEEK, PLC.GENERALPRICELIST_ID, PLC.PRIORITY"
					+ " FROM PRICELISTPERCUSTOMER PLC JOIN GENERALRENTPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
					+ " AND P.TYPEOFRENT = ? AND P.PRODUCT_ID = ? AND (P.SIZEDEFINITION_ID IS NULL OR P.SIZEDEFINITION_ID = ?)"
					+ " AND (P.FINISHINGMETHOD_ID IS NULL OR P.FINISHINGMETHOD_ID = ?) AND P.STARTDATE <= ?" + (findBestFit ? "" : " AND P.CHANGESPERWEEK = ?")
					+ " ORDER BY ABS(P.CHANGESPERWEEK - ?), P.CHANGESPERWEEK DESC, " + CONTRACT_LISTS_FIRST + ", P.STARTDATE DESC,"
					+ " P.SIZEDEFINITION_ID NULLS LAST");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, RENT_PRICE_TYPE);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setInt(index++, typeOfRent);
			stmt.setLong(index++, productID);
			// Size and finishing ids are bound as given: rows for that id or for none match.
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setDate(index++, date);
			// The exact-changes placeholder exists only without best fit and comes before the
			// ORDER BY placeholder.
			if (!findBestFit) {
				stmt.setInt(index++, changesPerWeek);
			}
			// Always bound, for the distance term in ORDER BY.
			stmt.setInt(index++, changesPerWeek);
			// The four CONTRACT_LISTS_FIRST values, which come after the distance placeholder
			// because they follow it in the ORDER BY.
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setInt(index++, 0);
			stmt.setInt(index, 1);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			GeneralRentPrice price = new GeneralRentPrice(rs.getLong(1));
			price.setPrice(rs.getDouble(2));
			price.setStartDate(rs.getDate(3));
			// With findBestFit this may differ from the number asked for; callers see which number
			// the price is for.
			price.setChangesPerWeek(rs.getInt(4));
			price.setTypeOfRent(typeOfRent);
			price.setGeneralPriceList(new GeneralPriceList(rs.getLong(5)));
			price.setPriority(rs.getInt(6));
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The wash prices of the customer's product-list line on the date: its own wash price of each wash price type
	 * (the one that started last on or before the date), and where it has no own main wash price (type 1), that of
	 * the first of the given price lists that holds one.
	 */
	public ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		// The main list price comes from the given lists in their order, as the five-argument
		// findPrice picks it.
		return findWashPrices(productListPerCustomer, date, findPrice(1, priceLists, productListPerCustomer, date));
	}

	/** As findWashPrices with the lists: the main list price from the customer's wash price lists active on the date. */
	public ArrayList findWashPrices(ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		// The main list price comes from the customer's own active wash lists, ranked as findPrice
		// ranks them.
		return findWashPrices(productListPerCustomer, date, findPrice(1, productListPerCustomer, date));
	}

	/**
	 * Collects one own price per wash price type and, when the own prices lack the main type 1,
	 * puts the list price in front.
	 */
	private ArrayList findWashPrices(ProductListPerCustomer productListPerCustomer, Date date, GenericPrice listPrice) throws ServerArchipelException {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists the own price types that have started by the date, ascending so that type 1,
			// if present, comes first.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PRICETYPE FROM CUSTOMERWASHPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " AND STARTDATE <= ? ORDER BY PRICETYPE");
			stmt.setLong(1, productListPerCustomer.getID());
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each type found above has a row started by the date, so the lookup with before
				// true returns the one in force for it.
				prices.add((GenericPrice) findCustomerWashPriceDiscount(productListPerCustomer, date, true, true, false, rs.getInt(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Since types come in ascending order, element 0 is type 1 whenever the line has an own
		// main price. Own types 2 and 3 alone give [list price, type 2, type 3]; with no list
		// price the own prices stand alone.
		if ((prices.isEmpty() || ((CustomerWashPrice) prices.get(0)).getPriceType() != 1) && listPrice != null) {
			prices.add(0, listPrice);
		}
		return prices;
	}

	/** The priority of the customer's own prices per price type: that of each of its price lists that name no general list, active on the date. */
	public Hashtable getSpecificPriceListPriorities(long customer, Date date) throws ServerArchipelException {
		// A link without a general list marks where the customer's own prices rank among its lists
		// of that type.
		return getSpecificPriorities("SELECT PRICETYPE, PRIORITY FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND GENERALPRICELIST_ID IS NULL"
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", customer, date);
	}

	/** The priority of the customer's own discounts per discount type: that of each of its discount lists that name no general list, active on the date. */
	public Hashtable getSpecificDiscountListPriorities(long customer, Date date) throws ServerArchipelException {
		return getSpecificPriorities("SELECT DISCOUNTTYPE, PRIORITY FROM DISCOUNTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND GENERALDISCOUNTLIST_ID IS NULL"
				+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", customer, date);
	}

	/**
	 * Builds a map of type to priority from a query binding customer, date, date.
	 */
	private Hashtable<Integer, Integer> getSpecificPriorities(String sql, long customer, Date date) throws ServerArchipelException {
		Hashtable<Integer, Integer> priorities = new Hashtable<Integer, Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, customer);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A type with several matching rows keeps whichever row is read last; the query
				// has no ORDER BY. A NULL reads as 0, so Hashtable never gets a null key or value.
				priorities.put(rs.getInt(1), rs.getInt(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return priorities;
	}

	/**
	 * Saves the customer's own prices of the product-list line by their db flag, each through the delegate of its
	 * class, after giving each the line (a rent or wash price) or the line's customer, product and size (a sales or
	 * replacement price).
	 */
	public <T extends GenericPrice> void saveAllCustomerPrices(int priceType, PersistentObject obj, ArrayList<T> prices) throws ServerArchipelException {
		// A null list saves nothing.
		if (prices == null) {
			return;
		}
		for (T price : prices) {
			// Owners other than product-list lines leave the prices as they are before saving.
			if (obj instanceof ProductListPerCustomer) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
				// Rent and wash prices hang on the line. Sales and replacement prices are keyed by
				// customer, product and size instead, the same keys getAllCustomerPrices reads
				// them back by.
				if (price instanceof CustomerRentPrice) {
					((CustomerRentPrice) price).setProductListPerCustomer(plpc);
				} else if (price instanceof CustomerWashPrice) {
					((CustomerWashPrice) price).setProductListPerCustomer(plpc);
				} else if (price instanceof CustomerSalesPrice) {
					((CustomerSalesPrice) price).setCustomerID(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
					((CustomerSalesPrice) price).setProduct(plpc.getProduct());
					((CustomerSalesPrice) price).setSizeDefinition(plpc.getSizeDefinition());
				} else if (price instanceof CustomerReplacementPrice) {
					((CustomerReplacementPrice) price).setCustomerID(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
					((CustomerReplacementPrice) price).setProduct(plpc.getProduct());
					((CustomerReplacementPrice) price).setSizeDefinition(plpc.getSizeDefinition());
				}
			}
			// Each price is written by its own flag, so one call can insert, update and delete
			// within the same list.
			storeByFlag(price);
		}
	}

	/**
	 * The customer's own prices of the price type of the product-list line, by start date: its wash prices (type
	 * 1) and rent prices (2), or the sales (4) and replacement (3) prices of its customer, product and size. Empty
	 * for another type or owner.
	 */
	public ArrayList getAllCustomerPrices(int priceType, PersistentObject obj) throws ServerArchipelException {
		Class<?> priceClass = CUSTOMER_PRICE_CLASSES.get(Integer.valueOf(priceType));
		if (priceClass == null || !(obj instanceof ProductListPerCustomer)) {
			return new ArrayList();
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) obj;
		SelectionCriteria sc = new SelectionCriteria();
		// Wash and rent prices (types 1 and 2) belong to the line. Sales and replacement prices
		// belong to customer, product and size, so two lines of the same product and size, say
		// with different finishing methods, read the same sales prices.
		if (priceType <= 2) {
			sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getID()), SelectionCriteria.AND);
		} else {
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID()),
					SelectionCriteria.AND);
			sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getProduct().getID()), SelectionCriteria.AND);
			// A line without a size asks for rows with no size.
			addSizeCondition(sc, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : 0L);
		}
		return PersistenceDelegate.getDelegate(priceClass).getCollection(sc);
	}

	/** Saves the customer's own discounts of the product-list line by their db flag, each through the delegate of its class, after giving each the line. */
	public void saveAllCustomerDiscounts(int discountType, PersistentObject obj, ArrayList discounts) throws ServerArchipelException {
		// A null list saves nothing.
		if (discounts == null) {
			return;
		}
		for (Object discount : discounts) {
			// Only rent and wash discounts of a product-list line are linked to it; other
			// discounts are saved unchanged.
			if (obj instanceof ProductListPerCustomer && discount instanceof CustomerRentDiscount) {
				((CustomerRentDiscount) discount).setProductListPerCustomer((ProductListPerCustomer) obj);
			} else if (obj instanceof ProductListPerCustomer && discount instanceof CustomerWashDiscount) {
				((CustomerWashDiscount) discount).setProductListPerCustomer((ProductListPerCustomer) obj);
			}
			// Each element must be a PersistentObject; anything else throws ClassCastException.
			storeByFlag((PersistentObject) discount);
		}
	}

	/** The customer's own wash (type 1) or rent (2) discounts of the product-list line, by start date; empty for another type or owner. */
	public ArrayList getAllCustomerDiscounts(int discountType, PersistentObject obj) throws ServerArchipelException {
		// Only types 1 and 2 have discount classes; any other type, or an owner that is not a
		// line, gives an empty list.
		Class<?> discountClass = discountType == 1 ? CustomerWashDiscount.class : discountType == 2 ? CustomerRentDiscount.class : null;
		if (discountClass == null || !(obj instanceof ProductListPerCustomer)) {
			return new ArrayList();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(obj.getID()), SelectionCriteria.AND);
		return PersistenceDelegate.getDelegate(discountClass).getCollection(sc);
	}

	/** Saves the price or discount by its db flag ('I', 'U', 'D') through the delegate of its class. */
	private static void storeByFlag(PersistentObject po) throws ServerArchipelException {
		// An object with any other flag is left as it is, so objects the caller did not change
		// pass through untouched.
		if (po.getDbFlag() == 'I') {
			PersistenceDelegate.genericCreate(po);
		} else if (po.getDbFlag() == 'U') {
			PersistenceDelegate.genericStore(po);
		} else if (po.getDbFlag() == 'D') {
			// Removal goes through the delegate of the object's runtime class.
			PersistenceDelegate.getDelegate(po.getClass()).remove(po);
		}
	}

	/**
	 * The customer's own budget-protection prices of the price component, by start date: of the product and size of a
	 * product-list line, or of all its products when the owner is the customer (or its id is given).
	 */
	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject owner, int priceComponent) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// For a line the prices are narrowed to its product and size, a line without size asking
		// for rows with no size.
		if (owner instanceof ProductListPerCustomer) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) owner;
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID()),
					SelectionCriteria.AND);
			sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(plpc.getProduct().getID()), SelectionCriteria.AND);
			addSizeCondition(sc, plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : 0L);
		} else {
			// For any other owner its id is taken as the customer id, so a Customer or any object
			// whose id is the customer's will do.
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(owner.getID()), SelectionCriteria.AND);
		}
		// The component condition applies in both cases.
		sc.addCondition("PRICECOMPONENT", SelectionCriteria.EQUAL, Integer.valueOf(priceComponent), SelectionCriteria.AND);
		return PersistenceDelegate.getDelegate(CustomerBgProtectionPrice.class).getCollection(sc);
	}

	/** Deletes the customer's own price through the delegate of its class. */
	public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		// The delegate is chosen by the price's runtime class, so each own price class is removed
		// through its own delegate.
		PersistenceDelegate.getDelegate(price.getClass()).remove(price);
	}

	/** Deletes the customer's own discount through the delegate of its class. */
	public void deleteCustomerDiscount(int discountType, GenericDiscount discount) throws ServerArchipelException {
		// The delegate is chosen by the discount's runtime class.
		PersistenceDelegate.getDelegate(discount.getClass()).remove(discount);
	}

	public int getSpecificPriceListPriority(long customer, int flag, Date date) throws ServerArchipelException {
		// "PRICE" selects the price lists; any value other than "DISCOUNT" would do the same.
		return getSpecificPriceListPriority(customer, flag, date, "PRICE");
	}

	/**
	 * The priority among the customer's price lists of the price type (with "DISCOUNT", among its discount lists of
	 * the discount type) that its own, specific prices take: that of its list of the type that names no general
	 * list and is active on the date. -1 when it has none.
	 */
	public int getSpecificPriceListPriority(long customerId, int type, Date date, String priceListIds) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The literal's equals is called, so a null string selects the price lists.
			stmt = Transaction.getConnection().prepareStatement("DISCOUNT".equals(priceListIds)
					? "SELECT PRIORITY FROM DISCOUNTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND DISCOUNTTYPE = ? AND GENERALDISCOUNTLIST_ID IS NULL"
							+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)"
					: "SELECT PRIORITY FROM PRICELISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRICETYPE = ? AND GENERALPRICELIST_ID IS NULL"
							+ " AND DATEACTIVE <= ? AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?)");
			stmt.setLong(1, customerId);
			stmt.setInt(2, type);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			// The query has no ORDER BY, so with several such lists one of them is taken; -1 means
			// none, and is also returned if the handler returns after a failure.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The price update at the anniversary date (process 15): for each contract of a customer that adjusts its prices
	 * at its anniversary and whose next anniversary date has come, the customer's own rent and wash prices in force on
	 * that date are raised by the contract's fixed rent, wash, sales and replacement percentages from that date on (a
	 * price that already starts on it is kept), and the next anniversary is set a year later. Customers keep no own
	 * weight or image-care prices, so those percentages raise nothing.
	 */
	public void priceUpdateAtAnniversaryDate(PersistentObject plantProcess) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Contracts qualify when anniversary adjustment is on (1), their next anniversary has
			// arrived, and they are not inactive by that anniversary.
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, NEXTANNIVERSARYDATE, FIXEDRENTPERC, FIXEDWASHPERC, FIXEDSALESPERC, FIXEDREPLACEPERC"
					+ " FROM CONTRACTSPERCUSTOMER WHERE ANNIVERSARYPRICEADJ = ? AND NEXTANNIVERSARYDATE <= ?"
					+ " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > NEXTANNIVERSARYDATE)");
			stmt.setInt(1, 1);
			// Today as a java.sql.Date; any anniversary up to and including today qualifies.
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				long customerID = rs.getLong(2);
				// The anniversary itself becomes the start date of every raised price.
				Date anniversary = rs.getDate(3);
				log.info("Anniversary price update of customer " + customerID + " on " + anniversary);
				// Copies, for each own rent price series (line, type of rent, changes; NULLs
				// compared as equal), the row that started last by the anniversary. STARTDATE < ?
				// excludes a series whose latest row already starts on the anniversary, so no
				// second row is made that day. At 4% a price of 12.50 becomes ROUND(12.50 × 1.04,
				// 4) = 13.0000.
				raiseCustomerPrices("INSERT INTO CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
						+ " TYPEOFRENT, CHANGESPERWEEK, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP) SELECT CUSTOMERRENTPRICE_SEQ.NEXTVAL, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID,"
						+ " PRODUCT_ID, SIZEDEFINITION_ID, TYPEOFRENT, CHANGESPERWEEK, ?, ROUND(PRICE * ?, ?), ?, ? FROM CUSTOMERRENTPRICE P WHERE CUSTOMER_ID = ? AND STARTDATE < ?"
						+ " AND STARTDATE = (SELECT MAX(STARTDATE) FROM CUSTOMERRENTPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID"
						+ " AND (TYPEOFRENT = P.TYPEOFRENT OR TYPEOFRENT IS NULL AND P.TYPEOFRENT IS NULL)"
						+ " AND (CHANGESPERWEEK = P.CHANGESPERWEEK OR CHANGESPERWEEK IS NULL AND P.CHANGESPERWEEK IS NULL)"
						+ " AND STARTDATE <= ?)", customerID, anniversary, rs.getDouble(4));
				// The same for wash prices, per line and wash price type, over the lines of the
				// customer found through PRODUCTLISTPERCUSTOMER.
				raiseCustomerPrices("INSERT INTO CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE, SYSTEMUSER_ID,"
						+ " TIMESTAMP) SELECT CUSTOMERWASHPRICE_SEQ.NEXTVAL, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, ?, ROUND(PRICE * ?, ?), ?, ?"
						+ " FROM CUSTOMERWASHPRICE P WHERE PRODUCTLISTPERCUSTOMER_ID IN (SELECT PRODUCTLISTPERCUSTOMER_ID FROM PRODUCTLISTPERCUSTOMER"
						+ " WHERE CUSTOMER_ID = ?) AND STARTDATE < ? AND STARTDATE = (SELECT MAX(STARTDATE) FROM CUSTOMERWASHPRICE"
						+ " WHERE PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID AND PRICETYPE = P.PRICETYPE AND STARTDATE <= ?)",
						customerID, anniversary, rs.getDouble(5));
				// Sales and replacement prices are kept per customer, product and size, so their
				// series are grouped by those keys. Columns 6 and 7 give the sales and replacement
				// percentages.
				for (String table : new String[] { "CUSTOMERSALESPRICE", "CUSTOMERREPLACEMENTPRICE" }) {
					// The table name is one of the two literals above, so the SQL is built only
					// from fixed names.
					raiseCustomerPrices("INSERT INTO " + table + " (" + table + "_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, SYSTEMUSER_ID,"
							+ " TIMESTAMP) SELECT " + table + "_SEQ.NEXTVAL, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, ?, ROUND(PRICE * ?, ?), ?, ?"
							+ " FROM " + table + " P WHERE CUSTOMER_ID = ? AND STARTDATE < ? AND STARTDATE = (SELECT MAX(STARTDATE) FROM " + table
							+ " WHERE CUSTOMER_ID = P.CUSTOMER_ID AND PRODUCT_ID = P.PRODUCT_ID"
							+ " AND (SIZEDEFINITION_ID = P.SIZEDEFINITION_ID OR SIZEDEFINITION_ID IS NULL AND P.SIZEDEFINITION_ID IS NULL)"
							+ " AND STARTDATE <= ?)", customerID, anniversary, rs.getDouble("CUSTOMERSALESPRICE".equals(table) ? 6 : 7));
				}
				// Prepared per contract while the outer result set stays open on the same
				// connection.
				PreparedStatement update = Transaction.getConnection().prepareStatement(
						"UPDATE CONTRACTSPERCUSTOMER SET NEXTANNIVERSARYDATE = ADD_MONTHS(NEXTANNIVERSARYDATE, ?) WHERE CONTRACTSPERCUSTOMER_ID = ?");
				try {
					// The next anniversary moves on by twelve months after the inserts. A contract
					// whose anniversary lies two years back is raised and moved once per run, so
					// the following run raises it again.
					update.setInt(1, 12);
					// The contract id is read from the current row before the cursor moves.
					update.setLong(2, rs.getLong(1));
					update.executeUpdate();
				} finally {
					DbUtils.close(update);
				}
			}
		} catch (SQLException e) {
			// A failure ends the loop, so contracts after the failing one are not processed in
			// this run.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Runs the insert of the customer's raised prices (start date, the factor 1 + percentage / 100 and the four decimals
	 * that the raised price is rounded to, system user, timestamp, customer, date, date); no percentage raises nothing.
	 */
	private void raiseCustomerPrices(String sql, long customerID, Date date, double percentage) throws SQLException {
		// An exact 0 skips the insert, so a contract without a percentage leaves that price kind
		// alone.
		if (percentage == 0) {
			return;
		}
		// The SQL must hold its eight placeholders in this order: start date, factor, decimals,
		// user, timestamp, customer, then the date twice for the start-date conditions.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		try {
			stmt.setDate(1, date);
			// percentage + 100, then the point moved two places left: 4.5 gives 104.5 and then
			// 1.045. BigDecimal.valueOf works from the double's decimal string, so 4.5 becomes
			// exactly 1.045, not a binary approximation.
			stmt.setBigDecimal(2, BigDecimal.valueOf(percentage).add(BigDecimal.valueOf(100)).movePointLeft(2));
			// The raised price is rounded to 4 decimals in the database.
			stmt.setInt(3, 4);
			stmt.setLong(4, AppServer.getCurrentSysUserID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, customerID);
			stmt.setDate(7, date);
			stmt.setDate(8, date);
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The customer's own wash price of the product-list line, of the price type: with before, the one that
	 * started last on or before the date; with after, the first one that starts after it; else the one that
	 * starts last. Null when there is none. All customer wash prices are selling prices.
	 */
	public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice,
			boolean before, boolean after, int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// before wins when both flags are set. after turns the order ascending so the first
			// row is the next change; otherwise the order is descending, giving the latest started
			// (before) or the newest at all (neither).
			stmt = Transaction.getConnection().prepareStatement("SELECT CUSTOMERWASHPRICE_ID, STARTDATE, PRICE FROM CUSTOMERWASHPRICE"
					+ " WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND PRICETYPE = ?" + (before ? " AND STARTDATE <= ?" : after ? " AND STARTDATE > ?" : "")
					+ " ORDER BY STARTDATE" + (after ? "" : " DESC"));
			stmt.setLong(1, productListPerCustomer.getID());
			stmt.setInt(2, priceType);
			// The date is bound only when one of the two conditions was added; with neither it is
			// ignored.
			if (before || after) {
				stmt.setDate(3, toDate);
			}
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// The price carries the type asked for and the line passed in; only id, start date and
			// price come from the row.
			CustomerWashPrice price = new CustomerWashPrice(rs.getLong(1));
			price.setStartDate(rs.getDate(2));
			price.setPrice(rs.getDouble(3));
			price.setPriceType(priceType);
			price.setProductListPerCustomer(productListPerCustomer);
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The customer's own rent price of the product-list line: with before, the one that started last on or before the
	 * date; with after, the first one that starts after it; else the one that starts last. Null when there is none.
	 * All customer rent prices are selling prices.
	 */
	public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date toDate, boolean isRequiredSellingPrice, boolean before,
			boolean after) throws ServerArchipelException {
		// COEFFICIENT is read as the extra column and arrives at index 3 as a Double, 0 when NULL.
		Object[] row = findOwnPrice("CUSTOMERRENTPRICE", "COEFFICIENT", "PRODUCTLISTPERCUSTOMER_ID = ?", toDate, before, after, productListPerCustomer.getID());
		if (row == null) {
			return null;
		}
		CustomerRentPrice price = new CustomerRentPrice((Long) row[0]);
		fillPrice(price, row);
		price.setCoefficient((Double) row[3]);
		price.setProductListPerCustomer(productListPerCustomer);
		return price;
	}

	/**
	 * The customer's own rent price of the type of rent and number of changes a week of its line of the product, size and
	 * finishing method: with tillDate (and a date) the one that started last on or before the date, else the one that
	 * starts last; before and after only choose between those two in the price update run, which asks for one of them.
	 * Null when there is none.
	 */
	public GenericRentPrice findCustomerCWPrice(int typeOfRent, int changesPerWeek, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean tillDate, boolean before, boolean after) throws ServerArchipelException {
		// The value list grows in placeholder order: customer and product, then whatever the size
		// and finishing conditions add, then type of rent and changes, then the optional date.
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, productID));
		String ofLine = PersistenceDelegate.idCondition("PLPC.SIZEDEFINITION_ID", sizeDefinitionID, values) + " AND "
				+ PersistenceDelegate.idCondition("PLPC.FINISHINGMETHOD_ID", finishingMethodID, values);
		// Added only after both id conditions, so these values follow the size and finishing
		// values, as their placeholders do.
		values.addAll(List.of(typeOfRent, changesPerWeek));
		// The date condition is added only with tillDate and a date. Without it, the newest row
		// regardless of date comes first.
		String tillCondition = PersistenceDelegate.onlyIf(tillDate && date != null, " AND P.STARTDATE <= ?", values, date);
		// The customer comes from the price row, while product, size and finishing method are
		// matched on the joined product-list line.
		ArrayList<Object[]> rows = selectRows("SELECT P.CUSTOMERRENTPRICE_ID, P.PRICE, P.STARTDATE, P.PRODUCTLISTPERCUSTOMER_ID, P.COEFFICIENT FROM CUSTOMERRENTPRICE P"
				+ " JOIN PRODUCTLISTPERCUSTOMER PLPC ON PLPC.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID WHERE P.CUSTOMER_ID = ?"
				+ " AND PLPC.PRODUCT_ID = ? AND " + ofLine + " AND P.TYPEOFRENT = ?"
				+ " AND P.CHANGESPERWEEK = ?" + tillCondition + " ORDER BY P.STARTDATE DESC", values.toArray());
		if (rows.isEmpty()) {
			return null;
		}
		// Rows come newest first, so row 0 is the wanted price.
		Object[] row = rows.get(0);
		// queryRows hands back driver number types, so values are read through Number.
		CustomerRentPrice price = new CustomerRentPrice(((Number) row[0]).longValue());
		price.setPrice(row[1] != null ? ((Number) row[1]).doubleValue() : 0);
		price.setStartDate((Date) row[2]);
		// The line is rebuilt from the given ids rather than loaded; a NULL line id becomes 0.
		ProductListPerCustomer plpc = new ProductListPerCustomer(row[3] != null ? ((Number) row[3]).longValue() : 0);
		plpc.setCustomer(new Customer(customerID));
		plpc.setProduct(new Product(productID));
		// Size and finishing objects are always set, even for id 0.
		plpc.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		price.setProductListPerCustomer(plpc);
		price.setTypeOfRent(typeOfRent);
		price.setChangesPerWeek(changesPerWeek);
		price.setCoefficient(row[4] != null ? ((Number) row[4]).doubleValue() : 0);
		return price;
	}

	/** The condition of the criteria on the size: that size, or no size for 0. */
	static void addSizeCondition(SelectionCriteria sc, long sizeID) {
		// 0 stands for no size and becomes an IS NULL condition, so a line without a size reads
		// only rows for no size.
		if (sizeID == 0) {
			sc.addCondition("SIZEDEFINITION_ID", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND, 0);
		} else {
			sc.addCondition("SIZEDEFINITION_ID", SelectionCriteria.EQUAL, Long.valueOf(sizeID), SelectionCriteria.AND);
		}
	}

	/** The condition that a product-list line (PLPC) has a wash price of customer-owned garments (its price type bound last). */
	private static final String COG_PRICE_EXISTS = "EXISTS (SELECT 1 FROM CUSTOMERWASHPRICE W WHERE W.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
			+ " AND W.PRICETYPE = ?)";

	/**
	 * The id, price, start date (and the extra column, when one is named) of the owner's price in the table, the owner
	 * condition's parameters taking the values: with before, the one that started last on or before the date; with
	 * after, the first one that starts after it; else the one that starts last. Null when there is none.
	 */
	private static Object[] findOwnPrice(String table, String extraColumn, String ownerCondition, Date date, boolean before, boolean after, Object... values)
			throws ServerArchipelException {
		// The date goes after the owner values because its condition is appended after the owner
		// condition.
		ArrayList<Object> params = new ArrayList<Object>(List.of(values));
		// The date is bound only when a date condition is added. With neither flag it is ignored,
		// and the newest row of any date comes back, even one starting later.
		if (before || after) {
			params.add(date);
		}
		// The extra column, when named, lands at index 3. after sorts ascending so row 0 is the
		// first change after the date; otherwise descending so row 0 is the latest.
		ArrayList<Object[]> rows = selectRows("SELECT " + table + "_ID, PRICE, STARTDATE" + (extraColumn != null ? ", " + extraColumn : "") + " FROM " + table
				+ " WHERE " + ownerCondition + (before ? " AND STARTDATE <= ?" : after ? " AND STARTDATE > ?" : "") + " ORDER BY STARTDATE" + (after ? "" : " DESC"),
				params.toArray());
		if (rows.isEmpty()) {
			return null;
		}
		Object[] row = rows.get(0);
		// Id and price are normalised to Long and Double (a NULL price to 0) so callers can cast
		// them directly.
		row[0] = Long.valueOf(((Number) row[0]).longValue());
		row[1] = Double.valueOf(row[1] != null ? ((Number) row[1]).doubleValue() : 0);
		if (extraColumn != null) {
			// The extra column is normalised the same way, NULL becoming 0.
			row[3] = Double.valueOf(row[3] != null ? ((Number) row[3]).doubleValue() : 0);
		}
		return row;
	}

	/** The customer's own price of the product and size (0: of no size) in the table, chosen as findOwnPrice chooses. */
	private static Object[] findProductPrice(String table, long customerID, long productID, long sizeDefinitionID, Date date, boolean before, boolean after)
			throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, productID));
		// PersistenceDelegate.idCondition builds the size condition and adds its values to the
		// list, which is why the list is passed in and copied to an array afterwards.
		String owner = "CUSTOMER_ID = ? AND PRODUCT_ID = ? AND " + PersistenceDelegate.idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values);
		return findOwnPrice(table, null, owner, date, before, after, values.toArray());
	}

	/** The customer's own price of the line's product and size in the table, chosen as findOwnPrice chooses. */
	private static Object[] findLinePrice(String table, ProductListPerCustomer productListPerCustomer, Date date, boolean before, boolean after)
			throws ServerArchipelException {
		// A line without a size asks for the customer's row of no size.
		long sizeID = productListPerCustomer.getSizeDefinition() != null ? productListPerCustomer.getSizeDefinition().getID() : 0L;
		return findProductPrice(table, productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID(),
				productListPerCustomer.getProduct().getID(), sizeID, date, before, after);
	}

	/**
	 * The id, price, start date, general price list and priority of the price in the table (its rows as P, the condition's
	 * parameters taking the values) of the customer's price lists of the type that the table's prices are of (insurance
	 * 9, rent 2) active on the date, those of a contract that the customer is on that day first, then by priority: the
	 * one that started last on or before the date, a row for a size before one for any size. Null when there is none.
	 */
	private static Object[] findListPrice(String table, long customerID, Date date, String condition, Object... values) throws ServerArchipelException {
		// GENERALRENTPRICE searches rent lists (type 2); every other table, insurance or budget
		// protection, searches insurance lists (type 9). Values run: customer, type, date, date,
		// then the condition's values, then the price start date and the four CONTRACT_LISTS_FIRST
		// values.
		ArrayList<Object> params = new ArrayList<Object>(List.of(customerID, "GENERALRENTPRICE".equals(table) ? 2 : 9, date, date));
		params.addAll(List.of(values));
		params.addAll(List.of(date, date, date, 0, 1));
		// The condition is spliced in after the link conditions, so its values must follow the
		// first four parameters, as the list above arranges.
		ArrayList<Object[]> rows = selectRows("SELECT P." + table + "_ID, P.PRICE, P.STARTDATE, PLC.GENERALPRICELIST_ID, PLC.PRIORITY"
				+ " FROM PRICELISTPERCUSTOMER PLC JOIN " + table + " P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
				+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
				+ " AND " + condition + " AND P.STARTDATE <= ?"
				+ " ORDER BY " + CONTRACT_LISTS_FIRST + ", P.STARTDATE DESC,"
				+ " P.SIZEDEFINITION_ID NULLS LAST", params.toArray());
		if (rows.isEmpty()) {
			return null;
		}
		Object[] row = rows.get(0);
		// Only id and price are normalised; list id and priority stay driver numbers, and
		// fillListPrice reads them through Number.
		row[0] = Long.valueOf(((Number) row[0]).longValue());
		row[1] = Double.valueOf(row[1] != null ? ((Number) row[1]).doubleValue() : 0);
		return row;
	}

	/** Gives the price the price and start date of the row (findOwnPrice's); returns the price. */
	private static GenericPrice fillPrice(GenericPrice price, Object[] row) {
		// The casts rely on findOwnPrice or findListPrice having normalised index 1 to a Double;
		// index 2 is a Date thanks to selectRows.
		price.setPrice((Double) row[1]);
		price.setStartDate((Date) row[2]);
		return price;
	}

	/** Gives the price the price, start date, general price list and priority of the row (findListPrice's); returns the price. */
	private static GenericPrice fillListPrice(GenericPrice price, Object[] row) {
		fillPrice(price, row);
		// Index 3 and 4 exist only in findListPrice's rows.
		price.setGeneralPriceList(new GeneralPriceList(((Number) row[3]).longValue()));
		price.setPriority(((Number) row[4]).intValue());
		return price;
	}

	/** The rows of the query, each as its columns' values (a date as a date); the values bind its parameters in order (a null one as NULL). */
	private static ArrayList<Object[]> selectRows(String sql, Object... values) throws ServerArchipelException {
		// queryRows (in PersistenceDelegate) runs the statement with the values.
		ArrayList<Object[]> rows = PersistenceDelegate.queryRows(sql, values);
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				if (row[i] instanceof Timestamp) {
					// A Timestamp is cut to its day in the JVM's time zone, so callers can cast
					// every date column to java.sql.Date.
					row[i] = Date.valueOf(((Timestamp) row[i]).toLocalDateTime().toLocalDate());
				}
			}
		}
		return rows;
	}

	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			long productListPerCustomerID) throws ServerArchipelException {
		// Own prices are consulted first by default.
		return findWashPrice(priceType, customerID, productID, sizeDefinitionID, finishingMethodID, date, true, productListPerCustomerID);
	}

	/**
	 * The customer's own wash price of the product-list line and price type that started last on or before
	 * the date, unless calculateWithPrivatePrice is false; else, of the main wash price (type 1), the price
	 * of the customer's wash price lists (findPrice). Null when there is none.
	 */
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean calculateWithPrivatePrice, long productListPerCustomerID) throws ServerArchipelException {
		// A transient line built from the ids; only its id is used for the own-price lookup.
		ProductListPerCustomer plpc = new ProductListPerCustomer(productListPerCustomerID);
		plpc.setCustomer(new Customer(customerID));
		plpc.setProduct(new Product(productID));
		plpc.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		// Own prices are found by the line id and the wash price type.
		GenericWashPrice price = calculateWithPrivatePrice ? (GenericWashPrice) findCustomerWashPriceDiscount(plpc, date, true, true, false, priceType) : null;
		// Only the main wash price type falls back to the lists. Because size and finishing
		// objects are always set here, findPrice binds the given ids even when they are 0 rather
		// than -1.
		if (price == null && priceType == 1) {
			price = (GenericWashPrice) findPrice(1, plpc, date);
		}
		return price;
	}

	/**
	 * The customer's own price of the product and size of the product-list line: with replacement, its replacement
	 * price, else its sales price; with before, the one that started last on or before the date; with after, the
	 * first one that starts after it; else the one that starts last. Null when there is none.
	 */
	public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, Date toDate, boolean replacement,
			boolean before, boolean after) throws ServerArchipelException {
		// The flag selects the table; before and after pick the row as findOwnPrice does.
		Object[] row = findLinePrice(replacement ? "CUSTOMERREPLACEMENTPRICE" : "CUSTOMERSALESPRICE", productListPerCustomer, toDate, before, after);
		if (row == null) {
			return null;
		}
		// Own replacement and sales prices are keyed by customer, product and size, so the result
		// carries those rather than the line.
		long customerID = productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID();
		if (replacement) {
			CustomerReplacementPrice price = new CustomerReplacementPrice((Long) row[0]);
			price.setCustomerID(customerID);
			price.setProduct(productListPerCustomer.getProduct());
			price.setSizeDefinition(productListPerCustomer.getSizeDefinition());
			return fillPrice(price, row);
		}
		CustomerSalesPrice price = new CustomerSalesPrice((Long) row[0]);
		price.setCustomerID(customerID);
		price.setProduct(productListPerCustomer.getProduct());
		price.setSizeDefinition(productListPerCustomer.getSizeDefinition());
		return fillPrice(price, row);
	}

	/**
	 * The customer's own price of the repair type: with tillDate the one that started last on or before the date, else
	 * the one that starts last; null without one.
	 */
	public GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean tillDate) throws ServerArchipelException {
		// tillDate serves as findOwnPrice's before flag; after is never asked for.
		Object[] row = findOwnPrice("CUSTOMERREPAIRPRICE", "PRICEPERMINUTE", "CUSTOMER_ID = ? AND REPAIRTYPE_ID = ?", date, tillDate, false, customer.getID(),
				repairType.getID());
		if (row == null) {
			return null;
		}
		CustomerRepairPrice price = new CustomerRepairPrice((Long) row[0]);
		fillPrice(price, row);
		price.setPricePerMinute((Double) row[3]);
		price.setCustomerID(customer.getID());
		price.setRepairType(repairType);
		return price;
	}

	/** The price of the emblem template line: with tillDate the one that started last on or before the date, else the one that starts last; null without one. */
	public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblemTemplateLine, Date fromDate, boolean tillDate) throws ServerArchipelException {
		// tillDate serves as the before flag; without it the newest price of any date is returned.
		Object[] row = findOwnPrice("EMBLEMTEMPLATELINEPRICE", null, "EMBLEMTEMPLATELINE_ID = ?", fromDate, tillDate, false, emblemTemplateLine.getID());
		if (row == null) {
			return null;
		}
		EmblemTemplateLinePrice price = new EmblemTemplateLinePrice((Long) row[0]);
		price.setPrice((Double) row[1]);
		price.setStartDate((Date) row[2]);
		price.setEmblemTemplateLine(emblemTemplateLine);
		return price;
	}

	/**
	 * The price of the weighing category in the general price list: with tillDate the one that started last on or
	 * before the date, else the one that starts last; null without one. All weight prices are selling prices, and the
	 * list's prices hold no invoice method of their own.
	 */
	public PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceList, WeighingCategoryPerCustomer weighingCategory, Date date,
			boolean isSellingPrice, boolean tillDate) throws ServerArchipelException {
		// The customer's weighing category supplies the general category id that the list's rows
		// are keyed by.
		Object[] row = findOwnPrice("GENERALWEIGHTPRICE", null, "GENERALPRICELIST_ID = ? AND WEIGHINGCATEGORY_ID = ?", date, tillDate, false, priceList.getID(),
				weighingCategory.getWeighingCategory().getID());
		if (row == null) {
			return null;
		}
		GeneralWeightPrice price = new GeneralWeightPrice((Long) row[0]);
		fillPrice(price, row);
		price.setGeneralPriceList(new GeneralPriceList(priceList.getID()));
		price.setWeighingCategory(weighingCategory.getWeighingCategory());
		return price;
	}

	/**
	 * The customer's own price of its weighing category: with tillDate the one that started last on or before the date,
	 * else the one that starts last; null without one. All weight prices are selling prices.
	 */
	public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighingCategory, Date date, boolean isSellingPrice, boolean tillDate)
			throws ServerArchipelException {
		// Own weight prices hang on the customer's category row itself.
		Object[] row = findOwnPrice("CUSTOMERWEIGHTPRICE", null, "WEIGHINGCATEGPERCUSTOMER_ID = ?", date, tillDate, false, weighingCategory.getID());
		if (row == null) {
			return null;
		}
		CustomerWeightPrice price = new CustomerWeightPrice((Long) row[0]);
		price.setPrice((Double) row[1]);
		price.setStartDate((Date) row[2]);
		price.setWeighingCategoryPerCustomer(weighingCategory);
		return price;
	}

	/**
	 * The price of the wearer's employment (without one, that of the garment of the wearer's inventory): with tillDate
	 * the one that started last on or before the date, else the one that starts last; null without one.
	 */
	public PersistentObject findWearerPrice(WearerEmployment wearerEmployment, WearerInventory wearerInventory, Date fromDate, boolean tillDate) throws ServerArchipelException {
		// Without an employment, wearerInventory must be non-null.
		if (wearerEmployment == null) {
			Object[] row = findOwnPrice("WEARERINVPRICE", null, "WEARERINVENTORY_ID = ?", fromDate, tillDate, false, wearerInventory.getID());
			if (row == null) {
				return null;
			}
			WearerInvPrice price = new WearerInvPrice((Long) row[0]);
			price.setPrice((Double) row[1]);
			price.setStartDate((Date) row[2]);
			price.setWearerInventory(wearerInventory);
			return price;
		}
		Object[] row = findOwnPrice("WEAREREMPPRICE", null, "WEAREREMPLOYMENT_ID = ?", fromDate, tillDate, false, wearerEmployment.getID());
		if (row == null) {
			return null;
		}
		WearerEmpPrice price = new WearerEmpPrice((Long) row[0]);
		price.setPrice((Double) row[1]);
		price.setStartDate((Date) row[2]);
		price.setWearerEmployment(wearerEmployment);
		return price;
	}

	/**
	 * The prices of the general price lists of the price type that a price update of the list type raises: one per list
	 * and product, size and finishing method (a rent list type's type of rent, per number of changes or frequency of
	 * list types 3 and 4; of budget protection, list type 28, per component too; of insurance, price type 9, the
	 * insurance prices otherwise; of emblems, 7, the emblem prices; every wash list type the wash prices), of the codes
	 * in the ranges unless all are asked for, by list and codes; of weight (5), repair (6) and special charge (10)
	 * prices, one per list and weighing category, repair type or special charge. The wearer list types (11, 12, 25)
	 * have no prices in the general lists: none.
	 */
	public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode,
			boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts, boolean allSizes,
			boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges,
			String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode,
			String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges,
			long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode,
			String toSpecialChargeCode, boolean applyCurrency, long currencyID, boolean allChains, String fromChainCode, String toChainCode, Date startDate,
			Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
			throws ServerArchipelException {
		// Weight (5), repair (6) and special-charge (10) prices are per category, not per product,
		// so they are listed by a separate query with the matching range.
		if (priceType == WEIGHT_PRICE_TYPE || priceType == 6 || priceType == 10) {
			boolean weight = priceType == WEIGHT_PRICE_TYPE;
			// The all-flag and the code range are chosen to match the price type: weighing
			// categories, repair types or special charges.
			return getCategoryPricesForPriceUpdateGPL(priceType, allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode, allPriceList, fromPriceCode, toPriceCode,
					weight ? allWeighingCategories : priceType == 6 ? allRepairTypes : allSpecialCharges,
					weight ? fromWeighingCategoryCode : priceType == 6 ? fromRepairTypeCode : fromSpecialChargeCode,
					weight ? toWeighingCategoryCode : priceType == 6 ? toRepairTypeCode : toSpecialChargeCode, applyCurrency, currencyID);
		}
		// the wearer list types (11, 12, 25) update the wearers' own prices: the general price lists hold none
		if (priceType == 11 || priceType == RENT_PRICE_TYPE && (priceUpdateListType == 11 || priceUpdateListType == 12)) {
			// An empty list, not an exception, for the wearer price updates.
			return new ArrayList();
		}
		// Maps the list type to its type of rent: list type 3 gives 2 (changes a week), 17 gives
		// 5. Non-rent list types give null.
		Integer typeOfRent = RENT_TYPES.get(Integer.valueOf(priceUpdateListType));
		// Allowed are types 1, 3, 4, 7 and 9, and type 2 when the list type names a type of rent.
		// Type 8 throws, and so does type 2 with list type 1.
		if (priceType < 1 || priceType > 4 && priceType != 7 && priceType != 9 || priceType == RENT_PRICE_TYPE && typeOfRent == null) {
			throw new UnsupportedOperationException("PricesPDHelper.getProductsForPriceUpdateGPL of price update list type " + priceUpdateListType);
		}
		// Only the insurance price type with list type 28 reads the budget-protection table.
		boolean budgetProtection = priceType == 9 && priceUpdateListType == 28;
		// rent per changes a week (3) and per frequency (4) have a price per number of changes or frequency
		boolean perChanges = priceUpdateListType == 3 || priceUpdateListType == 4;
		// Emblem and insurance prices have their own tables; the other types take the product
		// price table of the type.
		String table = priceType == 7 ? "GENERALEMBLEMPRICE" : priceType != 9 ? PRODUCT_PRICE_TABLES.get(Integer.valueOf(priceType))
				: budgetProtection ? "GENERALBGPROTECTIONPRICE" : "GENERALINSURANCEPRICE";
		// DISTINCT gives one row per list, product, size and finishing method (and component or
		// changes), however many start dates they have. The extra column, when present, is column
		// 13.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT GPL.GENERALPRICELIST_ID, GPL.CODE, GPL.DESCRIPTION, GPL.PRICEINDEXCODE, GPL.PRICEUPDATELOCKDATE,"
				+ " GPL.CURRENCY_ID, P.PRODUCT_ID, PR.CODE, P.SIZEDEFINITION_ID, S.CODE, P.FINISHINGMETHOD_ID, F.CODE"
				+ (budgetProtection ? ", P.PRICECOMPONENT" : perChanges ? ", P.CHANGESPERWEEK" : "")
				+ " FROM GENERALPRICELIST GPL JOIN " + table + " P ON P.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID"
				+ " JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
				+ " LEFT JOIN FINISHINGMETHOD F ON F.FINISHINGMETHOD_ID = P.FINISHINGMETHOD_ID WHERE GPL.PRICETYPE = ?");
		// Parameters are collected in the order their conditions are appended and bound by
		// position below.
		List<Object> params = new ArrayList<Object>();
		params.add(Integer.valueOf(priceType));
		if (priceType == RENT_PRICE_TYPE) {
			sql.append(" AND P.TYPEOFRENT = ?");
			params.add(typeOfRent);
		}
		if (budgetProtection && !allBudgetProtectionComponents) {
			sql.append(" AND P.PRICECOMPONENT BETWEEN ? AND ?");
			params.add(Integer.valueOf(fromBudgetProtectionComponent));
			params.add(Integer.valueOf(toBudgetProtectionComponent));
		}
		// Adds a range on CHANGESPERWEEK only for list types 3 and 4.
		addChangesRange(sql, params, "P.CHANGESPERWEEK", priceUpdateListType, allChanges, fromChanges, toChanges, fromFrequency, toFrequency);
		addRange(sql, params, "GPL.PRICEINDEXCODE", allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
		addRange(sql, params, "GPL.CODE", allPriceList, fromPriceCode, toPriceCode);
		addRange(sql, params, "PG.CODE", allProductGroups, fromProductGroupCode, toProductGroupCode);
		addRange(sql, params, "PR.CODE", allProducts, fromProductCode, toProductCode);
		// Size, product group and finishing method are LEFT JOINed, so a code range on them drops
		// rows without one: a NULL code never falls BETWEEN two codes.
		addRange(sql, params, "S.CODE", allSizes, fromSizeCode, toSizeCode);
		addRange(sql, params, "F.CODE", allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
		// The currency filter applies only when asked for and given a positive id.
		if (applyCurrency && currencyID > 0) {
			sql.append(" AND GPL.CURRENCY_ID = ?");
			params.add(Long.valueOf(currencyID));
		}
		// A list qualifies if at least one customer linked to it belongs to a chain in the code
		// range.
		if (!allChains) {
			sql.append(" AND EXISTS (SELECT 1 FROM PRICELISTPERCUSTOMER PLC JOIN CUSTOMER C ON C.CUSTOMER_ID = PLC.CUSTOMER_ID"
					+ " JOIN CHAIN CH ON CH.CHAIN_ID = C.CHAIN_ID WHERE PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID AND CH.CODE BETWEEN ? AND ?)");
			params.add(fromChainCode);
			params.add(toChainCode);
		}
		// Keeps each list's rows together so the loop can reuse one GeneralPriceList object per
		// list.
		sql.append(" ORDER BY GPL.CODE, GPL.GENERALPRICELIST_ID, PR.CODE, S.CODE, F.CODE");
		ArrayList prices = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// setObject binds each value by its Java type: Integer, Long, String or Date.
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			GeneralPriceList gpl = null;
			while (rs.next()) {
				// A new list object is made only when the list id changes, which relies on the
				// ORDER BY grouping a list's rows.
				if (gpl == null || gpl.getID() != rs.getLong(1)) {
					gpl = new GeneralPriceList(rs.getLong(1));
					gpl.setCode(rs.getString(2));
					gpl.setDescription(rs.getString(3));
					gpl.setPriceIndexCode(rs.getString(4));
					gpl.setPriceUpdateLockDate(rs.getDate(5));
					gpl.setCurrency(new Currency(rs.getLong(6)));
					gpl.setPriceType(priceType);
				}
				Product product = new Product(rs.getLong(7));
				product.setCode(rs.getString(8));
				SizeDefinition size = new SizeDefinition(rs.getLong(9));
				// A NULL size reads as id 0 with an empty code; the finishing method is treated
				// the same way below.
				size.setCode(rs.getString(10) != null ? rs.getString(10) : "");
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(11));
				finishingMethod.setCode(rs.getString(12) != null ? rs.getString(12) : "");
				// Checked in this order: emblem, wash, budget protection, insurance, replacement,
				// sales. Only rent (type 2) reaches the last branch.
				if (priceType == 7) {
					GeneralEmblemPrice price = new GeneralEmblemPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else if (priceType == 1) {
					GeneralWashPrice price = new GeneralWashPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setFinishingMethod(finishingMethod);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else if (budgetProtection) {
					GeneralBgProtectionPrice price = new GeneralBgProtectionPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					// Column 13 holds the component for budget protection.
					price.setPriceComponent(rs.getInt(13));
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else if (priceType == 9) {
					GeneralInsurancePrice price = new GeneralInsurancePrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setFinishingMethod(finishingMethod);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else if (priceType == 3) {
					GeneralReplacementPrice price = new GeneralReplacementPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else if (priceType == 4) {
					GeneralSalesPrice price = new GeneralSalesPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				} else {
					GeneralRentPrice price = new GeneralRentPrice();
					price.setProduct(product);
					price.setSizeDefinition(size);
					price.setFinishingMethod(finishingMethod);
					// Never null here: type 2 without a type of rent was rejected above.
					price.setTypeOfRent(typeOfRent.intValue());
					// Column 13 holds the changes (or frequency) only for list types 3 and 4;
					// other rent prices get 0.
					price.setChangesPerWeek(perChanges ? rs.getInt(13) : 0);
					price.setGeneralPriceList(gpl);
					prices.add(price);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	/**
	 * The weighing categories (weight prices, price type 5), repair types (repair prices, 6) or special charges (10)
	 * that the general price lists of the type hold prices of (GENERALWEIGHTPRICE, GENERALREPAIRPRICE, GENERALSPECIALCHARGEPRICE), each as a general weight, repair or special charge price
	 * of its list, by list code and category code: of the price index codes, list codes and category codes in their
	 * ranges unless all are asked for, of the currency with applyCurrency.
	 */
	private ArrayList getCategoryPricesForPriceUpdateGPL(int priceType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode,
			boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allCategories, String fromCategoryCode, String toCategoryCode,
			boolean applyCurrency, long currencyID) throws ServerArchipelException {
		// The category's table name also names its id column and, with GENERAL and PRICE around
		// it, the price table. For type 10 that is GENERALSPECIALCHARGEPRICE joined to
		// SPECIALCHARGE.
		String category = priceType == WEIGHT_PRICE_TYPE ? "WEIGHINGCATEGORY" : priceType == 6 ? "REPAIRTYPE" : "SPECIALCHARGE";
		StringBuilder sql = new StringBuilder("SELECT DISTINCT GPL.GENERALPRICELIST_ID, GPL.CODE, GPL.DESCRIPTION, GPL.PRICEINDEXCODE, GPL.PRICEUPDATELOCKDATE,"
				+ " GPL.CURRENCY_ID, O." + category + "_ID, O.CODE FROM GENERALPRICELIST GPL JOIN GENERAL" + (priceType == WEIGHT_PRICE_TYPE ? "WEIGHT" : priceType == 6 ? "REPAIR" : category)
				+ "PRICE P ON P.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID JOIN " + category + " O ON O." + category + "_ID = P." + category + "_ID WHERE GPL.PRICETYPE = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(Integer.valueOf(priceType));
		addRange(sql, params, "GPL.PRICEINDEXCODE", allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
		addRange(sql, params, "GPL.CODE", allPriceList, fromPriceCode, toPriceCode);
		addRange(sql, params, "O.CODE", allCategories, fromCategoryCode, toCategoryCode);
		if (applyCurrency && currencyID > 0) {
			sql.append(" AND GPL.CURRENCY_ID = ?");
			params.add(Long.valueOf(currencyID));
		}
		ArrayList prices = new ArrayList();
		GeneralPriceList gpl = null;
		// selectRows turns the lock date into a java.sql.Date, so row[4] can be cast.
		for (Object[] row : selectRows(sql.append(" ORDER BY GPL.CODE, GPL.GENERALPRICELIST_ID, O.CODE").toString(), params.toArray())) {
			// One list object per list id, relying on the ORDER BY to keep a list's rows together.
			if (gpl == null || gpl.getID() != ((Number) row[0]).longValue()) {
				gpl = new GeneralPriceList(((Number) row[0]).longValue());
				gpl.setCode((String) row[1]);
				gpl.setDescription((String) row[2]);
				gpl.setPriceIndexCode((String) row[3]);
				gpl.setPriceUpdateLockDate((Date) row[4]);
				// A NULL currency becomes id 0.
				gpl.setCurrency(new Currency(row[5] != null ? ((Number) row[5]).longValue() : 0L));
				gpl.setPriceType(priceType);
			}
			// The category id at index 6 is read through Number, as the driver decides its type.
			long categoryID = ((Number) row[6]).longValue();
			if (priceType == WEIGHT_PRICE_TYPE) {
				GeneralWeightPrice price = new GeneralWeightPrice();
				WeighingCategory weighingCategory = new WeighingCategory(categoryID);
				weighingCategory.setCode((String) row[7]);
				price.setWeighingCategory(weighingCategory);
				price.setGeneralPriceList(gpl);
				prices.add(price);
			} else if (priceType == 6) {
				GeneralRepairPrice price = new GeneralRepairPrice();
				RepairType repairType = new RepairType(categoryID);
				repairType.setCode((String) row[7]);
				price.setRepairType(repairType);
				price.setGeneralPriceList(gpl);
				prices.add(price);
			} else {
				GeneralSpecialChargePrice price = new GeneralSpecialChargePrice();
				SpecialCharge specialCharge = new SpecialCharge(categoryID);
				specialCharge.setCode((String) row[7]);
				price.setSpecialCharge(specialCharge);
				price.setGeneralPriceList(gpl);
				prices.add(price);
			}
		}
		return prices;
	}

	/**
	 * Bounds the number of changes a week of a rent per changes a week (list type 3) by the from and to changes unless
	 * all are asked for, and the frequency of a rent per frequency (4) by the from and to frequencies (weeks 1 to 53:
	 * a range outside them takes all), as the run's log reports them.
	 */
	private static void addChangesRange(StringBuilder sql, List<Object> params, String column, int priceUpdateListType, boolean allChanges, long fromChanges,
			long toChanges, long fromFrequency, long toFrequency) {
		// For list type 3 the range applies only when it is not all and lies within 1 to 9999:
		// from 2 to 6 gives BETWEEN 2 AND 6, while from 0 leaves every number.
		if (priceUpdateListType == 3 && !allChanges && fromChanges >= 1 && toChanges <= 9999) {
			sql.append(" AND ").append(column).append(" BETWEEN ? AND ?");
			params.add(Long.valueOf(fromChanges));
			params.add(Long.valueOf(toChanges));
		} else if (priceUpdateListType == 4 && fromFrequency >= 1 && toFrequency <= 53) {
			sql.append(" AND ").append(column).append(" BETWEEN ? AND ?");
			params.add(Long.valueOf(fromFrequency));
			params.add(Long.valueOf(toFrequency));
		}
	}

	/** Bounds the column by the from and to codes unless all are asked for. */
	private static void addRange(StringBuilder sql, List<Object> params, String column, boolean all, String from, String to) {
		// With all set no condition and no parameters are added, so the parameter list stays in
		// step with the SQL.
		if (all) {
			return;
		}
		// BETWEEN is inclusive at both ends, and codes compare as the database compares strings.
		sql.append(" AND ").append(column).append(" BETWEEN ? AND ?");
		params.add(from);
		params.add(to);
	}

	/**
	 * Loads into the budget-protection price the list's price of the product, size and price component (the finishing
	 * method is not kept on these prices): with showWarnings the one that started last on or before the date, with a
	 * warning when there is none, else the one that starts last. 0 when one is found, 1 when not.
	 */
	public int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean showWarnings,
			GenericPrice price, int priceType, int priceUpdateListType, boolean applyCurrency, long currencyID, Date date, int priceComponent)
			throws ServerArchipelException {
		// The values follow the placeholders: list, product, whatever idCondition adds for the
		// size, then the component, then findOwnPrice's date.
		ArrayList<Object> values = new ArrayList<Object>(List.of(generalPriceListID, productID));
		String ofSize = PersistenceDelegate.idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values);
		values.add(priceComponent);
		// showWarnings doubles as the before flag. Without it, the newest row of any date is
		// loaded, even one starting after the date.
		Object[] row = findOwnPrice("GENERALBGPROTECTIONPRICE", null, "GENERALPRICELIST_ID = ? AND PRODUCT_ID = ? AND " + ofSize + " AND PRICECOMPONENT = ?", date,
				showWarnings, false, values.toArray());
		if (row == null) {
			if (showWarnings) {
				log.warn("No budget protection price of product " + productID + " in general price list " + generalPriceListID + " on " + date);
			}
			return 1;
		}
		// The id and values are written into the caller's price object; 0 tells the caller it was
		// filled.
		price.setID((Long) row[0]);
		fillPrice(price, row);
		return 0;
	}

	/**
	 * Loads into the price the list's price of the product, size and finishing method (of a rent price, of its type of
	 * rent and number of changes; of a repair price, price type 6, the repair type that productID names, with its price
	 * per minute; of an emblem price, 7, the emblem's): with showWarnings the one that started last on or before the
	 * date, else the one that starts last. 0 when one is found, 1 when not.
	 */
	public int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean showWarnings,
			GenericPrice price, int priceType, int priceUpdateListType, boolean applyCurrency, long currencyID, Date date) throws ServerArchipelException {
		// For repair prices productID carries the repair type id.
		if (priceType == 6) {
			Object[] row = findOwnPrice("GENERALREPAIRPRICE", "PRICEPERMINUTE", "GENERALPRICELIST_ID = ? AND REPAIRTYPE_ID = ?", date, showWarnings, false,
					generalPriceListID, productID);
			if (row == null) {
				return 1;
			}
			price.setID((Long) row[0]);
			fillPrice(price, row);
			((GenericRepairPrice) price).setPricePerMinute((Double) row[3]);
			return 0;
		}
		// Insurance and emblem prices have their own tables; other types use the product price
		// table of the type. A type without a table throws.
		String table = priceType == 9 ? "GENERALINSURANCEPRICE" : priceType == 7 ? "GENERALEMBLEMPRICE" : PRODUCT_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			throw new UnsupportedOperationException("PricesPDHelper.getLastPriceForUpdateGPL of price type " + priceType);
		}
		ArrayList<Object> values = new ArrayList<Object>(List.of(generalPriceListID, productID));
		String ofLine = PersistenceDelegate.idCondition("SIZEDEFINITION_ID", sizeDefinitionID, values) + " AND "
				+ PersistenceDelegate.idCondition("FINISHINGMETHOD_ID", finishingMethodID, values);
		String rentCondition = "";
		// A rent price narrows the row to its type of rent and changes. Changes 0 matches a NULL
		// or 0, while 3 matches only 3.
		if (price instanceof GeneralRentPrice) {
			GeneralRentPrice rentPrice = (GeneralRentPrice) price;
			rentCondition = " AND TYPEOFRENT = ? AND " + (rentPrice.getChangesPerWeek() == 0 ? "(CHANGESPERWEEK IS NULL OR CHANGESPERWEEK = ?)" : "CHANGESPERWEEK = ?");
			// These values follow the size and finishing values, as the rent condition follows
			// their conditions.
			values.addAll(List.of(rentPrice.getTypeOfRent(), rentPrice.getChangesPerWeek()));
		}
		Object[] row = findOwnPrice(table, null, "GENERALPRICELIST_ID = ? AND PRODUCT_ID = ? AND " + ofLine + rentCondition, date, showWarnings, false,
				values.toArray());
		if (row == null) {
			if (showWarnings) {
				log.warn("No price of product " + productID + " in general price list " + generalPriceListID + " on " + date);
			}
			return 1;
		}
		// The found id and values go into the caller's object, which the caller then raises.
		price.setID((Long) row[0]);
		fillPrice(price, row);
		return 0;
	}

	/**
	 * The customers of the business unit, by number, with their currency: of the chains with the codes in the range
	 * and the numbers in the range and of the market segments (CUSTOMER.MARKETSEGMENT_ID) with the codes in the range
	 * unless all are asked for, of the currency with applyCurrency, and with a price list of the price index code when
	 * one is given. In a run over several price list types (updateMoreCustomerPriceListType, the price update per
	 * chain), which gives the lists it updates a new price index code and lock date, each customer comes with its own
	 * price list of the price type (one that names no general price list) in force on the start date, a customer
	 * without one is left out, and the price index code is that list's: the list's id (transferId), price type
	 * (associationType), price index code (loadingProgram) and lock date (lostDate), and the customer's SIC code.
	 */
	public ArrayList getCustomersForPriceUpdate(long businessUnitID, boolean allMarketSegments, String fromMarketSegmentCode,
			String toMarketSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers,
			long minCustomerNumber, long maxCustomerNumber, boolean applyCurrency, long currencyID, Date startDate,
			boolean updateMoreCustomerPriceListType, boolean allPriceIndexCodes, String priceIndexCode, int priceType)
			throws ServerArchipelException {
		// Columns 5 to 9 exist only in the multi-type run and are read only then.
		StringBuilder sql = new StringBuilder("SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.CURRENCY_ID"
				+ (updateMoreCustomerPriceListType ? ", PLC.PRICELISTPERCUSTOMER_ID, PLC.PRICETYPE, PLC.PRICEINDEXCODE, PLC.PRICEUPDATELOCKDATE, C.SICCODE_ID" : "")
				+ " FROM CUSTOMER C LEFT JOIN CHAIN CH ON CH.CHAIN_ID = C.CHAIN_ID LEFT JOIN MARKETSEGMENT MS ON MS.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID");
		List<Object> params = new ArrayList<Object>();
		// The JOIN's placeholders precede the WHERE's in the SQL, so their values are added first.
		if (updateMoreCustomerPriceListType) {
			// An inner join: customers without such a list drop out, and a customer with two such
			// lists comes twice.
			sql.append(" JOIN PRICELISTPERCUSTOMER PLC ON PLC.CUSTOMER_ID = C.CUSTOMER_ID AND PLC.PRICETYPE = ? AND PLC.GENERALPRICELIST_ID IS NULL"
					+ " AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)");
			params.add(Integer.valueOf(priceType));
			params.add(startDate);
			params.add(startDate);
		}
		sql.append(" WHERE C.DEFAULTBUSINESSUNIT_ID = ?");
		params.add(Long.valueOf(businessUnitID));
		// Segment and chain are LEFT JOINed, so a code range drops customers that have none.
		addRange(sql, params, "MS.CODE", allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
		addRange(sql, params, "CH.CODE", allChains, fromChainCode, toChainCode);
		if (!allCustomers) {
			sql.append(" AND C.CUSTOMERNUMBER BETWEEN ? AND ?");
			params.add(Long.valueOf(minCustomerNumber));
			params.add(Long.valueOf(maxCustomerNumber));
		}
		if (applyCurrency && currencyID > 0) {
			sql.append(" AND C.CURRENCY_ID = ?");
			params.add(Long.valueOf(currencyID));
		}
		// A null code means no filter. In the multi-type run the code is matched on the joined
		// list itself; otherwise any of the customer's lists may carry it.
		if (priceIndexCode != null) {
			sql.append(updateMoreCustomerPriceListType ? " AND PLC.PRICEINDEXCODE = ?"
					: " AND EXISTS (SELECT 1 FROM PRICELISTPERCUSTOMER PLC WHERE PLC.CUSTOMER_ID = C.CUSTOMER_ID AND PLC.PRICEINDEXCODE = ?)");
			params.add(priceIndexCode);
		}
		sql.append(" ORDER BY C.CUSTOMERNUMBER");
		ArrayList customers = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				customer.setCurrency(new Currency(rs.getLong(4)));
				if (updateMoreCustomerPriceListType) {
					// Filled only in the multi-type run; the other runs leave these fields as the
					// constructor sets them.
					customer.setTransferId(rs.getLong(5));
					customer.setAssociationType(rs.getInt(6));
					customer.setLoadingProgram(rs.getString(7));
					customer.setLostDate(rs.getDate(8));
					customer.setSicCodeId(rs.getLong(9));
				}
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
	 * The customer's product-list lines whose wash (list types 1, 13, 15, 24), sales (7), replacement (8), image-care
	 * (18), insurance (19, 27), easy-care (26) or budget-protection (28: the lines with a budget protection, which they
	 * carry) prices a price update raises: those active on the start date (any, with includeInactive), of the product
	 * groups, products, sizes and finishing methods with the codes in the ranges unless all are asked for. For a rent
	 * list type, a rent price of each such line and number of changes a week (or frequency) that has own rent prices of
	 * the list type's type of rent. For repair prices (9), the repair types that the customer has own prices of; for
	 * weight prices (5, 6), its weighing categories; for special charges (20), those it has own prices of; each of the
	 * codes in the range unless all are asked for. For emblems (10), its emblem template lines; for the wearers' prices
	 * (11, 12, 25), its wearers' employments, their garments or their functions.
	 */
	public ArrayList getProductsForPriceUpdatePLPC(long customerID, int priceType, int priceUpdateListType,
			boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods,
			boolean allWeighingCategories, boolean allRepairTypes, boolean allSpecialCharges, boolean allWearerFunctions,
			String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode,
			String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode,
			String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges,
			long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode,
			String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode,
			String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoPriceUpdateDate,
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
			throws ServerArchipelException {
		// Repair types (9) and special charges (20) are listed from the customer's own prices of
		// them, each category once.
		if (priceUpdateListType == 9 || priceUpdateListType == 20) {
			boolean repair = priceUpdateListType == 9;
			String table = repair ? "REPAIRTYPE" : "SPECIALCHARGE";
			ArrayList items = new ArrayList();
			// The table names are built from the category name.
			StringBuilder sql = new StringBuilder("SELECT DISTINCT T." + table + "_ID, T.CODE FROM CUSTOMER" + table + "PRICE P"
					+ " JOIN " + table + " T ON T." + table + "_ID = P." + table + "_ID WHERE P.CUSTOMER_ID = ?");
			List<Object> params = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
			addRange(sql, params, "T.CODE", repair ? allRepairTypes : allSpecialCharges, repair ? fromRepairTypeCode : fromSpecialChargeCode,
					repair ? toRepairTypeCode : toSpecialChargeCode);
			for (Object[] row : selectRows(sql.append(" ORDER BY T.CODE").toString(), params.toArray())) {
				long id = ((Number) row[0]).longValue();
				if (repair) {
					RepairType repairType = new RepairType(id);
					repairType.setCode((String) row[1]);
					items.add(repairType);
				} else {
					SpecialCharge specialCharge = new SpecialCharge(id);
					specialCharge.setCode((String) row[1]);
					items.add(specialCharge);
				}
			}
			return items;
		}
		// Weighing categories are listed from the customer's categories, whether or not they have
		// own prices.
		if (priceUpdateListType == 5 || priceUpdateListType == 6) {
			ArrayList categories = new ArrayList();
			StringBuilder sql = new StringBuilder("SELECT DISTINCT WC.WEIGHINGCATEGPERCUSTOMER_ID, W.WEIGHINGCATEGORY_ID, W.CODE FROM WEIGHINGCATEGPERCUSTOMER WC"
					+ " JOIN WEIGHINGCATEGORY W ON W.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID WHERE WC.CUSTOMER_ID = ?");
			List<Object> params = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
			addRange(sql, params, "W.CODE", allWeighingCategories, fromWeighingCategoryCode, toWeighingCategoryCode);
			for (Object[] row : selectRows(sql.append(" ORDER BY W.CODE").toString(), params.toArray())) {
				WeighingCategoryPerCustomer weighingCategoryPerCustomer = new WeighingCategoryPerCustomer(((Number) row[0]).longValue());
				WeighingCategory weighingCategory = new WeighingCategory(((Number) row[1]).longValue());
				weighingCategory.setCode((String) row[2]);
				weighingCategoryPerCustomer.setWeighingCategory(weighingCategory);
				weighingCategoryPerCustomer.setCustomer(new Customer(customerID));
				categories.add(weighingCategoryPerCustomer);
			}
			return categories;
		}
		if (priceUpdateListType == 10) {
			return getEmblemTemplateLinesForPriceUpdate(customerID, allProducts, allSizes, fromProductCode, toProductCode, fromSizeCode, toSizeCode);
		}
		if (priceUpdateListType == 11 || priceUpdateListType == 12 || priceUpdateListType == 25) {
			return getWearersForPriceUpdate(customerID, priceUpdateListType, allProductGroups, allProducts, allSizes, allFinishingMethods, allWearerFunctions,
					fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
					toFinishingMethodCode, fromWearerFunctionCode, toWearerFunctionCode, startDate, includeInactive);
		}
		// a rent list type updates the lines' own rent prices of its type of rent
		Integer typeOfRent = RENT_TYPES.get(Integer.valueOf(priceUpdateListType));
		// List types 1, 7, 8, 13, 15, 18, 19, 24, 26, 27 and 28 read lines as they are, and rent
		// list types read their own rent prices; any other type throws. List type 2 gives type of
		// rent 1 and passes.
		if (!List.of(1, 7, 8, 13, 15, 18, 19, 24, 26, 27, 28).contains(Integer.valueOf(priceUpdateListType)) && typeOfRent == null) {
			throw new UnsupportedOperationException("PricesPDHelper.getProductsForPriceUpdatePLPC of price update list type " + priceUpdateListType);
		}
		// budget protection (28) raises the prices of the lines that carry a budget protection
		boolean budgetProtection = priceUpdateListType == 28;
		// For a rent list type the join on own rent prices keeps only lines that have such prices.
		// DISTINCT then gives one row per line and number of changes; for type 28 the join keeps
		// lines with a budget protection, once each.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.PRODUCT_ID, PR.CODE, PLPC.SIZEDEFINITION_ID, S.CODE,"
				+ " PLPC.FINISHINGMETHOD_ID, F.CODE, PLPC.DATEACTIVE, PLPC.DATEINACTIVE" + (typeOfRent != null ? ", P.CHANGESPERWEEK" : "")
				+ " FROM PRODUCTLISTPERCUSTOMER PLPC JOIN PRODUCT PR ON PR.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ (typeOfRent != null ? " JOIN CUSTOMERRENTPRICE P ON P.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID AND P.TYPEOFRENT = ?" : "")
				+ (budgetProtection ? " JOIN PLPCBUDGETPROTECTION B ON B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID" : "")
				+ " LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID"
				+ " LEFT JOIN FINISHINGMETHOD F ON F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID WHERE PLPC.CUSTOMER_ID = ?");
		List<Object> params = new ArrayList<Object>();
		// The type of rent sits in the JOIN's ON clause, before the WHERE's customer, so it is
		// bound first.
		if (typeOfRent != null) {
			params.add(typeOfRent);
		}
		params.add(Long.valueOf(customerID));
		// Without includeInactive, lines must be active on the start date, with DATEINACTIVE
		// exclusive.
		if (!includeInactive) {
			sql.append(" AND PLPC.DATEACTIVE <= ? AND (PLPC.DATEINACTIVE IS NULL OR PLPC.DATEINACTIVE > ?)");
			params.add(startDate);
			params.add(startDate);
		}
		addRange(sql, params, "PG.CODE", allProductGroups, fromProductGroupCode, toProductGroupCode);
		addRange(sql, params, "PR.CODE", allProducts, fromProductCode, toProductCode);
		addRange(sql, params, "S.CODE", allSizes, fromSizeCode, toSizeCode);
		addRange(sql, params, "F.CODE", allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
		// The range uses the same bounds as the general run: 1 to 9999 changes, or 1 to 53 for
		// frequency.
		if (typeOfRent != null) {
			// the customer's run has no all-changes choice: the range of changes is kept where the log reports one
			addChangesRange(sql, params, "P.CHANGESPERWEEK", priceUpdateListType, false, fromChanges, toChanges, fromFrequency, toFrequency);
		}
		// Output follows product, size and finishing codes.
		sql.append(" ORDER BY PR.CODE, S.CODE, F.CODE");
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				Product product = new Product(rs.getLong(2));
				product.setCode(rs.getString(3));
				plpc.setProduct(product);
				SizeDefinition size = new SizeDefinition(rs.getLong(4));
				size.setCode(rs.getString(5) != null ? rs.getString(5) : "");
				plpc.setSizeDefinition(size);
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(6));
				finishingMethod.setCode(rs.getString(7) != null ? rs.getString(7) : "");
				plpc.setFinishingMethod(finishingMethod);
				plpc.setDateActive(rs.getDate(8));
				plpc.setDateInactive(rs.getDate(9));
				// Non-rent list types return the lines themselves.
				if (typeOfRent == null) {
					lines.add(plpc);
					continue;
				}
				// A rent list type returns one placeholder rent price per line and number of
				// changes. Its id is -1, as it stands for no stored row, and it carries the line,
				// the type of rent and the changes read.
				CustomerRentPrice rentPrice = new CustomerRentPrice(-1L);
				rentPrice.setProductListPerCustomer(plpc);
				rentPrice.setTypeOfRent(typeOfRent.intValue());
				rentPrice.setChangesPerWeek(rs.getInt(10));
				lines.add(rentPrice);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Rows here are plain lines, since list type 28 has no type of rent, so the cast below
		// holds.
		if (budgetProtection) {
			// the line's budget protection, as PDProductListPerCustomer reads it with the line
			for (Object line : lines) {
				// The stored line is loaded separately and only its budget protection is copied,
				// leaving the codes read above intact.
				ProductListPerCustomer plpc = (ProductListPerCustomer) line;
				ProductListPerCustomer stored = new ProductListPerCustomer(plpc.getID());
				pdProductListPerCustomer.loadInfo(stored);
				plpc.setPlpcBudgetProtection(stored.getPlpcBudgetProtection());
			}
		}
		return lines;
	}

	/**
	 * The customer's emblem template lines (their emblem is a product, of a size) whose prices a price update of emblem
	 * prices (list type 10) raises: of the products and sizes with the codes in the ranges unless all are asked for,
	 * by product and size code.
	 */
	private ArrayList getEmblemTemplateLinesForPriceUpdate(long customerID, boolean allProducts, boolean allSizes, String fromProductCode, String toProductCode,
			String fromSizeCode, String toSizeCode) throws ServerArchipelException {
		// Product is an inner join, so lines without a product drop out. Size is left-joined, so
		// lines without size stay unless a size range is asked for.
		StringBuilder sql = new StringBuilder("SELECT E.EMBLEMTEMPLATELINE_ID, E.PRODUCT_ID, PR.CODE, E.SIZEDEFINITION_ID, S.CODE FROM EMBLEMTEMPLATELINE E"
				+ " JOIN PRODUCT PR ON PR.PRODUCT_ID = E.PRODUCT_ID LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = E.SIZEDEFINITION_ID WHERE E.CUSTOMER_ID = ?");
		List<Object> params = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		addRange(sql, params, "PR.CODE", allProducts, fromProductCode, toProductCode);
		addRange(sql, params, "S.CODE", allSizes, fromSizeCode, toSizeCode);
		ArrayList lines = new ArrayList();
		// Sorted by product and size code, with the line id keeping equal codes in a stable order.
		for (Object[] row : selectRows(sql.append(" ORDER BY PR.CODE, S.CODE, E.EMBLEMTEMPLATELINE_ID").toString(), params.toArray())) {
			EmblemTemplateLine line = new EmblemTemplateLine(((Number) row[0]).longValue());
			line.setCustomerID(customerID);
			Product product = new Product(((Number) row[1]).longValue());
			product.setCode((String) row[2]);
			line.setProduct(product);
			// A NULL size becomes id 0 with an empty code.
			SizeDefinition size = new SizeDefinition(row[3] != null ? ((Number) row[3]).longValue() : 0L);
			size.setCode(row[4] != null ? (String) row[4] : "");
			line.setSizeDefinition(size);
			lines.add(line);
		}
		return lines;
	}

	/**
	 * What a price update of the wearers' prices raises for the customer: its wearers' employments (list type 11), the
	 * garments of their inventories (12, of the product groups, products, sizes and finishing methods in the ranges unless
	 * all are asked for), or the wearer functions of its wearers' employments (25, of the codes in the range unless all
	 * are asked for); of the wearers (and garments) active on the start date unless inactive ones are included.
	 */
	private ArrayList getWearersForPriceUpdate(long customerID, int priceUpdateListType, boolean allProductGroups, boolean allProducts, boolean allSizes,
			boolean allFinishingMethods, boolean allWearerFunctions, String fromProductGroupCode, String toProductGroupCode, String fromProductCode,
			String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode,
			String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive) throws ServerArchipelException {
		// Only list type 12 reads the garments of the inventories.
		boolean inventory = priceUpdateListType == 12;
		// List type 25 lists each wearer function once; the other types list one row per
		// employment or per garment.
		StringBuilder sql = new StringBuilder(priceUpdateListType == 25 ? "SELECT DISTINCT WF.WEARERFUNCTION_ID, WF.CODE"
				: "SELECT WE.WEAREREMPLOYMENT_ID, WE.SEQUENCENUMBER, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME"
						+ (inventory ? ", WI.WEARERINVENTORY_ID, WI.PRODUCT_ID, PR.CODE, WI.SIZEDEFINITION_ID, S.CODE, WI.FINISHINGMETHOD_ID, F.CODE" : ""));
		sql.append(" FROM WEARER W JOIN WEAREREMPLOYMENT WE ON WE.WEARER_ID = W.WEARER_ID");
		// Employments without a wearer function drop out for list type 25.
		if (priceUpdateListType == 25) {
			sql.append(" JOIN WEARERFUNCTION WF ON WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID");
		} else if (inventory) {
			sql.append(" JOIN WEARERINVENTORY WI ON WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID JOIN PRODUCT PR ON PR.PRODUCT_ID = WI.PRODUCT_ID"
					+ " LEFT JOIN PRODUCTGROUP PG ON PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
					+ " LEFT JOIN FINISHINGMETHOD F ON F.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID");
		}
		sql.append(" WHERE W.CUSTOMER_ID = ?");
		List<Object> params = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		// Activity is checked on the wearer and, for garments, on the inventory line; the
		// employment's own dates are not checked.
		if (!includeInactive) {
			sql.append(" AND W.DATEACTIVE <= ? AND (W.DATEINACTIVE IS NULL OR W.DATEINACTIVE > ?)");
			params.add(startDate);
			params.add(startDate);
			if (inventory) {
				sql.append(" AND WI.DATEACTIVE <= ? AND (WI.DATEINACTIVE IS NULL OR WI.DATEINACTIVE > ?)");
				params.add(startDate);
				params.add(startDate);
			}
		}
		if (priceUpdateListType == 25) {
			addRange(sql, params, "WF.CODE", allWearerFunctions, fromWearerFunctionCode, toWearerFunctionCode);
			sql.append(" ORDER BY WF.CODE");
		} else if (inventory) {
			addRange(sql, params, "PG.CODE", allProductGroups, fromProductGroupCode, toProductGroupCode);
			addRange(sql, params, "PR.CODE", allProducts, fromProductCode, toProductCode);
			addRange(sql, params, "S.CODE", allSizes, fromSizeCode, toSizeCode);
			addRange(sql, params, "F.CODE", allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
			sql.append(" ORDER BY W.WEARERNUMBER, WE.SEQUENCENUMBER, PR.CODE, S.CODE, F.CODE");
		} else {
			sql.append(" ORDER BY W.WEARERNUMBER, WE.SEQUENCENUMBER");
		}
		ArrayList result = new ArrayList();
		for (Object[] row : selectRows(sql.toString(), params.toArray())) {
			// Functions need only their id and code.
			if (priceUpdateListType == 25) {
				WearerFunction wearerFunction = new WearerFunction(((Number) row[0]).longValue());
				wearerFunction.setCode((String) row[1]);
				result.add(wearerFunction);
				continue;
			}
			Wearer wearer = new Wearer(((Number) row[2]).longValue());
			wearer.setWearerNumber(row[3] != null ? ((Number) row[3]).longValue() : 0L);
			wearer.setFullName((String) row[4]);
			WearerEmployment wearerEmployment = new WearerEmployment(((Number) row[0]).longValue());
			wearerEmployment.setSequenceNumber(row[1] != null ? ((Number) row[1]).intValue() : 0);
			wearerEmployment.setWearer(wearer);
			// List type 11 returns employments, each carrying its wearer.
			if (!inventory) {
				result.add(wearerEmployment);
				continue;
			}
			// For list type 12, NULL size and finishing ids become 0 with empty codes.
			WearerInventory wearerInventory = new WearerInventory(((Number) row[5]).longValue());
			wearerInventory.setWearerEmployment(wearerEmployment);
			Product product = new Product(((Number) row[6]).longValue());
			product.setCode((String) row[7]);
			wearerInventory.setProduct(product);
			SizeDefinition size = new SizeDefinition(row[8] != null ? ((Number) row[8]).longValue() : 0L);
			size.setCode(row[9] != null ? (String) row[9] : "");
			wearerInventory.setSizeDefinition(size);
			FinishingMethod finishingMethod = new FinishingMethod(row[10] != null ? ((Number) row[10]).longValue() : 0L);
			finishingMethod.setCode(row[11] != null ? (String) row[11] : "");
			wearerInventory.setFinishingMethod(finishingMethod);
			result.add(wearerInventory);
		}
		return result;
	}

	/**
	 * The number of the customer's own rent prices (with rentPrices, else wash prices) of the line that start
	 * before it becomes active or on or after it becomes inactive.
	 */
	public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer productListPerCustomer, boolean rentPrices) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A price counts if it starts before the line becomes active or on or after it becomes
			// inactive. For a line active from day 1 with DATEINACTIVE day 31, prices starting on
			// day 0 or day 31 count, one on day 30 does not.
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM " + (rentPrices ? "CUSTOMERRENTPRICE" : "CUSTOMERWASHPRICE")
					+ " WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND (STARTDATE < ? OR STARTDATE >= ?)");
			stmt.setLong(1, productListPerCustomer.getID());
			stmt.setDate(2, productListPerCustomer.getDateActive());
			// Without an inactive date the ABS maximum date stands in, so only starts on or after
			// it count as late.
			stmt.setDate(3, productListPerCustomer.getDateInactive() != null ? productListPerCustomer.getDateInactive() : ABSUtil.getABSMaxDate());
			rs = stmt.executeQuery();
			// COUNT always returns exactly one row, so the result is read without checking next.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// 0 is also returned if the handler returns after a failure.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public boolean isWashCOGPriceDefined() throws ServerArchipelException {
		return washCOGPriceDefined;
	}

	/** The products of the customers' product-list lines that have a wash price of customer-owned garments (price type 2), by code, described in the user's language. */
	public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException {
		ArrayList products = new ArrayList();
		// The language id is bound before the price type because its placeholder is in the LEFT
		// JOIN, ahead of the WHERE's EXISTS. A product without a description in that language
		// still appears, with a null description.
		for (Object[] row : selectRows("SELECT DISTINCT P.PRODUCT_ID, P.CODE, PD.DESCRIPTION FROM PRODUCT P JOIN PRODUCTLISTPERCUSTOMER PLPC ON PLPC.PRODUCT_ID = P.PRODUCT_ID"
				+ " LEFT JOIN PRODUCT_DESC PD ON PD.PRODUCT_ID = P.PRODUCT_ID AND PD.LANGUAGE_ID = ? WHERE " + COG_PRICE_EXISTS + " ORDER BY P.CODE",
				AppServer.getCurrentSession().getCurrentLanguage().getID(), COG_WASH_PRICE_TYPE)) {
			Product product = new Product(((Number) row[0]).longValue());
			product.setCode((String) row[1]);
			product.setStrDescription((String) row[2]);
			products.add(product);
		}
		return products;
	}

	/** The sizes of the product's lines that have a wash price of customer-owned garments, by code. */
	public ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException {
		ArrayList sizes = new ArrayList();
		// Lines without a size never match the join, so only sized lines contribute.
		for (Object[] row : selectRows("SELECT DISTINCT S.SIZEDEFINITION_ID, S.CODE, S.DESCRIPTION FROM SIZEDEFINITION S"
				+ " JOIN PRODUCTLISTPERCUSTOMER PLPC ON PLPC.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID WHERE PLPC.PRODUCT_ID = ? AND " + COG_PRICE_EXISTS
				+ " ORDER BY S.CODE", productID, COG_WASH_PRICE_TYPE)) {
			SizeDefinition size = new SizeDefinition(((Number) row[0]).longValue());
			size.setCode((String) row[1]);
			size.setStrDescription((String) row[2]);
			sizes.add(size);
		}
		return sizes;
	}

	/** The finishing methods of the product's lines of the size that have a wash price of customer-owned garments, by code. */
	public ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefinitionID) throws ServerArchipelException {
		ArrayList finishingMethods = new ArrayList();
		// The size is matched with =, so a size id of a line without a size finds nothing.
		for (Object[] row : selectRows("SELECT DISTINCT F.FINISHINGMETHOD_ID, F.CODE, F.DESCRIPTION FROM FINISHINGMETHOD F"
				+ " JOIN PRODUCTLISTPERCUSTOMER PLPC ON PLPC.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID WHERE PLPC.PRODUCT_ID = ? AND PLPC.SIZEDEFINITION_ID = ? AND "
				+ COG_PRICE_EXISTS + " ORDER BY F.CODE", productID, sizeDefinitionID, COG_WASH_PRICE_TYPE)) {
			FinishingMethod finishingMethod = new FinishingMethod(((Number) row[0]).longValue());
			finishingMethod.setCode((String) row[1]);
			finishingMethod.setStrDescription((String) row[2]);
			finishingMethods.add(finishingMethod);
		}
		return finishingMethods;
	}

	public void setWashCOGPriceSeparate(boolean washCOGPriceSeparate) {
		this.washCOGPriceSeparate = washCOGPriceSeparate;
	}

	/**
	 * The days after fromDate up to toDate on which the customer's price lists (with priceLists, else its
	 * discount lists) become active or inactive, in order.
	 */
	public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date fromDate, Date toDate, boolean priceLists) throws ServerArchipelException {
		String table = priceLists ? "PRICELISTPERCUSTOMER" : "DISCOUNTLISTPERCUSTOMER";
		ArrayList days = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// UNION drops duplicates, so a day on which one list ends and another starts comes
			// once. A NULL DATEINACTIVE fails the range test, so open-ended lists add only their
			// start: list A from day 5 to day 20 and list B from day 20, asked from day 1 to day
			// 30, give days 5 and 20.
			stmt = Transaction.getConnection().prepareStatement("SELECT CHANGEDAY FROM (SELECT DATEACTIVE CHANGEDAY FROM " + table + " WHERE CUSTOMER_ID = ?"
					+ " UNION SELECT DATEINACTIVE FROM " + table + " WHERE CUSTOMER_ID = ?) WHERE CHANGEDAY > ? AND CHANGEDAY <= ? ORDER BY CHANGEDAY");
			stmt.setLong(1, customer.getID());
			stmt.setLong(2, customer.getID());
			stmt.setDate(3, fromDate);
			stmt.setDate(4, toDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(rs.getDate(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/**
	 * With findPrices, the rent prices of the line in the price lists that are in force from fromDate to toDate
	 * (findAllPrices); else, handed the customer's discount lists, its rent discounts in them in force then
	 * (findAllDiscounts). The general rent prices and discounts hold no invoice frequency of their own.
	 */
	public ArrayList findInvFreqRelatedPrice(ArrayList priceLists, ProductListPerCustomer productListPerCustomer, Date fromDate, Date toDate,
			int invoiceFrequencyNumber, boolean isNOFoundCompared, boolean findPrices, boolean isActive, boolean isPrivate, Date registrationDate)
			throws ServerArchipelException {
		// Without findPrices the lists must be discount lists, since their ids are read as
		// discount list ids. Type 2 selects rent discounts.
		if (!findPrices) {
			return findAllDiscounts(2, priceLists, productListPerCustomer, fromDate, toDate);
		}
		// Type 2 gives rent prices in force over the period.
		return findAllPrices(2, priceLists, productListPerCustomer, fromDate, toDate, true);
	}

	/**
	 * The customer's own image-care price of the product and size of the line: with before, the one that started last on
	 * or before the date; with after, the first one that starts after it; else the one that starts last. Null when there
	 * is none.
	 */
	public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean before, boolean after) throws ServerArchipelException {
		// The image-care row is keyed by customer, product and size, so the line supplies them.
		Object[] row = findLinePrice("CUSTOMERIMAGECAREPRICE", productListPerCustomer, date, before, after);
		if (row == null) {
			return null;
		}
		CustomerImageCarePrice price = new CustomerImageCarePrice((Long) row[0]);
		price.setCustomerID(productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID());
		price.setProduct(productListPerCustomer.getProduct());
		price.setSizeDefinition(productListPerCustomer.getSizeDefinition());
		return fillPrice(price, row);
	}

	/**
	 * The insurance price of the customer's product, size and finishing method on the date: with the image-care module,
	 * the customer's own image-care price in force then, if any; else the general insurance price of the customer's
	 * insurance price lists (price type 9) active on the date (those of a contract that the customer is on that day
	 * first, then by priority) that started last on or before it, a row for the size before one for any size. Null
	 * when there is none.
	 */
	public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean hasImageCare)
			throws ServerArchipelException {
		// With the image-care module the customer's own image-care price in force on the date
		// outranks the insurance lists.
		if (hasImageCare) {
			Object[] row = findProductPrice("CUSTOMERIMAGECAREPRICE", customerID, productID, sizeDefinitionID, date, true, false);
			if (row != null) {
				// Only id, price and start date are filled; customer, product and size are not set
				// on this price.
				return fillPrice(new CustomerImageCarePrice((Long) row[0]), row);
			}
		}
		// NVL lets a row without size or finishing method count as matching the asked one, as in
		// findChangesPerWeekFuturePrice.
		Object[] row = findListPrice("GENERALINSURANCEPRICE", customerID, date, "P.PRODUCT_ID = ? AND NVL(P.SIZEDEFINITION_ID, ?) = ? AND NVL(P.FINISHINGMETHOD_ID, ?) = ?",
				productID, sizeDefinitionID, sizeDefinitionID, finishingMethodID, finishingMethodID);
		return row == null ? null : fillListPrice(new GeneralInsurancePrice((Long) row[0]), row);
	}

	/** As the customer's own price in force on the date. */
	public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date date) throws ServerArchipelException {
		// Passes recursivelyCheckPrivate false and checkFinalClosing true.
		return findCustomerPrice(priceType, obj, date, false, true);
	}

	/**
	 * The customer's own price of the price type (wash, rent, replacement, sales) of the product-list line in force on
	 * the date: the one that started last on or before it; null when there is none. No final closing of prices is
	 * kept and own prices are the line's, so the flags change nothing.
	 */
	public GenericPrice findCustomerPrice(int priceType, PersistentObject obj, Date toDate, boolean recursivelyCheckPrivate, boolean checkFinalClosing) throws ServerArchipelException {
		// With both dates equal, the list holds at most the price in force on the date, as no
		// price can start after the date and not after it.
		ArrayList prices = findCustomerPrice(priceType, obj, toDate, recursivelyCheckPrivate, toDate);
		// An empty list means no own price has started yet.
		return prices.isEmpty() || ((GenericPrice) prices.get(0)).getStartDate().after(toDate) ? null : (GenericPrice) prices.get(0);
	}

	/**
	 * The customer's own prices of the price type of the product-list line in force between the dates (of wash prices,
	 * the main ones, type 1): the one in force on fromDate and those that start after it up to toDate (any later,
	 * without one), by start date.
	 */
	public ArrayList findCustomerPrice(int priceType, PersistentObject ownerObject, Date fromDate, boolean recursivelyCheckPrivate, Date toDate) throws ServerArchipelException {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		// Relies on the own prices coming by start date: each price started by fromDate replaces
		// the list, so the last one kept is the one in force then.
		for (Object own : getAllCustomerPrices(priceType, ownerObject)) {
			GenericPrice price = (GenericPrice) own;
			// Only main wash prices (type 1) count; other wash types are skipped.
			if (price instanceof CustomerWashPrice && ((CustomerWashPrice) price).getPriceType() != 1) {
				continue;
			}
			// Prices on days 1, 10, 20 and 30, asked from day 12 to day 25, give [10, 20]. Day 1
			// is replaced by day 10, day 20 is added, and day 30 lies beyond toDate. With a null
			// toDate, day 30 would be kept too.
			if (!price.getStartDate().after(fromDate)) {
				prices.clear();
				prices.add(price);
			} else if (toDate == null || !price.getStartDate().after(toDate)) {
				prices.add(price);
			}
		}
		return prices;
	}

	/** The customer's own wash (type 1) or rent (2) discount of the product-list line that started last on or before the date; null when there is none. */
	public GenericDiscount findCustomerDiscount(int discountType, PersistentObject obj, Date date) throws ServerArchipelException {
		GenericDiscount found = null;
		// In start-date order the last discount started by the date is the one in force.
		for (Object discount : getAllCustomerDiscounts(discountType, obj)) {
			if (!((GenericDiscount) discount).getStartDate().after(date)) {
				found = (GenericDiscount) discount;
			}
		}
		return found;
	}

	/**
	 * The customer's own rent discounts of the line in force between the dates: the one in force on fromDate and those
	 * that start after it up to toDate (any later, without one), by start date. All are selling discounts.
	 */
	public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer productListPerCustomer, Date fromDate, boolean isRequiredSellingPrice, boolean findNomenclature,
			boolean findCustomerRents, Date toDate) throws ServerArchipelException {
		// Type 2 is the rent discount type.
		return inForce(getAllCustomerDiscounts(2, productListPerCustomer), fromDate, toDate);
	}

	/**
	 * The customer's own wash discounts of the line in force between the dates (as findCustomerRentPriceDiscount); wash
	 * discounts hold no price type of their own.
	 */
	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer productListPerCustomer, Date fromDate, boolean isRequiredSellingPrice, int priceType, Date toDate)
			throws ServerArchipelException {
		// Type 1 is the wash discount type; the priceType argument does not narrow it.
		return inForce(getAllCustomerDiscounts(1, productListPerCustomer), fromDate, toDate);
	}

	/** Of the discounts by start date, the one in force on fromDate and those that start after it up to toDate (any later, without one). */
	private static ArrayList inForce(ArrayList discounts, Date fromDate, Date toDate) {
		// A discount started by fromDate replaces all before it, so the first element is the one
		// in force; later ones up to toDate follow.
		ArrayList<GenericDiscount> found = new ArrayList<GenericDiscount>();
		for (Object each : discounts) {
			GenericDiscount discount = (GenericDiscount) each;
			if (!discount.getStartDate().after(fromDate)) {
				found.clear();
				found.add(discount);
			} else if (toDate == null || !discount.getStartDate().after(toDate)) {
				found.add(discount);
			}
		}
		return found;
	}

	/**
	 * The customer's own rent price per number of changes a week (type of rent 2) of the line in force on the date (its
	 * prices come by start date), which holds the number of changes agreed with the customer; null when there is none.
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer productListPerCustomer, Date toDate) throws ServerArchipelException {
		// In start-date order the last type-2 price started by the date wins.
		CustomerRentPrice found = null;
		for (Object price : getAllCustomerPrices(2, productListPerCustomer)) {
			CustomerRentPrice rentPrice = (CustomerRentPrice) price;
			// Only type of rent 2 carries a number of changes a week.
			if (rentPrice.getTypeOfRent() == 2 && !rentPrice.getStartDate().after(toDate)) {
				found = rentPrice;
			}
		}
		return found;
	}

	public GenericRentPrice findCustomerCWPrice(int priceType, int customerChangesPerWeekClass, long product, long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date date, boolean checkPrivate, boolean checkActive, boolean checkSDManager, boolean includeSizeComparison) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerCWPrice");
	}

	public ArrayList findCustomerCWPrice(int priceType, int customerChangesPerWeekClass, long product, long customerChangesPerWeekFrequency, long customerChangesPerWeekBillingPoint, long customer, Date fromDate, boolean checkPrivate, boolean checkSDManager, Date toDate, int findAllPrices, boolean checkActive, boolean includeSizeComparison) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerCWPrice");
	}

	public GenericPrice findSalesPrice(long product, ProductListPerCustomer productListPerCustomer, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.findSalesPrice");
	}

	public ArrayList findAllSalesPrices(ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.findAllSalesPrices");
	}

	/**
	 * The price of the special charge for the customer on the date: the customer's own price, else that of
	 * the first of the price lists (general price lists or the customer's price lists) that holds one.
	 */
	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date date)
			throws ServerArchipelException {
		// The customer's own price with checkFinalClosing true outranks every list.
		GenericSpecialChargePrice price = findCustomerSpecialChargePrice(specialCharge, customer, date, true);
		// Returns the own price, or null when no lists are given.
		if (price != null || priceLists == null) {
			return price;
		}
		for (Object priceList : priceLists) {
			// A customer's link is unwrapped to its general list; anything else must be a
			// GeneralPriceList.
			price = findGeneralSpecialChargePrice(priceList instanceof PriceListPerCustomer ? ((PriceListPerCustomer) priceList).getGeneralPriceList()
					: (GeneralPriceList) priceList, specialCharge, date);
			if (price != null) {
				return price;
			}
		}
		return null;
	}

	/**
	 * The customer's own price of the special charge that started last on or before the date, null when it
	 * has none.
	 */
	public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date, boolean checkFinalClosing)
			throws ServerArchipelException {
		// A null general list makes findSpecialChargePrice build a CustomerSpecialChargePrice, so
		// this cast holds.
		CustomerSpecialChargePrice price = (CustomerSpecialChargePrice) findSpecialChargePrice("SELECT SPECIALCHARGE_ID, STARTDATE, PRICE, PERCENTAGE"
				+ " FROM CUSTOMERSPECIALCHARGEPRICE WHERE CUSTOMER_ID = ? AND SPECIALCHARGE_ID = ? AND STARTDATE <= ? ORDER BY STARTDATE DESC", customer.getID(),
				specialCharge, date, null);
		if (price != null) {
			// The customer and charge objects passed in are set on the price.
			price.setCustomer(customer);
			price.setSpecialCharge(specialCharge);
		}
		return price;
	}

	/** The price of the special charge in the general price list that started last on or before the date, null when it holds none. */
	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date date)
			throws ServerArchipelException {
		// The general table also gives the minimum and maximum amounts in columns 5 and 6.
		return findSpecialChargePrice("SELECT GENERALSPECIALCHARGEPRICE_ID, STARTDATE, PRICE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT"
				+ " FROM GENERALSPECIALCHARGEPRICE WHERE GENERALPRICELIST_ID = ? AND SPECIALCHARGE_ID = ? AND STARTDATE <= ? ORDER BY STARTDATE DESC",
				generalPriceList.getID(), specialCharge, date, generalPriceList);
	}

	/** The first special charge price that the query (owner, special charge, date) finds: id, start date, price, percentage, minimum, maximum. */
	private GenericSpecialChargePrice findSpecialChargePrice(String sql, long ownerID, SpecialCharge specialCharge, Date date, GeneralPriceList generalPriceList)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Every query here binds owner, special charge and date in this order.
			stmt.setLong(1, ownerID);
			stmt.setLong(2, specialCharge.getID());
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			// Rows come newest first, so the first one is in force on the date.
			if (!rs.next()) {
				return null;
			}
			// a customer's own price (no general list) is a CustomerSpecialChargePrice, a list's a GeneralSpecialChargePrice, as the price update reads them
			GenericSpecialChargePrice price;
			// A customer query selects only four columns, so columns 5 and 6 are read only for a
			// list.
			if (generalPriceList == null) {
				price = new CustomerSpecialChargePrice(rs.getLong(1));
			} else {
				GeneralSpecialChargePrice listPrice = new GeneralSpecialChargePrice(rs.getLong(1));
				listPrice.setSpecialCharge(specialCharge);
				price = listPrice;
			}
			price.setStartDate(rs.getDate(2));
			price.setPrice(rs.getDouble(3));
			price.setPercentage(rs.getDouble(4));
			if (generalPriceList != null) {
				price.setMinimumAmount(rs.getDouble(5));
				price.setMaximumAmount(rs.getDouble(6));
			}
			// A customer's price gets a null list.
			price.setGeneralPriceList(generalPriceList);
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.getAllCustomerLoanPrices");
	}

	/**
	 * The residents' rent price (type of rent 9) of the customer's product, size and finishing method on the date: the
	 * customer's own one in force then, else that of its rent price lists (findListPrice's order). Null when there is
	 * none. Client categories keep no prices of their own.
	 */
	public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date) throws ServerArchipelException {
		// Own residential rent prices are read with changes 0 and must have started by the date.
		GenericRentPrice own = findCustomerCWPrice(9, 0, residentialRent.getCustomerID(), residentialRent.getProductID(), residentialRent.getSizeDefinitionID(),
				residentialRent.getFinishingMethodID(), date, true, true, false);
		if (own != null) {
			return own;
		}
		// The list fallback binds type of rent 9 first, then product, and size and finishing
		// method each twice for the NVL comparisons.
		Object[] row = findListPrice("GENERALRENTPRICE", residentialRent.getCustomerID(), date, "P.TYPEOFRENT = ? AND P.PRODUCT_ID = ? AND NVL(P.SIZEDEFINITION_ID, ?) = ?"
				+ " AND NVL(P.FINISHINGMETHOD_ID, ?) = ?", RESIDENTIAL_RENT, residentialRent.getProductID(), residentialRent.getSizeDefinitionID(), residentialRent.getSizeDefinitionID(),
				residentialRent.getFinishingMethodID(), residentialRent.getFinishingMethodID());
		return row == null ? null : fillListPrice(new GeneralRentPrice((Long) row[0]), row);
	}

	/** The general price lists of the price type that the contract holds on the date, by priority. */
	public ArrayList loadBothPricelists(long contractID, int priceType, long customerID, Date date) throws ServerArchipelException {
		ArrayList lists = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lists belong to the contract by start and end date. An end date equal to the date
			// still counts, unlike CONTRACT_LISTS_FIRST, whose contract customer end date is
			// exclusive.
			stmt = Transaction.getConnection().prepareStatement("SELECT G.GENERALPRICELIST_ID, G.CODE, G.DESCRIPTION FROM CONTRACTPRICELIST CPL"
					+ " JOIN GENERALPRICELIST G ON G.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID WHERE CPL.CONTRACT_ID = ? AND G.PRICETYPE = ?"
					+ " AND CPL.STARTDATE <= ? AND (CPL.ENDDATE IS NULL OR CPL.ENDDATE >= ?) ORDER BY CPL.PRIORITY");
			stmt.setLong(1, contractID);
			stmt.setInt(2, priceType);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(1));
				gpl.setCode(rs.getString(2));
				gpl.setDescription(rs.getString(3));
				gpl.setPriceType(priceType);
				lists.add(gpl);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lists;
	}

	public ArrayList getAllCustomerReplacementSalesPrice(ProductListPerCustomer productListPerCustomer, boolean loadSpecialSizes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.getAllCustomerReplacementSalesPrice");
	}

	/** The customer's own easy-care price of the product and size of the line, chosen as findCustomerImageCarePrice chooses. */
	public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer productListPerCustomer, Date date, boolean before, boolean after) throws ServerArchipelException {
		// The easy-care row is keyed by customer, product and size, so the line supplies them.
		Object[] row = findLinePrice("CUSTOMEREASYCAREPRICE", productListPerCustomer, date, before, after);
		if (row == null) {
			return null;
		}
		CustomerEasyCarePrice price = new CustomerEasyCarePrice((Long) row[0]);
		price.setCustomerID(productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID());
		price.setProduct(productListPerCustomer.getProduct());
		price.setSizeDefinition(productListPerCustomer.getSizeDefinition());
		return fillPrice(price, row);
	}

	/**
	 * The customer's own insurance price of the product and size that started last on or before the date; null when
	 * there is none. These prices hold no finishing method.
	 */
	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException {
		// before true picks the price in force on the date.
		Object[] row = findProductPrice("PLPCINSURANCEPRICE", customerID, productID, sizeDefinitionID, date, true, false);
		return row == null ? null : fillPrice(new PLPCInsurancePrice((Long) row[0]), row);
	}

	/** The newest price of the line in the general price list on the date, a row for the line's size before one for any size. */
	public GenericPrice findGeneralPrice(int priceType, GeneralPriceList gpl, PersistentObject productListPerCustomer, Date date, boolean findSizePrice,
			boolean loadSizePrices) throws ServerArchipelException {
		// Position 1 as the priority fallback; the newest row started by the date comes first.
		ArrayList<GenericPrice> prices = findListPrices(priceType, gpl, 1, productListPerCustomer, null, date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	/**
	 * With findPrices, the prices of the line in the general price list in force from fromDate to toDate (the
	 * one in force on fromDate, then those that start after it); else its discount in the discount list on fromDate.
	 */
	public ArrayList findGeneralPrice(int priceType, PersistentObject priceList, PersistentObject productListPerCustomer, Date fromDate, Date toDate,
			boolean findPrices, boolean findAllPrices) throws ServerArchipelException {
		// The single list is wrapped so the list-based lookup can be reused.
		if (findPrices) {
			return findAllPrices(priceType, new ArrayList(List.of(priceList)), productListPerCustomer, fromDate, toDate, true);
		}
		ArrayList discounts = new ArrayList();
		// The price type is used as the discount type, and the discount is the one in force on
		// fromDate; toDate plays no part here.
		GenericDiscount discount = findDiscount(priceType, new ArrayList(List.of(priceList)), productListPerCustomer, fromDate);
		if (discount != null) {
			discounts.add(discount);
		}
		return discounts;
	}

	/** The discount of the line in the general discount list on the date. */
	public GenericDiscount findGeneralDiscount(int discountType, GeneralDiscountList generalDiscountList, PersistentObject productListPerCustomer, Date date)
			throws ServerArchipelException {
		// The single list is wrapped for the list-based lookup.
		return findDiscount(discountType, new ArrayList(List.of(generalDiscountList)), productListPerCustomer, date);
	}

	/** Deletes the price or discount line of a general list through the delegate of its class. */
	public void deleteGeneralPriceDiscount(int priceType, PersistentObject obj, boolean price) throws ServerArchipelException {
		// The delegate is chosen by the object's runtime class.
		PersistenceDelegate.getDelegate(obj.getClass()).remove(obj);
	}

	public void setPlantProcess(PlantProcess plantProcessPersist) {
		this.plantProcess = plantProcessPersist;
	}

	/**
	 * The budget-protection price of the price component for the customer's product and size on the date: the customer's
	 * own one that started last on or before it, else the general one of the customer's insurance price lists (price
	 * type 9) active on the date (those of a contract that the customer is on that day first, then by priority), a row
	 * for the size before one for any size. Null when there is none.
	 */
	public GenericPrice findBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException {
		// The customer's own budget-protection price is looked up through
		// PDCustomerBgProtectionPrice and outranks every list.
		CustomerBgProtectionPrice own = (CustomerBgProtectionPrice) Main.getBean(PDCustomerBgProtectionPrice.class).findCustomerBgProtectionPrice(customerID, productID,
				sizeDefinitionID, date, true, false, priceComponent);
		if (own != null) {
			return own;
		}
		// NVL lets a row without size match any size. The component must match exactly, and the
		// insurance lists (type 9) are searched.
		Object[] row = findListPrice("GENERALBGPROTECTIONPRICE", customerID, date, "P.PRODUCT_ID = ? AND NVL(P.SIZEDEFINITION_ID, ?) = ? AND P.PRICECOMPONENT = ?",
				productID, sizeDefinitionID, sizeDefinitionID, priceComponent);
		return row == null ? null : fillListPrice(new GeneralBgProtectionPrice((Long) row[0]), row);
	}

	/** The customers' own budget-protection prices that the selection holds, by customer, product, size, component and start date. */
	public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria selection) throws ServerArchipelException {
		// The caller's selection is passed through unchanged.
		return PersistenceDelegate.getDelegate(CustomerBgProtectionPrice.class).getCollection(selection);
	}

	public void fillRentSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date, boolean checkFinalClosing) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.fillRentSpecialSizePrices");
	}

	public void fillSalesSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.fillSalesSpecialSizePrices");
	}

	public void fillReplacementSpecialSizePrices(ArrayList priceList, ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.fillReplacementSpecialSizePrices");
	}

	/**
	 * Whether the price charged for the line on the date is a special size price: its price of the price type (rent,
	 * replacement, sales; the invoice line types 1, 7 and 5 name them too) is a general price list's row for exactly the
	 * line's size, not one for any size, and equals the current price.
	 */
	public boolean isSpecialPrice(ProductListPerCustomer productListPerCustomer, Date date, double currentPrice, int priceType) throws ServerArchipelException {
		// Maps invoice line types to price types: 1 to rent (2), 7 to replacement (3), 5 to sales
		// (4). Other values pass unchanged, so 2, 3 and 4 ask for themselves.
		int type = priceType == 1 ? 2 : priceType == 7 ? 3 : priceType == 5 ? 4 : priceType;
		// The list price is chosen as findPrice chooses it for the line.
		GenericPrice price = findPrice(type, productListPerCustomer, date);
		SizeDefinition size = price instanceof GeneralRentPrice ? ((GeneralRentPrice) price).getSizeDefinition()
				: price instanceof GeneralReplacementPrice ? ((GeneralReplacementPrice) price).getSizeDefinition()
						: price instanceof GeneralSalesPrice ? ((GeneralSalesPrice) price).getSizeDefinition() : null;
		// A row for any size has size id 0 and is never special. The price must also equal the
		// current price exactly: a size-7 row priced 4.20 against a current price of 4.20 is
		// special.
		return size != null && size.getID() != 0 && price.getPrice() == currentPrice;
	}

	/**
	 * The rent price of the line's product for its size on the date: when the product's group gives the size a size billing
	 * group, the price of the customer's rent price lists (findPrice's order) for a size of that group that started last
	 * on or before the date, with the group; else, and when the group has none, the line's own rent price (findPrice).
	 */
	public GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer productListPerCustomer, Date date) throws ServerArchipelException {
		long productID = productListPerCustomer.getProduct().getID();
		// Only a line with a size can have a size billing group; the product's group decides it.
		SizeBillingGroup sizeBillingGroup = productListPerCustomer.getSizeDefinition() == null ? null
				: Main.getBean(ProductService.class).getDefaultSizeBillingGroupForProductSize(productID, productListPerCustomer.getSizeDefinition().getID());
		if (sizeBillingGroup != null) {
			long customerID = productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID();
			// Any size of the billing group counts, ranked as findListPrice ranks lists. The
			// line's finishing method plays no part in this search.
			Object[] row = findListPrice("GENERALRENTPRICE", customerID, date, "P.PRODUCT_ID = ? AND P.SIZEDEFINITION_ID IN (SELECT G.SIZEDEFINITION_ID"
					+ " FROM SIZEBILLGROUPPERPRODGROUP G JOIN PRODUCT PR ON PR.PRODUCTGROUP_ID = G.PRODUCTGROUP_ID WHERE PR.PRODUCT_ID = P.PRODUCT_ID AND G.SIZEBILLINGGROUP_ID = ?)",
					productID, sizeBillingGroup.getID());
			if (row != null) {
				GeneralRentPrice price = (GeneralRentPrice) fillListPrice(new GeneralRentPrice((Long) row[0]), row);
				// The returned price carries the group it was priced by.
				price.setSizeBillingGroup(sizeBillingGroup);
				return price;
			}
		}
		// Without a group, or with no list price for it, the line's own rent lookup decides.
		return (GenericRentPrice) findPrice(2, productListPerCustomer, date);
	}

	public void setSizeBillingGroup(PersistentObject po, GenericPrice genericRentPrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.setSizeBillingGroup");
	}

	public void createSpecialCustomerRentPrices(ProductListPerCustomer productListPerCustomer, CustomerRentPrice customerRentPrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.createSpecialCustomerRentPrices");
	}

	public void createSpecialCustomerSalesPrices(ProductListPerCustomer productListPerCustomer, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.createSpecialCustomerSalesPrices");
	}

	public void createSpecialCustomerReplacementPrices(ProductListPerCustomer productListPerCustomer, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException {
		throw new UnsupportedOperationException("PricesPDHelper.createSpecialCustomerReplacementPrices");
	}

	/** Whether the customer's rent prices are charged by the special size (ContractService hands in the customer). */
	public boolean shouldChargeSpecialRentPrice(long customerID) throws ServerArchipelException {
		// Both the customer's flag and the SIZESPECIALCHARGEOPTIONS setting are read on every
		// call.
		return usesProdSizeSurchargePricing(customerID) && PriceTypeBySSChargeSpecialSize.isForRentPrice(getSizeSpecialChargeOptions());
	}

	/**
	 * The rent prices per number of changes a week (type of rent 2) of the line in the contract's rent price lists on
	 * the date: from the first list, in their order, that holds such prices, for each number of changes the price of
	 * the product (and size, and finishing method where the row names them) that started last on or before the date.
	 * No customer frequency is kept, so the flags change nothing.
	 */
	public ArrayList<GenericPrice> findContractChangesPerWeekPrices(ArrayList contractPriceLists, ProductListPerCustomer productListPerCustomer, Date date,
			boolean checkFrequency, boolean matchExactCustomer) throws ServerArchipelException {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Prepared once and executed again for each list with new parameters.
			stmt = Transaction.getConnection().prepareStatement("SELECT GENERALRENTPRICE_ID, PRICE, STARTDATE, CHANGESPERWEEK FROM GENERALRENTPRICE"
					+ " WHERE GENERALPRICELIST_ID = ? AND TYPEOFRENT = ? AND PRODUCT_ID = ? AND (SIZEDEFINITION_ID IS NULL OR SIZEDEFINITION_ID = ?)"
					+ " AND (FINISHINGMETHOD_ID IS NULL OR FINISHINGMETHOD_ID = ?) AND STARTDATE <= ? ORDER BY CHANGESPERWEEK, STARTDATE DESC");
			// The loop stops at the first list that yields any price.
			for (int i = 0; contractPriceLists != null && i < contractPriceLists.size() && prices.isEmpty(); i++) {
				// The elements must be GeneralPriceList objects, as loadBothPricelists returns.
				GeneralPriceList gpl = (GeneralPriceList) contractPriceLists.get(i);
				// Lists of another price type are passed over.
				if (gpl.getPriceType() != RENT_PRICE_TYPE) {
					continue;
				}
				stmt.setLong(1, gpl.getID());
				stmt.setInt(2, RENT_PER_CHANGES);
				stmt.setLong(3, productListPerCustomer.getProduct().getID());
				// -1 for a line without size or finishing method leaves only rows for any.
				stmt.setLong(4, productListPerCustomer.getSizeDefinition() != null ? productListPerCustomer.getSizeDefinition().getID() : -1L);
				stmt.setLong(5, productListPerCustomer.getFinishingMethod() != null ? productListPerCustomer.getFinishingMethod().getID() : -1L);
				stmt.setDate(6, date);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Rows come by number of changes and newest first, so a repeat of the last
					// kept number is an older price and is skipped.
					if (!prices.isEmpty() && ((GeneralRentPrice) prices.get(prices.size() - 1)).getChangesPerWeek() == rs.getInt(4)) {
						continue;
					}
					GeneralRentPrice price = new GeneralRentPrice(rs.getLong(1));
					price.setPrice(rs.getDouble(2));
					price.setStartDate(rs.getDate(3));
					price.setChangesPerWeek(rs.getInt(4));
					price.setTypeOfRent(2);
					price.setGeneralPriceList(gpl);
					// Priority is the list's position in the given order.
					price.setPriority(i + 1);
					prices.add(price);
				}
				// Each list's result set is closed before the statement runs again.
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	/**
	 * The customer's own rent price per number of changes a week (type of rent 2) of the product in force on the date for a
	 * size of the size billing group that the product's group gives the line's size (SIZEBILLGROUPPERPRODGROUP); that of
	 * the line itself when the size has no billing group. Null when there is none.
	 */
	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(ProductListPerCustomer productListPerCustomer, Date date)
			throws ServerArchipelException {
		long productID = productListPerCustomer.getProduct().getID();
		// Only a sized line can have a size billing group; the product's group decides it.
		SizeBillingGroup sizeBillingGroup = productListPerCustomer.getSizeDefinition() == null ? null
				: Main.getBean(ProductService.class).getDefaultSizeBillingGroupForProductSize(productID, productListPerCustomer.getSizeDefinition().getID());
		if (sizeBillingGroup == null) {
			// With no group, the line's own type-2 price decides.
			return findCustomerChangesPerWeekFrequency(productListPerCustomer, date);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Takes the customer's own type-2 prices of the product for any size of the group,
			// newest first, on any of the customer's lines.
			stmt = Transaction.getConnection().prepareStatement("SELECT R.CUSTOMERRENTPRICE_ID FROM CUSTOMERRENTPRICE R JOIN PRODUCT P ON P.PRODUCT_ID = R.PRODUCT_ID"
					+ " JOIN SIZEBILLGROUPPERPRODGROUP G ON G.SIZEDEFINITION_ID = R.SIZEDEFINITION_ID AND G.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
					+ " WHERE R.CUSTOMER_ID = ? AND R.PRODUCT_ID = ? AND R.TYPEOFRENT = ? AND R.STARTDATE <= ? AND G.SIZEBILLINGGROUP_ID = ? ORDER BY R.STARTDATE DESC");
			stmt.setLong(1, productListPerCustomer.getCustomer() != null ? productListPerCustomer.getCustomer().getID() : productListPerCustomer.getCustomerID());
			stmt.setLong(2, productID);
			stmt.setInt(3, RENT_PER_CHANGES);
			stmt.setDate(4, date);
			stmt.setLong(5, sizeBillingGroup.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			CustomerRentPrice price = new CustomerRentPrice(rs.getLong(1));
			// Only the id is selected; the delegate loads the rest of the row.
			PersistenceDelegate.getDelegate(CustomerRentPrice.class).load(price);
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The prices of the price type (wash, rent, replacement, sales) that the parent price's general price list holds for
	 * its product from its start date for single sizes, besides the parent itself, by size. Empty for another price type.
	 */
	public ArrayList getGeneralSizeSpecialPricesForToolTip(int priceType, GenericPrice parentPrice) {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		// A price type without a product price table gives an empty list.
		String table = PRODUCT_PRICE_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return prices;
		}
		try {
			// Joins the table to itself to find the parent's siblings: same list, product and
			// start date, with a size, excluding the parent. A parent for any size starting day 10
			// thus shows that day's size-specific rows of the same product.
			for (Object[] row : selectRows("SELECT P." + table + "_ID, P.PRICE, P.STARTDATE, P.SIZEDEFINITION_ID FROM " + table + " P JOIN " + table
					+ " PARENT ON PARENT.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID AND PARENT.PRODUCT_ID = P.PRODUCT_ID AND PARENT.STARTDATE = P.STARTDATE"
					+ " WHERE PARENT." + table + "_ID = ? AND P." + table + "_ID <> PARENT." + table + "_ID AND P.SIZEDEFINITION_ID IS NOT NULL"
					+ " ORDER BY P.SIZEDEFINITION_ID", parentPrice.getID())) {
				GenericPrice price = newPrice(priceType, ((Number) row[0]).longValue(), new SizeDefinition(((Number) row[3]).longValue()));
				price.setPrice(((Number) row[1]).doubleValue());
				price.setStartDate((Date) row[2]);
				price.setGeneralPriceList(parentPrice.getGeneralPriceList());
				prices.add(price);
			}
		} catch (ServerArchipelException e) {
			// Only logged; the prices read so far are returned.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return prices;
	}

	/** Whether special sizes are charged: the licence holds the CHARGESPECIALSIZE module. */
	public boolean hasChargeSpecialSize() {
		return AppServer.getInstance().hasModule("CHARGESPECIALSIZE");
	}

	/** Whether the customer's replacement prices are charged by the special size. */
	public boolean shouldChargeSpecialReplacementPrice(long customerID) throws ServerArchipelException {
		return usesProdSizeSurchargePricing(customerID) && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(getSizeSpecialChargeOptions());
	}

	/** Whether the customer's sales prices are charged by the special size. */
	public boolean shouldChargeSpecialSalesPrice(long customerID) throws ServerArchipelException {
		return usesProdSizeSurchargePricing(customerID) && PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSizeSpecialChargeOptions());
	}

	/** Whether the customer is priced by product size surcharges (CUSTOMER.USEPRODSIZESURCHARGEPRICING). */
	private boolean usesProdSizeSurchargePricing(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT USEPRODSIZESURCHARGEPRICING FROM CUSTOMER WHERE CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// A missing customer row, or any value other than 1, means no.
			return rs.next() && rs.getInt(1) == 1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The price types that the special size charge applies to (setting SIZESPECIALCHARGEOPTIONS); 0 when it can't be read. */
	private static int getSizeSpecialChargeOptions() {
		try {
			// Read on every call.
			return AppServer.getIntSettingValue("SIZESPECIALCHARGEOPTIONS");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return 0;
		}
	}

	/**
	 * The weight price (price type 5) of a customer's weighing category on the date: from the customer's weight
	 * price lists active on the date by priority, the price of the category (GENERALWEIGHTPRICE) that started
	 * last on or before the date. Null when no list holds one.
	 */
	private GenericPrice findWeightPrice(WeighingCategoryPerCustomer weighingCategoryPerCustomer, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ranked by link priority and newest start only; contract lists get no precedence
			// here.
			stmt = Transaction.getConnection().prepareStatement("SELECT P.GENERALWEIGHTPRICE_ID, P.PRICE, P.STARTDATE, PLC.GENERALPRICELIST_ID, PLC.PRIORITY"
					+ " FROM PRICELISTPERCUSTOMER PLC JOIN GENERALWEIGHTPRICE P ON P.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " WHERE PLC.CUSTOMER_ID = ? AND PLC.PRICETYPE = ? AND PLC.DATEACTIVE <= ? AND (PLC.DATEINACTIVE IS NULL OR PLC.DATEINACTIVE > ?)"
					+ " AND P.WEIGHINGCATEGORY_ID = ? AND P.STARTDATE <= ? ORDER BY PLC.PRIORITY, P.STARTDATE DESC");
			// The category must carry its customer, as the customer id comes from it.
			stmt.setLong(1, weighingCategoryPerCustomer.getCustomer().getID());
			stmt.setInt(2, WEIGHT_PRICE_TYPE);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setLong(5, weighingCategoryPerCustomer.getWeighingCategory().getID());
			stmt.setDate(6, date);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// A plain GenericPrice, not a typed weight price subclass.
			GenericPrice price = new GenericPrice(rs.getLong(1));
			price.setPrice(rs.getDouble(2));
			price.setStartDate(rs.getDate(3));
			price.setGeneralPriceList(new GeneralPriceList(rs.getLong(4)));
			price.setPriority(rs.getInt(5));
			return price;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
