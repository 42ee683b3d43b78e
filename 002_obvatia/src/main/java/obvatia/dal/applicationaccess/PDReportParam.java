/*
 * Persists report parameters in REPORTPARAM, one row per parameter of a report run, and groups a
 * batch of them under a shared run id. readColumns and bindColumns follow the constructor's column
 * order after REPORTPARAM_ID. createReportParams draws one id and writes every parameter with it.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDReportParam extends PDTable<ReportParam> implements IPDReportParam {

	public PDReportParam() {
		super("REPORTPARAM", "REPORTPARAM_ID", "REPORTRUN_ID", "KEYVALUE", "SEQUENCE", "NUMBER1VALUE", "NUMBER4VALUE", "STRINGVALUE2");
	}

	@Override
	protected ReportParam newRow(long id) {
		return new ReportParam(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ReportParam po) throws SQLException {
		// NULL in any numeric column reads as 0, since getLong and getInt return 0 for NULL.
		po.setReportRunID(rs.getLong(index++));
		po.setKeyValue(rs.getLong(index++));
		po.setSequence(rs.getInt(index++));
		po.setNumber1Value(rs.getLong(index++));
		po.setNumber4Value(rs.getLong(index++));
		po.setStringValue2(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReportParam po) throws SQLException {
		stmt.setLong(index++, po.getReportRunID());
		stmt.setLong(index++, po.getKeyValue());
		stmt.setInt(index++, po.getSequence());
		stmt.setLong(index++, po.getNumber1Value());
		stmt.setLong(index++, po.getNumber4Value());
		stmt.setString(index++, po.getStringValue2());
		return index;
	}

	/**
	 * Stores the parameters under one new report run id, which it returns.
	 */
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		long reportRunID = -1;
		try {
			// One id, taken for REPORTRUN rather than REPORTPARAM, is shared by the whole batch.
			// Three parameters mean one id drawn and three rows written with it.
			reportRunID = getTableNextID(Transaction.getConnection(), "REPORTRUN");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// The list's objects are changed in place: each gets the run id before its row is created.
		// An empty list still draws and returns an id but writes no row.
		for (ReportParam reportParam : reportParams) {
			reportParam.setReportRunID(reportRunID);
			create(reportParam);
		}
		return reportRunID;
	}
}
