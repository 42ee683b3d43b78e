package obvatia.bl.customer;

import obvatia.bl.contract.IContractMgr;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

public class ProductListPerCustomerTableRowHelper implements ITableRowHelper {

	private AppServer appServer;
	private Language language;
	private boolean[] modules;
	private int underUseMethod;
	private IContractMgr contractMgr;

	public ProductListPerCustomerTableRowHelper() {
	}

	public ProductListPerCustomerTableRowHelper(AppServer instance, Language currentLanguage, boolean hasUNDERUSE, boolean hasWEARERGARMENTSBUDGET, boolean hasCENTRALSTOCK, boolean hasBUDGETCONTROL, int underusemethod, boolean hasRELATEDLOANBILLING, boolean hasTEXTILECONTROLLING, boolean hasSELFPAYINGCLIENTS, boolean hasCOMMISSION, IContractMgr iContractMgr, boolean hasBUDGETMGMTINVOICING, boolean hasWEBPORTALBI, boolean ssCOGEnabled, boolean hasMINRESIDUALVALUEAMOUNT, boolean hasCHARGESPECIALSIZE, boolean hasCONTRACTMANAGEMENT) {
		this.appServer = instance;
		this.language = currentLanguage;
		this.underUseMethod = underusemethod;
		this.contractMgr = iContractMgr;
		// the licence's modules and settings that decide the grid's columns, in the order handed in
		this.modules = new boolean[] { hasUNDERUSE, hasWEARERGARMENTSBUDGET, hasCENTRALSTOCK, hasBUDGETCONTROL, hasRELATEDLOANBILLING, hasTEXTILECONTROLLING,
				hasSELFPAYINGCLIENTS, hasCOMMISSION, hasBUDGETMGMTINVOICING, hasWEBPORTALBI, ssCOGEnabled, hasMINRESIDUALVALUEAMOUNT, hasCHARGESPECIALSIZE,
				hasCONTRACTMANAGEMENT };
	}

}
