/*
 * Shows, read-only, the purchase order numbers the server returns for the contract customer set on
 * it. Without a customer it lists nothing. Deleting is refused and no entry dialog exists, so the
 * grid can only display and refresh rows.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.PONumbersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The purchase order numbers that a contract customer may use (read only).
 */
public class PONumbersTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;

	public PONumbersTable(JABSPresentationObject parentPresentationObject) {
		super(false, CFG_REFRESH);
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Without a contract customer there is nothing to list, and null is returned rather than
		// an empty collection.
		if (contractCustomer == null) {
			return null;
		}
		return ProxyAppServer.getInstance().getCustomerMgr().getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(contractCustomer);
	}

	public void deleteRecord(long id) throws Exception {
		// Always throws, so no number can be removed from this grid.
		throw new UnsupportedOperationException("PO numbers are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No entry dialog, so rows cannot be opened for editing.
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new PONumbersTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Widths in pixels for model columns 0 to 4: 150 for the first, 90 for each of the rest.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(4, 90));
		return tcm;
	}
}
