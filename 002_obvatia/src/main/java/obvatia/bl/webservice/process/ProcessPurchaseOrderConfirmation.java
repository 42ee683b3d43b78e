/*
 * Builds the always-empty XML body answering a purchase order confirmation, through
 * WebServiceProcess.convertObjectToXML.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.webservice.generated.xmlbindings.purchaseorderconfirmationresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.purchaseorderconfirmationresponse.PurchaseOrderConfirmationResponse;

/** The XML answer to a purchase order confirmation request. */
public class ProcessPurchaseOrderConfirmation {

	/** The answer; whether the confirmation was stored is told by the answer header. */
	public static String convertNULLToXML() throws JAXBException, FileNotFoundException, IOException {
		// No field of the response is set, so every call gives the same body.
		return WebServiceProcess.convertObjectToXML(PurchaseOrderConfirmationResponse.class.getPackage().getName(),
				new ObjectFactory().createPurchaseOrderConfirmationResponse());
	}
}
