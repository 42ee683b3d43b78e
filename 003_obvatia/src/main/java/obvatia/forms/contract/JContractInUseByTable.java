/*
 * Lists, read only, the contract customers of the contract that is this table's parent object. The
 * parent form is set in the constructor, and getCollection asks the contract manager for every
 * ContractCustomer matching the caller's criteria plus the contract's id. The rows use
 * JContractCustomersTable's model, with three of its columns shown. Deleting is refused and no
 * entry dialog is created.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JContract's "in use by" tab: the customers that use the contract shown, read only.
 */
class JContractInUseByTable extends ContractInUseByTable {

	private static final long serialVersionUID = 1L;

	JContractInUseByTable(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(false, CFG_REFRESH);
		setAccessLevel(JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
		setParentPresentationObject((JABSPresentationObjectGeneric) parentDataEntryForm);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no parent or a contract not stored yet (id 0 or below), an empty list is returned
		// and the server is never asked.
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			return new ArrayList();
		}
		// The contract condition goes onto the makeCopy result, not onto the criteria passed in;
		// null criteria start from a new SelectionCriteria.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("contract", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractCustomer.class);
	}

	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("deleteRecord");
	}

	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new JContractCustomersTable.ContractCustomerTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0, 2 and 4 are shown at widths 75, 200 and 90; the model's other columns
		// stay hidden.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(4, 90));
		return tcm;
	}
}
