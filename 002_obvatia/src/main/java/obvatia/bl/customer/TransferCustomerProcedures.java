package obvatia.bl.customer;

import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Service;

@Service
public class TransferCustomerProcedures {

	public void inactivateCustomers(CallbackObject p0, long p1, long p2, SelectionCriteria p3, boolean p4) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.inactivateCustomers");
	}

	public void initialize(boolean p0) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.initialize");
	}

	public boolean transferCustomer(CallbackObject p0, Customer p1, BusinessUnit p2, BusinessUnit p3, PlantDepartment p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.transferCustomer");
	}

	public boolean transferRoute(CallbackObject p0, Route p1, BusinessUnit p2, BusinessUnit p3, boolean p4, boolean p5) {
		throw new UnsupportedOperationException("TransferCustomerProcedures.transferRoute");
	}

}
