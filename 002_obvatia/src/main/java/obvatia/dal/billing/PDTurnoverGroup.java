package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.TurnoverGroup;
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

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDTurnoverGroup.getCollection");
	}

}
