/*
 * Runs a contract-customer end as a prototype-scoped service. A caller first stores the progress
 * callback, the link and the end date with initialize, then calls doProcess. That method delegates
 * the work to pdContractCustomer.endContractCustomer and reports start and end to the callback
 * when one is given.
 */
package obvatia.bl.customer;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Ends a customer's link to a contract on a date: the link, and the price lists and product lines that the
 * contract brought the customer when it was added (ProcessAddCustomerToContract).
 */
@Service
@Scope("prototype")
public class ProcessEndCustomerContract {

	/**
	 * The data access object that performs the actual end of the link.
	 */
	IPDContractCustomer pdContractCustomer;

	private CallbackObject pl;
	private ContractCustomer contractCustomer;
	private long endDateLong;

	/**
	 * Must be called before doProcess, since doProcess reads all three fields. The end date
	 * arrives as a long and is converted only when doProcess runs.
	 */
	public void initialize(CallbackObject pl, ContractCustomer contractCustomer, long dfEndDateLong) {
		this.pl = pl;
		this.contractCustomer = contractCustomer;
		this.endDateLong = dfEndDateLong;
	}

	public void doProcess() throws ServerArchipelException {
		// With a null callback, progress reporting is skipped entirely.
		ProxyCallbackProgressListener proxyPL = pl != null ? new ProxyCallbackProgressListener(pl) : null;
		if (proxyPL != null) {
			proxyPL.startProcess();
		}
		try {
			pdContractCustomer.endContractCustomer(contractCustomer.getID(), ABSUtil.fromLongToDate(endDateLong));
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(AppServer.getCurrentSession());
			}
		}
	}
}
