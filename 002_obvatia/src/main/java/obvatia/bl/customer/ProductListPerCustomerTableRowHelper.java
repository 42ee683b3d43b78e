package obvatia.bl.customer;

import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

public class ProductListPerCustomerTableRowHelper implements ITableRowHelper {

	public ProductListPerCustomerTableRowHelper() {
	}

	public ProductListPerCustomerTableRowHelper(AppServer instance, Language currentLanguage, boolean p2, boolean p3, boolean p4, boolean p5, int underusemethod, boolean p7, boolean p8, boolean p9, boolean p10, IContractMgr iContractMgr, boolean p12, boolean p13, boolean ssCOGEnabled, boolean p15, boolean p16, boolean p17) {
		throw new UnsupportedOperationException("ProductListPerCustomerTableRowHelper(AppServer, Language, boolean, boolean, boolean, boolean, int, boolean, boolean, boolean, boolean, IContractMgr, boolean, boolean, boolean, boolean, boolean, boolean)");
	}

}
