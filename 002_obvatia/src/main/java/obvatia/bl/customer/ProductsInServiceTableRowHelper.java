package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class ProductsInServiceTableRowHelper {

	public ProductsInServiceTableRowHelper() {
	}

	public ProductsInServiceTableRowHelper(AppServer instance, Language currentLanguage, boolean hasUNDERUSE, boolean recordOnSite, boolean ssCOGEnabled, boolean displayPrices, boolean displayDiscounts) {
		throw new UnsupportedOperationException("ProductsInServiceTableRowHelper(AppServer, Language, boolean, boolean, boolean, boolean, boolean)");
	}

}
