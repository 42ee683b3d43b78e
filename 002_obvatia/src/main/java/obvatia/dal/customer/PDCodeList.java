/*
 * Gives a subclass, by table name, every row of a code table as DTOCode objects ordered by code,
 * with a statement opened on the transaction's connection and closed again after reading.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delegate of a code table that has no class of its own (<TABLE>_ID, CODE, DESCRIPTION): its rows, as the
 * customer screen's combo boxes show them, are DTOCode(id, code, description), ordered by code.
 */
public abstract class PDCodeList {

	private final String table;

	protected PDCodeList(String table) {
		this.table = table;
	}

	/** All rows of the table, by code. */
	protected ArrayList<DTOCode> rows() throws ServerArchipelException {
		ArrayList<DTOCode> rows = new ArrayList<DTOCode>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table name doubles as the prefix of the id column: for COMMUNICATIONMETHOD the
			// query selects COMMUNICATIONMETHOD_ID, CODE and DESCRIPTION from COMMUNICATIONMETHOD.
			stmt = Transaction.getConnection().prepareStatement("select " + table + "_ID, CODE, DESCRIPTION from " + table + " order by CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				rows.add(new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3)));
			}
		} catch (SQLException e) {
			// Should the handler return, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
