package obvatia.bl.customer;

import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

public class ProductListPerCustomerTableRowHelper implements ITableRowHelper {

	public ProductListPerCustomerTableRowHelper() {
	}

	public ProductListPerCustomerTableRowHelper(AppServer instance, Language currentLanguage, boolean hasUNDERUSE, boolean hasWEARERGARMENTSBUDGET, boolean hasCENTRALSTOCK, boolean hasBUDGETCONTROL, int underusemethod, boolean hasRELATEDLOANBILLING, boolean hasTEXTILECONTROLLING, boolean hasSELFPAYINGCLIENTS, boolean hasCOMMISSION, IContractMgr iContractMgr, boolean hasBUDGETMGMTINVOICING, boolean hasWEBPORTALBI, boolean ssCOGEnabled, boolean hasMINRESIDUALVALUEAMOUNT, boolean hasCHARGESPECIALSIZE, boolean hasCONTRACTMANAGEMENT) {
		throw new UnsupportedOperationException("ProductListPerCustomerTableRowHelper(AppServer, Language, boolean, boolean, boolean, boolean, int, boolean, boolean, boolean, boolean, IContractMgr, boolean, boolean, boolean, boolean, boolean, boolean)");
	}

}
