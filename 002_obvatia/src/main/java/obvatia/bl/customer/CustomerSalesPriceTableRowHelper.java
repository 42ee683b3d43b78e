package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class CustomerSalesPriceTableRowHelper {

	public CustomerSalesPriceTableRowHelper() {
	}

	public CustomerSalesPriceTableRowHelper(AppServer p0, String p1, Language p2, boolean p3, boolean p4, boolean p5) {
		throw new UnsupportedOperationException("CustomerSalesPriceTableRowHelper(AppServer, String, Language, boolean, boolean, boolean)");
	}

	public java.util.ArrayList mapObjectToRow(GenericPrice p0) {
		throw new UnsupportedOperationException("CustomerSalesPriceTableRowHelper.mapObjectToRow");
	}

}
