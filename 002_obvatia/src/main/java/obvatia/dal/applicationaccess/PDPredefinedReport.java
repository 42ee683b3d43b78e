/*
 * Maps PREDEFINEDREPORT rows onto PredefinedReport objects through PDTable, reading and binding
 * columns in the constructor's order; each row ties a dialog to a report file name and
 * descriptions in three languages.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDPredefinedReport extends PDTable<PredefinedReport> implements IPDPredefinedReport {

	public PDPredefinedReport() {
		super("PREDEFINEDREPORT", "PREDEFINEDREPORT_ID", "DIALOG_ID", "RPTFILENAME", "NLDESCRIPTION", "ENDESCRIPTION", "GEDESCRIPTION");
	}

	@Override
	protected PredefinedReport newRow(long id) {
		return new PredefinedReport(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PredefinedReport po) throws SQLException {
		// A NULL DIALOG_ID becomes a null Dialogs reference instead of an object with ID 0.
		long dialogsID = rs.getLong(index++);
		po.setDialogs(rs.wasNull() ? null : new Dialogs(dialogsID));
		po.setRptFileName(rs.getString(index++));
		po.setNlDescription(rs.getString(index++));
		po.setEnDescription(rs.getString(index++));
		po.setGeDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PredefinedReport po) throws SQLException {
		setID(stmt, index++, po.getDialogs());
		stmt.setString(index++, po.getRptFileName());
		stmt.setString(index++, po.getNlDescription());
		stmt.setString(index++, po.getEnDescription());
		stmt.setString(index++, po.getGeDescription());
		return index;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The dialogs property is stored in DIALOG_ID, so it needs an explicit mapping; every
		// other property is upper-cased, so rptFileName becomes RPTFILENAME. A null property
		// throws NullPointerException at toUpperCase.
		return "dialogs".equals(property) ? "DIALOG_ID" : property.toUpperCase();
	}
}
