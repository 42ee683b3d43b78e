package obvatia.bl.webservice.process;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessCancelPackingNote {

	public static String convertStatusCodeToXML(String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCancelPackingNote.convertStatusCodeToXML is not written yet");
	}
}
