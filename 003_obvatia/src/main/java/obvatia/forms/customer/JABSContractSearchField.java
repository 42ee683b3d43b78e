/*
 * The overrides give the base search field its contract-specific parts: the lookup of a typed
 * code, the display of the chosen contract through the inherited po field, the search dialog's
 * model, columns and searchable properties, and the server query for that dialog. The mode field
 * decides whether a typed code is looked up at all; any mode other than 1 leaves the field holding
 * plain text.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.callback.CallbackObject;
import obvatia.models.contract.ContractTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Search field of a contract: a typed contract code is looked up on the server; the search dialog
 * finds contracts by code or description, within the field's additional criteria.
 */
public class JABSContractSearchField extends JABSExclusiveSearchField {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	public JABSContractSearchField() {
		setErrorMessageNotFound(res.getString("msgContractNotFound"));
		setTitle(res.getString("titleSearchContract"));
		setFaddingLabelText(getTitle());
		setInnerFaddingLabelText(res.getString("msgFound"));
	}

	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		// A null, empty or blank code returns null without a server call.
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			// The code is trimmed before the lookup, so leading and trailing spaces do not matter.
			return ProxyAppServer.getInstance().getContractMgr().loadContractForSearchField(code.trim());
		} catch (Exception ex) {
			// Any failure shows the not-found message in a dialog and returns null.
			ExceptionHandler.handleWithDialog(ex, getErrorMessageNotFound());
			return null;
		}
	}

	@Override
	public void setPersistentObject(PersistentObject po) {
		// po is stored first, so getSelectedContract matches what is displayed; a null contract
		// clears both the code and the description.
		this.po = po;
		Contract contract = (Contract) po;
		setDisplayedCode(contract == null ? null : contract.getCode());
		setDisplayedDescription(contract == null ? null : contract.getDescription());
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}

	@Override
	public void initTableModel() {
		tblSearchResultsModel = new ContractTableModelForSearch();
	}

	/** The dialog searches by code (0) or description (1). */
	@Override
	public void addRowsInListModel() {
		columnSelectionModel.addElement(res.getString("colCode"));
		columnSelectionModel.addElement(res.getString("colDescription"));
	}

	@Override
	public String getPropertyNameForListIndex(int index) {
		// The index follows the order of addRowsInListModel: 0 is code and 1 is description; any
		// other index throws.
		switch (index) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			throw new IllegalArgumentException("contract search column " + index);
		}
	}

	@Override
	public JABSSearchDialog createDialog() {
		// The field is disabled before the dialog is built.
		setEnabled(false);
		return new JABSSearchDialog(this, createDummyFrame());
	}

	@Override
	public void installDefaultforDialog() {
		tableColumnModel = new DefaultTableColumnModel();
		// Widths for model columns 0 to 3 of the contract search model.
		tableColumnModel.addColumn(new TableColumn(0, 100));
		tableColumnModel.addColumn(new TableColumn(1, 250));
		tableColumnModel.addColumn(new TableColumn(2, 90));
		tableColumnModel.addColumn(new TableColumn(3, 90));
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		// The sorter is taken from the table's model, and the cast requires that model to be an
		// ABSTableSorter.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

	/** The contracts found are put in the dialog's grid. */
	@Override
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception {
		// The criteria from the dialog are passed on unchanged, unlike the customer field, which
		// adds its own filter conditions.
		tblSearchResultsModel.populate(ProxyAppServer.getInstance().getContractMgr().getAllContractsForSearchField(pl, sc));
	}

	/**
	 * 1: the field finds an existing contract by its code; 2: the field holds the code of the contract
	 * being entered, which is kept as typed.
	 */
	private int mode = 1;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The code typed is looked up only when the field finds contracts (mode 1). */
	@Override
	protected void actionCodeEntered() {
		// With mode 2, or any value other than 1, the typed code stays as it is: no lookup and no
		// not-found message.
		if (mode == 1) {
			super.actionCodeEntered();
		}
	}

	/** The contract shown (null when none is). */
	public Contract getSelectedContract() {
		// The cast assumes po was set through setPersistentObject, which stores only contracts.
		return (Contract) po;
	}
}
