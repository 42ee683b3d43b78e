/*
 * Maps DISCOUNTLISTPERCUSTOMER rows through the PDTable base, whose constructor column list fixes
 * the order in which readColumns reads and bindColumns writes. The ratification methods work on
 * other tables. CUSTOMER_DISCOUNT_TABLES picks the wash or rent discount table by price type, and
 * the ratify, unratified and removeUnratified helpers of PDGeneralPriceList do the work on that
 * table. getCollection can narrow the result to lists that have not ended by today.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.session.AppServer;
import obvatia.dal.PDTable;

import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The customers' own discounts (on their product-list lines) and their links to the general discount lists
 * (DISCOUNTLISTPERCUSTOMER).
 */
@Repository
public class PDDiscountListPerCustomer extends PDTable<DiscountListPerCustomer> implements IPDDiscountListPerCustomer {

	public PDDiscountListPerCustomer() {
		// The seven data columns after the ordering list are read and written in this order, so
		// they must stay aligned with readColumns and bindColumns.
		super("DISCOUNTLISTPERCUSTOMER", "CUSTOMER_ID, PRICETYPE, PRIORITY", "CUSTOMER_ID", "GENERALDISCOUNTLIST_ID", "DISCOUNTTYPE", "PRICETYPE", "PRIORITY",
				"DATEACTIVE", "DATEINACTIVE");
	}

	@Override
	protected DiscountListPerCustomer newRow(long id) {
		return new DiscountListPerCustomer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DiscountListPerCustomer discountList) throws SQLException {
		discountList.setCustomer(new Customer(rs.getLong(index++)));
		// A NULL GENERALDISCOUNTLIST_ID becomes a null link; wasNull must follow the getLong of
		// that same column.
		long generalDiscountListID = rs.getLong(index++);
		discountList.setGeneralDiscountList(rs.wasNull() ? null : new GeneralDiscountList(generalDiscountListID));
		discountList.setDiscountType(rs.getInt(index++));
		discountList.setPriceType(rs.getShort(index++));
		discountList.setPriority(rs.getShort(index++));
		discountList.setDateActive(rs.getDate(index++));
		discountList.setDateInactive(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DiscountListPerCustomer discountList) throws SQLException {
		// A customer is required: a list without one fails here with a NullPointerException.
		stmt.setLong(index++, discountList.getCustomer().getID());
		setID(stmt, index++, discountList.getGeneralDiscountList());
		stmt.setInt(index++, discountList.getDiscountType());
		stmt.setShort(index++, discountList.getPriceType());
		stmt.setShort(index++, discountList.getPriority());
		stmt.setDate(index++, discountList.getDateActive());
		stmt.setDate(index++, discountList.getDateInactive());
		return index;
	}

	/** The tables of the customers' own discounts, by price type (wash, rent). */
	private static final Map<Integer, String> CUSTOMER_DISCOUNT_TABLES = Map.of(1, "CUSTOMERWASHDISCOUNT", 2, "CUSTOMERRENTDISCOUNT");

	/** Ratifies the customers' own discounts: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		// The ratifying user is taken from AppServer at the time of the call, not from the prices
		// passed in.
		PDGeneralPriceList.ratify(CUSTOMER_DISCOUNT_TABLES, prices, AppServer.getCurrentSysUserID());
	}

	/** Deletes the customers' own discounts that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		PDGeneralPriceList.removeUnratified(CUSTOMER_DISCOUNT_TABLES, prices);
	}

	/** The customers' discount lists that the criteria select; with onlyActive, those that have not ended today. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
		if (!onlyActive) {
			return getCollection(sc);
		}
		// Today's date comes from the clock. A list whose DATEINACTIVE is today or earlier is left
		// out, and one with no end date is kept. Example: a list ending tomorrow stays and one
		// ending today goes.
		return selectInOrder("(DATEINACTIVE IS NULL OR DATEINACTIVE > ?)", sc, new Date(System.currentTimeMillis()));
	}

	/** The customer's own discounts of the price type that are not ratified yet, with the product and size of their product-list line, by product, size and start. */
	@Override
	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID, int priceType) throws ServerArchipelException {
		String table = CUSTOMER_DISCOUNT_TABLES.get(Integer.valueOf(priceType));
		// A price type with no table gives an empty list instead of SQL built with a null table
		// name.
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		// The table's id column is its name plus _ID. Product and size are LEFT JOINed, so a line
		// without them still appears, with empty codes.
		return PDGeneralPriceList.unratified(priceType, "SELECT P." + table + "_ID, L.PRODUCT_ID, PR.CODE, L.SIZEDEFINITION_ID, S.CODE, P.STARTDATE, P.DISCOUNT FROM "
				+ table + " P JOIN PRODUCTLISTPERCUSTOMER L ON L.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID LEFT JOIN PRODUCT PR ON PR.PRODUCT_ID = L.PRODUCT_ID"
				+ " LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID WHERE P.RATIFICATIONUSER_ID IS NULL AND L.CUSTOMER_ID = ?"
				+ " ORDER BY PR.CODE, S.CODE, P.STARTDATE", Long.valueOf(customerID));
	}
}
