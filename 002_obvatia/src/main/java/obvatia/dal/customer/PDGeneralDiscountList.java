package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralDiscountList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The GENERALDISCOUNTLIST rows: the general discount lists, with their discount lines of each price type. */
@Repository
public class PDGeneralDiscountList extends PersistenceDelegate<GeneralDiscountList> implements IPDGeneralDiscountList {

	/** The tables of the product discounts of the general discount lists, by price type (wash, rent). */
	static final Map<Integer, String> DISCOUNT_TABLES = Map.of(1, "GENERALWASHDISCOUNT", 2, "GENERALRENTDISCOUNT");

	private static final String COLUMNS = "CODE, DESCRIPTION, DISCOUNTTYPE";

	public PDGeneralDiscountList() {
		super("INSERT INTO GENERALDISCOUNTLIST (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, GENERALDISCOUNTLIST_ID) VALUES (" + getParams(6) + ")",
				"UPDATE GENERALDISCOUNTLIST SET CODE = ?, DESCRIPTION = ?, DISCOUNTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE GENERALDISCOUNTLIST_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM GENERALDISCOUNTLIST WHERE GENERALDISCOUNTLIST_ID = ?",
				"DELETE FROM GENERALDISCOUNTLIST WHERE GENERALDISCOUNTLIST_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, GeneralDiscountList list, long sysUserID) throws Exception {
		list.setID(getTableNextID(Transaction.getConnection(), "GENERALDISCOUNTLIST"));
		bind(stmt, list, sysUserID);
		stmt.executeUpdate();
		return list.getID();
	}

	@Override
	public void store(PreparedStatement stmt, GeneralDiscountList list, long sysUserID) throws Exception {
		bind(stmt, list, sysUserID);
		stmt.executeUpdate();
	}

	private static void bind(PreparedStatement stmt, GeneralDiscountList list, long sysUserID) throws SQLException {
		stmt.setString(1, list.getCode());
		stmt.setString(2, list.getDescription());
		stmt.setInt(3, list.getDiscountType());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, list.getID());
	}

	private static void read(ResultSet rs, int index, GeneralDiscountList list) throws SQLException {
		list.setCode(rs.getString(index++));
		list.setDescription(rs.getString(index++));
		list.setDiscountType(rs.getInt(index++));
		list.setSystemUserID(rs.getLong(index++));
		list.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralDiscountList list) throws Exception {
		stmt.setLong(1, list.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, list);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The general discount lists that the criteria select, by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("SELECT GENERALDISCOUNTLIST_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM GENERALDISCOUNTLIST", sc, null, 0);
	}

	/** The general discount lists of the contract (its wash and its rent discount list) that the criteria select, by code. */
	@Override
	public ArrayList loadBothDiscountlists(SelectionCriteria selectionCriteria, long contractID) throws ServerArchipelException {
		return select("SELECT G.GENERALDISCOUNTLIST_ID, G.CODE, G.DESCRIPTION, G.DISCOUNTTYPE, G.SYSTEMUSER_ID, G.TIMESTAMP FROM GENERALDISCOUNTLIST G"
				+ " WHERE G.GENERALDISCOUNTLIST_ID IN (SELECT GENERALDISCOUNTLIST_ID FROM CONTRACTDISCOUNTLIST WHERE CONTRACT_ID = ?)", selectionCriteria, "AND", contractID);
	}

	/** The lists that the query selects, narrowed by the criteria (joined to the query's own condition by joiner, when it has one). */
	private ArrayList select(String sql, SelectionCriteria sc, String joiner, long contractID) throws ServerArchipelException {
		ArrayList<GeneralDiscountList> al = new ArrayList<GeneralDiscountList>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = sc != null ? getSQLWhere(sc) : null;
			stmt = Transaction.getConnection().prepareStatement(sql + (where != null ? (joiner != null ? " AND (" + where + ")" : " WHERE " + where) : "") + " ORDER BY CODE");
			int index = 1;
			if (joiner != null) {
				stmt.setLong(index++, contractID);
			}
			if (where != null) {
				doBindVariables(index, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralDiscountList list = new GeneralDiscountList(rs.getLong(1));
				read(rs, 2, list);
				al.add(list);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Ratifies the general discounts: each is marked ratified by this user now. */
	@Override
	public void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		PDGeneralPriceList.ratify(DISCOUNT_TABLES, prices, getSysUserID());
	}

	/** Deletes the general discounts that the ratification refused. */
	@Override
	public void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException {
		PDGeneralPriceList.removeUnratified(DISCOUNT_TABLES, prices);
	}

	/** The discounts of the general discount list (generalPriceListID) of the price type that are not ratified yet, by product, size and start. */
	@Override
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType, long generalPriceListID) throws ServerArchipelException {
		String table = DISCOUNT_TABLES.get(Integer.valueOf(priceType));
		if (table == null) {
			return new ArrayList<DTOPriceRatification>();
		}
		return PDGeneralPriceList.unratified(priceType, "SELECT P." + table + "_ID, P.PRODUCT_ID, PR.CODE, P.SIZEDEFINITION_ID, S.CODE, P.STARTDATE, P.DISCOUNT FROM "
				+ table + " P LEFT JOIN PRODUCT PR ON PR.PRODUCT_ID = P.PRODUCT_ID LEFT JOIN SIZEDEFINITION S ON S.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID"
				+ " WHERE P.RATIFICATIONUSER_ID IS NULL AND P.GENERALDISCOUNTLIST_ID = ? ORDER BY PR.CODE, S.CODE, P.STARTDATE", Long.valueOf(generalPriceListID));
	}
}
