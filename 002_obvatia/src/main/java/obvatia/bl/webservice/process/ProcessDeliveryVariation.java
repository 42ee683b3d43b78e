/*
 * Builds the XML reply to a delivery variation request, holding only the booked quantity, through
 * WebServiceProcess.convertObjectToXML.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.webservice.generated.xmlbindings.deliveryvariationresponse.DeliveryVariationResponse;
import obvatia.webservice.generated.xmlbindings.deliveryvariationresponse.ObjectFactory;

/** The XML answer to a delivery variation request. */
public class ProcessDeliveryVariation {

	/** The answer holding the quantity that the delivery variation booked. */
	public static String convertDeliveryVariationToXML(int quantity) throws JAXBException, FileNotFoundException, IOException {
		DeliveryVariationResponse response = new ObjectFactory().createDeliveryVariationResponse();
		// The quantity is passed through as given; 0 or a negative value is not treated
		// differently here.
		response.setQuantity(quantity);
		return WebServiceProcess.convertObjectToXML(DeliveryVariationResponse.class.getPackage().getName(), response);
	}
}
