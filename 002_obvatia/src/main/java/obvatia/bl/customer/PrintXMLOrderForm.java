package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import org.springframework.stereotype.Service;

@Service
public class PrintXMLOrderForm {

	public boolean exportOrderFormReportsToXML(ArrayList p0, String p1) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

	public boolean exportOrderFormReportsToXML(RouteControl p0, String p1, ArrayList p2) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

}
