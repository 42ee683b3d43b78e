package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import org.springframework.stereotype.Service;

@Service
public class PrintASCIIOrderForm {

	public void printOrderFormReportsForRouteControlAndStops(RouteControl p0, ArrayList p1) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControlAndStops");
	}

	public void printOrderFormReportsForRouteControls(ArrayList p0) {
		throw new UnsupportedOperationException("PrintASCIIOrderForm.printOrderFormReportsForRouteControls");
	}

}
