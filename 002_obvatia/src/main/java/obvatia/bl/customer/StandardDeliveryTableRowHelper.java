package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class StandardDeliveryTableRowHelper {

	public StandardDeliveryTableRowHelper() {
	}

	public StandardDeliveryTableRowHelper(AppServer p0, Language p1) {
	}

}
