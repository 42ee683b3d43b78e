/*
 * Loads and saves TAXGROUP rows and finds the tax group that applies to a line. A group can be
 * found by product, weighing category or invoice line type in a country, by a customer's own
 * setting, by code, or by invoice line sub type; the rate in force on a date is read as well. Most
 * finders build a where fragment and hand it, with its values, to selectTaxGroups, which prepends
 * SELECT and fills each TaxGroup through read. create and store share createOrStore, where the two
 * differ only in where the id is bound.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The tax groups (TAXGROUP), as the invoice line sub-type screen lists them, each with the description that its tax lines carry.
 */
@Repository
public class PDTaxGroup extends PersistenceDelegate<TaxGroup> implements IPDTaxGroup {

	/**
	 * read depends on this column order: id first, then code, user, timestamp and description.
	 */
	private static final String SELECT = "select TAXGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP, DESCRIPTION from TAXGROUP";

	public PDTaxGroup() {
		// Insert and update write only the code and the audit columns; DESCRIPTION and COUNTRY_ID
		// are never written here.
		CREATE = "insert into TAXGROUP (TAXGROUP_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update TAXGROUP set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TAXGROUP_ID = ?";
		REMOVE = "delete from TAXGROUP where TAXGROUP_ID = ?";
		LOAD = SELECT + " where TAXGROUP_ID = ?";
		// Reads the audit columns and locks the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TAXGROUP where TAXGROUP_ID = ? for update";
	}

	/**
	 * Starts at column 2 because the id reaches the TaxGroup some other way, through its
	 * constructor or the object already loaded.
	 */
	private static void read(ResultSet rs, TaxGroup po) throws SQLException {
		po.setCode(rs.getString(2));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
		po.setDescription(rs.getString(5));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TaxGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, TaxGroup po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		// The id goes first for CREATE and last for STORE. create binds 1 id, 2 code, 3 user, 4
		// timestamp; store binds 1 code, 2 user, 3 timestamp, 4 id.
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TAXGROUP");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// Only an update that hits no row fails. For store the method returns 0, which its void
		// caller drops.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<TaxGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TaxGroup> al = new ArrayList<TaxGroup>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup po = new TaxGroup(rs.getLong(1));
				read(rs, po);
				// Only this method marks loaded groups with 'X'; groups from selectTaxGroups keep
				// the flag they start with.
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The tax group related to the parent in the country (RELATEDTAXGROUP): type 2 a product, 3 a
	 * weighing category, 4 an invoice line type; null when there is none.
	 */
	public TaxGroup getRelatedTaxGroup(int type, long parentID, long countryID) throws ServerArchipelException {
		ArrayList taxGroups = selectTaxGroups(" where TAXGROUP_ID in (select R.TAXGROUP_ID from RELATEDTAXGROUP R where R.TYPE = ? and R.PARENT_ID = ? and R.COUNTRY_ID = ?)",
				Integer.valueOf(type), Long.valueOf(parentID), Long.valueOf(countryID));
		// With several matching rows, the first one the database returns wins, since no order is
		// given.
		return taxGroups.isEmpty() ? null : (TaxGroup) taxGroups.get(0);
	}

	/**
	 * The customer's own tax group for the parent (CUSTOMERTAXGROUP) on lines of the tax type, that
	 * of the latest start date up to the date (any start date without a date); null when there is none.
	 */
	public TaxGroup getRelatedTaxGroupPerCustomer(int type, long parentID, long customerID, int taxType, Date date) throws ServerArchipelException {
		String customerTaxGroups = "select C.TAXGROUP_ID from CUSTOMERTAXGROUP C where C.TYPE = ? and C.PARENT_ID = ? and C.CUSTOMER_ID = ? and C.TAXTYPE = ?";
		// Without a date, any of the customer's rows for the parent and tax type qualifies,
		// whatever its start date. With a date, the not exists clause keeps the row with the
		// latest start date not after that date. With start days 5, 10 and 20 and the date on day
		// 15: 20 is too late and 5 loses to 10, so 10 wins. A row with no start date loses to any
		// dated row up to the date. The date is bound twice, once for each comparison.
		ArrayList taxGroups = date == null
				? selectTaxGroups(" where TAXGROUP_ID in (" + customerTaxGroups + ")", Integer.valueOf(type), Long.valueOf(parentID), Long.valueOf(customerID), Integer.valueOf(taxType))
				: selectTaxGroups(" where TAXGROUP_ID in (" + customerTaxGroups + " and (C.STARTDATE is null or C.STARTDATE <= ?)"
						+ " and not exists (select 1 from CUSTOMERTAXGROUP L where L.TYPE = C.TYPE and L.PARENT_ID = C.PARENT_ID and L.CUSTOMER_ID = C.CUSTOMER_ID"
						+ " and L.TAXTYPE = C.TAXTYPE and (C.STARTDATE is null or L.STARTDATE > C.STARTDATE) and L.STARTDATE <= ?))",
						Integer.valueOf(type), Long.valueOf(parentID), Long.valueOf(customerID), Integer.valueOf(taxType), date, date);
		return taxGroups.isEmpty() ? null : (TaxGroup) taxGroups.get(0);
	}

	/** The tax group with this code in the country (or of no country); null when there is none. */
	public TaxGroup getTaxGroupForCode(String code, long countryID) throws ServerArchipelException {
		// A group of this country and a group of no country can both match, and no order decides
		// between them.
		ArrayList taxGroups = selectTaxGroups(" where CODE = ? and (COUNTRY_ID = ? or COUNTRY_ID is null)", code, Long.valueOf(countryID));
		return taxGroups.isEmpty() ? null : (TaxGroup) taxGroups.get(0);
	}

	/**
	 * The tax groups that invoice line sub types name, of the country or of no country, by the line
	 * type and sub type numbers as "type*subtype".
	 */
	public Hashtable getTaxGroupPerInvoiceLineSubType(long countryID) throws ServerArchipelException {
		Hashtable taxGroups = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select T.TYPE, ST.SUBTYPE, TG.TAXGROUP_ID, TG.CODE, TG.SYSTEMUSER_ID, TG.TIMESTAMP, TG.DESCRIPTION "
					+ "from INVOICELINESUBTYPE ST join INVOICELINETYPE T on T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID "
					+ "join TAXGROUP TG on TG.TAXGROUP_ID = ST.TAXGROUP_ID where TG.COUNTRY_ID = ? or TG.COUNTRY_ID is null");
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup taxGroup = new TaxGroup(rs.getLong(3));
				taxGroup.setCode(rs.getString(4));
				taxGroup.setSystemUserID(rs.getLong(5));
				taxGroup.setTimestamp(rs.getTimestamp(6));
				taxGroup.setDescription(rs.getString(7));
				// Keys join the line type and sub type numbers with "*", so type 3 with sub type 7
				// gives "3*7". A later row with the same key replaces the earlier one. The inner
				// join leaves out sub types that name no tax group.
				taxGroups.put(rs.getInt(1) + "*" + rs.getLong(2), taxGroup);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return taxGroups;
	}

	/** The tax groups of the country, by code. */
	public ArrayList loadTaxGroupsForCountry(long countryID) throws ServerArchipelException {
		// Unlike getTaxGroupForCode, this leaves out groups of no country.
		return selectTaxGroups(" where COUNTRY_ID = ? order by CODE", Long.valueOf(countryID));
	}

	/**
	 * The where text is appended straight after SELECT, so it must begin with a space. The values
	 * fill the placeholders in order through setObject.
	 */
	private ArrayList selectTaxGroups(String where, Object... values) throws ServerArchipelException {
		ArrayList taxGroups = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + where);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TaxGroup taxGroup = new TaxGroup(rs.getLong(1));
				read(rs, taxGroup);
				taxGroups.add(taxGroup);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return taxGroups;
	}

	public double getActiveTaxRate(long taxGroupID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select RATE from TAXGROUPRATE where TAXGROUP_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, taxGroupID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0.0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns, a failed query also gives 0.0.
			return 0.0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the state's tax groups from TAXDEFINITION, narrowed to those named by sub types of
	 * lines whose TYPE equals invoiceLineType. If no sub type of that type names a tax group, all
	 * of the state's groups are kept. A state with groups A, B and C and a type whose sub types
	 * name B gives [B]; a type with no such sub types gives [A, B, C]. The type value is bound
	 * twice.
	 */
	public ArrayList loadStatesTaxGroups(long statesID, long invoiceLineType) throws ServerArchipelException {
		String lineTypeTaxGroups = "select ST.TAXGROUP_ID from INVOICELINESUBTYPE ST, INVOICELINETYPE T where T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID"
				+ " and T.TYPE = ? and ST.TAXGROUP_ID is not null";
		return selectTaxGroups(" where TAXGROUP_ID in (select TD.TAXGROUP_ID from TAXDEFINITION TD where TD.STATES_ID = ?)"
				+ " and (not exists (" + lineTypeTaxGroups + ") or TAXGROUP_ID in (" + lineTypeTaxGroups + ")) order by CODE",
				Long.valueOf(statesID), Long.valueOf(invoiceLineType), Long.valueOf(invoiceLineType));
	}

	/**
	 * The tax group of an automatic replacement line: the customer's own for the product, else the product's in the
	 * country, else that of the invoice line type in the country; null when none is defined.
	 */
	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(long customerID, long productID, long countryID, long invoiceLineTypeID)
			throws ServerArchipelException {
		// Type 2 is the product, as in getRelatedTaxGroup. Unlike getRelatedTaxGroupPerCustomer,
		// neither tax type nor start date narrows the customer's rows here.
		ArrayList taxGroups = selectTaxGroups(" where TAXGROUP_ID in (select C.TAXGROUP_ID from CUSTOMERTAXGROUP C where C.TYPE = ? and C.PARENT_ID = ? and C.CUSTOMER_ID = ?)",
				Integer.valueOf(2), Long.valueOf(productID), Long.valueOf(customerID));
		if (!taxGroups.isEmpty())
			return (TaxGroup) taxGroups.get(0);
		TaxGroup taxGroup = getRelatedTaxGroup(2, productID, countryID);
		// Each fallback runs only when the lookup before it found nothing.
		return taxGroup != null ? taxGroup : getRelatedTaxGroup(4, invoiceLineTypeID, countryID);
	}
}
