/*
 * Reads invoice line types. loadInfo fills one type from LOAD and then adds its texts per
 * language. The lookups by type number find a row by TYPE and either return one value from it or
 * pass its id to load. The sub-type lookup returns the sub-types within a range of numbers, with
 * their descriptions gathered from a join, one entry per number.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoice line types (INVOICELINETYPE), each known by its type number. The statement run reads
 * the turnover group of the charge type.
 */
@Repository
public class PDInvoiceLineType extends PersistenceDelegate<InvoiceLineType> implements IPDInvoiceLineType {

	public PDInvoiceLineType() {
		// loadInfo reads these columns by position 1 to 7, so their order is fixed.
		LOAD = "select TYPE, TAXTYPE, TURNOVERGROUP_ID, INCLUDEINMINIMUMCALC, DEFINESPECIALCHARGE, FACTORYDESCRIPTION, DEFINETURNOVERGROUP from INVOICELINETYPE"
				+ " where INVOICELINETYPE_ID = ?";
	}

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
	public String getDescriptionByType(int type, long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select D.DESCRIPTION from INVOICELINETYPE T, INVOICELINETYPE_DESC D "
					+ "where T.TYPE = ? and D.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID and D.LANGUAGE_ID = ?");
			stmt.setInt(1, type);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// Returns an empty string rather than null when there is no such type, no text in the
			// language, a null text, or an SQL error that the handler returns from.
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The invoice line type with the type number, loaded; null when there is none. */
	@Override
	public InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException {
		InvoiceLineType invoiceLineType = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select INVOICELINETYPE_ID from INVOICELINETYPE where TYPE = ?");
			stmt.setInt(1, type);
			rs = stmt.executeQuery();
			if (rs.next()) {
				invoiceLineType = new InvoiceLineType(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// load runs only after the lookup's statement is closed, and outside the try, so its
		// failures are not passed to the handler here.
		if (invoiceLineType != null) {
			load(invoiceLineType);
		}
		return invoiceLineType;
	}

	/**
	 * The sub types, from subType up to parentType, of the invoice line type with this number, by
	 * their sub type number as text, each with its texts: in the language with this code, or in every
	 * language when the code is null.
	 */
	@Override
	public Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type, int subType, int parentType, String languageCode) throws ServerArchipelException {
		Hashtable subTypes = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ST.INVOICELINESUBTYPE_ID, ST.SUBTYPE, ST.CODE, D.LANGUAGE_ID, D.DESCRIPTION "
					+ "from INVOICELINESUBTYPE ST join INVOICELINETYPE T on T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID "
					+ "left join INVOICELINESUBTYPEDESC D on D.INVOICELINESUBTYPE_ID = ST.INVOICELINESUBTYPE_ID "
					+ (languageCode != null ? "and D.LANGUAGE_ID = (select L.LANGUAGE_ID from LANGUAGE L where L.CODE = ?) " : "")
					+ "where T.TYPE = ? and ST.SUBTYPE between ? and ? order by ST.SUBTYPE");
			// When a language code is given it takes the first placeholder, and the other three
			// shift by one.
			int index = 1;
			if (languageCode != null) {
				stmt.setString(index++, languageCode);
			}
			stmt.setInt(index++, type);
			stmt.setInt(index++, subType);
			// between is inclusive: subType 10 and parentType 19 give sub-types 10 to 19.
			stmt.setInt(index++, parentType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The join gives one row per sub-type and language. The first row for a number
				// creates the entry, keyed by the number as text such as "12", and later rows only
				// add texts to it.
				String key = String.valueOf(rs.getLong(2));
				InvoiceLineSubType invoiceLineSubType = (InvoiceLineSubType) subTypes.get(key);
				if (invoiceLineSubType == null) {
					invoiceLineSubType = new InvoiceLineSubType(rs.getLong(1));
					invoiceLineSubType.setSubtype(rs.getLong(2));
					invoiceLineSubType.setCode(rs.getString(3));
					subTypes.put(key, invoiceLineSubType);
				}
				long languageID = rs.getLong(4);
				// LANGUAGE_ID is null when the left join found no text, and then nothing is added.
				if (!rs.wasNull()) {
					invoiceLineSubType.addDescription(new DescriptionObject('U', new Language(languageID), rs.getString(5)));
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return subTypes;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceLineType.create");
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceLineType.store");
	}

	/**
	 * The type number, tax type and turnover group of the line type, whether its lines count toward a customer's minimum,
	 * whether it defines special charges and turnover groups, its factory description, and its texts per language.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineType po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setType(rs.getInt(1));
			po.setTaxType(rs.getInt(2));
			long turnoverGroupID = rs.getLong(3);
			po.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
			// A flag is true only for the exact text Y; null or any other value gives false.
			po.setIncludeInMinimumCalc("Y".equals(rs.getString(4)));
			po.setDefineSpecialCharge("Y".equals(rs.getString(5)));
			po.setFactoryDescription(rs.getString(6));
			po.setDefineTurnoverGroup("Y".equals(rs.getString(7)));
		} finally {
			DbUtils.close(rs);
		}
		// Old texts are dropped first so that a repeated load does not collect duplicates.
		po.removeAllDescriptions();
		PreparedStatement descStmt = null;
		try {
			descStmt = Transaction.getConnection().prepareStatement(
					"select LANGUAGE_ID, DESCRIPTION from INVOICELINETYPE_DESC where INVOICELINETYPE_ID = ?");
			descStmt.setLong(1, po.getID());
			// rs was closed above and is reused here for the description query.
			rs = descStmt.executeQuery();
			while (rs.next()) {
				po.addDescription(new DescriptionObject('U', new Language(rs.getLong(1)), rs.getString(2)));
			}
		} finally {
			DbUtils.close(rs, descStmt);
		}
	}

	/** The invoice line types that the criteria (on INVOICELINETYPE's columns) select, all without criteria, by type, each with its own row. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		// Ids are selected first, ordered by TYPE, and each one is then loaded separately through
		// loadInfo.
		for (Long id : selectObjects("select INVOICELINETYPE_ID from INVOICELINETYPE", sc, "TYPE", rs -> rs.getLong(1))) {
			InvoiceLineType po = new InvoiceLineType(id);
			loadInfo(po);
			all.add(po);
		}
		return all;
	}
}
