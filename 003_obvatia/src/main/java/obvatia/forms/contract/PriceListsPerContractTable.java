/*
 * Lists, read only, the price lists of a contract customer's contract. The table takes its access
 * level and parent from the presentation object given to the constructor. getCollection asks the
 * customer manager for rows by contract id and customer id. setContractCustomer must be called
 * before the grid is filled.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.PriceListsPerContractTableModel;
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
 * The price lists of the contract that a contract customer uses (read only).
 */
public class PriceListsPerContractTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;

	public PriceListsPerContractTable(JABSPresentationObject parentPresentationObject) {
		super(false, CFG_REFRESH);
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returns null, not an empty list, when the contract customer, its contract or its
		// customer is missing, so the server is not asked.
		if (contractCustomer == null || contractCustomer.getContract() == null || contractCustomer.getCustomer() == null) {
			return null;
		}
		return ProxyAppServer.getInstance().getCustomerMgr().populatePriceListsPerContractTable(
				contractCustomer.getContract().getID(), contractCustomer.getCustomer().getID());
	}

	public void deleteRecord(long id) throws Exception {
		// Deleting always throws, and there is no entry dialog, so rows can only be viewed here.
		throw new UnsupportedOperationException("price lists are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new PriceListsPerContractTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0, 1 and 2 are shown at widths 70, 90 and 90.
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		return tcm;
	}
}
