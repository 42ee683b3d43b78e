/*
 * Builds the XML reply to an add packing note request. Each method creates the response through
 * the generated ObjectFactory, fills it, and marshals it through
 * WebServiceProcess.convertObjectToXML using the response class's package as the JAXB context.
 */
package obvatia.bl.webservice.process;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.delivery.PackingNote;
import obvatia.webservice.generated.xmlbindings.addpackingnoteresponse.AddPackingNoteResponse;
import obvatia.webservice.generated.xmlbindings.addpackingnoteresponse.ObjectFactory;

/** The XML answer to an add packing note request. */
public class ProcessAddPackingNote {

	/** The empty answer, when no packing note was added. */
	public static String convertNULLToXML(PackingNote packingNote) throws JAXBException, FileNotFoundException, IOException {
		// The response is created and marshalled with no field set.
		return WebServiceProcess.convertObjectToXML(AddPackingNoteResponse.class.getPackage().getName(), new ObjectFactory().createAddPackingNoteResponse());
	}

	/** The answer naming the packing note added: its id, number and number of lines. */
	public static String convertPNToXML(PackingNote packingNote) throws JAXBException, FileNotFoundException, IOException {
		AddPackingNoteResponse response = new ObjectFactory().createAddPackingNoteResponse();
		response.setPackingnoteID(packingNote.getID());
		response.setNoteNumber(packingNote.getNoteNumber());
		// A packing note whose line list is null is reported with 0 lines rather than failing.
		response.setNumberOfLines(packingNote.getAllPackingNoteLines() != null ? packingNote.getAllPackingNoteLines().size() : 0);
		return WebServiceProcess.convertObjectToXML(AddPackingNoteResponse.class.getPackage().getName(), response);
	}
}
