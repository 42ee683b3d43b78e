/*
 * Lets the user pick one master agreement, either by typing its code or through a search dialog. A
 * typed code is trimmed and matched exactly against CODE on the server. The first match becomes
 * the object shown, and a failed lookup reports the not-found message in a dialog. In the dialog,
 * the two searchable columns map by list index to the properties CODE and DESCRIPTION. The results
 * table is built on a code/description model and has two columns, 100 and 250 wide.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MasterAgreement;
import obvatia.callback.CallbackObject;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Search field of a master agreement: a typed code is looked up on the server; the search dialog finds
 * master agreements by code or description.
 */
public class JABSMasterAgreementSearchField extends JABSExclusiveSearchField {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	public JABSMasterAgreementSearchField() {
		setErrorMessageNotFound(res.getString("msgMasterAgreementNotFound"));
		setTitle(res.getString("titleSearchMasterAgreement"));
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		// Blank or whitespace-only input means no agreement, so no server call is made.
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CODE", SelectionCriteria.EQUAL, code.trim(), SelectionCriteria.AND);
			ArrayList found = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, MasterAgreement.class);
			// Only the first match is used; if several agreements share a code, the server's order
			// decides which one.
			return found.isEmpty() ? null : (PersistentObject) found.get(0);
		} catch (Exception ex) {
			// Any failure, a connection error included, is shown with the not-found message and
			// treated as no match.
			ExceptionHandler.handleWithDialog(ex, getErrorMessageNotFound());
			return null;
		}
	}

	@Override
	public void setPersistentObject(PersistentObject po) {
		// The object is stored first, then its code and description are shown; null clears both.
		// An object of another type fails the cast below.
		this.po = po;
		MasterAgreement ma = (MasterAgreement) po;
		setDisplayedCode(ma == null ? null : ma.getCode());
		setDisplayedDescription(ma == null ? null : ma.getDescription());
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}

	/** The master agreement shown (null when none is). */
	public MasterAgreement getSelectedMasterAgreement() {
		return (MasterAgreement) po;
	}

	@Override
	public void initTableModel() {
		tblSearchResultsModel = new POCodeMLDescriptionTableModel(true);
	}

	@Override
	public void addRowsInListModel() {
		columnSelectionModel.addElement(res.getString("colCode"));
		columnSelectionModel.addElement(res.getString("colDescription"));
	}

	@Override
	public String getPropertyNameForListIndex(int index) {
		// Index 0 is the code column, added first in addRowsInListModel; every other index falls
		// back to DESCRIPTION.
		return index == 0 ? "CODE" : "DESCRIPTION";
	}

	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before the dialog is built on a dummy frame.
		setEnabled(false);
		return new JABSSearchDialog(this, createDummyFrame());
	}

	@Override
	public void installDefaultforDialog() {
		tableColumnModel = new DefaultTableColumnModel();
		tableColumnModel.addColumn(new TableColumn(0, 100));
		tableColumnModel.addColumn(new TableColumn(1, 250));
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		// getModel must return an ABSTableSorter here, or the cast throws; the sorter is kept for
		// sorting the results.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	@Override
	public void addRowsInTableModelForCondition(CallbackObject callback, SelectionCriteria sc) throws Exception {
		// Unlike the typed-code lookup, failures here are not caught but passed on to the caller,
		// and the callback is not used.
		tblSearchResultsModel.populate(ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, MasterAgreement.class));
	}
}
