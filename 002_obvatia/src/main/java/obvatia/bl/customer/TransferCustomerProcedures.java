package obvatia.bl.customer;

import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Service;

@Service
public class TransferCustomerProcedures {

	public void inactivateCustomers(CallbackObject pl, long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.inactivateCustomers");
	}

	public void initialize(boolean plantprocess) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.initialize");
	}

	public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU, PlantDepartment plantDep, boolean isProcessBU, boolean testRun) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.transferCustomer");
	}

	public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU, boolean testRun, boolean isProcessBU) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.transferRoute");
	}

}
