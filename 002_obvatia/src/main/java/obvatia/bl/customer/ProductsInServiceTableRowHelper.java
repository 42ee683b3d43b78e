package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class ProductsInServiceTableRowHelper {

	public ProductsInServiceTableRowHelper() {
	}

	public ProductsInServiceTableRowHelper(AppServer instance, Language currentLanguage, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("ProductsInServiceTableRowHelper(AppServer, Language, boolean, boolean, boolean, boolean, boolean)");
	}

}
