package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;

public class PrintXMLOrderForm extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrintXMLOrderForm(long p0) {
		super(p0);
	}

	public PrintXMLOrderForm() {
	}

	public boolean exportOrderFormReportsToXML(ArrayList p0, String p1) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

	public boolean exportOrderFormReportsToXML(RouteControl p0, String p1, ArrayList p2) {
		throw new UnsupportedOperationException("PrintXMLOrderForm.exportOrderFormReportsToXML");
	}

}
