package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;

public class PrintASCIIOrderForm extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrintASCIIOrderForm(long p0) {
		super(p0);
	}

	public PrintASCIIOrderForm() {
	}

	public void printOrderFormReportsForRouteControlAndStops(RouteControl p0, ArrayList p1) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControlAndStops");
	}

	public void printOrderFormReportsForRouteControls(ArrayList p0) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControls");
	}

}
