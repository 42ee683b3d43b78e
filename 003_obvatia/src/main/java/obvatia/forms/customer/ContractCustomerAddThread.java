/*
 * Runs the server call that adds a contract to a customer off the calling thread. The constructor
 * stores the contract, customer, period, three copy modes and their picked items. It then opens a
 * progress dialog and gives it a callback object that a CallbackThread serves. run later passes
 * that same callback object to processAddCustomerToContract, so the dialog must already be set up,
 * as the constructor does, when start is called.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.util.ArrayList;

/**
 * Adds the chosen contract to the customer on the server, with the purchase orders, price lists and
 * products to copy, while a progress dialog shows the server's progress. A daemon thread, so an open
 * progress dialog does not keep the client alive.
 */
class ContractCustomerAddThread extends Thread {

	private final Contract contract;
	private final Customer customer;
	private final long startDate;
	private final long endDate;
	private final int copyPO;
	private final ArrayList<ContractPurchaseOrder> contractPurchaseOrders;
	private final int copyPriceLists;
	private final ArrayList<ContractPriceList> contractPriceLists;
	private final int copyProducts;
	private final ArrayList<Long> contractProductIDs;
	private final ABSResourceBundle res;
	private final JGenerationProgress progressDlg;

	ContractCustomerAddThread(AddContractToCustomerForm form, Contract contract, Customer customer, long startDate, long endDate,
			int copyPO, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int copyPriceLists,
			ArrayList<ContractPriceList> contractPriceLists, int copyProducts, ArrayList<Long> contractProductIDs) {
		setDaemon(true);
		this.contract = contract;
		this.customer = customer;
		this.startDate = startDate;
		this.endDate = endDate;
		this.copyPO = copyPO;
		this.contractPurchaseOrders = contractPurchaseOrders;
		this.copyPriceLists = copyPriceLists;
		this.contractPriceLists = contractPriceLists;
		this.copyProducts = copyProducts;
		this.contractProductIDs = contractProductIDs;
		// Only the form's resource bundle is kept; the form itself is not stored.
		this.res = AddContractToCustomerForm.getRes(form);

		// The dialog opens in the constructor, on the caller's thread, before the work thread
		// starts.
		progressDlg = new JGenerationProgress(res.getString("titleAddNewCustomerToContract"), false, true, true);
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		// The callback object is named from this thread's hash code.
		CallbackObject callbackObj = new CallbackObject("" + hashCode());
		progressDlg.setCallbackObject(callbackObj);
		new CallbackThread(progressDlg, callbackObj).start();
	}

	public void run() {
		try {
			// Purchase orders and price lists are sent as objects and products only as their IDs.
			// Each copy mode is passed next to its list.
			ProxyAppServer.getInstance().getCustomerMgr().processAddCustomerToContract(progressDlg.getCallbackObject(), contract,
					customer, startDate, endDate, copyPO, contractPurchaseOrders, copyPriceLists, contractPriceLists, copyProducts,
					contractProductIDs);
		} catch (Exception ex) {
			// Failures are shown in a dialog with the msgFailed_to_terminate text. The progress
			// dialog is not closed here.
			ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
		}
	}
}
