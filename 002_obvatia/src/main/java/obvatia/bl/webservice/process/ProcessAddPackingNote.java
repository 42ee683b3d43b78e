package obvatia.bl.webservice.process;

import obvatia.bl.delivery.PackingNote;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessAddPackingNote {

	public static String convertNULLToXML(PackingNote packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessAddPackingNote.convertNULLToXML is not written yet");
	}

	public static String convertPNToXML(PackingNote packingNote) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessAddPackingNote.convertPNToXML is not written yet");
	}
}
