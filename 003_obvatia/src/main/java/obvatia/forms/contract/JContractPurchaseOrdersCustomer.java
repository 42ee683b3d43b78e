/*
 * Shows, read only, the purchase orders of one contract customer. mapObjectToScreen hands the
 * contract customer, its customer and the contract customer as parent to a
 * ContractPOCustomerTable, then fills the grid. getContractCustomer and getCustomer read the
 * current object, and getCustomer gives null when there is none.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

/**
 * The purchase orders of the contract of one contract customer, in a ContractPOCustomerTable
 * coloured by expiration and invoiced amount. Read only: the orders are kept on the contract.
 */
public class JContractPurchaseOrdersCustomer extends JABSPresentationObject {

	private ContractPOCustomerTable poTable;

	public JContractPurchaseOrdersCustomer(DataEntryFormIC parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	protected void jbInit() {
		poTable = new ContractPOCustomerTable(this);
		setLayout(new BorderLayout());
		add(poTable, BorderLayout.CENTER);
	}

	public ContractCustomer getContractCustomer() {
		return (ContractCustomer) getCurrentObject();
	}

	public Customer getCustomer() {
		ContractCustomer cc = getContractCustomer();
		return cc == null ? null : cc.getCustomer();
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ContractCustomer cc = (ContractCustomer) po;
		poTable.setContractCustomer(cc);
		poTable.setCustomer(cc.getCustomer());
		// The parent object is set before populateGrid, so the grid reads the customer just shown.
		poTable.setParentObject(cc);
		poTable.populateGrid();
	}

	protected void mapScreenToObject(PersistentObject po) {
		// nothing on this screen is edited
	}
}
