package obvatia.bl.customer;

import obvatia.bl.session.AppServer;
import obvatia.util.IPOTableRowHelper;

/** The rows of the standard-delivery container are the standard deliveries themselves, for the session's language. */
public class StandardDeliveryTableRowHelper implements IPOTableRowHelper {

	private AppServer appServer;
	private Language language;

	public StandardDeliveryTableRowHelper() {
	}

	public StandardDeliveryTableRowHelper(AppServer instance, Language currentLanguage) {
		this.appServer = instance;
		this.language = currentLanguage;
	}

}
