/*
 * Grid of a contract's customers for JContract, with add, modify, delete and refresh. Rows and
 * deletions go through the contract manager's generic calls for ContractCustomer. Modify opens a
 * data entry dialog holding JContractCustomer, while add opens AddCustomerToContractForm with the
 * current contract and JContract's in-use-by table. The add button depends on JContract's current
 * object and mode, which are only checked again when refreshToolbar runs.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.forms.customer.AddCustomerToContractForm;
import obvatia.forms.customer.ContractCustomersTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JContract's customers tab: the customers of the contract shown (read through the contract manager),
 * each opened in JContractCustomer; customers are added to a saved contract in AddCustomerToContractForm.
 */
class JContractCustomersTable extends ContractCustomersTable {

	private static final long serialVersionUID = 1L;

	private final JContract contract;

	JContractCustomersTable(JContract contract, JABSPresentationObject parentDataEntryForm) {
		// The four flags combine by bitwise OR into the panel's configuration.
		super(false, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		this.contract = contract;
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// The parent form must also be a JABSPresentationObjectGeneric, or this cast fails during
		// construction.
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
	}

	/** Customers are added to a saved contract that the user may change. */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// The superclass's decision still counts: add stays disabled if it already was, and
		// otherwise needs a current object with an id above zero and modify mode. Example: a new
		// contract with id 0 keeps add disabled even in modify mode.
		btnAdd.setEnabled(btnAdd.isEnabled() && contract != null && contract.getCurrentObject() != null
				&& contract.getCurrentObject().getID() > 0 && contract.getMode() == JABSPresentationObjectGeneric.MODE_MODIFY);
	}

	/** Adds a customer to the contract shown; the grid is read again when the server has done so. */
	public void actionAdd() {
		// Casts JContract's current object to Contract; refreshToolbar only checks that it is not
		// null.
		new AddCustomerToContractForm((Contract) contract.getCurrentObject(), this, contract.contractInUseByTable).setVisible(true);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The panel's conditions are passed on as they are; no contract filter is added here, so
		// the rows are whatever those conditions select.
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractCustomer.class);
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes on the server at once by the row's id, unlike the amendments and plants grids,
		// which are set not to delete from the database.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractCustomer.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares this grid's table model and access level, and builds a new
		// JContractCustomer as its form whenever it asks for one.
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				return new JContractCustomer(this);
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new ContractCustomerTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Preferred widths for customer, code, description, start date and end date, in model
		// column order.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(4, 90));
		return tcm;
	}

	/** The contract customers: customer id, code, description, start and end date on the contract. */
	static class ContractCustomerTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Resource keys in Contract_Res, one per column; their order must match the cases in
		 * getValueAt.
		 */
		private static final String[] COLUMNS = {"colCustomer", "colCode", "colDescription", "colStartDate", "colEndDate"};
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			ContractCustomer cc = (ContractCustomer) getObjectAt(row);
			switch (col) {
			case 0:
				// The customer id, boxed as Long.
				return Long.valueOf(cc.getCustomerID());
			case 1:
				return cc.getCode();
			case 2:
				return cc.getDescription();
			case 3:
				return cc.getStartDateCustomerContract();
			// Column 4, and any higher index, gives the end date.
			default:
				return cc.getEndDateCustomerContract();
			}
		}
	}
}
