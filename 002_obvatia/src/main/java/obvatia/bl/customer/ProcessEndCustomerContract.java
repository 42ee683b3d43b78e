package obvatia.bl.customer;

import obvatia.bl.contract.ContractCustomer;
import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ProcessEndCustomerContract {

	public void doProcess() {
		throw new UnsupportedOperationException("ProcessEndCustomerContract.doProcess");
	}

	public void initialize(CallbackObject pl, ContractCustomer contractCustomer, long dfEndDateLong) {
		throw new UnsupportedOperationException("ProcessEndCustomerContract.initialize");
	}

}
