package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;

	public CustomerDetailsTableRowHelper() {
	}

	public CustomerDetailsTableRowHelper(AppServer instance, int ssBILLINGTAB, boolean hasKNT, boolean hasEDIFaktLGR, boolean hasMISInterface, boolean hasROUTEASSISTANT, boolean hasROUTEASSISTANTEU, boolean hasDEPOSITSTOCK, boolean hasSORTINGSYSTEMDVT, boolean hasMicross, boolean hasPOS, boolean hasL_OPT, boolean hasBJ, boolean hasKNT_C, boolean hasEXTENDEDCODEUNIQUECOG, boolean hasWEARERGARMENTSBUDGET, boolean hasMAG, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasInvoicePerActivity, boolean hasImageCare, boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO, boolean hasPRINTTRANSPORTLABELSINADV, boolean hasCRMCustomerNumberExtraColumn, boolean hasRENTONSTOCK, boolean hasKnt, boolean hasBDE, boolean hasInternalCalc, boolean hasTRADE, boolean hasBKLINTERNET, boolean hasWEARERWEB, boolean hasCUSTOMERBONUS, boolean hasBKLINTERMAINORDERS, int ssACTIVATEMAINORDER, boolean isAMM, int ssALLOWCUSTLOCKERSHARING, boolean hasRENTBASEDONRETURNWEEKS, boolean showBudgetColumns, boolean hasORS, boolean hasEDIFAKTUS, boolean hasShipmentCheckScan, boolean hasWebPlannedData, boolean hasContractPO, boolean hasWS_FullPaymentOnDelivery, boolean hasCustomGarmentCharge, boolean hasBudgetProtection) {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper(AppServer, int, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, int, boolean, int, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)");
	}

	public void mapObjectToRow(Customer dummyCustomer, boolean isDummy) {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper.mapObjectToRow");
	}

	public void resetIndexes() {
		throw new UnsupportedOperationException("CustomerDetailsTableRowHelper.resetIndexes");
	}

	public void setIsForDashboard(boolean isForDashboard) {
		this.isForDashboard = isForDashboard;
	}

}
