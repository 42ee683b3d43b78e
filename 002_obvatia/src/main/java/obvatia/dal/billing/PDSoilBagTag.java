/*
 * Creates and loads soil bag tag rows; a tag is never updated and there is no collection query.
 * create draws a new id from getTableNextID on the current transaction's connection and binds the
 * six columns in the order of CREATE, stamping the user and the current time. loadInfo reads the
 * same columns back and turns a NULL ticket id into no ticket.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The numbered tags of the soil bags of a soil ticket (table SOILBAGTAG).
 */
@Repository
public class PDSoilBagTag extends PersistenceDelegate<SoilBagTag> implements IPDSoilBagTag {

	public PDSoilBagTag() {
		CREATE = "insert into SOILBAGTAG (SOILBAGTAG_ID, SOILBAGTAGNUMBER, SOILTICKET_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		LOAD = "select SOILBAGTAG_ID, SOILBAGTAGNUMBER, SOILTICKET_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP from SOILBAGTAG where SOILBAGTAG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, SoilBagTag soilBagTag, long sysUserID) throws Exception {
		// The id is drawn before the insert, so it can be bound and returned without reading the
		// row back.
		long id = getTableNextID(Transaction.getConnection(), "SOILBAGTAG");
		stmt.setLong(1, id);
		stmt.setLong(2, soilBagTag.getSoilBagTagNumber());
		// A tag without a ticket stores SQL NULL instead of an id; loadInfo turns that back into a
		// null ticket.
		if (soilBagTag.getSoilTicket() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, soilBagTag.getSoilTicket().getID());
		}
		stmt.setInt(4, soilBagTag.getStatus());
		stmt.setLong(5, sysUserID);
		// The timestamp is the server clock at insert time, not a value carried by the tag.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		// The updated row count is not checked; the caller always gets the drawn id.
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SoilBagTag soilBagTag, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSoilBagTag.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilBagTag soilBagTag) throws Exception {
		ResultSet rs = null;
		try {
			// Column 1 of LOAD is the tag id, which is already known, so the fields are read from
			// column 2 on.
			stmt.setLong(1, soilBagTag.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// No row for the id is an error carrying NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			soilBagTag.setSoilBagTagNumber(rs.getLong(2));
			// wasNull has to be asked straight after getLong, because getLong reports NULL as 0.
			long soilTicketID = rs.getLong(3);
			soilBagTag.setSoilTicket(rs.wasNull() ? null : new SoilTicket(soilTicketID));
			soilBagTag.setStatus(rs.getInt(4));
			soilBagTag.setSystemUserID(rs.getLong(5));
			soilBagTag.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilBagTag.getCollection");
	}
}
