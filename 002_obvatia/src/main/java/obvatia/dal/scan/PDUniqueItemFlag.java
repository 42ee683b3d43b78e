package obvatia.dal.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The flags put on a unique item (UNIQUEITEMFLAG: the flag and its date), read for the web portal and removed when
 * what a flag asks for is done (a new label printed for the item).
 */
@Repository
public class PDUniqueItemFlag extends PersistenceDelegate<UniqueItemFlag> implements IPDUniqueItemFlag {

	@Override
	public long create(PreparedStatement stmt, UniqueItemFlag po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFlag.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemFlag po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFlag.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemFlag po) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemFlag.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFlag.getCollection");
	}

	public void createOrUpdateUniqueItemFlag(long customerID, Date flagStartDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFlag.createOrUpdateUniqueItemFlag");
	}

	public Object getFreeTextRepairFlag(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemFlag.getFreeTextRepairFlag");
	}

	/**
	 * The flags on the unique item in the order they were put on it, each with its flag and its date (the flags keep
	 * no descriptions per language, so the language does not narrow them).
	 */
	public List<UniqueItemFlag> loadAllForWEB(long uniqueItemId, long languageId) throws ServerArchipelException {
		List<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select UNIQUEITEMFLAG_ID, FLAG_ID, DATEVALUE from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? order by UNIQUEITEMFLAG_ID");
			stmt.setLong(1, uniqueItemId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(new Flag(rs.getLong(2)), rs.getDate(3), null);
				uniqueItemFlag.setID(rs.getLong(1));
				flags.add(uniqueItemFlag);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return flags;
	}

	/** Takes the flag off the unique item; returns the number of flags removed. */
	public Object removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			return Integer.valueOf(stmt.executeUpdate());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return Integer.valueOf(0);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
