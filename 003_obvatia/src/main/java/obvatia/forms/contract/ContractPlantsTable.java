/*
 * Shows the plants of the contract in the parent form as a code and description grid. On refresh
 * the rows are the contract's plant list, taken from the parent object cast to Contract. Only the
 * delete flag is configured, no entry dialog is created, and the panel does not delete from the
 * database itself.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The plants of a route-service contract (category 4): code and description of each plant; the list is
 * stored with the contract.
 */
public class ContractPlantsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public ContractPlantsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, CFG_DELETE);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// The parent form must also be a JABSPresentationObjectGeneric, or this cast fails during
		// construction.
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
		setDelFromDatabase(false);
	}

	/** The plants of the contract shown. */
	public Collection getCollection(SelectionCriteria conditions) {
		Contract contract = (Contract) getParentObject();
		// A missing contract or plant list gives a new empty list rather than null.
		return contract == null || contract.getPlantsPerRSContractList() == null ? new ArrayList() : contract.getPlantsPerRSContractList();
	}

	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("deleteRecord");
	}

	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	protected IABSTableModel initTableModel() {
		// true is the showCode argument, so the code column is shown besides the description.
		return new POCodeMLDescriptionTableModel(true);
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Preferred widths: 100 for column 0 and 250 for column 1, using the model's column
		// indices.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		return tcm;
	}
}
