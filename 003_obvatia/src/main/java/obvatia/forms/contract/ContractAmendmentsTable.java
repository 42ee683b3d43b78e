/*
 * Shows a contract's amendments in a one-column grid that lists each row's id under the localized
 * amendment heading. Rows come either from populate or, on refresh, from the amendment list of the
 * parent object cast to Contract. Only the delete flag is configured, no entry dialog is created,
 * and the panel is set not to delete from the database itself.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The amendments of a contract (its amendments tab): the rows are the contract's amendment records; a
 * row taken out is removed when the contract is saved.
 */
public class ContractAmendmentsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;


	public ContractAmendmentsTable(JABSPresentationObject parentDataEntryForm) {
		// false is the populate-on-open argument, so rows come only from populate or a refresh.
		super(false, CFG_DELETE);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// The parent form must also be a JABSPresentationObjectGeneric, or this cast fails with a
		// ClassCastException during construction.
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
		setDelFromDatabase(false);
	}

	/** Shows these amendments. */
	public void populate(ArrayList amendments) {
		tableModel.populate(amendments);
	}

	public Collection getCollection(SelectionCriteria conditions) {
		Contract contract = (Contract) getParentObject();
		// With no contract or no amendment list the grid gets a new empty list, so a refresh never
		// hands null to the model.
		return contract == null || contract.getContractAmendments() == null ? new ArrayList() : contract.getContractAmendments();
	}

	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("deleteRecord");
	}

	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private static final long serialVersionUID = 1L;

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int col) {
				return ABSResourceBundle.getBundle("Contract_Res").getString("colAmendment");
			}

			public Object getValueAt(int row, int col) {
				// The row's id, boxed as Long; col is ignored because the model has a single
				// column.
				return Long.valueOf(getRowID(row));
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 at a preferred width of 100.
		tcm.addColumn(new TableColumn(0, 100));
		return tcm;
	}
}
