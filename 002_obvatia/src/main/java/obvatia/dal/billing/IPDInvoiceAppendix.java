/*
 * Checks an invoice header for appendix content: garment charges, invoice additions, and garments
 * to be returned. Several checks take a language code.
 */
package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceAppendix extends IPersistenceDelegate<InvoiceAppendix> {

	boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException;
	/**
	 * Unlike the boolean overload above, this one returns a list and takes the language code.
	 */
	ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException;
	boolean checkAppendixInvoiceAdditions(long invoiceHeaderID) throws ServerArchipelException;
	boolean checkAppendixInvoiceAdditionsBNL(long invoiceHeaderID, String languageCode) throws ServerArchipelException;
	boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException;

}
