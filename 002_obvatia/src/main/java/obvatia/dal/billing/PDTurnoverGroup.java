package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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


	@Override
	public long create(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDTurnoverGroup.create");
	}

	@Override
	public void store(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDTurnoverGroup.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup po) throws Exception {
		throw new UnsupportedOperationException("PDTurnoverGroup.loadInfo");
	}

	/** The turnover groups that meet the criteria (the columns named), by code, each with its texts per language. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList turnoverGroups = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TURNOVERGROUP_ID, CODE, LEGACYCODE, TAXGROUP_ID, SALESJOURNALGROUP_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP"
					+ " from TURNOVERGROUP" + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TurnoverGroup turnoverGroup = new TurnoverGroup(rs.getLong(1));
				turnoverGroup.setCode(rs.getString(2));
				turnoverGroup.setLegacyCode(rs.getString(3));
				long id = rs.getLong(4);
				turnoverGroup.setTaxGroup(rs.wasNull() ? null : new TaxGroup(id));
				id = rs.getLong(5);
				turnoverGroup.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(id));
				turnoverGroup.setActive(rs.getInt(6) == 1);
				turnoverGroup.setSystemUserID(rs.getLong(7));
				turnoverGroup.setTimestamp(rs.getTimestamp(8));
				turnoverGroups.add(turnoverGroup);
			}
			DbUtils.close(rs, stmt);
			stmt = Transaction.getConnection().prepareStatement("select LANGUAGE_ID, DESCRIPTION from TURNOVERGROUPDESC where TURNOVERGROUP_ID = ? order by LANGUAGE_ID");
			for (Object o : turnoverGroups) {
				TurnoverGroup turnoverGroup = (TurnoverGroup) o;
				stmt.setLong(1, turnoverGroup.getID());
				rs = stmt.executeQuery();
				ArrayList descriptions = new ArrayList();
				while (rs.next()) {
					descriptions.add(new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2)));
				}
				rs.close();
				turnoverGroup.setAllDescriptions(descriptions);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return turnoverGroups;
	}

}
