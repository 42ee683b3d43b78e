package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import org.springframework.stereotype.Service;

@Service
public class PrintASCIIOrderForm {

	public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControlAndStops");
	}

	public void printOrderFormReportsForRouteControls(ArrayList routeControls) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControls");
	}

}
