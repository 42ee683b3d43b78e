package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoice line types (INVOICELINETYPE), each known by its type number. The statement run reads
 * the turnover group of the charge type; the other lookups are not reached by a job in the build yet.
 */
@Repository
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> implements IPDInvoiceLineType {

	/** The turnover group of the invoice line type with this number, or null when it has none. */
	@Override
	public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select TURNOVERGROUP_ID from INVOICELINETYPE where TYPE = ? and TURNOVERGROUP_ID is not null");
			stmt.setInt(1, type);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new TurnoverGroup(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInvoiceLineTypeForType");
	}

	@Override
	public Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type, int subType, int parentType, String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDescriptionForInvoiceLineSubtypeBasedOnTypes");
	}

	@Override
	public ArrayList loadRelatedChildren(String sql, long parentID, String orderBy) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadRelatedChildren");
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("create");
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineType po) throws Exception {
		throw new UnsupportedOperationException("loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}
}
