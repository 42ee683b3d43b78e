package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDialogs extends PersistenceDelegate<Dialogs> implements IPDDialogs {

	private static final String SELECT = "select DIALOG_ID, CODE, DESCRIPTION, DEMO, DEMOENDDATE, SYSTEMUSER_ID, TIMESTAMP from DIALOGS";

	public PDDialogs() {
		CREATE = "insert into DIALOGS (DIALOG_ID, CODE, DESCRIPTION, DEMO, DEMOENDDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update DIALOGS set CODE = ?, DESCRIPTION = ?, DEMO = ?, DEMOENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOG_ID = ?";
		REMOVE = "delete from DIALOGS where DIALOG_ID = ?";
		LOAD = SELECT + " where DIALOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DIALOGS where DIALOG_ID = ? for update";
	}

	private static void read(ResultSet rs, Dialogs po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setDemo(rs.getInt(index++) == 1);
		po.setDemoEndDate(rs.getDate(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Dialogs po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Dialogs po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "DIALOGS");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setInt(index++, po.isDemo() ? 1 : 0);
		stmt.setDate(index++, po.getDemoEndDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Dialogs po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Dialogs po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<Dialogs> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Dialogs> al = new ArrayList<Dialogs>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Dialogs po = new Dialogs(rs.getLong(1));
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

	// The operations below are named by IPDDialogs and called by no file.

	public void setDialogsToInactive(ArrayList dialogs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.setDialogsToInactive");
	}

	public ArrayList getCollectionLicensed(SelectionCriteria selCrit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getCollectionLicensed");
	}

	public ArrayList getCollectionLicensedForPlant(SelectionCriteria selCrit, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getCollectionLicensedForPlant");
	}

	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getAllDialogsPredefinedReport");
	}

	public ArrayList getAllPredefinedReportForDialog(long idDialog) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getAllPredefinedReportForDialog");
	}

	public ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getDialogsForComboBox");
	}

	public ArrayList getWebDialogsForComboBox(int webDialogsLevel) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getWebDialogsForComboBox");
	}

	public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getAllWebDialogsForComboBox");
	}

	public String getDialogDescription(Connection connection, String dialogCode, long languageId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getDialogDescription");
	}

	public Dialogs getDialogForCode(String code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getDialogForCode");
	}

	public String getDialogCode(long dialogId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogs.getDialogCode");
	}

	public void loadInfoFromLicense(Dialogs dialog) {
		throw new UnsupportedOperationException("PDDialogs.loadInfoFromLicense");
	}
}
