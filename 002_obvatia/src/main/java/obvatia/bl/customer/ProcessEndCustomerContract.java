package obvatia.bl.customer;

import obvatia.bl.contract.ContractCustomer;
import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ProcessEndCustomerContract {

	public void doProcess() {
		throw new UnsupportedOperationException("ProcessEndCustomerContract.doProcess");
	}

	public void initialize(CallbackObject p0, ContractCustomer p1, long p2) {
		throw new UnsupportedOperationException("ProcessEndCustomerContract.initialize");
	}

}
