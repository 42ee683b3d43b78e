/*
 * Builds the XML reply to a cancel request: one status code, marshalled through
 * WebServiceProcess.convertObjectToXML with the response package as context.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.webservice.generated.xmlbindings.cancelpackingnoteresponse.CancelPackingNoteResponse;
import obvatia.webservice.generated.xmlbindings.cancelpackingnoteresponse.ObjectFactory;

/** The XML answer to a cancel packing note request. */
public class ProcessCancelPackingNote {

	/** The answer holding the status code of the packing note. */
	public static String convertStatusCodeToXML(String statusCode) throws JAXBException, FileNotFoundException, IOException {
		CancelPackingNoteResponse response = new ObjectFactory().createCancelPackingNoteResponse();
		// The status code is passed through unchanged from the caller.
		response.setStatusCode(statusCode);
		return WebServiceProcess.convertObjectToXML(CancelPackingNoteResponse.class.getPackage().getName(), response);
	}
}
