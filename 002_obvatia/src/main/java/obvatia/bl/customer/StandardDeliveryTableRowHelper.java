package obvatia.bl.customer;

import obvatia.bl.session.AppServer;
import obvatia.util.IPOTableRowHelper;

public class StandardDeliveryTableRowHelper implements IPOTableRowHelper {

	public StandardDeliveryTableRowHelper() {
	}

	public StandardDeliveryTableRowHelper(AppServer instance, Language currentLanguage) {
		throw new UnsupportedOperationException("StandardDeliveryTableRowHelper(AppServer, Language)");
	}

}
