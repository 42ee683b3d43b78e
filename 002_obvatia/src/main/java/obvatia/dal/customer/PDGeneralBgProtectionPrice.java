/*
 * Stores and finds GENERALBGPROTECTIONPRICE rows as children of a general price list. The
 * PDPOChild base runs the constructor's insert, update and delete statements through create and
 * store, using the list id that getParentID supplies. Both methods bind through bind, and loadInfo
 * and every query read through read, so the order of COLUMNS ties them together.
 * findContractPrices joins the prices to a contract's price lists and sorts them so that the first
 * row is the one findContractGeneralBudgetProtectionPrice returns.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The budget-protection prices of the general price lists (table GENERALBGPROTECTIONPRICE), children of their list: a
 * price of a price component for a product and size from its start date on.
 */
@Repository
public class PDGeneralBgProtectionPrice extends PDPOChild<GeneralBgProtectionPrice> implements IPDGeneralBgProtectionPrice {

	/**
	 * read uses this order by position, 1 to 7, and findContractPrices prefixes each of these
	 * columns with P.
	 */
	private static final String COLUMNS = "GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, STARTDATE, PRICE";

	public PDGeneralBgProtectionPrice() {
		// The insert has nine placeholders: the seven COLUMNS, then the user and the timestamp. In
		// the update, the id placeholder comes after the eight values that bind sets.
		super("insert into GENERALBGPROTECTIONPRICE (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update GENERALBGPROTECTIONPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICECOMPONENT = ?, STARTDATE = ?, PRICE = ?,"
						+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALBGPROTECTIONPRICE_ID = ?",
				"delete from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ?");
		// loadInfo expects LOAD to select COLUMNS in this order, so that read can take them by
		// position.
		LOAD = "select " + COLUMNS + " from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice price, long sysUserID) throws Exception {
		// The new id comes from getTableNextID before the insert. It fills placeholder 1 and is
		// returned; bind then fills placeholders 2 to 9.
		long id = getTableNextID(Transaction.getConnection(), "GENERALBGPROTECTIONPRICE");
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, price, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice price, long sysUserID) throws Exception {
		// bind fills placeholders 1 to 8 and returns 9, which is the id placeholder in the WHERE
		// clause.
		stmt.setLong(bind(stmt, 1, parentID, price, sysUserID), price.getID());
		stmt.executeUpdate();
	}

	/** Binds the list, product, size, component, start date, price, user and time from the index on; the next index. */
	private static int bind(PreparedStatement stmt, int index, long parentID, GeneralBgProtectionPrice price, long sysUserID) throws SQLException {
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, price.getProduct().getID());
		// A missing size, or one with an id of 0 or below, is written as SQL NULL, and
		// findContractPrices matches such a row for any size.
		if (price.getSizeDefinition() != null && price.getSizeDefinition().getID() > 0) {
			stmt.setLong(index++, price.getSizeDefinition().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, price.getPriceComponent());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((GeneralBgProtectionPrice) po).getGeneralPriceList().getID();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralBgProtectionPrice price) throws Exception {
		stmt.setLong(1, price.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// When no row is found, a SQLException carrying NO_DATA_FOUND is thrown instead of
			// leaving the price unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, price);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static GeneralBgProtectionPrice read(ResultSet rs, GeneralBgProtectionPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		// getObject is checked first because getLong returns 0 for NULL, so a size of 0 could not
		// be told apart from no size.
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setPriceComponent(rs.getInt(5));
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
		// 'X' is none of the I, U and D flags that PDGeneralPriceList.actionsAfterStorePO acts on,
		// so a price that was just read is left alone there.
		price.setDbFlag('X');
		return price;
	}

	/** The prices that meet the criteria, by list, product, component and start date. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects("select " + COLUMNS + " from GENERALBGPROTECTIONPRICE", sc, "GENERALPRICELIST_ID, PRODUCT_ID, PRICECOMPONENT, STARTDATE",
				rs -> read(rs, new GeneralBgProtectionPrice()));
	}

	public ArrayList<GeneralBgProtectionPrice> getCollectionExtended(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return getCollection(selectionCriteria);
	}

	@Override
	public ArrayList loadAll(long generalPriceListID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The prices of the general price list that meet the criteria. */
	public List<GeneralBgProtectionPrice> getInfoCollection(SelectionCriteria selectionCriteria, long generalPriceListID) throws ServerArchipelException {
		SelectionCriteria sc = selectionCriteria != null ? selectionCriteria : new SelectionCriteria();
		// When the caller passes criteria, the list condition is added to that same object, so the
		// caller's criteria keep it afterwards.
		sc.addCondition("GENERALPRICELIST_ID", SelectionCriteria.EQUAL, Long.valueOf(generalPriceListID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * The prices of the component for the line's product and size (a row for any size too) in the contract's insurance
	 * price lists (price type 9), by the lists' priority and the newest start date first.
	 */
	public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer productListPerCustomer, int priceComponent)
			throws ServerArchipelException {
		return findContractPrices(contractID, productListPerCustomer, priceComponent, null);
	}

	/** Of those prices, the one that started last on or before the date in the first list holding one; null when there is none. */
	public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer productListPerCustomer, int priceComponent, Date date)
			throws ServerArchipelException {
		ArrayList<GenericPrice> prices = findContractPrices(contractID, productListPerCustomer, priceComponent, date);
		// The query's order puts the wanted price first: lowest priority number, then latest start
		// on or before the date, then a sized row before a row for any size. Example: a priority-1
		// list with starts A before B, both on or before the date, and a priority-2 list with a
		// later start C give B.
		return prices.isEmpty() ? null : prices.get(0);
	}

	private ArrayList<GenericPrice> findContractPrices(long contractID, ProductListPerCustomer productListPerCustomer, int priceComponent, Date date)
			throws ServerArchipelException {
		ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// COLUMNS.replace adds P. before each column after the first, and the P. written
			// before it covers the first, so "GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID"
			// becomes "P.GENERALBGPROTECTIONPRICE_ID, P.GENERALPRICELIST_ID"; CPL.PRIORITY follows
			// as column 8.
			stmt = Transaction.getConnection().prepareStatement("select P." + COLUMNS.replace(", ", ", P.") + ", CPL.PRIORITY from GENERALBGPROTECTIONPRICE P"
					+ " join CONTRACTPRICELIST CPL on CPL.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID where CPL.CONTRACT_ID = ? and CPL.PRICETYPE = ?"
					+ " and P.PRODUCT_ID = ? and NVL(P.SIZEDEFINITION_ID, ?) = ? and P.PRICECOMPONENT = ?" + (date != null ? " and P.STARTDATE <= ?" : "")
					+ " order by CPL.PRIORITY, P.STARTDATE desc, P.SIZEDEFINITION_ID nulls last");
			// A line without a size gives 0. NVL(P.SIZEDEFINITION_ID, ?) = ? then matches rows
			// whose size is the line's, or NULL. Example: for size 42, rows of size 42 and rows
			// without a size match, but a row of size 7 does not; for a line without a size, only
			// rows without a size match.
			long sizeID = productListPerCustomer.getSizeDefinition() != null ? productListPerCustomer.getSizeDefinition().getID() : 0L;
			stmt.setLong(1, contractID);
			stmt.setInt(2, 9);
			stmt.setLong(3, productListPerCustomer.getProduct().getID());
			stmt.setLong(4, sizeID);
			stmt.setLong(5, sizeID);
			stmt.setInt(6, priceComponent);
			if (date != null) {
				// Placeholder 7 exists only when a date is given, in step with the condition added
				// to the SQL.
				stmt.setDate(7, date);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralBgProtectionPrice price = read(rs, new GeneralBgProtectionPrice());
				price.setPriority(rs.getInt(8));
				prices.add(price);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}
}
