package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import org.springframework.stereotype.Service;

@Service
public class PrintXMLOrderForm {

	public boolean exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

	public boolean exportOrderFormReportsToXML(RouteControl rc, String printerLocation, ArrayList stopIDs) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

}
