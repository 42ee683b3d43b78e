/*
 * Works on UNIQUEITEMFLAG rows with direct SQL. The customer-wide method dates existing rows and
 * inserts missing ones, the repair text and the web list read an item's flags, and the removal
 * deletes rows by item and flag. The update and query helpers take their values in placeholder
 * order, and the plain statement is closed in a finally block.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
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

	/**
	 * The items of a customer that is lost get the automatic flag of a mat to quit (AUTOFLAGTYPE 13, the plant's of the
	 * session before the general one) dated the date the flag starts: an item that has it already gets the new date.
	 */
	public void createOrUpdateUniqueItemFlag(long customerID, Date flagStartDate) throws ServerArchipelException {
		// Each link of the session chain is checked for null; without a session, business unit or
		// plant, -1 is passed as the plant ID.
		long plantID = getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
				? getSession().getCurrentBusinessUnit().getPlant().getID() : -1L;
		Flag flag = AppServer.getInstance().getAutoFlag(13, plantID);
		// Without the automatic flag, no row is updated or inserted.
		if (flag == null) {
			return;
		}
		// Both statements embed this subquery, so each binds customerID twice: an item counts when
		// the customer is either its own or its related customer.
		String itemsOfCustomer = "select UNIQUEITEM_ID from UNIQUEITEM where CUSTOMER_ID = ? or RELATEDCUSTOMER_ID = ?";
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The update runs first so that items already carrying the flag get the new date. The
		// insert then skips every item that has a row for the flag, so it never adds a second row
		// beside an existing one.
		update("update UNIQUEITEMFLAG set DATEVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ? and UNIQUEITEM_ID in (" + itemsOfCustomer + ")", flagStartDate,
				getSysUserID(), now, flag.getID(), customerID, customerID);
		// Placeholders run flag, date, user, timestamp, customerID twice, and the flag again for
		// the not exists check; each new row takes its key from UNIQUEITEMFLAG_SEQ.nextval.
		update("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, DATEVALUE, SYSTEMUSER_ID, TIMESTAMP) select UNIQUEITEMFLAG_SEQ.nextval, UI.UNIQUEITEM_ID,"
				+ " ?, ?, ?, ? from UNIQUEITEM UI where UI.UNIQUEITEM_ID in (" + itemsOfCustomer + ") and not exists (select UF.UNIQUEITEMFLAG_ID from UNIQUEITEMFLAG UF"
				+ " where UF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UF.FLAG_ID = ?)", flag.getID(), flagStartDate, getSysUserID(), now, customerID, customerID, flag.getID());
	}

	/** The free text of the repair that the newest flag with a text on the item asks for; null when none has one. */
	public Object getFreeTextRepairFlag(long uniqueItemID) throws ServerArchipelException {
		// Ordering by descending UNIQUEITEMFLAG_ID puts the highest ID, taken as the newest,
		// first.
		return selectValue("select TEXTVALUE from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and TEXTVALUE is not null order by UNIQUEITEMFLAG_ID desc", uniqueItemID);
	}

	/**
	 * The flags on the unique item in the order they were put on it, each with its flag and its date (the flags keep
	 * no descriptions per language, so the language does not narrow them).
	 */
	public List<UniqueItemFlag> loadAllForWEB(long uniqueItemId, long languageId) throws ServerArchipelException {
		return queryObjects("select UNIQUEITEMFLAG_ID, FLAG_ID, DATEVALUE from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? order by UNIQUEITEMFLAG_ID", rs -> {
			// The Flag is built from FLAG_ID alone, and the third argument is left null.
			UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(new Flag(rs.getLong(2)), rs.getDate(3), null);
			uniqueItemFlag.setID(rs.getLong(1));
			return uniqueItemFlag;
		}, uniqueItemId);
	}

	/** Takes the flag off the unique item; returns the number of flags removed. */
	public Object removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			// Every matching row is deleted, so duplicate flags on the same item each add one to
			// the count.
			return Integer.valueOf(stmt.executeUpdate());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After a handled SQL error the caller sees 0, the same as when no row matched.
			return Integer.valueOf(0);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
