/*
 * Shows one customer's contracts in a grid attached to the customer form. getCollection asks the
 * contract manager for the parent customer's ContractsPerCustomer rows. The table model turns each
 * row into code, active date and inactive date. Add and modify open ContractsPerCustomerDialog on
 * the shared table model. Rows are not loaded when the panel opens, and the parent form must be
 * set, as the constructor does, before getCollection runs.
 */
package obvatia.forms.customer;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The contracts of the customer of the customer form (code, start and end): each is kept in its
 * form, JContractsPerCustomer.
 */
public class ContractsPerCustomerTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the column headers of the inner table model and the grid title.
	 */
	private static final ABSResourceBundle RES = ABSResourceBundle.getBundle("ContractsPerCustomer_Res");

	/** The form of one contract of the customer. */
	public static class ContractsPerCustomerDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		public ContractsPerCustomerDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
			super(accessLevel, tableModel);
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JContractsPerCustomer();
		}
	}

	/** Code, start date and end date of the contract. */
	private static class ContractsPerCustomerTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Resource keys for the headers, in column order; getColumnCount is their count.
		 */
		private static final String[] COLUMNS = { "colCode", "colDateActive", "colDateInactive" };

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return RES.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			ContractsPerCustomer contract = (ContractsPerCustomer) getObjectAt(row);
			switch (col) {
			case 0:
				return contract.getCode();
			case 1:
				return contract.getDateActive();
			// Any column past 1 gives the inactive date, since only three columns exist.
			default:
				return contract.getDateInactive();
			}
		}
	}

	public ContractsPerCustomerTable(JCustomer customerForm) {
		// false means rows are not loaded on open; add, modify, delete and refresh are offered.
		super(false, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		setParentPresentationObject(customerForm);
		setTitle(RES.getString("titleContractsPerCustomer"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null conditions start from empty criteria, and otherwise the makeCopy result of the
		// given ones is extended. In both cases CUSTOMER_ID equal to the parent customer's id is
		// ANDed in.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractsPerCustomer.class);
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes the ContractsPerCustomer record with this id through the contract manager.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractsPerCustomer.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContractsPerCustomerDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new ContractsPerCustomerTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0, 1 and 2 (code, active, inactive) get widths 120, 90 and 90.
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		return tcm;
	}
}
