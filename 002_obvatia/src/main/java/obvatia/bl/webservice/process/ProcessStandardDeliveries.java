/*
 * Builds the XML reply listing standard delivery lines. For each line it copies the
 * product-list-per-customer id, location and fixed rent quantity, then marshals the result through
 * WebServiceProcess.convertObjectToXML.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse.ObjectFactory;
import obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse.StandardDeliveriesResponse;
import obvatia.webservice.generated.xmlbindings.standarddeliveriesresponse.StandardDeliveryLineType;

/** The XML answer to a standard deliveries request. */
public class ProcessStandardDeliveries {

	/** The answer holding the standard delivery lines; none when the lines could not be read (null). */
	public static String convertStandardDeliveriesToXML(ArrayList standardDeliveryLines) throws JAXBException, FileNotFoundException, IOException {
		ObjectFactory objFactory = new ObjectFactory();
		StandardDeliveriesResponse response = objFactory.createStandardDeliveriesResponse();
		// A null list and an empty list both give a response with no lines, so the reply alone
		// cannot tell the two apart.
		if (standardDeliveryLines != null) {
			for (Object line : standardDeliveryLines) {
				// Each element must be a StandardDeliveryLine, or the cast fails.
				StandardDeliveryLine sdl = (StandardDeliveryLine) line;
				StandardDeliveryLineType lineType = objFactory.createStandardDeliveryLineType();
				lineType.setProductListPerCustomerID(sdl.getProductListPerCustomerID());
				lineType.setLocation(sdl.getLocation());
				lineType.setFixedRentQuantity(sdl.getFixedRentQuantity());
				response.getStandardDeliveryLine().add(lineType);
			}
		}
		return WebServiceProcess.convertObjectToXML(StandardDeliveriesResponse.class.getPackage().getName(), response);
	}
}
