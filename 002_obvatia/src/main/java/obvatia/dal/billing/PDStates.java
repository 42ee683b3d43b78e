/*
 * Reads the STATES rows that billing looks up by id, giving the state code and whether the state's
 * tax goes on the invoice apart. Creating and storing states throw UnsupportedOperationException.
 * getCollection reads the ids ordered by code and loads each one through loadInfo.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.States;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The states (STATES) that US customers are taxed in, with whether their invoices show the taxes
 * of the state apart.
 */
@Repository
public class PDStates extends PersistenceDelegate<States> implements IPDStates {

	public PDStates() {
		LOAD = "select CODE, SPLITTAXONINVOICE from STATES where STATES_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, States po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// An id with no row fails with an SQLException carrying NO_DATA_FOUND, not with an
			// empty object.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			// Only the exact value "Y" turns the flag on; "N", any other text and NULL all give
			// false.
			po.setSplitTaxOnInvoice("Y".equals(rs.getString(2)));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStates.create");
	}

	@Override
	public void store(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStates.store");
	}

	/** All states, by code, each with its own row (the criteria only say which related data not to load: states load none). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		for (Object id : selectColumn("select STATES_ID from STATES order by CODE")) {
			States po = new States(((Number) id).longValue());
			// loadInfo runs once per id, after the id list has been read, so the list keeps the
			// code order of the id query.
			loadInfo(po);
			all.add(po);
		}
		return all;
	}
}
