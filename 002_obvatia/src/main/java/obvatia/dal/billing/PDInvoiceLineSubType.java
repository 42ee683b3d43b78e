/*
 * Keeps invoice line sub-types and their per-language descriptions in step. One helper writes the
 * row for both create and store and then rewrites the description rows, while loadInfo reads the
 * row through LOAD and then reads the descriptions. SELECT fixes the column positions that read
 * and getCollection share: the caller takes the id from column 1 and read takes the rest.
 * getDescription returns a single text by sub-type number, line type and language without loading
 * the object.
 */
package obvatia.dal.billing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoice line sub-types (INVOICELINESUBTYPE) with their invoice line type, tax and turnover group, and their
 * description per language (INVOICELINESUBTYPEDESC).
 */
@Repository
public class PDInvoiceLineSubType extends PersistenceDelegate<InvoiceLineSubType> implements IPDInvoiceLineSubType {

	/**
	 * Column order matters: read takes columns 2 to 8 by position, and getCollection takes the id
	 * from column 1.
	 */
	private static final String SELECT = "select INVOICELINESUBTYPE_ID, CODE, SUBTYPE, TAXGROUP_ID, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP, INVOICELINETYPE_ID from INVOICELINESUBTYPE";

	public PDInvoiceLineSubType() {
		CREATE = "insert into INVOICELINESUBTYPE (INVOICELINESUBTYPE_ID, CODE, SUBTYPE, TAXGROUP_ID, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP, INVOICELINETYPE_ID) values (" + getParams(8) + ")";
		STORE = "update INVOICELINESUBTYPE set CODE = ?, SUBTYPE = ?, TAXGROUP_ID = ?, TURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, INVOICELINETYPE_ID = ? where INVOICELINESUBTYPE_ID = ?";
		REMOVE = "delete from INVOICELINESUBTYPE where INVOICELINESUBTYPE_ID = ?";
		LOAD = SELECT + " where INVOICELINESUBTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINESUBTYPE where INVOICELINESUBTYPE_ID = ? for update";
	}

	private static void read(ResultSet rs, InvoiceLineSubType po) throws SQLException {
		po.setCode(rs.getString(2));
		po.setSubtype(rs.getLong(3));
		long taxGroupID = rs.getLong(4);
		// getLong returns 0 for SQL NULL, so wasNull is checked right after each nullable foreign
		// key to tell a missing group or type apart from id 0.
		po.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long turnoverGroupID = rs.getLong(5);
		po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		long invoiceLineTypeID = rs.getLong(8);
		po.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineSubType po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException carrying NO_DATA_FOUND, the same
				// signal store gives when its update matches no row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
		// Descriptions are read only after the row has been found and its result set closed.
		po.setAllDescriptions(loadDescriptions("INVOICELINESUBTYPEDESC", "INVOICELINESUBTYPE_ID", po.getID()));
	}

	/**
	 * CREATE puts the id first and STORE puts it last, with the seven other values in the same
	 * order between them; createOperation decides where the id goes, so placeholders 1 to 8 are
	 * filled either way.
	 */
	private long createOrStore(PreparedStatement stmt, InvoiceLineSubType po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new id is set on the object first so the description rows below are written
			// under it; on store id stays 0, and that is what store gets back.
			id = getTableNextID(Transaction.getConnection(), "INVOICELINESUBTYPE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setLong(index++, po.getSubtype());
		if (po.getTaxGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getTaxGroup().getID());
		}
		if (po.getTurnoverGroup() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getTurnoverGroup().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (po.getInvoiceLineType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getInvoiceLineType().getID());
		}
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An insert is not checked for its row count here; only an update of a missing sub-type
		// raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// In both cases descriptions are written after the row, keyed by the sub-type id.
		storeDescriptions("INVOICELINESUBTYPEDESC", "INVOICELINESUBTYPE_ID", po.getID(), po.getAllDescriptions(), true);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineSubType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineSubType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<InvoiceLineSubType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineSubType> al = new ArrayList<InvoiceLineSubType>();
		try {
			String where = getSQLWhere(sc);
			// With no criteria getSQLWhere gives null and every sub-type is read, and variables
			// are bound only when there is a where clause. Results are ordered by sub-type number
			// and come without descriptions.
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by SUBTYPE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineSubType po = new InvoiceLineSubType(rs.getLong(1));
				read(rs, po);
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

	/** The description, in the language, of the sub-type of the invoice line type; null when it has none. */
	public String getDescription(int subType, long invoiceLineTypeID, long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select d.DESCRIPTION from INVOICELINESUBTYPE s, INVOICELINESUBTYPEDESC d"
							+ " where d.INVOICELINESUBTYPE_ID = s.INVOICELINESUBTYPE_ID and s.SUBTYPE = ? and s.INVOICELINETYPE_ID = ? and d.LANGUAGE_ID = ?");
			stmt.setInt(1, subType);
			stmt.setLong(2, invoiceLineTypeID);
			stmt.setLong(3, languageID);
			rs = stmt.executeQuery();
			// Only the first matching row is used; the result is null both when there is no text
			// in the language and after a handled error.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
