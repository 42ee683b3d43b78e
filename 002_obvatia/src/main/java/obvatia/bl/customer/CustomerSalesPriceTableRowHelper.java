package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.session.AppServer;

public class CustomerSalesPriceTableRowHelper {

	public CustomerSalesPriceTableRowHelper() {
	}

	public CustomerSalesPriceTableRowHelper(AppServer instance, String multipleLabel, Language currentLanguage, boolean hasMASTERACCOUNTMANAGEMENT, boolean hasPriceRatification, boolean isChargeSpecialSizeDefinedForSales) {
		throw new UnsupportedOperationException("CustomerSalesPriceTableRowHelper(AppServer, String, Language, boolean, boolean, boolean)");
	}

	public ArrayList mapObjectToRow(GenericPrice obj) {
		throw new UnsupportedOperationException("CustomerSalesPriceTableRowHelper.mapObjectToRow");
	}

}
