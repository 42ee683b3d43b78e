package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The turnover groups that invoice lines are booked to; an invoice line sub type names its own
 * (INVOICELINESUBTYPE.TURNOVERGROUP_ID).
 */
@Repository
public class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> implements IPDTurnoverGroup {

	private static final String COLUMNS = "CODE, LEGACYCODE, TAXGROUP_ID, SALESJOURNALGROUP_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select TURNOVERGROUP_ID, " + COLUMNS + " from TURNOVERGROUP";

	public PDTurnoverGroup() {
		setStatements("TURNOVERGROUP", COLUMNS);
	}

	/** The turnover group of the sub type of the invoice line type with these numbers; null when it has none. */
	@Override
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ST.TURNOVERGROUP_ID from INVOICELINESUBTYPE ST "
					+ "join INVOICELINETYPE T on T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID "
					+ "where T.TYPE = ? and ST.SUBTYPE = ? and ST.TURNOVERGROUP_ID is not null");
			stmt.setInt(1, invoiceLineType);
			stmt.setInt(2, invoiceLineSubType);
			rs = stmt.executeQuery();
			return rs.next() ? new TurnoverGroup(rs.getLong(1)) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


	private long createOrStore(PreparedStatement stmt, TurnoverGroup po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TURNOVERGROUP");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getLegacyCode());
		if (po.getTaxGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getTaxGroup().getID());
		}
		if (po.getSalesJournalGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSalesJournalGroup().getID());
		}
		stmt.setInt(index++, po.isActive() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		storeDescriptions(po);
		return id;
	}

	/** Inserts the new descriptions ('I') and updates the changed ones ('U'), by language. */
	private void storeDescriptions(TurnoverGroup po) throws SQLException {
		if (po.getAllDescriptions() == null)
			return;
		Connection con = Transaction.getConnection();
		for (Object o : po.getAllDescriptions()) {
			DescriptionObject d = (DescriptionObject) o;
			if (d.getLanguage() == null || (d.getDbFlag() != 'I' && d.getDbFlag() != 'U'))
				continue;
			PreparedStatement stmt = null;
			try {
				stmt = con.prepareStatement("update TURNOVERGROUPDESC set DESCRIPTION = ? where TURNOVERGROUP_ID = ? and LANGUAGE_ID = ?");
				stmt.setString(1, d.getDescription());
				stmt.setLong(2, po.getID());
				stmt.setLong(3, d.getLanguage().getID());
				if (stmt.executeUpdate() == 0) {
					DbUtils.close(stmt);
					stmt = con.prepareStatement("insert into TURNOVERGROUPDESC (TURNOVERGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (?, ?, ?)");
					stmt.setLong(1, po.getID());
					stmt.setLong(2, d.getLanguage().getID());
					stmt.setString(3, d.getDescription());
					stmt.executeUpdate();
				}
			} finally {
				DbUtils.close(stmt);
			}
		}
	}

	/** The group with its texts per language. */
	@Override
	public long create(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/** The group with its new and changed texts. */
	@Override
	public void store(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The group's own row: code, legacy code, tax and sales journal group, active. */
	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup po) throws Exception {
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

	/** The group's texts per language. */
	@Override
	public void loadDetails(TurnoverGroup po) throws ServerArchipelException {
		try {
			loadDescriptions(po);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	private static TurnoverGroup read(ResultSet rs, TurnoverGroup turnoverGroup) throws SQLException {
		turnoverGroup.setID(rs.getLong(1));
		turnoverGroup.setCode(rs.getString(2));
		turnoverGroup.setLegacyCode(rs.getString(3));
		long id = rs.getLong(4);
		turnoverGroup.setTaxGroup(rs.wasNull() ? null : new TaxGroup(id));
		id = rs.getLong(5);
		turnoverGroup.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(id));
		turnoverGroup.setActive(rs.getInt(6) == 1);
		turnoverGroup.setSystemUserID(rs.getLong(7));
		turnoverGroup.setTimestamp(rs.getTimestamp(8));
		return turnoverGroup;
	}

	private void loadDescriptions(TurnoverGroup turnoverGroup) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select LANGUAGE_ID, DESCRIPTION from TURNOVERGROUPDESC where TURNOVERGROUP_ID = ? order by LANGUAGE_ID");
			stmt.setLong(1, turnoverGroup.getID());
			rs = stmt.executeQuery();
			ArrayList descriptions = new ArrayList();
			while (rs.next()) {
				descriptions.add(new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2)));
			}
			turnoverGroup.setAllDescriptions(descriptions);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The turnover groups that meet the criteria (the columns named), by code, each with its texts per language. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList turnoverGroups = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				turnoverGroups.add(read(rs, new TurnoverGroup()));
			}
			for (Object o : turnoverGroups) {
				loadDescriptions((TurnoverGroup) o);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return turnoverGroups;
	}

}
