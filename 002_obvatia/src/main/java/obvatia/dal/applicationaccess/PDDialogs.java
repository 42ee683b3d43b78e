/*
 * Maps rows of the DIALOGS table to Dialogs objects: the generic table base creates a row object
 * through newRow, fills it through readColumns and writes it through bindColumns. Both methods
 * walk code, description, demo flag and demo end date in the same order, starting at the index
 * they are given and returning the index after the last column. The constructor's column list must
 * therefore change together with them. The demo flag is kept in the database as the number 1 or 0.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDialogs extends PDTable<Dialogs> implements IPDDialogs {

	public PDDialogs() {
		// The columns are listed in the order readColumns reads them and bindColumns binds them.
		super("DIALOGS", "DIALOG_ID", "CODE", new String[] { "CODE", "DESCRIPTION", "DEMO", "DEMOENDDATE" });
	}

	@Override
	protected Dialogs newRow(long id) {
		return new Dialogs(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Dialogs po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		// Any stored value other than 1 reads as false, and since getInt gives 0 for SQL NULL, a
		// missing flag reads as false too.
		po.setDemo(rs.getInt(index++) == 1);
		po.setDemoEndDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Dialogs po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		// Written back as 1 or 0, the two values readColumns tells apart.
		stmt.setInt(index++, po.isDemo() ? 1 : 0);
		stmt.setDate(index++, po.getDemoEndDate());
		return index;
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
