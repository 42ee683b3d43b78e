/*
 * A combo box of contract customers whose entries are held in a ContractCustomerComboModel.
 * Callers either pass a list to refresh, or let refreshForActiveContractCustomerForCPOID fetch one
 * from the customer manager for a contract purchase order ID and a start and end date given as
 * longs.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.models.customer.ContractCustomerComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ContractCustomerComboBox extends JABSComboBox
{
	private static final long serialVersionUID = 1L;

	public ContractCustomerComboBox()
	{
		super(new ContractCustomerComboModel());
	}
	
	public ContractCustomerComboBox(ContractCustomerComboModel model)
	{
		super(model);
	}
	
	public void refresh(ArrayList<ContractCustomer> data)
	{
		((ContractCustomerComboModel)getTableModel()).setDataArray(data);
	}
	
	/**
	 * Populates the combo with the ContractCustomers returned for the given contract purchase order id
	 * and date range.
	 */
	public void refreshForActiveContractCustomerForCPOID(long cpoID, long cpoStartDateLong, long cpoEndDateLong)
	{
		ArrayList<ContractCustomer> data = null;
		try 
		{
			// If the fetch fails, the error is reported and the model is given null.
			data = ProxyAppServer.getInstance().getCustomerMgr().getContractCustomerCollectionForCombo(cpoID, cpoStartDateLong, cpoEndDateLong);
		} 
		catch (Exception e) 
		{
			ExceptionHandler.handle(e);
		}
		((ContractCustomerComboModel)getTableModel()).setDataArray(data);
	}
	
	@Override
	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}
	
}
